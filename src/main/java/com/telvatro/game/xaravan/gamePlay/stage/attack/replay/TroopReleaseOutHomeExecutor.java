/*
 * Replays a recorded drop outside the home area by rebuilding the actor directly. init looks up
 * the troop by its recorded type and asks the catalog for its actor class; execute constructs that
 * class by reflection at the recorded cell, adds it to the game stage and registers it with the
 * attack mode for out-of-home release.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack.replay;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class TroopReleaseOutHomeExecutor implements IExecuteReplay {

    private DropTroopDetail dropTroopDetail;
    private Troop troop;
    private Class actorClass;

    @Override
    public void execute() {
        try {
            Vector2 vector2 = WorldIsometricUtil.toPixelPositionFromIndex(new Vector2(dropTroopDetail.pi, dropTroopDetail.pj));
            // Needs a public constructor taking (Vector2, Troop, CharacterSupport, Float, Float).
            // The floats are pixel offsets: ox is scaled by cellWidth and oy by cellHalfHeight, so
            // ox 0.25 with a 64 px cell gives 16 px. A fresh Vector2 copies the position.
            BaseTroop baseCharacter = (BaseTroop) actorClass.getConstructor(new Class[]{Vector2.class, Troop.class, CharacterSupport.class, Float.class, Float.class}).
                    newInstance(new Vector2(vector2.x, vector2.y), troop, null, dropTroopDetail.ox * WorldIsometricUtil.isoBound.cellWidth, dropTroopDetail.oy * WorldIsometricUtil.isoBound.cellHalfHeight);
            WorldScreen.instance.gamePlayStage.addActor(baseCharacter);
            NormalModeShabikhon normalModeShabikhon = UIStageAttackShabikhon.instance.normalModeShabikhon;
            // Set before initForOutRelease so the mode's selected troop matches the one being
            // registered.
            normalModeShabikhon.troopSelect = troop;
            normalModeShabikhon.initForOutRelease(normalModeShabikhon.shabikhonScreen.attackResultInfo, troop, baseCharacter);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }


    }


    public void setDropTroopDetail(DropTroopDetail dropTroopDetail) {
        this.dropTroopDetail = dropTroopDetail;
    }

    public DropTroopDetail getDropTroopDetail() {
        return dropTroopDetail;
    }


    public void init(DropTroopDetail data, Map<Integer, Troop> troops) {
        setDropTroopDetail(data);
        troop = troops.get(data.c);
        actorClass = GameCatalog.getInstance().getActorType(troop.getEntity().getType());
    }
}
