/*
 * Draws a countdown bar: a progress bar with a description label below it, a remaining-time label
 * above it and an icon to its right. The constructor lays these out from totalW and records a
 * start instant moved back by the seconds already elapsed. Each act derives elapsed seconds from
 * that instant and passes them to setValue, which refreshes the label and the bar. Once val
 * reaches max the runnable runs and the group removes itself, while cancel removes it on the next
 * act without running it.
 */
package com.telvatro.game.xaravan.gamePlay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.GameProgressBar;
import com.telvatro.tool.component.MyGameLabel;

public class TimeRightIconBar extends Group {

    public static final float pad = 6;
    public static final float wIcon = 30;
    Color fillColor = new Color(Color.GREEN);
    private boolean canceled = false;
    private final float totalW;
    public float barWidth;
    float barHeight;
    float barPositionX;
    float barPositionY;
    private Runnable runnable;
    public long val;
    public long max;
    GameProgressBar progressBar;
    Long instance;
    public MyGameLabel  textLabel;
    MyGameLabel valueLabel;

    public TimeRightIconBar(long currentTime, long costTimeMax, final float totalW, Runnable runnable, Drawable drawable, String desc) {

        this.totalW=totalW;
        // The bar gets the width left after the icon and its gap; e.g. totalW 200 gives 200-30-6 =
        // 164, so barHeight is 164/8 = 20.5 and barPositionY is 15-20.5 = -5.5, just below the
        // group's origin.
        barWidth=this.totalW-wIcon-pad;
        setSize(this.totalW, wIcon+9);
        float halfIcon=wIcon/2;
        barHeight=barWidth/8;
        barPositionX=0;
        barPositionY =halfIcon-barHeight;

        this.runnable = runnable;

        this.val=currentTime;
        this.max=costTimeMax;

        Image image;
        if (drawable != null) {
            image = new Image(drawable);
        } else {
            image = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("hammer")));
        }

        progressBar= new GameProgressBar(0, max, 0.2f, fillColor);
        progressBar.setSize(barWidth, barHeight);
        progressBar.setPosition(barPositionX, barPositionY);
        progressBar.getProgress().setValue(val);
        addActor(progressBar);

        image.setSize(wIcon, wIcon);
        image.setPosition(barWidth + pad+halfIcon, halfIcon, Align.center);
        // This second call sets the final placement: the icon's left edge at barWidth+pad, centred
        // vertically in the group height of 39.
        image.setPosition(barWidth+pad, getHeight() / 2, Align.left);
        addActor(image);

        // start point in time, shifted back by the time already elapsed
        instance = TimeUtil.currentTimeMillis();
        instance-=val*1000;

        textLabel = new MyGameLabel(desc, SkinStyle.smalldefault);
        textLabel.setPosition(0, (halfIcon-barHeight)/2, Align.left);
        textLabel.setOrigin(Align.center);
        textLabel.setPosition(0, barPositionY, Align.topLeft);
        addActor(textLabel);

        valueLabel = new MyGameLabel(TimeUtil.getSplitTime(max-val), SkinStyle.smalldefault);
        valueLabel.setPosition(0, halfIcon*1.5f, Align.left);
        valueLabel.setOrigin(Align.center);
        valueLabel.setPosition(0, getHeight(), Align.bottomLeft);
        addActor(valueLabel);        
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        if (canceled) {
            remove();
        } else {
            if (val >= max) {
                try {
                    runnable.run();
                } finally {
                    remove();
                }
            } else {
                // Whole seconds since the start instant, where integer division drops the fraction
                // (4999 ms counts as 4). Completion is tested against the val set on an earlier
                // frame, so the runnable fires one act after val reaches max.
                setValue((TimeUtil.currentTimeMillis()-instance)/1000);
            }
        }
    }

    public void setValue(long value) {
        this.val = value;
    	valueLabel.setText(TimeUtil.getSplitTime(max-val));
        valueLabel.setSize(valueLabel.getPrefWidth(), valueLabel.getPrefHeight());
        valueLabel.setPosition(0, 22.5f, Align.left);
        progressBar.getProgress().setValue(val);
    }

    public Runnable getRunnable() {
        return runnable;
    }

    /**
     * Only sets a flag; the next act removes the bar without running the runnable.
     */
    public void cancel() {
        canceled = true;
    }
}
