/*
 * Defends with arrows. Enemies entering range are added to enemySet, and the first one starts a
 * repeating volley. Each shot picks a random member of enemySet, turns the tower head toward it,
 * and adds an arrow actor to the parent, which damages the target on arrival. When the selected
 * target leaves, a replacement is chosen or defence stops once the set is empty.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.out;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.splash.actor.Movable;
import com.telvatro.game.xaravan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ArrowTower extends TowerBuildingActor implements Movable, OutVillage {

	public ArrowTower(Model tower) {
		super(tower);
		this.damageType = DamageTypeEnum.single;
		init();
	}

	@Override
	public boolean remove() {
		return super.remove();
	}

	/**
	 * Arrows still in flight; each one removes itself when its hit callback runs.
	 */
	List<ArrowTowerShootActor> shotActors = new ArrayList<>();

	private ArrowTowerShootActor makeNewArrow() {
		return new ArrowTowerShootActor(this, (BaseCharacter) enemy) {
			@Override
			protected void onArrowHitTarget(BaseCharacter enemy) {
				super.onArrowHitTarget(enemy);
				if (enemy != null) {
					// Damage applies only while the enemy is in the inAttack status; the arrow is
					// dropped from the list either way.
					if (enemy.statusEnum == StatusEnum.inAttack) {
						enemy.changeLife(attackModel.getPower().intValue() * pow);
					}
				}
				shotActors.remove(this);
			}
		};
	}

	@Override
	protected void enemyMoveToArrayAct(BaseCharacter att) {
		enemySet.add(att);
		if (enemy == null) {// agar hich hadafi nadasht majazeh be hamleh
			enemy = att;
			runAttackAction();
		}
	}

	@Override
	protected void enemySelectedMoveOutArray() {
		enemySet.remove(enemy);
		if (enemySet.size() > 0) { //agar bashand va hadaf entekhab shodeh az darun hamleh kherxej shodeh bood
			CharacterSupport cs = null;
			// Takes the first enemy without an active speed effect. If every remaining one has it,
			// enemy keeps its earlier value.
			for (CharacterSupport characterSupport : enemySet) {
				if (!characterSupport.getActiveSpeedEffect()) {
					cs = characterSupport;
					break;
				}
			}
			if (cs != null)
				enemy = cs;
		} else { //agar jafe hadafes ro kharab kardad barand
			super.stopDefence();
		}
	}

	/**
	 * Time of the last shot, in milliseconds, used to respect the fire interval when the volley
	 * restarts.
	 */
	long lastShoot = 0;

	@Override
	protected void runAttackAction() {
		assert enemy != null;
		// Seconds still left in the interval, clamped at zero. With fireSpeed 1.5 and the last
		// shot 500 ms ago, the first shot waits 1.0 second.
		float remainingTimeToNextShoot = Math.max(0, model.getFireSpeed() - ((TimeUtil.currentTimeMillis() - lastShoot) / 1000.0f));
		// repeat forever: pick a random target in range and shoot every fire-speed seconds
		this.addAction(Actions.delay(remainingTimeToNextShoot, Actions.repeat(RepeatAction.FOREVER, Actions.parallel(Actions.run(new Runnable() {
			@Override
			public void run() {
				Object[] support = enemySet.toArray();
				// Picks the target at random from enemySet on every shot, not only the current
				// enemy.
				CharacterSupport cs = (CharacterSupport) support[CommonUtil.randomSafe.nextInt(support.length)];
				if (cs != null)
					enemy = cs;
				if (enemy != null) {
					float r = calcRad(enemy.getX() + enemy.getOriginX(), enemy.getY() + enemy.getOriginY());
					addAction(getRotateHeadToAction(r));
				}
				ArrowTowerShootActor airArrow = makeNewArrow();
				shotActors.add(airArrow);
				getParent().addActor(airArrow);
				// Stamped on every shot, so a later restart of runAttackAction waits for the rest
				// of the interval.
				lastShoot = TimeUtil.currentTimeMillis();
			}
		}), Actions.delay(model.getFireSpeed())))));
	}
}
