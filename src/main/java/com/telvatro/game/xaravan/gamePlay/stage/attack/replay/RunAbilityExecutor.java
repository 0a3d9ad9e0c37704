/*
 * Replays a recorded ability or effect drop. init only stores the detail; execute reads the
 * current attack mode from the stage singleton, converts the recorded cell index (pi, pj) to a
 * pixel position and releases the troop there.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack.replay;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.stage.attack.AbilityCharacter;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class RunAbilityExecutor implements IExecuteReplay {

    private DropEffectDetail dropTroopDetail;
    NormalModeShabikhon normalModeShabikhon;


    @Override
    public void execute() {
        // Read at execution time rather than in init, so the executor uses whichever mode is
        // active when the event fires.
        normalModeShabikhon = UIStageAttackShabikhon.instance.normalModeShabikhon;

        // type 18 is released directly without a character ability
        if (dropTroopDetail.c != DropEffectDetail.DROP_CLAN_FLAG) {
            AbilityCharacter troop = null;
            // Takes the first attacker whose model type equals the recorded type; if none matches,
            // troop stays null and the instanceof check below skips the event.
            for (CharacterSupport characterSupport : normalModeShabikhon.attackerList) {
                if (characterSupport.getModel().getType() == dropTroopDetail.c) {
                    troop = (AbilityCharacter) characterSupport;
                    break;
                }
            }
            if (troop instanceof BaseCharacter) {
                Vector2 vector2 = WorldIsometricUtil.toPixelPositionFromIndex(new Vector2(dropTroopDetail.pi, dropTroopDetail.pj));
                // Release happens only when initAbility accepts the character's droppable; a false
                // result skips the event without notice. The same vector supplies both the x, y
                // pair and the real position.
                if (troop.initAbility(troop.getDrappable())) {
                    normalModeShabikhon.releaseTroopOutHome(vector2.x, vector2.y, vector2);
                }

            }
        } else {
            Vector2 vector2 = WorldIsometricUtil.toPixelPositionFromIndex(new Vector2(dropTroopDetail.pi, dropTroopDetail.pj));
            normalModeShabikhon.releaseTroopOutHome(vector2.x, vector2.y, vector2);
        }


    }


    public void setDropTroopDetail(DropEffectDetail dropTroopDetail) {
        this.dropTroopDetail = dropTroopDetail;
    }

    public DropEffectDetail getDropTroopDetail() {
        return dropTroopDetail;
    }


    public void init(DropEffectDetail data) {
        setDropTroopDetail(data);
    }
}
