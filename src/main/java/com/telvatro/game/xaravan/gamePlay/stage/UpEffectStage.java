/*
 * Stage holding one UpStageEffectActor. Its batch uses the shader loaded under
 * "shadertut/alpha.vert", so everything this stage draws goes through that shader, and the asset
 * must be loaded before construction.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;

public class UpEffectStage extends Stage {

    public UpStageEffectActor upStageEffectActor;

    public UpEffectStage(Viewport viewPort) {
        super(viewPort);
        upStageEffectActor = new UpStageEffectActor();
        addActor(upStageEffectActor);
        ShaderProgram shader = (ShaderProgram) GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
        this.getBatch().setShader(shader);

    }

}
