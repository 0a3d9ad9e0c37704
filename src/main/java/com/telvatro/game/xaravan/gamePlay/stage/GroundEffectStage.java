/*
 * Builds a stage, publishes it through the static instance field, and adds the effect actor before
 * an empty group, so the group is drawn above it. initDropArea later adds a drop area actor on top
 * of both, loads it from the given data, and switches this stage's batch to the loaded shader.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.DropAreaActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.DropWorldData;

/**
 * Stage holding ground-level effects and the drop area overlay.
 */
public class GroundEffectStage extends Stage {
    public static GroundEffectStage instance;
    public GroundStageEffectActor groundStageEffectActor;
    public DropAreaActor dropAreaActor;
    public Group dumyCamera;
    /**
     * Fetched from the asset manager when the stage is constructed, so that asset must already be
     * loaded by then.
     */
    ShaderProgram shaderProgram = ((ShaderProgram) GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert"));

    public GroundEffectStage(Viewport viewPort) {
        super(viewPort);
        this.instance = this;
        dumyCamera = new Group();
        groundStageEffectActor = new GroundStageEffectActor();

        addActor(groundStageEffectActor);
        addActor(dumyCamera);
    }

    public void initDropArea(DropWorldData dropWorldData) {
        dropAreaActor = new DropAreaActor();
        addActor(dropAreaActor);
        dropAreaActor.reInit(dropWorldData);
        getBatch().setShader(shaderProgram);

    }
}
