package com.telvatro.game.xaravan.util;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

// a frame packed with its blank margins stripped: keeps the atlas offsets (see CommonUtil.createSprites)
public class MyAtlasSprite extends TextureAtlas.AtlasSprite {

    public MyAtlasSprite(TextureAtlas.AtlasRegion region) {
        super(region);
    }
}
