/*
 * Draws four particle effects at fixed spots on the ground map, but only while UserData enables
 * effects. The constructor loads and starts them through initEffect. act advances them by the
 * frame time, and draw renders them over the actor's own drawing, with both checking the flag
 * again. disposeEffect releases all four.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.tool.MyParticleEffect;

public class GroundStageEffectActor extends Actor {

    private MyParticleEffect seeUp;
    private MyParticleEffect water;
    private MyParticleEffect abshar;
    private MyParticleEffect abshar2;


    public GroundStageEffectActor() {
        if (UserData.getEnableEffect()) {
            initEffect();
        }
    }

    public void disposeEffect() {
        seeUp.dispose();
        water.dispose();
        abshar.dispose();
        abshar2.dispose();

    }

    public void initEffect() {

        seeUp = new MyParticleEffect();
        seeUp.load("particles/seeUp");
        // The scale WORLD_WIDTH/endX converts the 0..endX coordinate range into world units, here
        // enlarged by 1.1.
        seeUp.scaleEffect(Constants.WORLD_WIDTH / Constants.endX * 1.1f);
        seeUp.start();
        // Dividing by endX/5750 equals multiplying by 5750/endX, so point 5750 of the 0..endX
        // range maps to the same fraction of WORLD_WIDTH. The y value works the same way with 3585
        // and endY.
        seeUp.setPosition(Constants.WORLD_WIDTH / (Constants.endX / 5750f),
                Constants.WORLD_HEIGHT / (Constants.endY / 3585f));


        water = new MyParticleEffect();
        water.load("particles/water");
        water.scaleEffect(Constants.WORLD_WIDTH / Constants.endX);
        water.start();
        water.setPosition(Constants.WORLD_WIDTH / (Constants.endX / 2925f),
                Constants.WORLD_HEIGHT / (Constants.endY / 2805f));

        abshar = new MyParticleEffect();
        abshar.load("particles/abshar");
        abshar.scaleEffect(Constants.WORLD_WIDTH / Constants.endX);
        abshar.start();
        abshar.setPosition(Constants.WORLD_WIDTH / (Constants.endX / 2915f),
                Constants.WORLD_HEIGHT / (Constants.endY / 3460f));

        abshar2 = new MyParticleEffect();
        abshar2.load("particles/abshar2");
        abshar2.scaleEffect(Constants.WORLD_WIDTH / Constants.endX * 0.7f);
        abshar2.start();
        abshar2.setPosition(Constants.WORLD_WIDTH / (Constants.endX / 3990f),
                Constants.WORLD_HEIGHT / (Constants.endY / 550f));


        // warm up the effects so they are already running when first shown
        for (int i = 0; i < 20; i++) {
            // Twenty steps of 0.1 s simulate two seconds, so the emitters already hold particles
            // on the first frame.
            abshar.update(0.1f);
            abshar2.update(0.1f);
            water.update(0.1f);
            seeUp.update(0.1f);
        }

    }


    @Override
    public void act(float delta) {
        // While effects are disabled no update happens, so the effects pause instead of running
        // out.
        if (UserData.getEnableEffect()) {
            abshar.update(delta);
            abshar2.update(delta);
            water.update(delta);
            seeUp.update(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (UserData.getEnableEffect()) {
            abshar.draw(batch);
            abshar2.draw(batch);
            water.draw(batch);
            seeUp.draw(batch);

        }
    }




}
