/*
 * Text button styled from the shared skin by its lowercased enum name.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;

public class MyGameTextButton extends TextButton {

    public MyGameTextButton(String text, SkinStyle styleEnum) {
        super(text, GameSkinProviderFa.getInstance().getSkin(), styleEnum.toString().toLowerCase());

        // Top padding is 20, five more than the other sides.
        padTop(20);
        padLeft(15);
        padRight(15);
        padBottom(15);
    }
}
