/*
 * Turret that, once it has an enemy, fires anti-air shots on a fixed cooldown. runAttackAction
 * schedules a repeating action that builds a shot with makeNewArrow, adds it to the parent group
 * and records the time. Each shot's hit callback applies damage and drops the shot from
 * shotActors.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AntiAirAttackTower extends TowerBuildingActor implements Movable, OutVillage {
    /**
     * Shots in flight: each is added when fired and removed in its own hit callback.
     */
    List<AntiAirTowerShootActor> shotActors = new ArrayList<>();
    /**
     * Time of the last shot in milliseconds, kept across attack restarts so a new runAttackAction
     * waits out whatever is left of the cooldown.
     */
    long lastShoot = 0;

    public AntiAirAttackTower(Model tower) {
        super(tower);
        damageType = DamageTypeEnum.single;
        init();
    }

    @Override
    public boolean remove() {
        return super.remove();
    }

    private AntiAirTowerShootActor makeNewArrow() {
        return new AntiAirTowerShootActor(this, (BaseCharacter) enemy) {
            @Override
            protected void onArrowHitTarget(BaseCharacter enemy) {
                super.onArrowHitTarget(enemy);
                // Damage is power times pow, applied only if the enemy is still in the inAttack
                // state when the shot lands.
                if (enemy != null && enemy.statusEnum == StatusEnum.inAttack) {
                    enemy.changeLife(attackModel.getPower() * pow);
                }
                shotActors.remove(this);
            }
        };
    }

    @Override
    protected void runAttackAction() {
        assert enemy != null;
        // Seconds left in the cooldown, floored at zero; e.g. fireSpeed 2 with the last shot 0.5 s
        // ago gives a 1.5 s delay.
        float remainingTimeToNextShoot = Math.max(0, model.getFireSpeed() - (TimeUtil.currentTimeMillis() - lastShoot) / 1000f);
        // After that delay each repeat fires at once, then the parallel delay holds the loop for
        // fireSpeed seconds before the next shot.
        addAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER,
                Actions.parallel(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        AntiAirTowerShootActor airArrow = makeNewArrow();
                        shotActors.add(airArrow);
                        getParent().addActor(airArrow);
                        lastShoot = TimeUtil.currentTimeMillis();
                    }
                }), Actions.delay(model.getFireSpeed())))));
    }

}
