/*
 * Finishes one building attribute upgrade and replaces the building's actor with a fresh one built
 * from the updated model. run raises the attribute, recomputes the level from the total upgrade
 * count and records achievements and XP. It asks the old actor to finish, which returns the
 * characters it held, and removes the in-progress entry. The old actor is then removed from the
 * stage and replaced: kings and elders are rebuilt by stage helpers, and other buildings get a new
 * actor. A new camp actor also gets its characters back.
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeRunnable extends BaseInProgressRunnable {
	private Attribute attribute;

	public UpgradeRunnable(BaseObjectActor baseObjectActor, Attribute attribute) {
		super(baseObjectActor);
		this.attribute = attribute;
	}

	@Override
	public String getInProgressDesc() {
		// The text key is the attribute name, then the building type, then "Title".
		return UIAssetManager.resourceBundle.get(attribute.name() + baseObjectActor.model.getType() + "Title");
	}

	@Override
	public void run() {
		Building building = (Building) baseObjectActor.getModel();

		String attributeName = attribute.name();
		Integer current = building.getEntity().getAttribute().get(attributeName);
		if (current == null) {
			current = 0;
		}
		building.getEntity().getAttribute().put(attributeName, current + 1);
		building.updateAttributes();
		// level up
		Map<Integer, Integer> initUpgradeForLvl = CatalogUtil.getInitUpgradeForLvl(building.getType());
		int totalDoneUpgrade = CatalogUtil.countTotalUpgrade(building.getEntity().getAttribute());
		Integer currentLevel = initUpgradeForLvl.get(totalDoneUpgrade);
		boolean levelUpOccured = false;
		if (currentLevel != null) {
			building.getEntity().setLevel(currentLevel);
			// The level is set on both the entity and the building, because the max-level check
			// and the rebuilt actor read it from the building.
			building.setLevel(currentLevel);
			Integer maxLvl = WorldScreen.instance.gameInfo.entityCodeToMaxLvl.get(building.getType());
			if (maxLvl == null || maxLvl.intValue() < building.getLevel().intValue()) {
				WorldScreen.instance.gameInfo.entityCodeToMaxLvl.put(building.getType(), building.getLevel());
				Map<ValueHolderKey, Long> valueHolderMap = new HashMap<ValueHolderKey, Long>();
				valueHolderMap.put(ValueHolderKey.levelup, 1l);
				AchievementService.applyChange(AchievementAbleService.upgrade.name() + building.getType(), valueHolderMap);
			}
			levelUpOccured = true;
		}
		// upgrade count
		Integer upgradeCount = WorldScreen.instance.gameInfo.userInfo.getUpgradeCount() + 1;
		WorldScreen.instance.gameInfo.userInfo.setUpgradeCount(upgradeCount);
		AchievementService.applyProgressXp(building.getType(), attribute, current + 1);
		
		// levelUpOccured is true only when the total upgrade count matched a level key. For camps,
		// the returned object is later cast to a list of characters.
		Object characters = baseObjectActor.onUpgradeFinish(levelUpOccured);
		WorldScreen.instance.gameInfo.inProgressEntity.removeValue(inProgressEntity, false);
		// If this actor is selected in an unfinished move, that selection is undone before the
		// actor leaves the stage.
		if (!UIStage.instance.findMoveListener().successObjectMoved
				&& UIStage.instance.findMoveListener().getSelected().actor == baseObjectActor) {
			UIStage.instance.findMoveListener().undoSelected();
		}
		baseObjectActor.remove();
		if (GameCatalog.getInstance().isKing(baseObjectActor.model.getType())) {
			WorldScreen.instance.gamePlayStage.createKingAndPlace(building.getEntity());
		}else if (GameCatalog.getInstance().isElder(baseObjectActor.model.getType())) {
			WorldScreen.instance.gamePlayStage.createElderAndPlace(building.getEntity());
		}else {
			// The new actor takes the old one's syncState. Characters from the old camp are
			// re-added through addToCamp with their troop models, not moved as the same objects.
			BaseObjectActor objectActor = BaseObjectActor.newInstance(building.getActorType(), building);
			objectActor.syncState = baseObjectActor.syncState;
			objectActor.addToStage();
			if (objectActor instanceof CampActor) {
				for (BaseCharacter baseCharacter : (List<BaseCharacter>)characters) {
					WorldScreen.instance.gamePlayStage.addToCamp((CampActor)objectActor, baseCharacter.troopModel, null);
				}
			}
			objectActor.newObjectCreateOnUpgread();
			// The field is reassigned so that later uses of this runnable refer to the new actor,
			// except in the king and elder cases, where it still holds the removed actor.
			baseObjectActor = objectActor;
		}

	}
}
