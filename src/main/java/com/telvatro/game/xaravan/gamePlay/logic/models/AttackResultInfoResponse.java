/*
 * Adds the cups gained and lost, an optional freeze value and a LootData bonus to what
 * AttackerTreasure holds. The cup counts are int and read 0 when unset, while freeze and bonus
 * stay null until set.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

// the treasure the attacker won, with the cups and the bonus
public class AttackResultInfoResponse extends AttackerTreasure {
    private int gainCup;
    private int loseCup;
    /**
     * Boxed, so a missing freeze stays null instead of reading as 0.
     */
    private Integer freeze;
    private LootData bonus;

    public int getGainCup() {
        return gainCup;
    }

    public void setGainCup(int gainCup) {
        this.gainCup = gainCup;
    }

    public int getLoseCup() {
        return loseCup;
    }

    public void setLoseCup(int loseCup) {
        this.loseCup = loseCup;
    }

    public Integer getFreeze() {
        return freeze;
    }

    public void setFreeze(Integer freeze) {
        this.freeze = freeze;
    }

    public LootData getBonus() {
        return bonus;
    }

    public void setBonus(LootData bonus) {
        this.bonus = bonus;
    }
}
