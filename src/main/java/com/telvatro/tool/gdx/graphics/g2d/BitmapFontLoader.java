/*
 * Loads a .fnt file in two steps that share the data field. getDependencies parses the font and
 * requests each page image as a Texture. loadSync then wraps each loaded texture in a region and
 * builds the project's BitmapFont from the data and those regions. loadAsync does nothing, so all
 * work after the dependencies happens in loadSync.
 */
package com.telvatro.tool.gdx.graphics.g2d;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

// loads a BMFont text file (.fnt) as the project's shaping BitmapFont; its page images are loaded as Texture dependencies
public class BitmapFontLoader extends AsynchronousAssetLoader<BitmapFont, AssetLoaderParameters<BitmapFont>> {
    private BitmapFont.BitmapFontData data;

    public BitmapFontLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<BitmapFont> parameter) {
        data = new BitmapFont.BitmapFontData(file, false);
        Array<AssetDescriptor> dependencies = new Array<>();
        // Queues one Texture dependency per page, so AssetManager has every page loaded before
        // loadSync runs.
        for (int i = 0; i < data.getImagePaths().length; i++) {
            dependencies.add(new AssetDescriptor<>(resolve(data.getImagePath(i)), Texture.class));
        }
        return dependencies;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<BitmapFont> parameter) {
    }

    @Override
    public BitmapFont loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<BitmapFont> parameter) {
        Array<TextureRegion> regions = new Array<>(data.getImagePaths().length);
        // Regions are built in page-index order, so region i wraps the texture of page i.
        for (int i = 0; i < data.getImagePaths().length; i++) {
            regions.add(new TextureRegion(manager.get(data.getImagePath(i), Texture.class)));
        }
        BitmapFont font = new BitmapFont(data, regions, true);
        // Cleared so the parsed data isn't kept once the font exists; the next getDependencies
        // parses again.
        data = null;
        return font;
    }
}
