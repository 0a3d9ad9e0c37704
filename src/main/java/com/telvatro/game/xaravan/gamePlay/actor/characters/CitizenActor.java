/*
 * A village citizen built on BaseCharacter that wanders between buildings in a work loop. The
 * constructor gives each citizen a small random offset and starts normalWorkAction with 3000 and
 * 12000. normalPositionRunnable supplies the step that picks a new target building, or the
 * citizen's own place, and a random free cell there. The work-act runnable idles when the target
 * is place and plays the attack animation for any other target.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class CitizenActor extends BaseCharacter {

    public CitizenActor(Vector2 positionVector, Troop troop, CharacterSupport homeActor) {

        // The offsets fall in [-half/6, half/6) of the half cell size, so a cellHalfWidth of 30
        // gives an x offset between -5 and 5.
        super(positionVector, troop, homeActor, 0.83F,
                WorldIsometricUtil.isoBound.cellHalfHeight * 0.75F,
                CommonUtil.randomNotSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfWidth / 3F) - (WorldIsometricUtil.isoBound.cellHalfWidth / 6F),
                CommonUtil.randomNotSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfHeight / 3F) - (WorldIsometricUtil.isoBound.cellHalfHeight / 6F));

        // The action is stored as current before being added, so later code can reach it through
        // getCurrentAction.
        setCurrentAction(normalWorkAction(3000, 12000));

        addAction(getCurrentAction());

    }

    @Override
    protected TextureAtlas getAtlas() {
        return DynamicAsset.getInstance().getBaseCharactersAtlas();
    }

    @Override
    protected void initAnimate() {
        // Each animation is keyed by the troop type as a string.
        initAttackAnimate(0.11F, "" + troopModel.getType());
        initIdleAnimate(0.15F, "" + troopModel.getType());
        initRunAnimate(0.08F, "" + troopModel.getType());
    }


    @Override
    protected Runnable getOnWorkActRunnable() {
        return new Runnable() {
            @Override
            public void run() {

                actArrow = getActArrowByTarget();


                // This is a reference comparison, so only the citizen's own place object counts as
                // idle.
                if (target == place) {
                    gotoIdleAct();
                } else {

                    gotoAttackAct();
                }

            }
        };
    }

    @Override
    protected Runnable normalPositionRunnable() {

        return findResourceMakerOrStorageRunnable();
    }




    private Runnable findResourceMakerOrStorageRunnable() {

        return new Runnable() {
            @Override
            public void run() {


                // The odds are a resource building 1/2, storage or the town hall 1/4, and its own
                // place 1/4.
                boolean flag = CommonUtil.randomNotSafe.nextBoolean();

                if (flag) {
                    if (WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap() != null && WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().size() > 0) {
                        // A uniform random building is chosen by copying the map values to an
                        // array. A null or empty map falls back to place.
                        target = (CharacterSupport) WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().values().toArray()[CommonUtil.randomNotSafe.nextInt(WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().size())];
                    } else {
                        target = place;
                    }
                } else {
                    if (CommonUtil.randomNotSafe.nextBoolean()) {
                        if (WorldScreen.instance.gamePlayInfo.getStorageBaseVillageMap() != null && WorldScreen.instance.gamePlayInfo.getStorageBaseVillageMap().size() > 0) {
                            target = (CharacterSupport) WorldScreen.instance.gamePlayInfo.getStorageBaseVillageMap().values().toArray()[CommonUtil.randomNotSafe.nextInt(WorldScreen.instance.gamePlayInfo.getStorageBaseVillageMap().size())];
                        } else {
                            // Without any storage buildings the citizen heads to the town hall
                            // instead.
                            target = WorldScreen.instance.gamePlayInfo.getTownHallActor();
                        }
                    } else {
                        target = place;
                    }
                }

                // The old path is cleared, and newPosition becomes a random free cell of the
                // chosen target for this actor's cell array.
                setPath(null);
                newPosition = getRandomFromPositions(target.getFreePositions(getCellArray()));

            }
        };
    }

}
