/*
 * Plays a named particle effect as a scene actor. The effect is loaded from the particle atlas,
 * scaled, and started in the constructor, and it follows the actor's position. It advances only
 * while drawn, and the actor removes itself once the effect completes. stop lets the running
 * emitters finish so that this removal happens.
 */
package com.telvatro.game.xaravan.gamePlay.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.tool.MyParticleEffect;

public class ParticleActor extends Actor {
    public MyParticleEffect particleEffect=new MyParticleEffect();

    public ParticleActor(String name) {
        particleEffect.load(name, (TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack"));
        particleEffect.scaleEffect(0.088f * Constants.r);
        particleEffect.setPosition(getX(), getY());
        particleEffect.start();

    }

    /**
     * Forwards the scale to the effect only and does not call super, so the actor's own scale
     * stays unchanged.
     */
    @Override
    public void setScale(float scale) {
        particleEffect.scaleEffect(scale);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        if (particleEffect != null)
            particleEffect.setPosition(getX(), getY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (particleEffect != null) {
            if (particleEffect.isComplete()) {
                remove();
            } else {
                // Advances by the frame delta inside draw, so a hidden actor's effect does not
                // progress.
                particleEffect.draw(batch, Gdx.graphics.getDeltaTime());
            }
        }
    }

    /**
     * Turning off continuous mode lets each emitter finish its current run, after which draw sees
     * isComplete and removes the actor.
     */
    public void stop() {
        if (particleEffect != null) {
            for (ParticleEmitter particleEmitter : particleEffect.getEmitters()) {
                particleEmitter.setContinuous(false);
            }
        }
    }
}
