/*
 * Shows the base in edit mode: an EditModeStage built from the GameInfo, with a plain UI stage
 * drawn over it. The constructor applies the default isometric settings, sets the static instance
 * and routes input to the UI stage ahead of the edit stage. Resize and dispose act on both stages.
 */
package com.telvatro.game.xaravan.gamePlay.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.stage.EditModeStage;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class EditModeWorldScreen extends TScreen implements DefaultScreen {

    public static EditModeWorldScreen instance;
    EditModeStage editModeStage;
    Stage uiStage;

    public EditModeWorldScreen(GameInfo gameInfo) {

        WorldIsometricUtil.apply();
        instance = this;
        editModeStage = new EditModeStage(gameInfo);
        uiStage = new Stage();
        // AssetManager.get throws if this shader is not already loaded, so it must be loaded
        // before this screen is built.
        ShaderProgram shader = GamePlayAsset.getInstance().getManager().<ShaderProgram>get("shadertut/alpha.vert");
        uiStage.getBatch().setShader(shader);
        // The UI stage comes first, so it sees each event before the edit stage.
        InputMultiplexer screenListener = new InputMultiplexer(uiStage , editModeStage);
        Gdx.input.setInputProcessor(new ExceptionInProcessor(screenListener));

    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(Color.LIGHT_GRAY.r, Color.LIGHT_GRAY.g, Color.LIGHT_GRAY.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The edit stage is drawn first and the UI stage over it, each after applying its own
        // viewport. super.render runs last.
        editModeStage.act(delta);
        editModeStage.getViewport().apply();
        editModeStage.draw();

        uiStage.act(delta);
        uiStage.getViewport().apply();
        uiStage.draw();

        super.render(delta);
    }

    @Override
    public Stage getUiStage() {
        return uiStage;
    }

    @Override
    public void show() {
        fadeOut();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres each camera on the new size.
        editModeStage.getViewport().update(width, height, true);
        uiStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {

    }

    @Override
    public void hide() {}

    @Override
    public void dispose() {
        // The isometric settings applied in the constructor are released together with both
        // stages.
        WorldIsometricUtil.dispose();
        uiStage.dispose();
        editModeStage.dispose();
    }
}
