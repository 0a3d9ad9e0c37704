package com.telvatro.game.xaravan.util.constants;

import com.badlogic.gdx.Gdx;

/**
 * These are static fields, so r is computed from Gdx.graphics the first time Constants is touched,
 * which must come after the app starts; a 1920x1080 screen gives 1.5.
 */
public class Constants {
    // size of the world art in pixels; WorldIsometricUtil sets them for the village and the war map
    public static float endX = 6300.0F;
    public static float endY = 3856.0F;

    // size of the world on this screen, set by WorldIsometricUtil
    public static float WORLD_WIDTH;
    public static float WORLD_HEIGHT;

    // cell height / cell width of the isometric grid, set by WorldIsometricUtil
    public static float isoRate;

    public static final float sin40 = (float) Math.sin(Math.toRadians(40));
    public static final float cos40 = (float) Math.cos(Math.toRadians(40));

    // scale of the 1280x720 layouts on this screen
    public static float r = Math.max(Gdx.graphics.getWidth() / 1280f, Gdx.graphics.getHeight() / 720f);
}
