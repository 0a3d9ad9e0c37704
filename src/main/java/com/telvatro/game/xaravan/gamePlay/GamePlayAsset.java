/*
 * Holds two libGDX AssetManagers for shared game play assets behind a lazily created singleton,
 * one resolving internal paths and one resolving local storage files. load queues a shader and the
 * particle, world, map, door and spell atlases on the first manager. doLoad is then polled until
 * it returns true once both managers have finished, while done blocks until everything is loaded.
 * dispose clears the particle effect cache, frees both managers and drops the singleton.
 */
package com.telvatro.game.xaravan.gamePlay;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.telvatro.tool.MyParticleEffect;

public class GamePlayAsset {

    private static GamePlayAsset instance;
    public static final String vertAlpha = "shadertut/alpha.vert";
    public static final String particlePack = "particles/particle.pack";
    public static final String world = "world/world.pack";
    public static final String worldWar = "world/mapWar.pack";
    public static final String rightDoor ="world/door.pack";

    public static final String selectArrayEffect ="select";
    public static final String shadow="shadow";
    public static final String unknone="Unknone";
    public static final String bk="g";
    private AssetManager manager;
    private AssetManager localManager;
    public static GamePlayAsset getInstance() {
            if (instance == null) {
                instance = new GamePlayAsset();
                instance.create();

            }
        return instance;
    }

    public AssetManager getManager() {
        return manager;
    }

    public AssetManager getLocalManager(){
        return localManager;
    }
    private GamePlayAsset() {
    }

    private void create() {
        manager = new AssetManager();
        localManager =new AssetManager(new LocalFileHandleResolver());

    }

    public void load() {

        TextureLoader.TextureParameter parameters = new TextureLoader.TextureParameter();
        parameters.format = Pixmap.Format.RGBA8888;
        parameters.minFilter = Texture.TextureFilter.Linear;
        parameters.magFilter = Texture.TextureFilter.MipMapLinearLinear;
        manager.load(vertAlpha,ShaderProgram.class);
        manager.load(particlePack, TextureAtlas.class);
        manager.load(world, TextureAtlas.class);
        manager.load(worldWar, TextureAtlas.class);
        manager.load(rightDoor, TextureAtlas.class);
        manager.load("animations/spell.pack", TextureAtlas.class);

    }

    public boolean doLoad() {
        // The && short-circuits, so the local manager is only updated once the first manager
        // reports it has finished.
        return manager.update() && localManager.update();
    }

    public void done() {
        manager.finishLoading();
        localManager.finishLoading();
    }

    /**
     * Particle effects are cleared even when the managers are already gone; the rest runs once,
     * since manager is null afterwards and getInstance then builds a fresh pair.
     */
    public void dispose() {
        MyParticleEffect.disposeCatch();
        if (manager != null) {
            manager.dispose();
            localManager.dispose();
            localManager = null;
            manager = null;

            instance = null;
        }
    }

}
