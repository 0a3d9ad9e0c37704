/*
 * Plays short sounds by asset path and caches each Sound in soundMap after its first synchronous
 * load through GamePlayAsset's AssetManager. When the user's sound-effect setting is off, nothing
 * is looked up, loaded or played.
 */
package com.telvatro.game.xaravan.util.ui;

import com.badlogic.gdx.audio.Sound;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;

import java.util.HashMap;
import java.util.Map;

public class GameSoundEffectManager {

    private static Map<String, Sound> soundMap = new HashMap<>();


    /**
     * Only empties the cache and leaves the sounds loaded in the asset manager, so the next play
     * finds them there without reloading.
     */
    public static void disposeMusic() {
        soundMap.clear();
    }

    public static void play(String soundKey) {
        if (isPlayAccess()) {
            Sound sound = soundMap.get(soundKey);
            if (sound == null) {
                sound = loadSound(soundKey);
                soundMap.put(soundKey, sound);
            }
            // play returns an id for this playing instance, and the volume of 0.75 is applied to
            // that instance only.
            long i = sound.play();
            sound.setVolume(i, .75f);
        }
    }

    private static boolean isPlayAccess() {
        return UserData.getEnableSoundEffect();
    }

    private static Sound loadSound(String soundKey) {
        String soundAsset = soundKey;
        // Skips loading when the manager already holds the file, for example after disposeMusic
        // has cleared the cache.
        if (!GamePlayAsset.getInstance().getManager().isLoaded(soundAsset)) {
            GamePlayAsset.getInstance().getManager().load(soundAsset, Sound.class);
            GamePlayAsset.getInstance().getManager().finishLoadingAsset(soundAsset);
        }
        return GamePlayAsset.getInstance().getManager().get(soundAsset);
    }
}
