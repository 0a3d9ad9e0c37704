/*
 * Controls the main world camera with the same wheel, pan, pinch and fling handling as the
 * edit-mode listener, but with world bounds from Constants, separate zoom ranges for normal and
 * war views, and two scripted motions. changePos and shakeCamera run scene2d actions on the ground
 * effect stage's dumyCamera actor; update then copies that actor's position onto the camera, or
 * adds the stored shake offsets, before decaying the fling, clamping zoom and bounding the view.
 * Zoom changes also fade clouds on the upper effect stage when the user setting allows it.
 * WorldScreen.instance and its stages must exist before construction, input handling or these
 * motions.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.constants.Constants;

public class GamePlayGestureListener implements InputProcessor, GestureDetector.GestureListener {

    /**
     * Static and shared; each constructor call sets it back to true, and while it is false most
     * gestures leave the camera alone.
     */
    public static boolean cameraActive = true;
    public static boolean inZoom;
    public static GamePlayGestureListener instance;
    float velX, velY;
    float cameraFixedX, cameraFixedY, cameraX, cameraY;
    boolean flinging = false;
    /**
     * flingingNewPos makes update follow the dumyCamera actor and is cleared by active pans,
     * flings, pinches and in-range zooms so user input overrides a scripted move; flingingNewShake
     * makes update add the shake offsets.
     */
    boolean flingingNewPos = false, flingingNewShake = false;
    /**
     * The J values are hard limits clamped every frame and required for pinch zoom; the others are
     * soft limits that zoom eases back to after release.
     */
    public float minZoom = 0.112f, minZoomJ = 0.07f;
    public float maxZoom = 0.42f, maxZoomJ = 0.88f;
    float initialScale = .2f;
    private float halfW, halfH;
    private boolean isTouchUp = true;
    /**
     * Shake offsets written by the shake action's runnables and added to the camera by update.
     */
    float x = 0, y = 0;
    Vector2 last = null;

    public OrthographicCamera camera;

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        isTouchUp = true;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amount) {
        if(cameraActive) {
            // Each wheel step scales zoom by ten percent, for example 0.2 becomes 0.22 for an
            // amount of 1; limits are applied later in update.
            camera.zoom *= (1 + (amount * 0.1f));
            if(UserData.getShowCloudInAir())
            WorldScreen.instance.upEffectStage.upStageEffectActor.fadeCloud(camera.zoom, 0.3f, 0.5f);

        }
        return false;
    }

    public GamePlayGestureListener(OrthographicCamera camera) {

        this.camera = camera;

        // Same values as the field initializers; the cloud fade below receives the starting zoom.
        minZoom = 0.112f;
        minZoomJ = 0.07f;
        maxZoom = 0.42f;
        maxZoomJ = 0.88f;
        initialScale = .2f;

        // Starts centered on the world, before the cloud fade reads the zoom.
        camera.position.x = Constants.WORLD_WIDTH / 2.0f;
        camera.position.y = Constants.WORLD_HEIGHT / 2.0f;
        camera.zoom = initialScale;
        if(UserData.getShowCloudInAir())
            WorldScreen.instance.upEffectStage.upStageEffectActor.fadeCloud(camera.zoom, 0.3f, 0.5f);

        cameraActive = true;

        halfW = (Gdx.graphics.getWidth()) / 2.0f;
        halfH = (Gdx.graphics.getHeight()) / 2.0f;

        instance = this;
    }

    /**
     * isWar selects a wider zoom setup: soft range 0.22 to 0.70, hard range 0.20 to 0.888 and a
     * start of 0.32; the other branch matches the one-argument constructor.
     */
    public GamePlayGestureListener(OrthographicCamera camera, boolean isWar) {
        if(!isWar) {
            this.camera = camera;

            minZoom = 0.112f;
            minZoomJ = 0.07f;
            maxZoom = 0.42f;
            maxZoomJ = 0.88f;
            initialScale = .2f;

            camera.position.x = Constants.WORLD_WIDTH / 2.0f;
            camera.position.y = Constants.WORLD_HEIGHT / 2.0f;
            camera.zoom = initialScale;
            if(UserData.getShowCloudInAir())
                WorldScreen.instance.upEffectStage.upStageEffectActor.fadeCloud(camera.zoom, 0.3f, 0.5f);

            cameraActive = true;

            halfW = (Gdx.graphics.getWidth()) / 2.0f;
            halfH = (Gdx.graphics.getHeight()) / 2.0f;

            instance = this;
        }else {
            this.camera = camera;

            minZoom = 0.22f;
            minZoomJ = 0.20f;
            maxZoom = 0.70f;
            maxZoomJ = 0.888f;
            initialScale = .32f;

            camera.position.x = Constants.WORLD_WIDTH / 2.0f;
            camera.position.y = Constants.WORLD_HEIGHT / 2.0f;
            camera.zoom = initialScale;
            if(UserData.getShowCloudInAir())
                WorldScreen.instance.upEffectStage.upStageEffectActor.fadeCloud(camera.zoom, 0.3f, 0.5f);

            cameraActive = true;

            halfW = (Gdx.graphics.getWidth()) / 2.0f;
            halfH = (Gdx.graphics.getHeight()) / 2.0f;

            instance = this;
        }
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Any touch cancels a running changePos animation, whether or not the camera is active;
        // the follow flag is cleared below only while active.
        if(moveCameraAction != null)
            WorldScreen.instance.groundEffectStage.dumyCamera.removeAction(moveCameraAction);
        if (cameraActive) {
            flingingNewPos = false;
            isTouchUp = false;
            last = null;
            flinging = false;
            // Base zoom for the next pinch, so the ratio applies to the zoom at gesture start.
            initialScale = camera.zoom;
        }
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {

        return false;
    }

    @Override
    public boolean longPress(float x, float y) {

        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if(cameraActive) {
            flingingNewPos = false;
            flinging = true;
            velX = camera.zoom * velocityX * 0.5f;
            velY = camera.zoom * velocityY * 0.5f;
        }
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (cameraActive) {
            flingingNewPos = false;
            // Scaled by zoom to turn pixels into world units; x is negated and y kept since screen
            // y grows downward, so the content follows the finger.
            camera.position.add(-deltaX * camera.zoom, deltaY * camera.zoom, 0);
        }

            return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (cameraActive)
            inZoom = true;
        // Zoom only changes inside the hard range. Example: a base of 0.2 with fingers going from
        // 100 to 50 apart gives a ratio of 2 and a zoom of 0.4.
        if (camera.zoom <= maxZoomJ && camera.zoom >= minZoomJ) {
            flingingNewPos = false;
            float ratio = initialDistance / distance;
            camera.zoom = initialScale * (ratio);
            if(UserData.getShowCloudInAir())
                WorldScreen.instance.upEffectStage.upStageEffectActor.fadeCloud(camera.zoom, 0.3f, 0.5f);

        }
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (cameraActive) {
            flingingNewPos = false;
            inZoom = true;
            // Finger midpoint; its move since the previous call pans the view, and the null last
            // value after touchDown avoids a jump on the first pinch call.
            Vector2 newPoint = new Vector2(pointer1).add(pointer2).scl(0.5f);
            if (last != null) {
                float deltaX = newPoint.x - last.x;
                float deltaY = newPoint.y - last.y;
                pan(0, 0, deltaX, deltaY);
            }
            last = newPoint;
            return true;
        }
        return false;
    }

    @Override
    public void pinchStop() {

    }
    /**
     * Kept so a later changePos or a touch can remove it from the actor before it finishes.
     */
    SequenceAction moveCameraAction;

    /**
     * Moves over 2.5 seconds by default.
     */
    public void changePos(Vector2 pos){
        changePos(pos, 2.5f);
    }

    public void changePos(Vector2 pos, float time){
        // The actor starts at the camera's current center so the animation begins where the view
        // is; otherwise update would jump the camera to the actor's old position.
        WorldScreen.instance.groundEffectStage.dumyCamera.setPosition
                (camera.position.x, camera.position.y);
        flingingNewPos = true;
        if(moveCameraAction != null)
            WorldScreen.instance.groundEffectStage.dumyCamera.removeAction(moveCameraAction);
        // pos becomes the camera center; exp10Out starts fast and slows near the end, and the
        // final runnable clears the flag so update stops copying the actor. The bounds check in
        // update can still hold the view short of pos near world edges.
        moveCameraAction = Actions.sequence(Actions.moveTo(  pos.x, pos.y
            ,time, Interpolation.exp10Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        flingingNewPos = false;
                    }
                }));
        WorldScreen.instance.groundEffectStage.dumyCamera.addAction(moveCameraAction);
    }

    /**
     * Shakes with ten random steps of 0.005 seconds each and vibrates for 350 milliseconds when
     * the user setting is on, whether or not the camera is active.
     */
    public void shakeCamera(){
        WorldScreen.instance.groundEffectStage.dumyCamera.setPosition
                (camera.position.x, camera.position.y);
        flingingNewShake = true;
        final Vector2 vector2 = new Vector2(camera.position.x,camera.position.y);
        // One MoveByAction is reused; the runnable before it sets new amounts, and the repeat
        // restarts it on each pass.
        final MoveByAction moveByAction = Actions.moveBy(0,0,0.005f);

        WorldScreen.instance.groundEffectStage.dumyCamera.addAction(

                Actions.sequence(
                        Actions.repeat(10, Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // nextInt(40) gives 0 to 39, so the factor runs from -1.0
                                        // to 0.95 in steps of 0.05 before scaling by zoom,
                                        // Constants.r and 0.9 for x or 1.2 for y; a draw of 30
                                        // gives 0.5 times zoom times r times 0.9.
                                        x = (CommonUtil.randomNotSafe.nextInt(40) - 20f) / 20f * camera.zoom * Constants.r * 0.9f;
                                        y = (CommonUtil.randomNotSafe.nextInt(40) - 20f) / 20f * camera.zoom * Constants.r * 1.2f;

                                        moveByAction.setAmountX(x);
                                        moveByAction.setAmountY(y);
                                    }
                                }),
                                moveByAction
                        )),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                x = WorldScreen.instance.groundEffectStage.dumyCamera.getX() - vector2.x;
                                x = WorldScreen.instance.groundEffectStage.dumyCamera.getY() - vector2.y;
                                flingingNewShake = false;
                            }
                        }),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                flingingNewShake = false;
                            }
                        })));
        if(UserData.getEnableVibration())
            Gdx.input.vibrate(350);
    }

    /**
     * Call once per frame. A scripted move sets the position first, the shake offset and fling are
     * added next, zoom is clamped and eased, and the bounds check runs last so none of these leave
     * the view outside the world.
     */
    public void update() {
        if(flingingNewPos) {
            camera.position.x = WorldScreen.instance.groundEffectStage.dumyCamera.getX();
            camera.position.y = WorldScreen.instance.groundEffectStage.dumyCamera.getY();
        }

        if(flingingNewShake) {
            // The latest offsets are added on every frame the shake flag is set, not once per
            // step; the bounds check below keeps the result inside the world.
            camera.position.x += x;
            camera.position.y += y;
        }

        if (flinging) {

            // Decay is per frame, so after 50 frames about 4.5 percent of the fling speed remains;
            // speeds under 0.01 are set to zero.
            velX *= 0.94f;
            velY *= 0.94f;
            camera.position.add(-velX * Gdx.graphics.getDeltaTime(), velY * Gdx.graphics.getDeltaTime(), 0);

            if (Math.abs(velX) < 0.01f)
                velX = 0;
            if (Math.abs(velY) < 0.01f)
                velY = 0;
        }

        if (camera.zoom > maxZoomJ)
            camera.zoom = maxZoomJ;
        else
            if (camera.zoom < minZoomJ)
                camera.zoom = minZoomJ;

        // After release zoom creeps back to the soft range: from 0.88 it drops 0.01 per frame and
        // reaches 0.42 in about 46 frames, and from 0.07 it rises 0.001 per frame to 0.112 in
        // about 42 frames.
        if (isTouchUp) {
            if (camera.zoom > maxZoom)
                camera.zoom -= .01;
            else
                if (camera.zoom < minZoom)
                    camera.zoom += .001;
        }

        // Bottom-left corner of the view in world units, since the camera position is the view's
        // center.
        cameraFixedX = (camera.position.x - (halfW * camera.zoom));
        cameraFixedY = (camera.position.y - (halfH * camera.zoom));

        final float cameraHeight = Gdx.graphics.getHeight() * camera.zoom;
        final float cameraWidth = Gdx.graphics.getWidth() * camera.zoom;

        final float topRectangleOffsetX = 0,
                topRectangleOffsetY = 0, bottomRectangleOffsetX = 0,
                bottomRectangleOffsetY = 0;

        // Largest allowed corner that keeps the right and top edges of the view on the world edge
        // defined by Constants; the offsets are all zero here.
        cameraX = Constants.WORLD_WIDTH - (cameraWidth + bottomRectangleOffsetX);
        cameraY = Constants.WORLD_HEIGHT - (cameraHeight + topRectangleOffsetY);

        if (cameraFixedX < topRectangleOffsetX){
        camera.position.x = (topRectangleOffsetX + (halfW * camera.zoom));
}
        if (cameraFixedX > cameraX)
        camera.position.x = (cameraX + (halfW * camera.zoom));

        if (cameraFixedY < bottomRectangleOffsetY)
        camera.position.y = (bottomRectangleOffsetY + (halfH * camera.zoom));
        if (cameraFixedY > cameraY)
        camera.position.y = (cameraY + (halfH * camera.zoom));
    }
}
