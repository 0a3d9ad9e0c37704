/*
 * Slider whose style is looked up in the shared GameSkinProviderFa skin by the lowercased name of
 * the SkinStyle constant.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.telvatro.game.xaravan.util.ui.GameSkinProviderFa;
import com.telvatro.game.xaravan.util.ui.ProgressBarType;
import com.telvatro.game.xaravan.util.ui.SkinStyle;

public class AbstractSlider extends Slider {

    public AbstractSlider(final float min, final float max, final float stepSize, final boolean vertical, final SkinStyle styleName, final ProgressBarType _progressBarType) {
        // For example, a constant that prints as RED selects the skin style red; a style name
        // missing from the skin makes the Skin lookup throw.
        super(min, max, stepSize, vertical, GameSkinProviderFa.getInstance().getSkin(), styleName.toString().toLowerCase());
    }

    public AbstractSlider(final float min, final float max, final float stepSize, final boolean vertical, final SkinStyle styleName) {
        super(min, max, stepSize, vertical, GameSkinProviderFa.getInstance().getSkin(), styleName.toString().toLowerCase());
    }
}
