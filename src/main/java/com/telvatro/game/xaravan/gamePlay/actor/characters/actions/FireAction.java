/*
 * Builds an endless attack loop for a troop: each cycle plays the attack sound and triggers the
 * attack effect if the troop has a target, then waits on the troop's delay action.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;

public class FireAction extends RepeatAction {

    public FireAction(final BaseTroop baseCharacter) {

        SequenceAction sequenceAction = Actions.sequence();

        // Called before the delay field is read below, so the loop uses the delay as left by this
        // call.
        baseCharacter.reInitDelay();

        RunnableAction run = Actions.run(new Runnable() {
            @Override
            public void run() {

                // Checked every cycle; with no target the cycle only waits out the delay.
                if (baseCharacter.target != null) {

                    GameSoundEffectManager.play(baseCharacter.attSoundKey());

                    baseCharacter.attackEffect();

                }
            }
        });

        sequenceAction.addAction(run);
        sequenceAction.addAction(baseCharacter.delay);

        setAction(sequenceAction);

        // -1 means repeat forever.
        setCount(-1);

    }

}
