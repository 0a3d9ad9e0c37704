/*
 * Image button styled from the shared skin, with 15 units of padding on every side.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;

public class MyGameImageButton extends ImageButton {

    /**
     * The enum's toString is used as the style name without lowercasing, unlike the label and text
     * button wrappers.
     */
    public MyGameImageButton(SkinStyle styleEnum) {
        super(GameSkinProviderFa.getInstance().getSkin(), styleEnum.toString());
        padTop(15);
        padLeft(15);
        padRight(15);
        padBottom(15);
    }

    public MyGameImageButton(String styleEnum) {
        super(GameSkinProviderFa.getInstance().getSkin(), styleEnum);
        padTop(15);
        padLeft(15);
        padRight(15);
        padBottom(15);
    }
}
