/*
 * Rains five fireballs around a chosen point, each built like the single fireball effect but aimed
 * at its own spot: the centre, then four points half of seven cells away along the diagonals. A
 * lime ground ring marks the whole area, and the balls launch 0.25 s apart. On landing, each ball
 * calls onHit at its own spot with a fifth of the model's power and the smaller radius vatar. run
 * sets vatar before scheduling anything and removes the effect at once, while each ball's sprite
 * and emitters carry their own actions and clean themselves up.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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

public class FireballsDroppableEffect extends CartDroppableEffect {

    /**
     * Per-ball blast radius, a quarter of gridVatar times the model's array value; with gridVatar
     * 4 and array 30 it is 30, while the ring drawn in run is nine times that, 270, across.
     */
    float vatar;

    @Override
    public void run(NormalModeShabikhon nmShabikhon, float sx, float sy, Vector2 realXY) {
        super.run(nmShabikhon, sx, sy, realXY);
        vatar = WorldIsometricUtil.isoBound.gridVatar * model.getArray() / 4f;
        float s = vatar * 9f;
        TextureAtlas ta = GamePlayAsset.getInstance().getManager().get("animations/spell.pack", TextureAtlas.class);
        Array<TextureAtlas.AtlasRegion> regions = ta.findRegions("Comp");
        final Image selectEffect = new Image(regions.get(0));
        SequenceAction animation = new SequenceAction();
        for (final TextureAtlas.AtlasRegion region : regions) {
            animation.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    ((TextureRegionDrawable) selectEffect.getDrawable()).setRegion(region);
                }
            })));
        }
        selectEffect.addAction(Actions.forever(animation));
        selectEffect.setSize(s, s);
        selectEffect.setOrigin(Align.center);
        selectEffect.setPosition(0, 0);
        selectEffect.setColor(Color.LIME.cpy());
        RotateByAction rotateAction = new RotateByAction();
        rotateAction.setAmount(359);
        rotateAction.setDuration(5f);
        selectEffect.addAction(Actions.forever(rotateAction));

        Group glowEffectGA = new Group();
        glowEffectGA.addActor(selectEffect);
        glowEffectGA.setSize(s, s);
        glowEffectGA.setOrigin(Align.center);
        glowEffectGA.setScaleY(Constants.sin40);
        glowEffectGA.setPosition(realXY.x, realXY.y, Align.center);
        glowEffectGA.getColor().a = 0f;
        // Visible for about 3.6 s (0.25 s in, 3 s hold, 0.35 s out), which outlasts the last ball
        // landing at 3.5 s.
        glowEffectGA.addAction(Actions.sequence(Actions.alpha(0.85f, 0.25f), Actions.delay(3f, Actions.fadeOut(0.35f)), Actions.removeActor()));


        // Each pass builds one ball with its own sprite group, two emitters and actions; nothing
        // is shared between passes except vatar and model, which onHit reads later.
        for (int k = 0; k < 5; k++) {
            Group group = new Group();


            final Image image = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("fireball")));
            image.setSize(WorldIsometricUtil.isoBound.cellHalfWidth, WorldIsometricUtil.isoBound.cellHalfWidth);
            image.setPosition(0, 0);
            image.setOrigin(Align.center);

            final Vector2 vector2Start = new Vector2(realXY.x - WorldIsometricUtil.isoBound.gridVatar * 85, realXY.y + WorldIsometricUtil.isoBound.gridVatar * 12);


            final ParticleActor particleActor = new ParticleActor("particles/fireball");
            particleActor.setScale(4);
            particleActor.setPosition(vector2Start.x, vector2Start.y);


            final ParticleActor particleActor2= new ParticleActor("particles/realFire");
            particleActor2.setScale(4);
            particleActor2.setPosition(vector2Start.x, vector2Start.y);

            group.addActor(image);
            group.setSize(image.getWidth(), image.getHeight());
            group.setPosition(vector2Start.x, vector2Start.y, Align.center);

            particleActor.setDebug(true);
            // Pre-running the emitters 30 steps (6 s and 15.6 s of simulated time) lets them show
            // up already burning.
            for(int i=0;i<30;i++){
                particleActor.particleEffect.update(0.2f);
                particleActor2.particleEffect.update(0.52f);
            }
            float speed = 2.5f;
            float range_x = WorldIsometricUtil.isoBound.cellWidth * 7;
            float range_y = WorldIsometricUtil.isoBound.cellHeight * 7;
            // These starting values are always replaced, since k only runs from 0 to 4 and each of
            // those values has a case.
            float x1 = range_x, y1 = range_y;
            // centre first, then the four diagonal offsets
            switch (k) {
                case 0:
                    x1 = realXY.x;
                    y1 = realXY.y;
                    break;
                case 1:
                    // Half of the seven-cell range: with cellWidth 120 and cellHeight 60, this
                    // ball lands 420 left of and 210 below the centre.
                    x1 = realXY.x - range_x / 2f;
                    y1 = realXY.y - range_y / 2f;
                    break;
                case 2:
                    x1 = realXY.x + range_x / 2f;
                    y1 = realXY.y + range_y / 2f;
                    break;
                case 3:
                    x1 = realXY.x + range_x / 2f;
                    y1 = realXY.y - range_y / 2f;
                    break;
                case 4:
                    x1 = realXY.x - range_x / 2f;
                    y1 = realXY.y + range_y / 2f;
                    break;
            }
            // Final copies, because x1 and y1 are reassigned in the switch and the runnables below
            // need effectively final values.
            final float x = x1;
            final float y = y1;
            // Ball k waits 0.25 s times k, so launches fall at 0, 0.25, 0.5, 0.75 and 1 s, and
            // with the 2.5 s flight the landings fall between 2.5 and 3.5 s.
            particleActor.addAction(Actions.delay(0.25f * k,Actions.moveTo(x1, y1, speed)));

            particleActor2.addAction(Actions.delay(0.25f * k,Actions.moveTo(x1, y1, speed)));

            // Per ball: hit at its own landing spot and remove the lead emitter, then fade the
            // sprite while the impact emitter starts and the second emitter stops, then remove the
            // group.
            group.addAction(Actions.delay(0.25f * k,Actions.sequence(Actions.moveToAligned(x1, y1, Align.center, speed), Actions.run(new Runnable() {
                @Override
                public void run() {
                    onHit(x, y);
                    particleActor.remove();
                }
            }), Actions.parallel(Actions.fadeOut(0.55f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    ParticleActor particleActor = new ParticleActor("particles/takhrib");
                    particleActor.setPosition(x,y);
                    particleActor.setScale(2);
                    WorldScreen.instance.upEffectStage.addActor(particleActor);
                    particleActor2.stop();
                }
            }))
                , Actions.removeActor())));
            WorldScreen.instance.upEffectStage.addActor(group);

            WorldScreen.instance.upEffectStage.addActor(particleActor);
            WorldScreen.instance.upEffectStage.addActor(particleActor2);
        }
        WorldScreen.instance.groundEffectStage.addActor(glowEffectGA);
        remove();

    }

    private void onHit(float x1, float y1) {
        Set<CharacterSupport> arrayList;
        if (isAttacker()) {
            arrayList = new HashSet<CharacterSupport>(getTargetList());
            //target Troops
            arrayList.addAll(UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList);
            //baseHouse
            arrayList.addAll(WorldScreen.instance.gamePlayInfo.getBaseCharacterDefs());
        } else {
            arrayList = new HashSet<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList);
        }
        // A fifth of the model's power per ball, so a character reached by one ball takes 0.2 of
        // it, and one reached by all five takes the full amount.
        final float power = model.getPower() / 5f;
        for (CharacterSupport characterSupport : arrayList) {
            // Dividing y by sin40 undoes the ground squash, turning the ellipse into a circle of
            // radius vatar for this test.
            float range1 = Vector2.dst(x1, y1 / Constants.sin40, characterSupport.getX() + characterSupport.getOriginX(), (characterSupport.getY() + characterSupport.getOriginY()) / Constants.sin40);
            if (range1 <= vatar) {
                characterSupport.changeLife(power);
            }
        }
        // Runs once per landing ball, so a full cast shakes the camera five times.
        WorldScreen.instance.gestureListener.shakeCamera();
    }
}
