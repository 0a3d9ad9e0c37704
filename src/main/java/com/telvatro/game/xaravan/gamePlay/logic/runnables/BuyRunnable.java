/*
 * Completes the purchase of a world object when its in-progress job runs. run sets the entity to
 * level 1 with a total of 1 and feeds the buy achievement, plus the upgrade achievement on a new
 * top level. It also bumps the buy count and XP, drops the job from the shared in-progress list,
 * and returns the actor to normal mode before it creates a new object.
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.ConstructionMode;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.HashMap;
import java.util.Map;

public class BuyRunnable extends BaseInProgressRunnable {


    public BuyRunnable(BaseObjectActor baseObjectActor) {
        super(baseObjectActor);
    }

    @Override
    public String getInProgressDesc() {
        return UIAssetManager.resourceBundle.get("bundle.buy");
    }

    @Override
    public void run() {
        BaseEntity entity = baseObjectActor.model.getEntity();
        entity.setLevel(1);
        entity.getAttribute().put(Attribute.total.name(), 1);
        int type = baseObjectActor.model.getType();
        Integer level = baseObjectActor.model.getLevel();
        Map<ValueHolderKey, Long> valueHolderMap = new HashMap<>();
        valueHolderMap.put(ValueHolderKey.access, 1l);
        // The achievement key joins the service name with the numeric type; for example, type 5
        // gives "buy5", counted as one access.
        AchievementService.applyChange(AchievementAbleService.buy.name() + type, valueHolderMap);
        Integer maxLvl = WorldScreen.instance.gameInfo.entityCodeToMaxLvl.get(type);
        // Tracks the highest level seen per entity type. With no entry (null), or a stored max of
        // 1 and a level of 2, the map is updated and an upgrade achievement fires; an equal level
        // changes nothing.
        if (maxLvl == null || maxLvl < level) {
            WorldScreen.instance.gameInfo.entityCodeToMaxLvl.put(type, level);
            Map<ValueHolderKey, Long> valueHolderMap1 = new HashMap<>();
            valueHolderMap1.put(ValueHolderKey.levelup, 1l);
            AchievementService.applyChange(AchievementAbleService.upgrade.name() + type, valueHolderMap1);
        }
        Integer buyCount = WorldScreen.instance.gameInfo.userInfo.getBuyCount();
        buyCount += 1;
        WorldScreen.instance.gameInfo.userInfo.setBuyCount(buyCount);
        AchievementService.applyProgressXp(type, Attribute.total, 1);
        // With false, the libGDX removeValue matches items using equals rather than ==.
        WorldScreen.instance.gameInfo.inProgressEntity.removeValue(inProgressEntity, false);
        // onBuyFinish runs before the timer, status and mode fields are reset, so it still sees
        // the in-progress state.
        baseObjectActor.onBuyFinish();
        baseObjectActor.timeBar = null;
        baseObjectActor.statusEnum = StatusEnum.inNormal;
        baseObjectActor.constructionMode = ConstructionMode.normal;
        // Clearing runnable detaches this task from the actor; newObjectCreateOnBuy is called
        // last, once the actor is back in normal mode.
        baseObjectActor.runnable = null;
        baseObjectActor.newObjectCreateOnBuy();
    }
}
