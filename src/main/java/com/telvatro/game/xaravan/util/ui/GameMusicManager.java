/*
 * Plays one music track at a time through the shared AssetManager from GamePlayAsset. Each play
 * method first releases the current track with disposeMusic and stores the new asset path in
 * mainMusicS. It then loads that path synchronously with defualtLoad, sets looping and volume, and
 * starts it through play, which only makes sound when the user's music setting is on. mainMusic
 * and mainMusicS are static state shared by every method, and the release methods rely on
 * mainMusicS still naming the loaded track.
 */
package com.telvatro.game.xaravan.util.ui;

import com.badlogic.gdx.audio.Music;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;

public class GameMusicManager {

    /**
     * The current track; null before the first play method runs and again after either release
     * method.
     */
    private static Music mainMusic;
    /**
     * Must be set before defualtLoad runs, and is read by disposeMusic and dispose to unload the
     * same asset.
     */
    public static String mainMusicS;

    public static void playLoadingMusic() {
        disposeMusic();
        mainMusicS = "sound/loading.mp3";
        // defualtLoad turns looping on, so this track and the others that don't override it
        // (background, find, attack) repeat.
        defualtLoad();
        mainMusic.setVolume(.35f);
        play();
    }

    /**
     * finishLoadingAsset blocks until this one file is loaded, so get never sees an unfinished
     * asset.
     */
    private static void defualtLoad() {
        GamePlayAsset.getInstance().getManager().load(mainMusicS, Music.class);
        GamePlayAsset.getInstance().getManager().finishLoadingAsset(mainMusicS);
        mainMusic = GamePlayAsset.getInstance().getManager().get(mainMusicS);
        mainMusic.setLooping(true);
    }

    /**
     * Does nothing before the first track is loaded. It leaves mainMusicS set because every caller
     * overwrites it on the next line.
     */
    private static void disposeMusic() {
        if (mainMusic != null) {
            mainMusic.stop();
            if (GamePlayAsset.getInstance().getManager().isLoaded(mainMusicS)) {
                GamePlayAsset.getInstance().getManager().unload(mainMusicS);
            }
            mainMusic.dispose();
            mainMusic = null;
        }
    }

    public static void playSplashMusic() {
        disposeMusic();
        mainMusicS = "sound/start.mp3";
        defualtLoad();
        // Overrides the looping default from defualtLoad so the track plays once and stops.
        mainMusic.setLooping(false);
        mainMusic.setVolume(.6f);
        play();
    }


    public static void playClanMusic() {
        disposeMusic();
        mainMusicS = "sound/etehad.mp3";
        defualtLoad();
        mainMusic.setLooping(true);
        mainMusic.setVolume(.8f);
        play();
    }


    public static void playBomiMusic() {
        disposeMusic();
        mainMusicS = "sound/bomi.mp3";
        defualtLoad();
        mainMusic.setLooping(true);
        mainMusic.setVolume(.8f);
        play();
    }

    public static void playFailBattle() {
        disposeMusic();
        mainMusicS = "sound/fail.mp3";
        defualtLoad();
        mainMusic.setLooping(false);
        mainMusic.setVolume(.6f);
        play();
    }

    public static void playWinBattle() {
        disposeMusic();
        mainMusicS = "sound/SUCCESS.mp3";
        defualtLoad();
        mainMusic.setLooping(false);
        mainMusic.setVolume(.6f);
        play();
    }

    public static void playBackGroundMusic() {
        disposeMusic();
        mainMusicS = "sound/happy-woodwind-loop-100.mp3";
        defualtLoad();
        mainMusic.setVolume(.5f);
        play();
    }

    public static void playFindOpp() {
       disposeMusic();
        mainMusicS = "sound/attFind.mp3";
        defualtLoad();
        mainMusic.setVolume(.4f);
        play();
    }

    public static void playAttackMusic() {
        disposeMusic();
        mainMusicS = "sound/attack.mp3";
        defualtLoad();
        mainMusic.setVolume(.7f);
        play();
    }


    public static void stop() {
        if (mainMusic != null) {
            mainMusic.stop();
        }
    }

    /**
     * Keeps the playback position so a later play resumes from there, while stop rewinds to the
     * start.
     */
    public static void pause() {
        if (mainMusic != null) {
            mainMusic.pause();
        }
    }

    /**
     * Unlike disposeMusic, also clears mainMusicS, so play must not be called again until a play
     * method loads a new track.
     */
    public static void dispose() {
        if (mainMusic != null) {
            mainMusic.stop();

            if (GamePlayAsset.getInstance().getManager().isLoaded(mainMusicS)) {
                GamePlayAsset.getInstance().getManager().unload(mainMusicS);
            }
            mainMusic.dispose();
        }
        mainMusic = null;
        mainMusicS = null;
    }

    /**
     * Requires a loaded track. With music turned off, the track stays loaded but silent.
     */
    public static void play() {
        if (UserData.getEnableMusic()) {
            mainMusic.play();
        }
    }

    /**
     * Reports the sound-effect setting, not the music one.
     */
    public static boolean isSoundEnabled() {
        return UserData.getEnableSoundEffect();
    }

    public static boolean isMusicEnabled() {
        return UserData.getEnableMusic();
    }
}
