/*
 * TajerActor is a non-fighting character that loops through its work action from the moment it is
 * built, on any screen. It is placed at a small random offset inside its cell. For its idle
 * positioning it walks to a random resource village entry, and it falls back to place when the map
 * is empty. Each step back to a more general destination covers a null target or a target that has
 * no free positions.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.List;

public class TajerActor extends BaseCharacter {


    public TajerActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor) {
        // The last two arguments are a random offset in [-1/6, 1/6) of the half-cell width and
        // height. For example, a half-width of 60 gives an x offset between -10 and 10.
        super(positionVector, troop, homeActor, 0.9f, WorldIsometricUtil.isoBound.cellHalfHeight * 0.6f, CommonUtil.randomNotSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfWidth / 3) - WorldIsometricUtil.isoBound.cellHalfWidth / 6, CommonUtil.randomNotSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfHeight / 3) - WorldIsometricUtil.isoBound.cellHalfHeight / 6);

        // The work loop starts on every screen, unlike RostamActor, which starts it only on the
        // home world screen.
        setCurrentAction(normalWorkAction(5000, 12000));
        addAction(getCurrentAction());

    }


    @Override
    protected void initAnimate() {
        float zamaneoburAzCell = 1700f;
        initAttackAnimate(0.12f, "");
        initIdleAnimate(0.13f, "");
        // The run timing scales with troop speed divided by 1700. Speed 1700 gives 0.15, and speed
        // 850 gives 0.075.
        initRunAnimate(0.15f * troopModel.getSpeed() / zamaneoburAzCell, "");
    }

    @Override
    protected Runnable getOnWorkActRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                TajerActor.this.actArrow = TajerActor.this.getActArrowByTarget();
                TajerActor.this.gotoIdleAct();
            }
        };
    }

    @Override
    protected Runnable normalPositionRunnable() {
        return findDefenceRunnable();
    }

    private Runnable findDefenceRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // The map is checked for null and emptiness before the random index, because
                // nextInt(0) throws.
                if (WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap() != null && WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().size() > 0) {
                    Object o = WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().values().toArray()[CommonUtil.randomNotSafe.nextInt(WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().size())];
                    // Only CharacterSupport values become the target. For any other value, target
                    // keeps whatever it held before.
                    if (o instanceof CharacterSupport) {
                        target = (CharacterSupport) o;
                    } else {
                        findDefenceRunnable();
                    }
                } else {
                    target = place;
                }
                // With no target, the character heads back to place's own position.
                if (target != null) {
                    List<Position> freePositions = target.getFreePositions(1);
                    // When the target reports no free positions, the target's own grid position is
                    // used instead.
                    if (freePositions != null) {
                        newPosition = getRandomFromPositions(freePositions);

                    } else {
                        newPosition = target.getModel().getPosition();

                    }
                } else {
                    newPosition = place.getModel().getPosition();

                }

                setPath(null);


            }
        };
    }
}
