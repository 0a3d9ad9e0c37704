/*
 * Static registry of textures marked through putNoneAlphaSupport; isTextureAlphaSupport returns
 * true only for textures so marked, until dispose empties the registry.
 */
package com.telvatro.tool;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public class TextureUtil {
    private static HashMap noneAlphaSupport = new HashMap();

    public static void putNoneAlphaSupport(Texture texture) {
        noneAlphaSupport.put(texture, texture);
    }

    public static boolean isTextureAlphaSupport(Texture texture) {
        return noneAlphaSupport.get(texture) != null;
    }

    public static void dispose() {
        noneAlphaSupport.clear();
    }
}
