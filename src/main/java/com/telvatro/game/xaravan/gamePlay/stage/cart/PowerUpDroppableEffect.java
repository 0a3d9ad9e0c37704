/*
 * Marks a circular area with a red, spinning, frame-animated ring and a particle effect, and
 * raises the power of attacker characters inside it for about 7 seconds. The radius is gridVatar
 * times model.getArray(). The ring group fades in, holds, fades out while stopping the particles,
 * and then removes itself. Separately, the particle actor fires 14 pulses 0.5 s apart. Each pulse
 * calls changePower on every attacker within the radius, using the model's power and its speed as
 * the duration argument.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ParticleActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.ArrayList;

public class PowerUpDroppableEffect extends CartDroppableEffect {

    @Override
    public void run(final NormalModeShabikhon normalModeShabikhon, final float x, final float y, final Vector2 realXY) {
        super.run(normalModeShabikhon, x, y, realXY);

        // For example, a gridVatar of 40 and an array of 3 give a radius of 120 and a ring size of
        // 240.
        final float radius = WorldIsometricUtil.isoBound.gridVatar * model.getArray(), size = radius * 2;

        // The image starts on the first Comp frame, and get(0) fails if the atlas has no such
        // regions. Each step waits 0.1 s and then swaps the region, so N frames make an N×0.1 s
        // loop.
        Array<TextureAtlas.AtlasRegion> compRegions = GamePlayAsset.getInstance().getManager().get("animations/spell.pack", TextureAtlas.class).findRegions("Comp");
        final Image selectEffect = new Image(compRegions.get(0));
        SequenceAction sequenceAction = new SequenceAction();
        for (final TextureAtlas.AtlasRegion comp : compRegions) {
            sequenceAction.addAction(Actions.delay(.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    ((TextureRegionDrawable) selectEffect.getDrawable()).setRegion(comp);
                }
            })));
        }
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, sequenceAction));
        selectEffect.setSize(size, size);
        selectEffect.setOrigin(Align.center);
        // The position is relative to glowEffectGA, which has the same size, so the ring fills the
        // group.
        selectEffect.setPosition(0, 0);
        // cpy() keeps the tint from changing the shared Color.RED constant.
        selectEffect.setColor(Color.RED.cpy());
        final RotateByAction rotateByAction = new RotateByAction();
        // The ring turns 359 degrees every 5 seconds, repeated forever.
        rotateByAction.setAmount(359);
        rotateByAction.setDuration(5);
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

        final ParticleActor particleActor = new ParticleActor("particles/powerUp");
        particleActor.setPosition(realXY.x, realXY.y);
        particleActor.setScale(4);

        Group glowEffectGA = new Group();
        glowEffectGA.addActor(selectEffect);
        glowEffectGA.setSize(size, size);
        glowEffectGA.setOrigin(Align.center);
        // Scaling the height by Constants.sin40 flattens the round ring into an ellipse on the
        // ground.
        glowEffectGA.setScaleY(Constants.sin40);
        glowEffectGA.setPosition(realXY.x, realXY.y, Align.center);
        // The group starts invisible and reaches 0.85 alpha over 0.25 s.
        glowEffectGA.getColor().a = 0;
        // The timeline is a 0.25 s fade-in, then 7 s, then a 0.35 s fade-out alongside stopping
        // the particles, then removal of the group. The particle actor itself is not removed here.
        glowEffectGA.addAction(Actions.sequence(
                Actions.alpha(0.85f, 0.25f),
                Actions.delay(7, Actions.parallel(Actions.fadeOut(0.35f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        particleActor.stop();
                    }
                }))),
                Actions.removeActor()
        ));

        // 14 pulses × 0.5 s gives 7 s, with the first pulse at 0.5 s. The attacker list is copied
        // so the loop does not iterate the live list. Only attackers are affected, whichever side
        // dropped the effect.
        particleActor.addAction(Actions.repeat(14, Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                for (CharacterSupport characterSupport : new ArrayList<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList)) {
                    if (ShabikhonAI.getInstance().isLowerDstPixel(realXY.x, realXY.y, characterSupport, radius)) {
                        // The model's speed is cast to long before it is passed as the third
                        // argument.
                        characterSupport.changePower(model.getPower(), Color.RED, (long) model.getSpeed());
                    }
                }
            }
        }))));

        // Children draw in the order they were added, so the particles render above the glow.
        WorldScreen.instance.groundEffectStage.addActor(glowEffectGA);
        WorldScreen.instance.groundEffectStage.addActor(particleActor);

        // The effect actor leaves now, and the visuals and pulses live on the actors added above.
        remove();
    }
}
