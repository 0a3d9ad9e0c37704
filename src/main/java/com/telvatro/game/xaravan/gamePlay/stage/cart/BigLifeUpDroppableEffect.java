/*
 * Drops a green healing zone at a map point: a rotating glow disk flattened onto the ground, plus
 * a particle emitter, both on the world screen's ground effect stage. A single radius sizes the
 * disk and selects the attackers to heal. A repeating action on the particle actor applies the
 * healing, while the glow's own action sequence fades it in, holds it, and then removes it.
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

public class BigLifeUpDroppableEffect extends CartDroppableEffect {

    @Override
    public void run(NormalModeShabikhon normalModeShabikhon, float gridXEffected, float gridYEffected, Vector2 realXY) {
        super.run(normalModeShabikhon, gridXEffected, gridYEffected, realXY);

        // Radius in pixels is one grid unit times the model's area count. size is the full
        // diameter, so the glow's edge matches the heal radius.
        final float range = WorldIsometricUtil.isoBound.gridVatar * model.getArray();
        final float size = range * 2;

        final Image selectEffect = new Image(new SpriteDrawable(UIAssetManager.getGameUI().createSprite("glowC")));
        selectEffect.setSize(size, size);
        selectEffect.setOrigin(Align.center);
        selectEffect.setPosition(0, 0);
        selectEffect.setColor(Color.GREEN.cpy());

        RotateByAction rotateByAction = new RotateByAction();
        rotateByAction.setAmount(359);
        rotateByAction.setDuration(3);
        // One 359-degree turn every 3 seconds, repeated for as long as the image is on stage.
        selectEffect.addAction(Actions.repeat(RepeatAction.FOREVER, rotateByAction));

        final ParticleActor particleActor = new ParticleActor("particles/elderAb");
        particleActor.setPosition(realXY.x, realXY.y);
        particleActor.setScale(3.6f);
        WorldScreen.instance.groundEffectStage.addActor(particleActor);

        final Group glowGroup = new Group();
        glowGroup.addActor(selectEffect);
        glowGroup.setSize(size, size);
        glowGroup.setOrigin(Align.center);
        // Scaling only the group's height by sin 40 lays the round glow flat on the isometric
        // ground as an ellipse. The image inside still spins as a circle.
        glowGroup.setScaleY(Constants.sin40);
        glowGroup.setPosition(realXY.x, realXY.y, Align.center);
        // Starts fully transparent so the fade-in below begins from zero alpha.
        glowGroup.getColor().a = 0;

        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.fadeIn(.25f));

        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                particleActor.stop();
                glowGroup.addAction(Actions.fadeOut(.52f));
                glowGroup.addAction(Actions.delay(.52f, Actions.removeActor()));
            }
        });

        // After the 0.25 s fade-in and a 7 s hold, the runnable stops particle emission and queues
        // the glow's removal 0.52 s later.
        sequenceAction.addAction(Actions.delay(7, Actions.parallel(Actions.fadeOut(.25f), runnableAction)));
        glowGroup.addAction(sequenceAction);

        // Each tick heals a tenth of the model's power. Power 50 gives 5 per tick, and 80 ticks of
        // 0.1 s give up to 400 over 8 seconds to an attacker that stays in range.
        final float power = model.getPower() / 10f;
        particleActor.addAction(Actions.repeat(8 * 10, Actions.delay(.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Loops over a copy of the attacker list, so changes to the live list during
                // changeLife don't disturb iteration.
                List<CharacterSupport> tempList = new ArrayList<CharacterSupport>(UIStageAttackShabikhon.instance.normalModeShabikhon.attackerList);
                for (CharacterSupport characterSupport : tempList) {
                    if (ShabikhonAI.getInstance().isLowerDstPixel(realXY.x, realXY.y, characterSupport, range)) {
                        characterSupport.changeLife(power, true);
                    }
                }
            }
        }))));

        WorldScreen.instance.groundEffectStage.addActor(glowGroup);
        // Adding the particle actor again moves it after the glow, so it is drawn above the disk.
        WorldScreen.instance.groundEffectStage.addActor(particleActor);

        // Visuals and healing carry on through their own queued actions, so this effect object is
        // removed right after scheduling them.
        remove();
    }
}
