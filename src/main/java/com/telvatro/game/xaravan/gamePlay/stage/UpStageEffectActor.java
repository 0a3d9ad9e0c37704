/*
 * Draws screen-space particle effects for the top layer. A general effect appears when UserData
 * enables effects, and a cloud appears when clouds in the air are enabled. Both are scaled by zoom
 * and advanced as they are drawn. On message 999 from the MessageManager both effects are allowed
 * to run out. fadeCloud fades the cloud with the camera zoom by rewriting the first emitter's
 * transparency scaling against a copy saved in initCloud, so initCloud must run before fadeCloud.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.tool.MyParticleEffect;

import java.util.Iterator;

public class UpStageEffectActor extends Actor implements Telegraph {

    private MyParticleEffect effect;
    private MyParticleEffect cloud;
    private MyParticleEffect effect2;
    /**
     * The cloud's first-emitter transparency scaling as loaded, kept as the reference for
     * fadeCloud.
     */
    float[] orginalScalings;
    /**
     * The emitter's live scaling array; writing into it changes how opaque the cloud particles
     * are.
     */
    float[] scaling;

    /**
     * Screen width over 2200: a 1100-pixel-wide screen gives 0.5, so the effects keep the same
     * size relative to the screen.
     */
    float zoom = Gdx.graphics.getWidth() / 2200f;

    public UpStageEffectActor() {
        if (UserData.getEnableEffect()) {
            effect = new MyParticleEffect();
            effect.load("particles/particle");
            effect.setPosition(-150, Gdx.graphics.getHeight() / 7f);
            effect.scaleEffect(zoom);
            effect.start();
        }

        // Registers this actor for message code 999, which handleMessage reacts to.
        MessageManager.getInstance().addListeners(this, 999);


        if (UserData.getShowCloudInAir()) {
            initCloud();
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (UserData.getEnableEffect()) {

            // The two-argument ParticleEffect draw advances the effect by the frame's delta time
            // and then draws it.
            if (effect != null) effect.draw(batch, Gdx.graphics.getDeltaTime());

            if (UserData.getShowCloudInAir()) {
                cloud.draw(batch, Gdx.graphics.getDeltaTime());
            }


        }


    }


    public void disposeCloud() {
        if (cloud != null) {
            // Turning continuous off makes each emitter finish its live particles and stop
            // spawning new ones; nothing is freed.
            Iterator<ParticleEmitter> iterator = cloud.getEmitters().iterator();
            while (iterator.hasNext()) {
                ParticleEmitter emitter = iterator.next();
                emitter.setContinuous(false);
            }
        }
    }

    public void initCloud() {
        cloud = new MyParticleEffect();
        cloud.load("particles/cloud");
        cloud.setPosition(-10, Gdx.graphics.getHeight() - Gdx.graphics.getHeight() / 4f);
        cloud.scaleEffect(zoom);
        cloud.start();

        // keep the original transparency curve so fadeCloud can scale it
        scaling = cloud.getEmitters().get(0).getTransparency().getScaling();
        // A copy is needed because scaling is the emitter's own array, which fadeCloud overwrites.
        orginalScalings = new float[scaling.length];
        for (int i = 0; i < scaling.length; i++)
            orginalScalings[i] = scaling[i];
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        switch (msg.message) {
            case 999:

                if (effect != null) complete(effect);
                complete(cloud);

                break;
        }
        // Returning false reports the message as not handled.
        return false;
    }

    protected void complete(ParticleEffect particleEffect) {
        if (particleEffect != null) {
            Iterator<ParticleEmitter> iterator = particleEffect.getEmitters().iterator();
            while (iterator.hasNext()) {
                ParticleEmitter emitter = iterator.next();
                emitter.setContinuous(false);
            }
        }
    }

    public void fadeCloud(float currentZoom, float notShowZoom, float showZooom) {

        // Example: notShowZoom 1, showZooom 3 and currentZoom 2 give zarib (2-1)/(3-1) = 0.5,
        // halving each transparency value. When currentZoom equals either bound, no branch runs
        // and the scaling keeps its last values.
        if (notShowZoom < currentZoom && currentZoom < showZooom) {

            float firstRange = showZooom - notShowZoom;
            float secondRange = currentZoom - notShowZoom;

            float zarib = (secondRange / firstRange);
            for (int i = 0; i < scaling.length; i++) {
                scaling[i] = orginalScalings[i] * zarib;

            }
        } else if (currentZoom < notShowZoom) {
            for (int i = 0; i < scaling.length; i++) scaling[i] = 0f;
        } else if (showZooom < currentZoom) {
            for (int i = 0; i < scaling.length; i++) scaling[i] = orginalScalings[i];
        }


    }
}
