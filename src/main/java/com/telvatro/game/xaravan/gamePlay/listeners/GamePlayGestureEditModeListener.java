/*
 * Drives an OrthographicCamera in edit mode from libGDX input: wheel and pinch zoom, one-finger
 * pan, two-finger drag and fling momentum. The input handlers only change camera position, zoom
 * and fling velocity; update must run every frame to decay the fling, clamp zoom, ease it back
 * into the soft range after release and keep the view inside a world 36 by 93 cells in size. The
 * static cameraActive flag gates the handlers and is read by EditModeMoveListener, and instance
 * holds the last constructed listener. Every handler returns false except pinch while active, so
 * events keep reaching other processors.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class GamePlayGestureEditModeListener implements InputProcessor, GestureDetector.GestureListener {

    /**
     * Static, so EditModeMoveListener can read it; each constructor call sets it back to true.
     */
    public static boolean cameraActive = true;
    public static boolean inZoom;
    public static GamePlayGestureEditModeListener instance;
    float velX, velY;
    float cameraFixedX, cameraFixedY, cameraX, cameraY;
    boolean flinging = false;
    /**
     * The J limits are hard bounds enforced by update every frame and required for pinch zoom;
     * minZoom and maxZoom are soft bounds that zoom eases back to after release, so values from
     * 0.76 to 0.78 hold only while a finger is down.
     */
    public final float minZoom = 0.22f, minZoomJ = 0.22f;
    public final float maxZoom = 0.76f, maxZoomJ = 0.78f;
    /**
     * Starting zoom, then replaced at each active touchDown by the current zoom so a pinch scales
     * relative to the zoom at gesture start.
     */
    float initialScale = 0.72f;
    private final float halfW, halfH;
    private boolean isTouchUp = true;
    float x = 0, y = 0;
    Vector2 last = null;
    float WORLD_WIDTH;
    float WORLD_HEIGHT;

    float topRectangleOffsetX = 0, topRectangleOffsetY = 0;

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
        if(cameraActive)
            camera.zoom *= (1 + (amount * 0.1f));
        return false;
    }

    public GamePlayGestureEditModeListener(OrthographicCamera camera) {

        this.camera = camera;

        // World size in world units, 36 cell widths high by 93 wide, used by update to keep the
        // view inside.
        WORLD_HEIGHT = 36.0f * WorldIsometricUtil.isoBound.cellWidth;
        WORLD_WIDTH = 93.0f * WorldIsometricUtil.isoBound.cellWidth;

        camera.position.x = Gdx.graphics.getWidth() / 2;
        camera.position.y = Gdx.graphics.getHeight() / 2;
        camera.zoom = initialScale;
        cameraActive = true;

        halfW = (Gdx.graphics.getWidth()) / 2.0f;
        halfH = (Gdx.graphics.getHeight()) / 2.0f;

        instance = this;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        if (cameraActive) {
            isTouchUp = false;
            last = null;
            flinging = false;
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
            flinging = true;
            // Velocity is scaled by zoom to turn screen pixels per second into world units, and
            // halved to soften the glide.
            velX = camera.zoom * velocityX * 0.5f;
            velY = camera.zoom * velocityY * 0.5f;
        }
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (cameraActive)
            camera.position.add(-deltaX * camera.zoom, deltaY * camera.zoom, 0);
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
        // Zoom only changes while its current value lies in the hard range. Example: a base of 0.5
        // with fingers going from 100 to 200 apart gives a ratio of 0.5 and a zoom of 0.25.
        if (camera.zoom <= maxZoomJ && camera.zoom >= minZoomJ) {
            float ratio = initialDistance / distance;
            camera.zoom = initialScale * (ratio);
        }
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (cameraActive) {
            inZoom = true;
            // Midpoint of the two fingers; its move since the previous call goes to pan so a pinch
            // also drags the view, and last being null after touchDown stops a jump on the first
            // call.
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
     * Call once per frame. Fling moves first, zoom is clamped and eased next, and the bounds check
     * runs last so it uses the final zoom.
     */
    public void update() {

        if (flinging) {

            // Decay is per frame, so the glide depends on frame rate; after 50 frames about 4.5
            // percent of the speed is left, and speeds below 0.01 become zero.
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

        // Soft easing runs only after release: above maxZoom zoom drops 0.01 per frame, so 0.78
        // reaches 0.76 in about two frames.
        if (isTouchUp) {
            if (camera.zoom > maxZoom)
                camera.zoom -= .01;
            else
                if (camera.zoom < minZoom)
                    camera.zoom += .001;
        }


        // Bottom-left corner of the visible area in world units, since the camera position is the
        // view's center.
        cameraFixedX = (camera.position.x - (halfW * camera.zoom));
        cameraFixedY = (camera.position.y - (halfH * camera.zoom));

        final float cameraHeight = Gdx.graphics.getHeight() * camera.zoom;
        final float cameraWidth = Gdx.graphics.getWidth() * camera.zoom;

        final float bottomRectangleOffsetX = 0, bottomRectangleOffsetY = 0;

        // Largest allowed corner that keeps the right and top view edges on the world edge; the
        // checks below move the camera back when the corner passes either limit.
        cameraX = (WORLD_WIDTH  - (cameraWidth + bottomRectangleOffsetX ));
        cameraY = (WORLD_HEIGHT - ( topRectangleOffsetY + cameraHeight));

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
