/*
 * Particle effect that caches emitters by effect file path, so a file is parsed and its images
 * resolved only on its first load; later loads add copies of the cached emitters. The cache is
 * static and shared by all instances until disposeCatch clears it.
 */
package com.telvatro.tool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;

import java.util.HashMap;
import java.util.Map;

public class MyParticleEffect extends ParticleEffect {
    /**
     * Maps an effect file path to emitter copies; the code here only stores and copies these
     * arrays and never changes them.
     */
    private static Map<String, Array<ParticleEmitter>> effectFileMap = new HashMap<String, Array<ParticleEmitter>>();

    public void load(String effectFile) {
        // Uses the particle atlas from the game-play asset manager, which must already hold
        // particles/particle.pack.
        load(effectFile, (TextureAtlas) GamePlayAsset.getInstance().getManager().get("particles/particle.pack"), null);
    }

    public void load(String effectFile, TextureAtlas atlas) {
        load(effectFile, atlas, null);
    }

    public void load(String effectFile, TextureAtlas atlas, String atlasPrefix) {
        // The key is the path alone, so on a hit the atlas and prefix arguments are not used.
        Array<ParticleEmitter> particleEmitters = effectFileMap.get(effectFile);
        if (particleEmitters == null) {
            FileHandle internalEffectFile = Gdx.files.internal(effectFile);
            loadEmitters(internalEffectFile);
            loadEmitterImages(atlas, atlasPrefix);
            particleEmitters = new Array<ParticleEmitter>();
            for (ParticleEmitter particleEmitter : this.getEmitters()) {
                // Stores copies rather than this effect's own emitters, so running this effect
                // does not alter what later loads receive.
                particleEmitters.add(new ParticleEmitter(particleEmitter));
            }
            effectFileMap.put(effectFile, particleEmitters);
        } else {
            for (ParticleEmitter particleEmitter : particleEmitters) {
                getEmitters().add(new ParticleEmitter(particleEmitter));
            }
        }
    }

    public static void disposeCatch() {
        effectFileMap.clear();
    }
}
