/*
 * Centre-aligned label styled from the shared skin by the enum's lowercased name.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;

public class MyGameLabel extends Label {

    public MyGameLabel(CharSequence text, SkinStyle styleEnum) {
        super(text, GameSkinProviderFa.getInstance().getSkin(), styleEnum.toString().toLowerCase());
        setAlignment(Align.center);
    }

    /**
     * Same as the two-argument form, then sets the actor colour, which tints the text.
     */
    public MyGameLabel(CharSequence text, SkinStyle styleEnum,Color color) {
        super(text, GameSkinProviderFa.getInstance().getSkin(), styleEnum.toString().toLowerCase());
        setAlignment(Align.center);
        setColor(color);
    }
}
