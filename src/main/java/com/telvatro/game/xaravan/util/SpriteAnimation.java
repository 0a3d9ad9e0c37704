/*
 * Animation over Sprites: the Array constructors copy the frames into a new Sprite[] of the same
 * size and order, while the varargs constructor hands its array to Animation as given.
 */
package com.telvatro.game.xaravan.util;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

// an Animation of Sprites whose getKeyFrames() is always a real Sprite[] (callers assign it to Sprite[])
public class SpriteAnimation extends Animation<Sprite> {

    public SpriteAnimation(float frameDuration, Array<? extends Sprite> keyFrames) {
        super(frameDuration, toArray(keyFrames));
    }

    public SpriteAnimation(float frameDuration, Array<? extends Sprite> keyFrames, PlayMode playMode) {
        this(frameDuration, keyFrames);
        setPlayMode(playMode);
    }

    public SpriteAnimation(float frameDuration, Sprite... keyFrames) {
        super(frameDuration, keyFrames);
    }

    private static Sprite[] toArray(Array<? extends Sprite> keyFrames) {
        // An empty Array gives a zero-length array. An Array of three MySprite frames becomes a
        // Sprite[3] holding the same three objects.
        Sprite[] frames = new Sprite[keyFrames.size];
        for (int i = 0; i < keyFrames.size; i++) {
            frames[i] = keyFrames.get(i);
        }
        return frames;
    }
}
