/*
 * Lets the player swap two buildings by long-pressing one and then tapping another. The long press
 * marks the building under the finger, makes it glow and stops the move listener from unselecting
 * it automatically. The next touch that ends without a long press picks the second building. If it
 * matches the first building's kind and cell space, both buildings animate into each other's place
 * and one move request for the pair goes to the server. The two static fields carry this selection
 * from one gesture to the next and are shared by the outer detector and the nested gesture
 * listener.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.PrizeBaseActor;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectData;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

/**
 * The nested listener's touchDown and longPress calls set the long-press flag that touchUp reads,
 * so the detector and its listener must be used as a pair.
 */
public class SwapListener extends GestureDetector {
    /**
     * The building chosen by the last long press, or null when nothing is selected; it is cleared
     * after a swap and after a tap on empty ground.
     */
    static BaseObjectActor actor;
    /**
     * Set to false on each touchDown and to true when a long press fires, so the touchUp that ends
     * the selecting press does not also try a swap.
     */
    static boolean longPress = false;

    public SwapListener() {
        // The arguments are the half tap square size of 20, a 0.3 s tap-count interval, a 0.95 s
        // long-press delay and a 0.15 s max fling delay.
        super(20, 0.3f, 0.95f, 0.15f, new MyGesture());

    }


    @Override
    public boolean touchUp(float x, float y, int pointer, int button) {
        if (!longPress && actor != null) {
            final BaseObjectActor newActor = checkObject(x, y);
            // A touch on a cell with no building drops the selection and lets the move listener
            // unselect on its own again.
            if (newActor == null) {
                actor.deactiveGlowEffect();
                actor = null;
                UIStage.instance.findMoveListener().enableAutoUnSelect();

            } else if (
                    ((actor instanceof PrizeBaseActor && newActor instanceof PrizeBaseActor) ||
                            (actor instanceof OutVillage && newActor instanceof OutVillage) ||
                            (actor instanceof InVillage && newActor instanceof InVillage)) &&
                            actor.getModel().getCellSpace() == newActor.getModel().getCellSpace()) {
                // Copies the first building's position before it is overwritten, so the second
                // building can move to the old spot.
                final Position positionTemp = new Position(actor.getPosition());
                actor.setNewPosition(newActor.getPosition(), false);
                actor.commitNewPosition();
                CellInfo cellInfo = WorldIsometricUtil.toCellInfo(actor.getPosition());
                // Shifts the target x left by one half cell width for each cell beyond the first;
                // a building with a cell space of 3 moves 2 half widths left of the cell's x.
                Vector2 vector2 = new Vector2(cellInfo.x - WorldIsometricUtil.isoBound.cellHalfWidth * (actor.getModel().getCellSpace() - 1), cellInfo.y);
                // The static field is cleared below before the 0.6 s animation ends, so the
                // completion callback needs its own final reference.
                final BaseObjectActor actorF = actor;

                actor.addAction(Actions.sequence(
                        Actions.moveTo(vector2.x, vector2.y, .6f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                actorF.commitNewPosition();
                            }
                        })));
                // The background sprite, when there is one, gets the same move so it stays under
                // the building.
                if (actor.bkGround != null) {
                    actor.bkGround.addAction(Actions.moveTo(vector2.x, vector2.y, .6f));
                }
                // The second building's position is committed only in its animation callback,
                // while the first building's position is also committed right away above.
                newActor.setNewPosition(positionTemp, false);
                cellInfo = WorldIsometricUtil.toCellInfo(newActor.getPosition());
                Vector2 vector21 = new Vector2(cellInfo.x - WorldIsometricUtil.isoBound.cellHalfWidth * (newActor.getModel().getCellSpace() - 1), cellInfo.y);

                newActor.addAction(Actions.sequence(
                        Actions.moveTo(vector21.x, vector21.y, .6f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                newActor.commitNewPosition();
                            }
                        })));
                if (newActor.bkGround != null) {
                    newActor.bkGround.addAction(Actions.moveTo(vector21.x, vector21.y, .6f));
                }

                // Both new positions go to the server in a single request, so the swap is sent as
                // one move of two objects.
                MoveObjectRequest moveObjectRequest = new MoveObjectRequest();
                moveObjectRequest.setSessionId(UserData.getSessionId());
                Array<MoveObjectData> datas = new Array<MoveObjectData>();
                MoveObjectData moveObjectData = new MoveObjectData();
                moveObjectData.setId(actor.model.getId());
                moveObjectData.setPosition(actor.getPosition());
                datas.add(moveObjectData);
                MoveObjectData moveObjectData1 = new MoveObjectData();
                moveObjectData1.setId(newActor.model.getId());
                moveObjectData1.setPosition(newActor.getPosition());
                datas.add(moveObjectData1);
                moveObjectRequest.setObjects(datas);
                // The last argument is true when either building's sync state does not have
                // forceSyncAccept set.
                GameService.move(moveObjectRequest, DefaultICallbackService.getInstance(), !actor.syncState.forceSyncAccept || !newActor.syncState.forceSyncAccept);
                actor.deactiveGlowEffect();
                actor = null;
                // Auto-unselect is switched back on in a later runnable on the render thread
                // rather than now, during this touch event.
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        UIStage.instance.findMoveListener().enableAutoUnSelect();

                    }
                });
            } else {
                // A tap on a building of another kind or cell space keeps the selection and sends
                // message 65 with the localized invalid-position text.
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("positionInvalid"));
            }
        }
        // Always passes the event on, so the base detector still finishes its tap and long-press
        // tracking.
        return super.touchUp(x, y, pointer, button);
    }

    /**
     * Maps the screen point to stage coordinates and then to a grid cell, and returns the building
     * standing on that cell, or null if the cell or building is missing.
     */
    protected static BaseObjectActor checkObject(float x, float y) {
        Vector2 vector2 = WorldScreen.instance.gamePlayStage.screenToStageCoordinates(new Vector2(x, y));
        CellInfo cellInfo = WorldIsometricUtil.toCellInfo(WorldIsometricUtil.toCellPosition(vector2.x, vector2.y));
        if (cellInfo != null && cellInfo.buildingActor != null)
            return cellInfo.buildingActor;
        return null;
    }

    public static class MyGesture implements GestureDetector.GestureListener {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            longPress = false;
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            longPress = true;
            boolean isValid = true;
            if (actor != null) {
                actor.deactiveGlowEffect();
                actor = null;
            }
            // Any earlier selection has already lost its glow, so only the newly pressed building
            // glows.
            actor = checkObject(x, y);
            if (actor != null) {
                // Clears the move listener's current selection, so the swap selection is the only
                // one active.
                UIStage.instance.findMoveListener().undoSelected();
                UIStage.instance.findMoveListener().unSelect();
                actor.activeGlowEffect(new Color(0x4097ffff));
                UIStage.instance.findMoveListener().disableAutoUnSelect();
            } else {
                isValid = false;
            }
            // Returns true only when a building was found, so a long press on empty ground is not
            // consumed.
            return isValid;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop() {

        }
    }
}
