/*
 * Drops a cyan damage zone at a map point: an animated spell image stretched flat on the ground,
 * plus a particle emitter. A single radius sizes the image and selects who is hit. A repeating
 * action on the particle actor deals damage every 0.2 s for seven seconds. Which side is damaged
 * depends on isAttacker(). A separate delayed action stops the particles and fades the image out.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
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

import java.util.HashSet;
import java.util.Set;

public class BigTroopKillerDroppableEffect extends CartDroppableEffect {

    @Override
    public void run(NormalModeShabikhon normalModeShabikhon, float gridXEffected, float gridYEffected, Vector2 realXY) {
        super.run(normalModeShabikhon, gridXEffected, gridYEffected, realXY);

        // Damage radius is one grid unit times the model's area count, and the image spans twice
        // that.
        final float range = WorldIsometricUtil.isoBound.gridVatar * model.getArray();
        final float size = range * 2;

        Array<TextureAtlas.AtlasRegion> comps = GamePlayAsset.getInstance().getManager().get("animations/spell.pack", TextureAtlas.class).findRegions("Comp");
        // The image starts on the first "Comp" atlas frame, so the atlas must contain at least
        // one.
        final Image selectEffect = new Image(comps.get(0));

        SequenceAction sequenceAction = new SequenceAction();
        for (final TextureAtlas.AtlasRegion comp : comps) {
            sequenceAction.addAction(Actions.delay(.1f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    ((TextureRegionDrawable) selectEffect.getDrawable()).setRegion(comp);
                }
            })));
        }

        // Frames advance every 0.1 s, looping forever, by swapping the region of the image's
        // TextureRegionDrawable.
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, sequenceAction));

        // No group or scale here. The ellipse comes from making the height sin 40 of the width,
        // and the image sits centered on the drop point, directly on the stage.
        selectEffect.setSize(size, size * Constants.sin40);
        selectEffect.setOrigin(Align.center);
        selectEffect.setPosition(realXY.x, realXY.y, Align.center);
        selectEffect.setColor(Color.CYAN.cpy());

        WorldScreen.instance.groundEffectStage.addActor(selectEffect);


        final ParticleActor particleActor = new ParticleActor("particles/troopKiller");
        particleActor.setPosition(realXY.x, realXY.y);
        particleActor.setScale(8f);
        WorldScreen.instance.groundEffectStage.addActor(particleActor);

        // After 7 seconds, emission stops, the image fades over 0.32 s, and it is removed once the
        // fade ends.
        particleActor.addAction(Actions.delay(7, Actions.run(new Runnable() {
            @Override
            public void run() {
                particleActor.stop();
                selectEffect.addAction(Actions.fadeOut(0.32f));
                selectEffect.addAction(Actions.delay(.32f, Actions.removeActor()));
            }
        })));


        // 35 ticks at 0.2 s intervals span 7 seconds.
        particleActor.addAction(Actions.repeat(7 * 5, Actions.delay(.2f, Actions.run(new Runnable() {
            @Override
            public void run() {

                Set<CharacterSupport> tempList;
                // If isAttacker() is true, defenders and base characters are hit; otherwise
                // attackers are.
                if (isAttacker()) {
                    // Merging both lists into a HashSet means a character in both is hit only once
                    // per tick.
                    tempList = new HashSet<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.defenderList);
                    tempList.addAll(WorldScreen.instance.gamePlayInfo.getBaseCharacterDefs());
                } else {
                    tempList = new HashSet<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList);
                }

                for (CharacterSupport characterSupport : tempList) {
                    if (ShabikhonAI.getInstance().isLowerDstPixel(realXY.x, realXY.y, characterSupport, range)) {
                        // Damage is a fixed 2 per tick, regardless of model power: at most 70 over
                        // 35 ticks for a target that stays in range.
                        characterSupport.changeLife(2, false);
                    }
                }
            }
        }))));


        // The scheduled actions run on their own, so this effect object is removed straight away.
        remove();
    }
}
