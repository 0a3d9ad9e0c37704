/*
 * Plain Sprite subclass that adds nothing: it either wraps a texture region or copies another
 * sprite's settings.
 */
package com.telvatro.game.xaravan.util;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MySprite extends Sprite {

    public MySprite(TextureRegion region) {
        super(region);
    }

    public MySprite(Sprite sprite) {
        super(sprite);
    }
}
