/*
 * Collects the result of an attack by listening to game messages and updating one shared
 * AttackResultInfo. A destroyed building updates the per-type count, the destruction percent and
 * the star count, notifies the attack UI and then sends message 5001. A dead character notifies
 * the UI and sends message 112. The loot messages add their Integer payload to the matching
 * resource total. addListeners registers the handler, and case 3004 calls clearListeners to remove
 * it.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TownHallActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;

public class AttackListener implements Telegraph {
    private AttackResultInfo attackResultInfo;

    public AttackListener(AttackResultInfo attackResultInfo) {
        this.attackResultInfo = attackResultInfo;
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        // A message with no extra info is ignored for every code, including 3004, yet the method
        // still returns true.
        if (msg.extraInfo != null) {
            switch (msg.message) {
                case 5000: {
                    BaseObjectActor buildingActor = (BaseObjectActor) msg.extraInfo;
                    // Reads the destroyed count for this building type, using 0 the first time
                    // that type is destroyed.
                    Integer count = attackResultInfo.getDestroyBuildingCount().get(buildingActor.getModel().getType(), 0);
                    attackResultInfo.getDestroyBuildingCount().put(buildingActor.getModel().getType(), count + 1);
                    if (buildingActor instanceof TownHallActor) {
                        attackResultInfo.setThIsDestroyed(true);
                        // A town hall gives one star. If the same destruction also pushes the
                        // percent to 50 or more, one message adds two stars.
                        attackResultInfo.setStarReached(attackResultInfo.getStarReached() + 1);
                    }
                    AttackUtil.changeDarsadTakhrib(buildingActor);
                    attackResultInfo.setPercent(AttackUtil.calcDarsadTakhrib());
                    // The 50% star is given only once, because the flag is set when the percent
                    // first reaches 50.
                    if (attackResultInfo.isDestroyed50Percent() == false && attackResultInfo.getPercent() >= 50) {
                        attackResultInfo.setDestroyed50Percent(true);
                        attackResultInfo.setStarReached(attackResultInfo.getStarReached() + 1);
                    }
                    // At exactly 100 percent the star count is set to 3, whatever it was before.
                    if (attackResultInfo.getPercent() == 100) {
                        attackResultInfo.setStarReached(3);
                    }
                    UIStageAttackShabikhon.instance.normalModeShabikhon.onDeadCharacterOrBuilding(buildingActor);
                    MessageManager.getInstance().dispatchMessage(5001, buildingActor);
                    break;
                }
                case 120: {
                    BaseCharacter baseCharacter = (BaseCharacter) msg.extraInfo;
                    UIStageAttackShabikhon.instance.normalModeShabikhon.onDeadCharacterOrBuilding(baseCharacter);
                    MessageManager.getInstance().dispatchMessage(112, baseCharacter);
                    break;
                }
                case 558: {
                    // Payloads for the loot codes must be Integer, or the cast fails; each one
                    // adds to a running total.
                    attackResultInfo.loot_elixir += (Integer) msg.extraInfo;
                    break;
                }
                case 550: {
                    attackResultInfo.loot_food += (Integer) msg.extraInfo;

                    break;
                }

                case 556: {
                    attackResultInfo.loot_iron += (Integer) msg.extraInfo;

                    break;
                }

                case 552: {
                    attackResultInfo.loot_wood += (Integer) msg.extraInfo;

                    break;
                }

                case 554: {
                    attackResultInfo.loot_stone += (Integer) msg.extraInfo;

                    break;
                }

                case 3004: {
                    clearListeners();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Registers this object for each code handled below. The codes removed in clearListeners must
     * match these, or the handler would stay registered.
     */
    public void addListeners() {
        MessageManager.getInstance().addListeners(this, 5000,
                3003,
                120,
                550, 552, 554,
                556, 558);
    }

    public void clearListeners() {
        MessageManager.getInstance().removeListener(this, 5000,
                3003,
                120,
                550,
                552,
                554,
                556,
                558);
    }
}
