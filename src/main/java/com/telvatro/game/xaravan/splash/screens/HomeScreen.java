/*
 * Reloads the UI strings for the user's stored language when one is set, and skips the reload when
 * it is null. It then builds HomeStage and starts the fade-out transition.
 */
package com.telvatro.game.xaravan.splash.screens;

import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.splash.stages.HomeStage;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

/**
 * language, login and sign-up
 */
public class HomeScreen extends StageScreen {

    @Override
    public void show() {
        if (UserData.getLanguage() != null)
            UIAssetManager.reloadLang(UserData.getLanguage());
        uiStage = new HomeStage();
        fadeOut();
    }
}
