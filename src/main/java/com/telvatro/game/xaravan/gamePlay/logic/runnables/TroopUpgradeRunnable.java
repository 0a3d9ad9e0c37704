/*
 * Applies one finished troop attribute upgrade and then updates the level, achievements and the
 * in-progress list. run adds one to the chosen attribute, recounts all upgrades and looks that
 * total up in the catalog's level map. It records any new highest level reached, raises the user's
 * upgrade count and applies progress XP. Finally it removes the in-progress entry and notifies
 * whichever training or hero-house actor was given.
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ArmyTrainingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;

import java.util.HashMap;
import java.util.Map;

/**
 * At most one of armyTrainingActor and heroHouseActor is set, depending on the constructor used.
 * With the three-argument constructor, neither is notified.
 */
public class TroopUpgradeRunnable implements Runnable {
	private Troop troop;
	private InProgressEntity inProgressEntity;
	private Cost cost;
	private ArmyTrainingActor armyTrainingActor;
	private HeroHouseActor heroHouseActor;

	public TroopUpgradeRunnable(Troop troop, InProgressEntity inProgressEntity, Cost cost,
			ArmyTrainingActor armyTrainingActor) {
		this.troop = troop;
		this.inProgressEntity = inProgressEntity;
		this.cost = cost;
		this.armyTrainingActor = armyTrainingActor;
	}

	public TroopUpgradeRunnable(Troop troop, InProgressEntity inProgressEntity, Cost cost,
			HeroHouseActor heroHouseActor) {
		this.troop = troop;
		this.inProgressEntity = inProgressEntity;
		this.cost = cost;
		this.heroHouseActor = heroHouseActor;
	}

	public TroopUpgradeRunnable(Troop card, InProgressEntity inProgressEntity, Cost cost) {
		this.troop = card;
		this.inProgressEntity = inProgressEntity;
		this.cost = cost;
	}

	public Troop getTroop() {
		return troop;
	}

	public InProgressEntity getInProgressEntity() {
		return inProgressEntity;
	}

	public Cost getCost() {
		return cost;
	}

	@Override
	public void run() {
		String attributeName = inProgressEntity.getAttribute();

		// A missing attribute counts as 0, so the first upgrade stores 1.
		Integer current = troop.getEntity().getAttribute().get(attributeName);

		if (current == null) {
			current = 0;
		}
		troop.getEntity().getAttribute().put(attributeName, (Integer) current.intValue() + 1);
		troop.updateAttributes();
		// level up
		Map<Integer, Integer> initUpgradeForLvl = CatalogUtil.getInitUpgradeForLvl(troop.getType());
		int totalDoneUpgrade = CatalogUtil.countTotalUpgrade(troop.getEntity().getAttribute());

		// The level changes only when the new total is exactly a key in the map. For example, if
		// the map holds 3→2, reaching a total of 3 sets level 2, while a total of 4 leaves the
		// level as it was.
		Integer currentLevel = initUpgradeForLvl.get(totalDoneUpgrade);
		if (currentLevel != null) {
			troop.getEntity().setLevel(currentLevel);
			Integer maxLvl = WorldScreen.instance.gameInfo.entityCodeToMaxLvl.get(troop.getType());
			// The level-up achievement fires only the first time this type reaches a level above
			// the recorded maximum for it.
			if (maxLvl == null || maxLvl.intValue() < troop.getLevel().intValue()) {
				WorldScreen.instance.gameInfo.entityCodeToMaxLvl.put(troop.getType(), troop.getLevel());
				Map<ValueHolderKey, Long> valueHolderMap = new HashMap<ValueHolderKey, Long>();
				valueHolderMap.put(ValueHolderKey.levelup, 1l);
				AchievementService.applyChange(AchievementAbleService.upgrade.name() + troop.getType(), valueHolderMap);
			}
		}

		// upgrade count
		Integer upgradeCount = WorldScreen.instance.gameInfo.userInfo.getUpgradeCount() + 1;
		WorldScreen.instance.gameInfo.userInfo.setUpgradeCount(upgradeCount);
		// Attribute.valueOf throws IllegalArgumentException if the stored name matches no enum
		// constant. XP uses the attribute's new value.
		AchievementService.applyProgressXp(troop.getType(), Attribute.valueOf(attributeName), current + 1);

		// With identity false, the libGDX Array removes the first element equal to this entry.
		WorldScreen.instance.gameInfo.inProgressEntity.removeValue(inProgressEntity, false);

		if (armyTrainingActor != null) {
			armyTrainingActor.onActiveFinish();
		}
		if (heroHouseActor != null) {
			heroHouseActor.onActiveFinish();
		}
	}

}
