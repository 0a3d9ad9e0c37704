/*
 * A decorative village object that plays a looping sprite animation together with a particle
 * effect. Both are placed relative to the base sprite. rePos re-places them whenever the position
 * changes. act advances the frame clock, and additionalDraw draws the current frame and then the
 * particle.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.util.SpriteAnimation;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.tool.MyParticleEffect;

public class FavareActor extends BaseObjectActor implements InVillage{

    Sprite currentFrame;
    /**
     * Starts at a random value in [1,2), so separate instances begin their loop on different
     * frames.
     */
    float elapsedTime = CommonUtil.randomNotSafe.nextFloat() + 1;
    private MyParticleEffect favareParticle;

    public FavareActor(Model model) {
        super(model);

        init();


        //----particle---
        favareParticle = new MyParticleEffect();
        favareParticle.load("particles/favareh");
        favareParticle.scaleEffect(0.09f* Constants.r);
        favareParticle.start();

        //---sprite----

        animation = new SpriteAnimation(0.1f, DynamicAsset.getInstance().getMySprites(model, "anim1"), Animation.PlayMode.LOOP);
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
        // The null checks keep rePos working if positionChanged runs before the constructor has
        // built the animation and particle.
        if(animation!=null)
        for (Sprite f : animation.getKeyFrames()) {
            f.setPosition(baseSprite.getX(), baseSprite.getY());
        }
        if(favareParticle!=null)
            favareParticle.setPosition(getX()+getOriginX(),getY()+getWidth()/1.7f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsedTime+=delta;
        // getKeyFrame with looping wraps elapsedTime over the cycle. For example, 6 frames at 0.1
        // s give frame 2 at 1.25 s.
        if (animation != null)
            currentFrame = animation.getKeyFrame(elapsedTime, true);
    }

    @Override
    protected void additionalDraw(Batch batch, float parentAlpha) {
        super.additionalDraw(batch, parentAlpha);
        currentFrame.draw(batch);
        //----favare----
        favareParticle.draw(batch, Gdx.graphics.getDeltaTime());
    }

    @Override
    protected void disableParticle() {
        super.disableParticle();
        complete(favareParticle);
    }

    @Override
    public boolean remove() {
        return super.remove();
    }
}
