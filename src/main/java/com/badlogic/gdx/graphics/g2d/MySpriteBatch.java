package com.badlogic.gdx.graphics.g2d;

// the UI stages' batch; they set the alpha shader (shadertut/alpha.vert) on it with setShader
public class MySpriteBatch extends SpriteBatch {

    public MySpriteBatch() {
        super();
    }
}
