/*
 * Horizontal bar built as a Stack: a frame image from the pixel9 patch tinted with the back color,
 * and above it a CustomProgressBar whose fill is the same patch tinted with the fill color.
 * Resizing the stack resizes the bar, and the fill keeps the bar's full height.
 */
package com.telvatro.tool.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

public class GameProgressBar extends Stack {
    private ProgressBar progress;

    public GameProgressBar(final float min, final float max, final float stepSize, final Color fillColor) {
        // The back color defaults to a copy of white.
        init(min, max, stepSize, fillColor, Color.WHITE.cpy());
    }

    public GameProgressBar(final float min, final float max, final float stepSize, final Color fillColor, final Color backColor) {
        init(min, max, stepSize, fillColor, backColor);
    }

    private void init(final float min, final float max, final float stepSize, final Color fillColor, final Color backColor) {
        // createPatch returns a new patch, so the tint and padding set here affect only this
        // frame.
        NinePatch framePatch = UIAssetManager.getGraphics().createPatch("pixel9");
        framePatch.setColor(backColor);
        framePatch.setPadding(2f, 2f, 2f, 2f);
        progress = new CustomProgressBar(min, max, stepSize, fillColor);
        progress.setWidth(getWidth());
        final Container<ProgressBar> progressBarContainer = new Container<ProgressBar>(progress).fill();
        progressBarContainer.setRound(false);
        add(new Image(new NinePatchDrawable(framePatch)));
        add(progressBarContainer);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // sizeChanged can run before init has set progress, hence the null check.
        if (progress != null) {
            progress.setSize(getWidth(), getHeight());
        }
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public static class CustomProgressBar extends ProgressBar {
        public CustomProgressBar(final float min, final float max, final float stepSize, final Color fillColor) {
            // ProgressBar rejects a max below min, so max is raised to min, e.g. min 10 and max 5
            // give a range of 10 to 10.
            super(min, Math.max(max, min), stepSize, false, makeStyle(fillColor));
        }

        private static ProgressBarStyle makeStyle(final Color color) {
            ProgressBarStyle style = new ProgressBarStyle();
            // Only knobBefore is set, so the bar draws just the filled part; makeStyle builds a
            // new style for each bar.
            style.knobBefore = new NinePatchDrawable(UIAssetManager.getGraphics().createPatch("pixel9")).tint(color);
            return style;
        }

        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            // Stretches the fill to the bar's height; since the style belongs to this bar alone,
            // no other bar changes.
            getStyle().knobBefore.setMinHeight(getHeight());
        }

        @Override
        public float getPrefWidth() {
            // Reports the current width as the preferred width, so layout keeps whatever width the
            // bar is given instead of a value derived from the style.
            return super.getWidth();
        }

    }
}
