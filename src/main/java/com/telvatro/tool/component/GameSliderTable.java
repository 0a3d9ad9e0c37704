/*
 * Table holding an AbstractSlider, optionally with a label above it that a change listener keeps
 * in step with the slider value.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.telvatro.game.xaravan.util.ui.ProgressBarType;
import com.telvatro.game.xaravan.util.ui.SkinStyle;

public class GameSliderTable extends MyGameTable {

    private MyGameLabel label;
    private AbstractSlider slider;

    public GameSliderTable(final float min, final float max, final float stepSize, final boolean vertical, final SkinStyle styleName) {
        super();
        // This form adds no label, so getLabel returns null, and its change listener does nothing.
        slider = new AbstractSlider(min, max, stepSize, vertical, styleName);
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
            }
        });

        add(slider);
    }

    public GameSliderTable(final float min, final float max, final float stepSize, final boolean vertical, float animateDuration, Interpolation animateInterpolation, final SkinStyle styleName, final ProgressBarType progressBarType, final SkinStyle labelStyleName) {
        super();
        // The label starts with min as a float string, e.g. 0 shows 0.0, until the first change.
        label = new MyGameLabel(String.valueOf(min), labelStyleName);
        slider = new AbstractSlider(min, max, stepSize, vertical, styleName, progressBarType);
        slider.setAnimateDuration(animateDuration);
        slider.setAnimateInterpolation(animateInterpolation);
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // Each value change rewrites the label text in the format chosen by
                // progressBarType.
                setLabel(progressBarType);
            }
        });
        add(label);
        row();
        add(slider);
    }

    public MyGameLabel getLabel() {
        return label;
    }

    public void setLabel(MyGameLabel label) {
        // Replaces only the field; the table keeps showing the label added in the constructor,
        // while later changes write to the new one.
        this.label = label;
    }

    public AbstractSlider getSlider() {
        return slider;
    }

    public void setSlider(AbstractSlider slider) {
        // Replaces only the field; the table cell and the listener stay on the original slider,
        // but setLabel reads the value from the new one.
        this.slider = slider;
    }

    private void setLabel(final ProgressBarType progressBarType) {
        switch (progressBarType) {
            case PERCENTAGE:
                // Rounds to the nearest whole number, e.g. 42.6 shows 43%; any other type leaves
                // the text unchanged.
                label.setText(String.valueOf(Math.round(slider.getValue()) + "%"));
                break;
        }
    }
}
