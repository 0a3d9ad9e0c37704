/*
 * Drops a single blue fireball onto a chosen ground point and damages the characters on the
 * opposing side within a circular area around it. run sizes that area from the model, then lays a
 * spinning, frame-cycled blue glow flat on the ground stage at the target. It then launches a
 * fireball sprite with two particle trails from a fixed point up and to the left of the target.
 * When the sprite arrives, onHit applies damage and shakes the camera, a takhrib burst is spawned,
 * and the sprite fades and removes itself. The effect actor leaves its stage as soon as everything
 * is launched.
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
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ParticleActor;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.HashSet;
import java.util.Set;

public class BlueFireballDroppableEffect extends CartDroppableEffect {

    /**
     * Area radius in world units, set by run and read later by onHit when the fireball lands.
     */
    float radius;

    public BlueFireballDroppableEffect() {
    }

    @Override
    public void run(final NormalModeShabikhon normalModeShabikhon, float x, float y, final Vector2 realXY) {
        super.run(normalModeShabikhon, x, y, realXY);
        // Grid unit times getArray(); with gridVatar 2 and getArray() 3 the radius is 6 and the
        // glow below is 12 wide.
        radius = WorldIsometricUtil.isoBound.gridVatar * model.getArray();

        // ************** Add flame Effect ***************

        float size = radius * 2;
        // Every region named Comp in the spell atlas becomes one frame, and the first one seeds
        // the Image. A TextureRegion makes the Image build a TextureRegionDrawable, which the cast
        // in the frame runnables relies on.
        Array<TextureAtlas.AtlasRegion> comps = GamePlayAsset.getInstance().getManager().get("animations/spell.pack",
                TextureAtlas.class)
                .findRegions("Comp");
        final Image selectEffect = new Image(comps.get(0));
        SequenceAction sequenceAction = new SequenceAction();
        // Each frame waits 0.1 s and then swaps the region on the shared drawable in place, so n
        // frames make a cycle of n times 0.1 s, repeated forever.
        for (final TextureAtlas.AtlasRegion comp : comps) {
            sequenceAction.addAction(Actions.delay(0.1f,
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ((TextureRegionDrawable) selectEffect.getDrawable()).setRegion(comp);
                        }
                    })
            ));
        }
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, sequenceAction));
        selectEffect.setSize(size, size);
        selectEffect.setOrigin(Align.center);
        selectEffect.setPosition(0, 0);
        selectEffect.setColor(Color.BLUE.cpy());
        RotateByAction rotateByAction = new RotateByAction();
        // 359 degrees every 5 s, repeated forever, keeps the glow turning steadily.
        rotateByAction.setAmount(359);
        rotateByAction.setDuration(5);
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

        Group glowEffectGA = new Group();
        glowEffectGA.addActor(selectEffect);

        glowEffectGA.setSize(size, size);
        glowEffectGA.setOrigin(Align.center);
        // Squashing Y by sin40 lays the round glow flat on the isometric ground. onHit divides y
        // by the same factor, so its circular distance test matches this ellipse.
        glowEffectGA.setScaleY(Constants.sin40);
        glowEffectGA.setPosition(realXY.x, realXY.y, Align.center);
        // Starts invisible, fades up to 0.85 over 0.25 s, holds for 3 s, fades out over 0.35 s and
        // removes itself, 3.6 s in all.
        glowEffectGA.getColor().a = 0f;
        glowEffectGA.addAction(Actions.sequence(
                Actions.alpha(0.85f, 0.25f),
                Actions.delay(3f, Actions.fadeOut(0.35f)),
                Actions.removeActor()
        ));

        Group group = new Group();
        Image image = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("fireball")));
        image.setSize(WorldIsometricUtil.isoBound.cellWidth, WorldIsometricUtil.isoBound.cellWidth);
        image.setPosition(0, 0);
        image.setColor(Color.SKY);
        image.setOrigin(Align.center);

        // The launch point is 85 grid units left of the target and 12 above it; with gridVatar 1
        // and target (500, 300), the fireball starts at (415, 312).
        final Vector2 vector2Start = new Vector2(
                realXY.x - WorldIsometricUtil.isoBound.gridVatar * 85,
                realXY.y + WorldIsometricUtil.isoBound.gridVatar * 12);

        final ParticleActor particleActor = new ParticleActor("particles/fireball");
        particleActor.setScale(6);
        particleActor.setPosition(vector2Start.x, vector2Start.y);
        float[] values = new float[]{
                0.09019608f, 0.4745098f, 1};
        particleActor.particleEffect.getEmitters().get(0).getTint().setColors(values);

        final ParticleActor particleActor2 = new ParticleActor("particles/realFire");
        particleActor2.setScale(6);
        particleActor2.setPosition(vector2Start.x, vector2Start.y);
        float[] values2 = new float[]{
                0.09019608f, 0.4745098f, 1};
        particleActor2.particleEffect.getEmitters().get(0).getTint().setColors(values2);
        // The second trail takes the same tint values and shares the first emitter's tint
        // timeline, so both trails change colour at the same points.
        particleActor2.particleEffect.getEmitters().get(0).getTint().setTimeline(particleActor.particleEffect.getEmitters().get(0).getTint().getTimeline());

        group.addActor(image);
        group.setSize(image.getWidth(), image.getHeight());
        group.setPosition(vector2Start.x, vector2Start.y, Align.center);

        WorldScreen.instance.upEffectStage.addActor(group);
        WorldScreen.instance.upEffectStage.addActor(particleActor);
        WorldScreen.instance.upEffectStage.addActor(particleActor2);

        particleActor.setDebug(true);

        // Advances both emitters ahead of time, 30 steps of 0.2 s (6 s) and of 0.52 s (15.6 s), so
        // the trails are already in full flow when first drawn.
        for (int c = 0; c < 30; c++) {
            particleActor.particleEffect.update(0.2f);
            particleActor2.particleEffect.update(0.52f);
        }

        float speed = 2.5f;

        // The sprite and both trails travel to the target over the same 2.5 s. The sprite group is
        // centred on the target with moveToAligned, while the trails move their own position
        // there.
        particleActor.addAction(Actions.moveTo(realXY.x, realXY.y, speed));
        particleActor2.addAction(Actions.moveTo(realXY.x, realXY.y, speed));
        group.addAction(Actions.sequence(
                Actions.moveToAligned(realXY.x, realXY.y, Align.center, speed),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Damage is dealt only when the sprite arrives. The fireball trail is
                        // removed at once, while the realFire trail is only stopped.
                        onHit(realXY.x, realXY.y);
                        particleActor.remove();
                    }
                }),
                Actions.parallel(
                        Actions.fadeOut(0.55f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The takhrib burst plays at the impact point while the sprite
                                // fades out over 0.55 s, and then the group removes itself.
                                ParticleActor takhrib = new ParticleActor("particles/takhrib");
                                takhrib.setPosition(realXY.x, realXY.y);
                                takhrib.setScale(2f);
                                WorldScreen.instance.upEffectStage.addActor(takhrib);
                                particleActor2.stop();
                            }
                        })
                ),
                Actions.removeActor()
        ));
        WorldScreen.instance.groundEffectStage.addActor(glowEffectGA);

        // Only this effect actor leaves its stage here; the actors it launched sit on other stages
        // and carry on through their own actions.
        remove();
    }

    private void onHit(float targetX, float targetY) {
        Set<CharacterSupport> enemies;
        // On the attacker side, the target list, the defenders and the base characters all count
        // as enemies, and the HashSet stops a character listed twice from being hit twice. On the
        // defender side, only attackers are hit.
        if (isAttacker()) {
            enemies = new HashSet<CharacterSupport>(getTargetList());
            enemies.addAll(UIStageAttackShabikhon.instance
                    .normalModeShabikhon
                    .defenderList);
            enemies.addAll(WorldScreen.instance
                    .gamePlayInfo
                    .getBaseCharacterDefs());

        } else {
            enemies = new HashSet<CharacterSupport>(UIStageAttackShabikhon.instance
                    .normalModeShabikhon
                    .attackerList);
        }

        Vector2 target = new Vector2();
        // Each character in reach gets one fifth of the model power through changeLife.
        float power = model.getPower() / 5f;
        for (CharacterSupport character : enemies) {
            // Both points have y divided by sin40, which undoes the ground squash. If sin40 were
            // 0.5, a character 60 across and 50 up from the target would count as 100 up, giving
            // dst of about 116.6 and a miss at radius 100, although it is only about 78 away on
            // screen.
            target.set(targetX,
                    targetY / Constants.sin40);

            float dst = Vector2.dst(
                    target.x,
                    target.y,
                    character.getX()+character.getOriginX(),
                    (character.getY()+character.getOriginY()) / Constants.sin40);
            // A character exactly on the edge of the radius is still hit.
            if (dst <= radius) {
                character.changeLife(power);
            }
        }

        // Shakes the camera on every impact, even when nobody was in range.
        WorldScreen.instance.gestureListener.shakeCamera();
    }
}
