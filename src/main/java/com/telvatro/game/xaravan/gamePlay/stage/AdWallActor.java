/*
 * Wall variant of the animated ad flag: it uses the adflagwall regions and the same start-on-click
 * animation. On the first click of a closed flag, it fires a UseEvent from itself before starting.
 * AdUsedListener is the receiving side: added to this actor or to an ancestor, it gets the event
 * as it propagates and passes it, with its target, to eventUsed.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class AdWallActor extends Actor {
    float elapsedTime;
    SpriteAnimation spriteAnimation;
    Sprite keyFrame;
    boolean start = false;

    public AdWallActor(boolean opened, String adFlag) {

        elapsedTime = 0;
        start = opened;
        spriteAnimation = new SpriteAnimation(0.072f, ((TextureAtlas) GamePlayAsset.getInstance().getLocalManager().get(adFlag)).createSprites("adflagwall"));

        keyFrame = spriteAnimation.getKeyFrames()[0];

        // The fixed 87x140 source is fitted into a 1.65-double-cell box; with a 100x50 double
        // cell, the box is 165x82.5 and the scale is min(1.897, 0.589), giving about 51x82.5.
        Vector2 fit = Scaling.fit.apply(87, 140, WorldIsometricUtil.isoBound.cellDoubleWidth * 1.65f, WorldIsometricUtil.isoBound.cellDoubleHeight * 1.65f );

        setSize(fit.x, fit.y);

        for (Sprite sprite : spriteAnimation.getKeyFrames()) {
            sprite.setPosition(getX(), getY());
            sprite.setSize(fit.x, fit.y);

        }

        setTouchable(Touchable.enabled);

        if (!start) {

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    super.clicked(event, x, y);

                    // The listener outlives activation; this guard keeps later clicks from firing
                    // the event again.
                    if (start) return;

                    // The event is fired before active, so listeners still see the flag as not
                    // started; fire delivers it to this actor and its ancestors.
                    fire(new AdUsedListener.UseEvent());

                    active();

                }
            });

        }

    }

    public void active() {

        this.start = true;

    }


    @Override
    protected void positionChanged() {

        for (Sprite sprite : spriteAnimation.getKeyFrames()) {
            sprite.setPosition(getX(), getY());
        }

        super.positionChanged();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Frames advance only after start, so a closed flag keeps showing its first frame.
        if (start) {

            elapsedTime += delta;
            keyFrame = spriteAnimation.getKeyFrame(elapsedTime);

        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        keyFrame.draw(batch, parentAlpha);
    }

    /**
     * Subclasses implement eventUsed; the actor passed to it is the one that fired the event.
     */
    public static abstract class AdUsedListener implements EventListener {

        @Override
        public boolean handle(Event event) {

            // Events other than UseEvent pass through without effect.
            if (event instanceof UseEvent) {
                eventUsed((UseEvent) event, event.getTarget());
            }

            // Returning false leaves the event unhandled, so delivery to the remaining listeners
            // and ancestors continues.
            return false;

        }

        public abstract void eventUsed(UseEvent event, Actor actor);

        /**
         * Carries no data; the event target identifies which flag was used.
         */
        public static class UseEvent extends Event {
        }

    }
}
