/*
 * Loads the game's sound effects and music through a lazily created singleton AssetManager. load
 * queues five files as Sound and three as Music; doLoad is polled until it returns true, and done
 * blocks until all queued files are in. dispose first lets the sound effect and music managers
 * release their own resources, then frees this manager and drops the singleton so the next
 * getInstance starts a new one.
 */
package com.telvatro.game.xaravan.gamePlay;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.telvatro.game.xaravan.util.ui.GameMusicManager;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class MusicAsset {
    private static MusicAsset instance;
    /**
     * Paths are relative to the internal asset root; only eight of them are queued by load, and
     * the rest are not queued here.
     */
    public static final String EXPL = "sound/EXPL.mp3";
    public static final String loading = "sound/loading.mp3";
    public static final String antiair = "sound/antiair.mp3";
    public static final String foodMp3 = "sound/food.mp3";
    public static final String stoneMp3 = "sound/stone.mp3";
    public static final String woodMp3 = "sound/wood.mp3";
    public static final String ironMp3 = "sound/iron.mp3";
    public static final String bomi = "sound/bomi.mp3";
    public static final String deadking = "sound/deadking.mp3";
    public static final String deadelder = "sound/deadelder.mp3";
    public static final String dead_rostam = "sound/dead_rostam.mp3";
    public static final String pop= "sound/POP.mp3";
    public static final String mechanicman = "sound/mechanicman.mp3";
    public static final String happyBkmp3 = "sound/happy-woodwind-loop-100.mp3";
    public static final String BULL_BEL = "sound/BULL_BEL.mp3";
    public static final String click="sound/click.mp3";
    public static final String sshamshir="sound/sshamshir.mp3";
    public static final String sshamshir2="sound/sshamshir2.mp3";
    public static final String navigate_40 = "sound/navigate_40.mp3";
    public static final String kaman2 = "sound/kaman2.mp3";
    public static final String kaman3 = "sound/kaman3.mp3";
    public static final String slowerTower = "sound/slowertower.mp3";
    public static final String manjanighShot = "sound/manjanighShot.mp3";
    public static final String firegun= "sound/firegun.mp3";
    public static final String success= "sound/SUCCESS.mp3";
    public static final String fail= "sound/fail.mp3";
    public static final String destroy= "sound/destroy.mp3";
    public static final String attack = "sound/attack.mp3";

    /**
     * Unlike the other paths these two have no file extension, so they are not complete file names
     * as written.
     */
    public static final String mard_die = "sound/mard_die0";
    public static final String zan_die = "sound/zan_die0";
    public static final String attFind = "sound/attFind.mp3";
    public static final String clan = "sound/etehad.mp3";
    private AssetManager manager;

    public static MusicAsset getInstance() {
        if (instance == null) {
            instance = new MusicAsset();
            instance.create();
        }
        return instance;
    }

    private void create() {
        manager = new AssetManager();
    }

    public boolean doLoad() {
        return manager.update();
    }

    public void done() {
        manager.finishLoading();
    }

    /**
     * Sound loads whole clips into memory for short effects, while Music streams its file and is
     * played through a separate API.
     */
    public void load() {
        manager.load(click,Sound.class);
        manager.load(navigate_40,Sound.class);
        manager.load(kaman2,Sound.class);
        manager.load(kaman3,Sound.class);
        manager.load(slowerTower,Sound.class);
        manager.load(success,Music.class);
        manager.load(fail,Music.class);
        manager.load(attFind,Music.class);
    }

    /**
     * Runs the other managers' cleanup before disposing the AssetManager, whose dispose unloads
     * every asset it loaded.
     */
    public void dispose() {
        GameSoundEffectManager.disposeMusic();
        GameMusicManager.dispose();
        manager.dispose();
        manager = null;
        instance = null;
    }
}
