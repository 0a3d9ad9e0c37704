/*
 * Gathers the data of one attack reply: three arrays of troop drops, one of effect drops, two of
 * troop states, two of target states, and the loot data. Each field is reached only through its
 * getter and setter pair, and nothing else in the class reads or changes it. Every field starts
 * null until its setter runs, and no getter guards against that. A getter returns the stored array
 * object itself, so changes made through it are seen by every other holder of that array.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack.replyData;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.logic.models.LootData;

@SuppressWarnings("CanBeFinal")
public class ReplyData {
    private Array<DropTroopDetail> dropInTroops;
    private Array<DropTroopDetail> dropOutTroops;
    /**
     * The three drop arrays share the DropTroopDetail type, so the compiler cannot catch a list
     * passed to the wrong one of their setters.
     */
    private Array<DropTroopDetail> dropClanTroops;
    private Array<DropEffectDetail> dropEffects;
    private Array<TroopState> troopStates;
    /**
     * troopStates and clanTroopStates share the TroopState type, so the right setter must be
     * chosen by the caller.
     */
    private Array<TroopState> clanTroopStates;
    private Array<TargetStateData> targetStates;
    /**
     * entStat holds the same element type as targetStates but is kept as a separate list with its
     * own getter and setter.
     */
    private Array<TargetStateData> entStat;
    private LootData lootData;

    public LootData getLootData() {
        return lootData;
    }

    public void setLootData(LootData lootData) {
        this.lootData = lootData;
    }

    public Array<DropTroopDetail> getDropInTroops() {
        return dropInTroops;
    }

    public void setDropInTroops(Array<DropTroopDetail> dropInTroops) {
        this.dropInTroops = dropInTroops;
    }

    public Array<DropTroopDetail> getDropOutTroops() {
        return dropOutTroops;
    }

    public void setDropOutTroops(Array<DropTroopDetail> dropOutTroops) {
        this.dropOutTroops = dropOutTroops;
    }

    public Array<DropTroopDetail> getDropClanTroops() {
        return dropClanTroops;
    }

    public void setDropClanTroops(Array<DropTroopDetail> dropClanTroops) {
        this.dropClanTroops = dropClanTroops;
    }

    public Array<DropEffectDetail> getDropEffects() {
        return dropEffects;
    }

    public void setDropEffects(Array<DropEffectDetail> dropEffects) {
        this.dropEffects = dropEffects;
    }

    public Array<TroopState> getTroopStates() {
        return troopStates;
    }

    public void setTroopStates(Array<TroopState> troopStates) {
        this.troopStates = troopStates;
    }

    public Array<TroopState> getClanTroopStates() {
        return clanTroopStates;
    }

    public void setClanTroopStates(Array<TroopState> clanTroopStates) {
        this.clanTroopStates = clanTroopStates;
    }

    public Array<TargetStateData> getTargetStates() {
        return targetStates;
    }

    public void setTargetStates(Array<TargetStateData> targetStates) {
        this.targetStates = targetStates;
    }

    public Array<TargetStateData> getEntStat() {
        return entStat;
    }

    public void setEntStat(Array<TargetStateData> entStat) {
        this.entStat = entStat;
    }

}
