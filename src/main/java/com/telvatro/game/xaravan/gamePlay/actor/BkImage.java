package com.telvatro.game.xaravan.gamePlay.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

// one tile of the ground's background picture (world/world.pack, world/mapWar.pack)
public class BkImage extends Image {

    public BkImage(TextureRegion region) {
        super(region);
    }
}
