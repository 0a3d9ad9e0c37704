package com.telvatro.game.xaravan.util;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

// the atlases of DynamicAsset, loaded by MyTextureAtlasLoader; regions are looked up by their exact names
public class MyTextureAtlas extends TextureAtlas {

    public MyTextureAtlas(TextureAtlasData data) {
        super(data);
    }
}
