/*
 * Heals attacking characters standing inside a circle around the drop point for about seven
 * seconds when this cart effect is played. A green glow image spins inside a group squashed
 * vertically into an isometric ellipse. The group fades in, holds, then fades out and removes
 * itself, while a particle actor marks the same spot. Healing is driven by repeated actions on the
 * particle actor. Each tick copies the attacker list and gives every attacker within gridSize
 * pixels of realXY a life change of one tenth of the model's power.
 */
package com.telvatro.game.xaravan.gamePlay.stage.cart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.ParticleActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.List;

public class LifeUpDroppableEffect extends CartDroppableEffect{
    public LifeUpDroppableEffect(){
    }




    @Override
    public void run(final NormalModeShabikhon normalModeShabikhon,final float x, final float y,final Vector2 realXY) {
        super.run(normalModeShabikhon,x, y,realXY);




        // gridSize is the heal radius in pixels, and the glow is sized to the full diameter. For
        // example, gridVatar 32 and getArray() 3 give a radius of 96 and a glow 192 across.
        final float gridSize= WorldIsometricUtil.isoBound.gridVatar * model.getArray();
        final float size = gridSize * 2;

        final Image selectEffect = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowC")));
        selectEffect.setSize(size, size);
        selectEffect.setOrigin(Align.center);
        selectEffect.setPosition(0, 0);
        selectEffect.setColor(Color.GREEN.cpy());


        final RotateByAction rotateByAction = new RotateByAction();
        rotateByAction.setAmount(359);
        rotateByAction.setDuration(3);
        // One 359-degree turn every 3 s, repeated forever; the loop ends only when the group
        // holding the image is removed.
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));



        // Added to the ground stage here and again further down. libGDX addActor detaches an actor
        // from its current parent first, so the second call moves it to draw after the glow.
        final ParticleActor particleActor=new ParticleActor("particles/elderAb");
        particleActor.setPosition(realXY.x,realXY.y);
        particleActor.setScale(2);
        WorldScreen.instance.groundEffectStage.addActor(particleActor);



        final Group glowEffect = new Group();
        glowEffect.addActor(selectEffect);
        glowEffect.setSize(size, size);
        glowEffect.setOrigin(Align.center);
        // Squashing the y scale by sin40 makes the round glow lie flat as an ellipse on the
        // isometric ground. Alpha starts at 0 so the fadeIn below has something to fade from.
        glowEffect.setScaleY(Constants.sin40);
        glowEffect.setPosition(realXY.x, realXY.y, Align.center);
        glowEffect.getColor().a = 0;



        final SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.fadeIn(0.25f));
        final RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs after the 7 s hold. It stops new particles, then fades the group over 0.52
                // s and removes it once that time has passed.
                particleActor.stop();
                glowEffect.addAction(Actions.fadeOut(0.52f));
                glowEffect.addAction(Actions.delay(0.52f,
                        Actions.removeActor()));
            }
        });
        sequenceAction.addAction(Actions.delay(7.0f, Actions.parallel(Actions.fadeOut(0.25f), runnableAction)));
        glowEffect.addAction(sequenceAction);




        // Heal amount per tick. For example, power 50 gives 5 per tick and 350 over all 70 ticks
        // for a unit that stays in range throughout.
        final float power=model.getPower()/10.0f;



        // 70 repeats with a 0.1 s delay give about 7 s of ticks. They advance only while the
        // particle actor is on a stage, because actions run from its act().
        particleActor.addAction(Actions.repeat(70, Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so attackers added to or removed from the live list during
                // changeLife do not disturb the loop. Only attackerList is scanned, whichever side
                // played the effect.
                final List<CharacterSupport> characterSupports = new ArrayList<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList);
                for (CharacterSupport characterSupport : characterSupports) {
                    if(ShabikhonAI.getInstance().isLowerDstPixel(realXY.x, realXY.y,
                            characterSupport, gridSize)) {
                        characterSupport.changeLife(power, true);
                    }
                }
            }
        }))));






        // The glow goes on first and the particle actor after it, so the particles draw over the
        // glow.
        WorldScreen.instance.groundEffectStage.addActor(glowEffect);
        WorldScreen.instance.groundEffectStage.addActor(particleActor);


        // Removes only this effect; the glow and particle actors stay on the ground stage and run
        // their own timed actions.
        remove();
    }

}
