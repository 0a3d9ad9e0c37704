/*
 * Scale factors from a 1280x720 design layout to the current screen size.
 */
package com.telvatro.game.xaravan.util.ui;

import com.badlogic.gdx.Gdx;

public class RateUtil {
public static float UIWidth = 1280f ;
public static float UIHeight = 720f ;

    /**
     * For example, a screen 1920 pixels wide gives 1920 / 1280 = 1.5.
     */
    public static float getRateX() {
        return (Gdx.graphics.getWidth()/UIWidth);
    }


    public static float getRateY() {

        return (Gdx.graphics.getHeight()/UIHeight);
    }




}
