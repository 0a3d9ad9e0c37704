/*
 * Animates actors in and out about their centre over 0.2 seconds. addActorEffect starts an actor
 * at half size and fully transparent, then grows it with a swing-out and fades it in.
 * removeActorByEffect shrinks it to half size and fades it out, then runs the optional callback
 * and removes the actor.
 */
package com.telvatro.game.xaravan.util;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

// how panels and popups come and go: a short pop from their centre
public class EffectUtil {
    private static final float DURATION = 0.2f;

    public static void addActorEffect(Actor actor) {
        actor.setOrigin(Align.center);
        actor.setScale(0.5f);
        actor.getColor().a = 0;
        actor.addAction(Actions.parallel(Actions.scaleTo(1, 1, DURATION, Interpolation.swingOut), Actions.fadeIn(DURATION)));
    }

    public static void removeActorByEffect(Actor actor, Runnable runnable) {
        actor.setOrigin(Align.center);
        // Clearing running actions keeps an unfinished entry animation from fighting the exit
        // scale and fade.
        actor.clearActions();
        actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.5f, 0.5f, DURATION), Actions.fadeOut(DURATION)),
                runnable == null ? Actions.removeActor() : Actions.sequence(Actions.run(runnable), Actions.removeActor())));
    }
}
