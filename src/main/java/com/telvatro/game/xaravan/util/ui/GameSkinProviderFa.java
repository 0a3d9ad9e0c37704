/*
 * Lazily created single instance that returns the shared skin from UIAssetManager, which loads it
 * on the first request if needed.
 */
package com.telvatro.game.xaravan.util.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class GameSkinProviderFa {

    private static GameSkinProviderFa instance = null;


    public static GameSkinProviderFa getInstance() {
        if (instance == null) {
            instance = new GameSkinProviderFa();
        }
        return instance;
    }

    public Skin getSkin() {
        return UIAssetManager.getSkin();

    }
}
