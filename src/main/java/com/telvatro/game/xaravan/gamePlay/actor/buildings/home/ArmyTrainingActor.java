/*
 * A village building runs troop attribute upgrades and shows them as an active-mode timer. When
 * created in normal screen mode, it restores an upgrade already under way from the in-progress
 * list. setRunnableFor binds a TroopUpgradeRunnable and starts active mode. activeModeTimeBarDesc
 * and getToFinishId read that runnable while the building is active, and onActiveFinish clears it
 * and returns the building to normal status.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopUpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.HashMap;
import java.util.Map;

public class ArmyTrainingActor  extends BaseObjectActor implements InVillage, Attacable {

    /**
     * Runnable for the upgrade in progress; null when idle, and read by methods used while the
     * building is active.
     */
    TroopUpgradeRunnable troopUpgradeRunnable;

    /**
     * Maps a troop id to the building running its upgrade; the map belongs to this instance, so it
     * holds only this building's entries.
     */
    Map<Long, ArmyTrainingActor> troopIdToArmyTrainingMap = new HashMap<Long, ArmyTrainingActor>();


    public ArmyTrainingActor(Model laboratory) {
        super(laboratory);
        init();
        // Restoring is skipped outside normal screen mode and when there is no in-progress list.
        if(WorldScreen.instance.gameInfo.inProgressEntity != null && WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
            for (InProgressEntity inProgressEntity : WorldScreen.instance.gameInfo.inProgressEntity) {
                // Only in-progress entries of type 3 are considered; the first one whose troop is
                // found is restored, and the break stops the search there.
                if (inProgressEntity.getInProgressType() == 3) {
                    Troop upgradingTroop = WorldScreen.instance.gameInfo.findTroopById(inProgressEntity.getId());
                    if (upgradingTroop != null && !troopIdToArmyTrainingMap.containsKey(inProgressEntity.getId())) {
                        Attribute attribute = Attribute.valueOf(inProgressEntity.getAttribute());

                        // Current level of the attribute being upgraded, or 0 if the troop has
                        // none yet, so the cost looked up is for the next level: a stored 2 uses
                        // the cost of level 3.
                        Integer currentUpgrade = upgradingTroop.getEntity().getAttribute().get(attribute.name());
                        if (currentUpgrade == null) {
                            currentUpgrade = 0;
                        }
                        Cost cost = GameCatalog.getInstance().attributeCostOf(upgradingTroop.getType(), attribute, currentUpgrade + 1);

                        // The start date is converted to local milliseconds, and the elapsed time
                        // is the current time minus it.
                        long start = TimeUtil.convertToLocalDate(inProgressEntity.getStartDate());

                        setRunnableFor(TimeUtil.currentTimeMillis() - start, upgradingTroop, inProgressEntity, cost);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Registers the troop, builds the runnable and the troop's head icon, then enters active mode.
     * Both times become whole seconds by integer division: 90,500 ms elapsed gives 90, and a cost
     * of 3,600,000 ms gives 3600.
     */
    public void setRunnableFor(long current, Troop upgradingTroop, InProgressEntity inProgressEntity, Cost cost) {
        troopIdToArmyTrainingMap.put(upgradingTroop.getId(), this);
        troopUpgradeRunnable = new TroopUpgradeRunnable(upgradingTroop, inProgressEntity, cost, this);
        SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(upgradingTroop.getType())));

        gotoActiveMode(current / 1000, cost.getTimeInMill() / 1000, troopUpgradeRunnable, icon);
    }

    @Override
    public String activeModeTimeBarDesc() {
        int type = troopUpgradeRunnable.getTroop().getType();
        // The bundle key is the attribute string followed by the troop type number; the troop's
        // local name follows after two spaces.
        return UIAssetManager.resourceBundle.get(troopUpgradeRunnable.getInProgressEntity().getAttribute() + type)+ "  "+ GameCatalog.getInstance().getLocalName(type);
    }

    @Override
    public long getToFinishId() {
        // While active, the in-progress entity id identifies what to finish; in any other status
        // the inherited id is returned.
        return statusEnum == StatusEnum.inActive ?  troopUpgradeRunnable.getInProgressEntity().getId().longValue() : super.getToFinishId();
    }

    public TroopUpgradeRunnable getTroopUpgradeRunnable() {
        return troopUpgradeRunnable;
    }



    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        // The upgrade button appears only in active or normal status.
        if (statusEnum == StatusEnum.inActive || statusEnum == StatusEnum.inNormal) {
            MyGameTextButton makeSolder = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.troopUpgrade"), SkinStyle.DEFAULT);
            makeSolder.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameSoundEffectManager.play("sound/click.mp3");

                    UIStage.instance.onArmyTrainingClicked(ArmyTrainingActor.this);
                }
            });
            uiButtonGroup.addActor(makeSolder);
        }
    }

    @Override
    public void onActiveFinish() {
        super.onActiveFinish();
        // Only upgrade runnables are cleared here. The map entry is removed through the runnable
        // before that reference is dropped, and then the time bar, status and both runnable
        // references are reset.
        if (runnable instanceof TroopUpgradeRunnable) {
            troopIdToArmyTrainingMap.remove(((TroopUpgradeRunnable) runnable).getInProgressEntity().getId());
            timeBar = null;
            statusEnum = StatusEnum.inNormal;
            runnable = null;
            troopUpgradeRunnable = null;
        }
    }
}
