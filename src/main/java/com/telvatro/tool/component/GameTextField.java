/*
 * Single-line text field styled from the GameSkinProviderFa skin by the lowercased SkinStyle name,
 * using the mainPanel region as its selection highlight.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class GameTextField extends TextField {
    public GameTextField(String text, final SkinStyle styleEnum) {
        super(text, GameSkinProviderFa.getInstance().getSkin(), styleEnum.toString().toLowerCase());
        TextureAtlas.AtlasRegion region = UIAssetManager.getGraphics().findRegion("mainPanel");
        // The style object comes from the skin, so this change reaches other fields with the same
        // style.
        getStyle().selection = new TextureRegionDrawable(region);
    }
}
