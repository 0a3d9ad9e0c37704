/*
 * Draws a building with a looping overlay animation on top of its base sprite. The constructor
 * sizes every frame to the base sprite and positions the frames, positionChanged moves them with
 * the building, act advances time and picks the current frame, and additionalDraw paints that
 * frame after the base drawing.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.SpriteAnimation;

public class MeydonActor extends BaseObjectActor implements InVillage {

    Sprite currentFrame;
    float elapsedTime;

    public MeydonActor(Model meydon) {
        super(meydon);
        // nextFloat returns a value in [0, 1), so playback starts between 1 and 2 seconds in and
        // instances do not animate in step.
        elapsedTime = CommonUtil.randomNotSafe.nextFloat() + 1;
        init();
        animation = new SpriteAnimation(0.1f, DynamicAsset.getInstance().getMySprites(meydon, "anim1"), Animation.PlayMode.LOOP);

        for (Sprite f : animation.getKeyFrames()) {
            f.setSize(baseSprite.getWidth(), baseSprite.getHeight());
        }

        rePos();
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        rePos();
    }

    private void rePos() {
        // Skips calls that arrive before the constructor has assigned animation.
        if (animation != null) {
            for (Sprite f : animation.getKeyFrames()) {
                f.setPosition(baseSprite.getX(), baseSprite.getY());
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsedTime += delta;
        if (animation != null) {
            // Passing true makes the frame index wrap around as elapsedTime keeps growing.
            currentFrame = animation.getKeyFrame(elapsedTime, true);
        }
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        super.additionalDraw(batch, parentAlpha);
        currentFrame.draw(batch);

    }

    @Override
    public boolean remove() {
        return super.remove();
    }
}
