/*
 * Image whose drawable is looked up by name in the given skin.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class MyGameImage extends Image {

    public MyGameImage(Skin skin, String drawableName) {
        super(skin, drawableName);
    }
}
