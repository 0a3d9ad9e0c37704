/*
 * Plays an arrow strike at the drop point. A spinning, flattened glow marks the hit area on the
 * ground stage, and three volleys of arrows fly down from above. Each volley deals one third of
 * the cart's power to every enemy within the glow radius when it lands. All visuals are actions on
 * groups owned by other stages, so the effect can remove itself straight away.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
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
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ArrowsDroppableEffect extends CartDroppableEffect {

    @Override
    public void run(final NormalModeShabikhon normalModeShabikhon, final float x, final float y, final Vector2 realXY) {
        super.run(normalModeShabikhon, x, y, realXY);

        // vatar is the hit radius in pixels, gridVatar times the model's array value, and the glow
        // image is drawn at twice that size so its diameter matches the area that takes damage.
        final float vatar = WorldIsometricUtil.isoBound.gridVatar * model.getArray();
        float size = vatar * 2;
        Array<TextureAtlas.AtlasRegion> comps = GamePlayAsset.getInstance().getManager().get("animations/spell.pack", TextureAtlas.class).findRegions("Comp");
        final Image selectEffect = new Image(comps.get(0));
        SequenceAction sequenceAction = new SequenceAction();
        for (final TextureAtlas.AtlasRegion comp : comps) {
            // Each "Comp" atlas frame is swapped in after 0.1 seconds, and the whole sequence
            // repeats forever, which animates the ring. The cast to TextureRegionDrawable holds
            // because the Image was built from an AtlasRegion.
            sequenceAction.addAction(Actions.delay(.10f, Actions.run(new Runnable() {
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
        selectEffect.setColor(Color.SKY.cpy());
        RotateByAction rotateByAction = new RotateByAction();
        rotateByAction.setAmount(359f);
        rotateByAction.setDuration(5);
        // The 359-degree turn over 5 seconds, repeated, gives a steady rotation of roughly 72
        // degrees per second.
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));
        Group glowEffect = new Group();
        glowEffect.addActor(selectEffect);
        glowEffect.setSize(size, size);
        glowEffect.setOrigin(Align.center);
        // Scaling Y by sin40 squashes the circle into an ellipse so it lies flat on the isometric
        // ground. Scaling works around the centre origin set just before.
        glowEffect.setScaleY(Constants.sin40);
        glowEffect.setPosition(realXY.x, realXY.y, Align.center);
        // The glow starts fully transparent, fades in to 0.85 alpha over 0.25 seconds, holds for 3
        // seconds, fades out over 0.35 seconds and is then removed, about 3.6 seconds in all.
        glowEffect.getColor().a = 0;
        glowEffect.addAction(Actions.sequence(
                Actions.alpha(.85f, .25f),
                Actions.delay(3f, Actions.fadeOut(.35f)),
                Actions.removeActor()
        ));

        // The total power is split evenly over the three volleys. With a power of 90, each landing
        // volley passes 30 to changeLife.
        final float power = model.getPower() / 3f;
        for (int j = 0; j < 3; j++) {
            Sprite sprite = DynamicAsset.getInstance().getSprite(10, 1, "shot");
            Group group = new Group();
            final float w = WorldIsometricUtil.isoBound.cellWidth * 5;
            final float h = WorldIsometricUtil.isoBound.cellHeight * 5;
            // Each volley is made of 20 thin, tilted arrow images placed at random inside a 5 by 5
            // cell box. nextInt((int) w) requires w to be at least 1.
            for (int i = 0; i < 20; i++) {
                Image emptyGrid = new Image(new SpriteDrawable(sprite));
                emptyGrid.setScaleX(.08f);
                emptyGrid.setScaleY(.14f);
                emptyGrid.setRotation(-60);
                int x1 = new Random().nextInt((int) w);
                int y1 = new Random().nextInt((int) h);
                emptyGrid.setPosition(x1, y1);
                group.addActor(emptyGrid);
            }
            group.setSize(w, h);
            // The volley starts 8 gridVatar to the left of the target and 25 gridVatar above it,
            // so it slides diagonally down onto realXY over 1.4 seconds.
            group.setPosition(realXY.x - WorldIsometricUtil.isoBound.gridVatar * 8, realXY.y + WorldIsometricUtil.isoBound.gridVatar * 25, Align.center);
            WorldScreen.instance.upEffectStage.addActor(group);
            float fireSpeed = model.getFireSpeed();

            group.addAction(
                    Actions.delay(
                            fireSpeed + j * .2f,
                            Actions.sequence(
                                    Actions.moveToAligned(
                                            realXY.x,
                                            realXY.y,
                                            Align.center, 1.4f
                                    ),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Targets are gathered when the volley lands, not when
                                            // the cart is dropped, so troops that arrive or die in
                                            // between are counted correctly. An attacker's cart
                                            // hits the defender troops and the base's own
                                            // character defs, and the HashSet removes any object
                                            // that appears in both. A defender's cart hits the
                                            // attacker list.
                                            Set<CharacterSupport> characterSupports;
                                            if (isAttacker()) {
                                                characterSupports = new HashSet<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList);
                                                characterSupports.addAll(WorldScreen.instance.gamePlayInfo.getBaseCharacterDefs());
                                            } else {
                                                characterSupports = new HashSet<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList);
                                            }

                                            for (CharacterSupport characterSupport : characterSupports) {
                                                // Only characters that isLowerDstPixel finds within
                                                // vatar pixels of the centre are damaged, which is
                                                // the same radius the glow shows.
                                                if (ShabikhonAI.getInstance().isLowerDstPixel(realXY.x, realXY.y, characterSupport, vatar)) {
                                                    characterSupport.changeLife(power);
                                                }
                                            }
                                        }
                                    }),
                                    Actions.delay(2f, Actions.fadeOut(.25f)),
                                    Actions.removeActor()
                            )
                    )
            );

        }

        WorldScreen.instance.groundEffectStage.addActor(glowEffect);


        remove();
    }
}
