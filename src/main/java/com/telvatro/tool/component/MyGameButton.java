/*
 * Button styled from the shared skin, whose style is looked up by the enum's lowercased name.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;

public class MyGameButton extends Button {

    public MyGameButton(SkinStyle styleEnum) {
        super(GameSkinProviderFa.getInstance().getSkin(), styleEnum.toString().toLowerCase());
    }
}
