/*
 * Drops a red power-boost zone at a map point: an animated, rotating spell image flattened onto
 * the ground, plus a particle emitter. A single radius sizes the image and picks the attackers to
 * boost. Boosts come from a repeating action on the particle actor. The glow's action sequence
 * fades the image in, holds it for seven seconds, stops the particles, and removes the glow.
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
import java.util.List;

public class BigPowerUpDroppableEffect extends CartDroppableEffect {

    @Override
    public void run(NormalModeShabikhon normalModeShabikhon, float gridXEffected, float gridYEffected, Vector2 realXY) {
        super.run(normalModeShabikhon, gridXEffected, gridYEffected, realXY);

        final float range = WorldIsometricUtil.isoBound.gridVatar * model.getArray();
        final float size = range * 2;


        // All "Comp" regions of the spell atlas form the animation frames. get(0) needs at least
        // one, and the image starts on that first frame.
        Array<TextureAtlas.AtlasRegion> comps = GamePlayAsset.getInstance().getManager().get("animations/spell.pack", TextureAtlas.class).findRegions("Comp");
        final Image selectEffect = new Image(comps.get(0));

        SequenceAction sequenceAction = new SequenceAction();
        // One 0.1 s step per frame, each swapping the image's region, so n frames make one n × 0.1
        // s cycle that repeats forever.
        for (final TextureAtlas.AtlasRegion comp : comps) {
            // The cast holds because an Image built from a TextureRegion wraps it in a
            // TextureRegionDrawable.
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
        selectEffect.setPosition(0, 0);
        selectEffect.setColor(Color.RED.cpy());

        RotateByAction rotateByAction = new RotateByAction();
        rotateByAction.setAmount(359);
        rotateByAction.setDuration(5);
        // A slower spin than the glow disks: one 359-degree turn every 5 seconds.
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

        final ParticleActor particleActor = new ParticleActor("particles/powerUp");
        particleActor.setPosition(realXY.x, realXY.y);
        particleActor.setScale(8f);

        final Group glowGroup = new Group();
        glowGroup.addActor(selectEffect);
        glowGroup.setSize(size, size);
        glowGroup.setOrigin(Align.center);
        // Flattening the group's height by sin 40 turns the spinning square into a ground-aligned
        // ellipse without distorting the frames inside.
        glowGroup.setScaleY(Constants.sin40);
        glowGroup.setPosition(realXY.x, realXY.y, Align.center);
        glowGroup.getColor().a = 0;

        // Fades in to 85% alpha over 0.25 s, holds 7 s, then fades out over 0.35 s while stopping
        // the particles. removeActor runs only after that parallel step ends.
        glowGroup.addAction(Actions.sequence(
                Actions.alpha(.85f, .25f),
                Actions.delay(7, Actions.parallel(Actions.fadeOut(.35f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        particleActor.stop();
                    }
                }))),
                Actions.removeActor()));


        // Ticks come every 0.5 s, 14 times, covering 7 seconds: the first at 0.5 s, the last at
        // 7.0 s.
        particleActor.addAction(Actions.repeat(14, Actions.delay(.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                List<CharacterSupport> tempList = new ArrayList<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList);
                for (CharacterSupport characterSupport : tempList) {
                    if (ShabikhonAI.getInstance().isLowerDstPixel(realXY.x, realXY.y, characterSupport, range)) {
                        // The model's full power goes to changePower, unlike the life effect's
                        // tenth. The speed value is truncated to a long and passed as the last
                        // argument.
                        characterSupport.changePower(model.getPower(), Color.RED, (long) model.getSpeed());
                    }
                }
            }
        }))));


        WorldScreen.instance.groundEffectStage.addActor(glowGroup);
        // The particle actor is added to the stage only here, after the glow, so it is drawn above
        // it.
        WorldScreen.instance.groundEffectStage.addActor(particleActor);

        remove();
    }
}
