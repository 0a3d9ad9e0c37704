/*
 * Text field using the GameSkinProviderFa style named by the lowercased SkinStyle, keeping that
 * style's own selection drawable.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;

public class GameTextFieldFa extends TextField {
    public GameTextFieldFa(String text, final SkinStyle styleEnum) {
        super(text, GameSkinProviderFa.getInstance().getSkin(), styleEnum.toString().toLowerCase());
    }
}
