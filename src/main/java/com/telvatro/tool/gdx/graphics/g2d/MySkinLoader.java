/*
 * Loads a skin in two asset steps. getDependencies asks for the atlas, then loadSync builds MySkin
 * over the loaded atlas and reads the JSON into it. Both steps name the atlas through atlasPath,
 * so they always agree on the same file. loadAsync is empty.
 */
package com.telvatro.tool.gdx.graphics.g2d;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

// loads a libGDX skin JSON as MySkin over the given atlas (default: the JSON's name with .atlas)
public class MySkinLoader extends AsynchronousAssetLoader<MySkin, MySkinLoader.SkinParameter> {

    public MySkinLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SkinParameter parameter) {
        Array<AssetDescriptor> dependencies = new Array<>();
        dependencies.add(new AssetDescriptor<>(atlasPath(file, parameter), TextureAtlas.class));
        return dependencies;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, SkinParameter parameter) {
    }

    @Override
    public MySkin loadSync(AssetManager manager, String fileName, FileHandle file, SkinParameter parameter) {
        // The atlas is in place before load reads the JSON, so regions the JSON names, fonts
        // included, are resolved against it.
        MySkin skin = new MySkin(manager.get(atlasPath(file, parameter), TextureAtlas.class));
        skin.load(file);
        return skin;
    }

    private String atlasPath(FileHandle file, SkinParameter parameter) {
        // The parameter is null when the skin is queued without one; a parameter whose path is
        // null also falls back to the default.
        if (parameter != null && parameter.textureAtlasPath != null)
            return parameter.textureAtlasPath;
        // For example, ui/skin.json maps to ui/skin.atlas.
        return file.pathWithoutExtension() + ".atlas";
    }

    public static class SkinParameter extends AssetLoaderParameters<MySkin> {
        public final String textureAtlasPath;

        public SkinParameter(String textureAtlasPath) {
            this.textureAtlasPath = textureAtlasPath;
        }
    }
}
