/*
 * WorkerActor is a worker driven by gdx-ai messages. On creation it joins the free-worker list,
 * sends 72 with +1 and listens for 66 and 68. On 66 it takes the building as its target, sends -1,
 * walks to a free cell beside the building and then loops its work action. On 68, if the finished
 * building's id matches its target, it rejoins the free list, sends +1, clears the target and runs
 * back to place. compareTo gives 1 only for itself and 0 for any other object.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.actions.CharacterMoveAction;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class WorkerActor extends BaseCharacter implements Comparable {


    public WorkerActor(Vector2 positionVector, Troop troop, CharacterSupport homeWorkerActor) {
        // The random offset in [-1/6, 1/6) of the half-cell size is the same one TajerActor uses.
        super(positionVector, troop, homeWorkerActor, 0.8f, WorldIsometricUtil.isoBound.cellHalfHeight / 4, CommonUtil.randomNotSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfWidth / 3) - WorldIsometricUtil.isoBound.cellHalfWidth / 6, CommonUtil.randomNotSafe.nextFloat() * (WorldIsometricUtil.isoBound.cellHalfHeight / 3) - WorldIsometricUtil.isoBound.cellHalfHeight / 6);
        // The worker is listed and counted as free before it starts listening, so a 66 message
        // that arrives later finds it already available.
        WorldScreen.instance.gamePlayInfo.getFreeWorker().add(this);
        //if freeworkerActor => 1; if not => -1
        MessageManager.getInstance().dispatchMessage(72, new Integer(1));
        //listen to message building done
        MessageManager.getInstance().addListeners(this, 66, 68);
    }

    @Override
    protected void initAnimate() {

        // Unlike the other characters, the animation keys here carry the troop type, and they are
        // read from the base characters atlas returned by getAtlas.
        initAttackAnimate(0.1f, "" + troopModel.getType());
        initIdleAnimate(0.12f, "" + troopModel.getType());
        initRunAnimate(0.075f, "" + troopModel.getType());
    }

    @Override
    protected Runnable getOnWorkActRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                WorkerActor.this.actArrow = WorkerActor.this.getActArrowByTarget();
                WorkerActor.this.gotoAttackAct();
            }
        };
    }

    @Override
    protected Runnable normalPositionRunnable() {
        return new Runnable() {
            @Override
            public void run() {

                setPath(null);
                // This relies on target being set, so it is only meaningful while the worker has a
                // building assigned.
                newPosition = getRandomFromPositions(target.getFreePositions(1));

            }
        };
    }

    @Override
    protected TextureAtlas getAtlas() {
        return DynamicAsset.getInstance().getBaseCharactersAtlas();
    }


    @Override
    public boolean handleMessage(Telegram msg) {
        // Only a completion whose id matches this worker's target is handled here. extraInfo must
        // be a BaseObjectActor, and ids are compared by intValue rather than by Integer identity.
        if (msg.message == 68 && target != null && ((BaseObjectActor) msg.extraInfo).getModel().getId().intValue() == target.getModel().getId().intValue()) {
            WorldScreen.instance.gamePlayInfo.getFreeWorker().add(this);
            MessageManager.getInstance().dispatchMessage(72, new Integer(1));
            // The target is cleared before the run back, so no later 68 for the same building
            // matches this worker again.
            target = null;
            setCurrentAction(runToPlaceAction(1));
            addAction(getCurrentAction());
            statusEnum = StatusEnum.inNormal;
            return true;
        } else if (msg.message == 66) {
            target = (CharacterSupport) msg.extraInfo;
            MessageManager.getInstance().dispatchMessage(72, new Integer(-1));
            SequenceAction sequence = Actions.sequence();
            // The move and the work loop run in sequence, so work starts only after the worker
            // reaches a random free cell beside the building.
            sequence.addAction(new CharacterMoveAction(this, getRandomFromPositions(target.getFreePositions(1)), null, 2));
            sequence.addAction(normalWorkAction(2000, 6000));
            setCurrentAction(sequence);
            addAction(getCurrentAction());
            statusEnum = StatusEnum.inWork;
            return true;
        } else {
            // Other messages go to the superclass, but this method still reports them as
            // unhandled.
            super.handleMessage(msg);
            return false;
        }
    }

    @Override
    public int compareTo(Object o) {
        //workers are really same
        return o == this ? 1 : 0;
    }
}
