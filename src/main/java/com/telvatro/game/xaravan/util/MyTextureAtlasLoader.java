/*
 * Loads an atlas in two steps that share the data field. getDependencies parses the atlas file and
 * asks the AssetManager for one Texture per page, with that page's format, mipmap and filter
 * settings. load then attaches each loaded texture to its page and builds MyTextureAtlas from the
 * pages. Because the parsed data is held in one field between the two calls, each getDependencies
 * must be followed by its own load before another atlas starts.
 */
package com.telvatro.game.xaravan.util;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

// reads a libGDX texture-atlas text file (.pack/.atlas); its page images are loaded as Texture dependencies
public class MyTextureAtlasLoader extends SynchronousAssetLoader<MyTextureAtlas, AssetLoaderParameters<MyTextureAtlas>> {
    /**
     * Set by getDependencies and read by load, then cleared so the parsed pages aren't held after
     * the atlas is built.
     */
    private TextureAtlas.TextureAtlasData data;

    public MyTextureAtlasLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<MyTextureAtlas> parameter) {
        // The false argument leaves the regions' y axis unflipped.
        data = new TextureAtlas.TextureAtlasData(file, file.parent(), false);
        Array<AssetDescriptor> dependencies = new Array<>();
        for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
            TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
            params.format = page.format;
            params.genMipMaps = page.useMipMaps;
            params.minFilter = page.minFilter;
            params.magFilter = page.magFilter;
            dependencies.add(new AssetDescriptor<>(page.textureFile, Texture.class, params));
        }
        return dependencies;
    }

    @Override
    public MyTextureAtlas load(AssetManager assetManager, String fileName, FileHandle file, AssetLoaderParameters<MyTextureAtlas> parameter) {
        for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
            // Backslashes become forward slashes so the lookup key matches the path the texture
            // was queued under; for example, a page path "ui\\page1.png" is looked up as
            // "ui/page1.png".
            page.texture = assetManager.get(page.textureFile.path().replaceAll("\\\\", "/"), Texture.class);
        }
        MyTextureAtlas atlas = new MyTextureAtlas(data);
        data = null;
        return atlas;
    }
}
