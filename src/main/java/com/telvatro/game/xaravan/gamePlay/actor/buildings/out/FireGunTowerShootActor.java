/*
 * Applies one fire shot from a FireGunTower. The actor itself draws nothing; it waits for an
 * estimated flight time and then puts a burn effect on the enemy's current centre. At that moment
 * it damages every enemy in the tower's set that lies within a ground radius of the hit point. It
 * then lets the burn effect die down after 1.5 s and removes itself after 4 s. The tower's
 * enemySet, attackModel, pow, pixelCenter and pixelArray provide the geometry and damage.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.tool.MyParticleEffect;

import java.util.ArrayList;

public class FireGunTowerShootActor extends Actor {

    private BaseCharacter enemy;
    private MyParticleEffect changeLifeParticle;
    FireGunTower objectActor;
    float degrees;


    public FireGunTowerShootActor(FireGunTower objectActor, BaseCharacter enemy) {
        this.enemy = enemy;

        this.objectActor = objectActor;
        Vector2 vector2 = new Vector2(objectActor.pixelCenter.x, objectActor.pixelCenter.y);
        Vector2 vector3 = new Vector2(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
        Vector2 vector23 = new Vector2(vector3);
        degrees = vector23.angle(vector3);

        float zaribHazineyeResidaneTir = 0.7f;
        // Straight-line distance from the tower's pixel centre to the enemy's centre at the moment
        // the shot is made.
        float vectorLength = Vector2.dst(vector2.x, vector2.y, vector3.x, vector3.y);
        // For example, a distance of 300 with pixelArray 200 gives flyTime 1.5, and with the 0.7
        // factor the hit lands after 1.05 s.
        float flyTime = vectorLength / objectActor.pixelArray;
        addAction(makeFireAction(flyTime * zaribHazineyeResidaneTir));
    }

    private Action makeFireAction(float time) {
        Action fire = Actions.delay(time, Actions.run(new Runnable() {
            @Override
            public void run() {
                changeLifeParticle = new MyParticleEffect();
                changeLifeParticle.load("particles/fireEffect");
                changeLifeParticle.scaleEffect(.07f * Constants.r);
                changeLifeParticle.start();
                // The hit point is read when the delay ends, so the effect and damage follow
                // wherever the enemy has moved.
                changeLifeParticle.setPosition(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());

                onBallHitTarget(enemy, enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());

                // After 1.5 s the emitters stop spawning new particles. Removal at 4 s leaves the
                // existing particles time to fade.
                addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        for (ParticleEmitter emitter : changeLifeParticle.getEmitters()) {
                            emitter.setContinuous(false);
                        }
                    }
                })));
                addAction(Actions.delay(4, Actions.removeActor()));
            }
        }));

        return Actions.parallel(fire);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The base Actor draws nothing, so the burn effect is the only thing rendered, and only
        // once the hit has happened.
        if (changeLifeParticle != null)
            changeLifeParticle.draw(batch, Gdx.graphics.getDeltaTime());


    }


    private void onBallHitTarget(CharacterSupport enemy, float xT, float yT) {
        if (enemy != null) {
            // Works on a copy of the tower's enemy set so that life changes during the loop cannot
            // disturb the tower's own set. The primary target is added if it is missing.
            ArrayList<CharacterSupport> arrayList = new ArrayList<>(objectActor.enemySet);
            if (!arrayList.contains(enemy))
                arrayList.add(enemy);
            for (CharacterSupport enemyInSet : arrayList) {
                // splash damage to every enemy near the hit point
                float dst = Vector2.dst(xT, yT / Constants.sin40, enemyInSet.getX() + enemyInSet.getOriginX(), (enemyInSet.getY() + enemyInSet.getOriginY()) / Constants.sin40);
                // The primary target sits at distance 0 and is always hit. Other enemies are hit
                // only within 1.75 grid units.
                if (dst <= WorldIsometricUtil.isoBound.gridVatar * 1.75f)
                    enemyInSet.changeLife(objectActor.attackModel.getPower() * objectActor.pow);
            }
        }
    }

}
