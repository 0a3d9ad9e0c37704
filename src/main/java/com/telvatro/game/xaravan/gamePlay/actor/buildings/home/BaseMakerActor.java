/*
 * Runs a village building that trains troops from a queue held in an InProgressSoldier. While the
 * queue has entries, each onActiveFinish call starts a timed TroopRunnable for the head entry.
 * Once the queue is empty, the building returns to normal status. A force-finish path sums the
 * queued training time through calcAdditionalTime and passes the remaining seconds to UIStage; on
 * confirmation it delivers every queued troop at once. The building stays in the troop maker map
 * under its model id while it is on stage, and it unlocks catalog troops at count zero when bought
 * or levelled up.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.IntMap;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.InProgressSoldier;
import com.telvatro.game.xaravan.gamePlay.logic.models.InQueueTroop;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMakerActor extends DefenceBuildingActor implements InVillage {

    /**
     * Queue of troops being trained, or null when nothing is in progress. It is set by
     * initInProgressTroops and set back to null by the force-finish runnable, or by onActiveFinish
     * once the queue is empty.
     */
    private InProgressSoldier inProgressTroop;

    /**
     * Delivers the whole queue at once. It reads troopTypToInfo without filling it, so it relies
     * on calcAdditionalTime having cached every queued type, which forceFinish does before the
     * runnable can run. Example: queue A, A, B with cached counts A=5 and B=2 gives new counts A=2
     * and B=1, which are written into the troop entities and passed to initTroops.
     */
    Runnable runnableForceFinish = new Runnable() {
        @Override
        public void run() {
            InProgressSoldier inProgressTroop = BaseMakerActor.this.inProgressTroop;
            if (inProgressTroop != null) {
                IntMap<Integer> troopTypeToNewTroopCount = new IntMap<>();
                IntMap<Integer> troopTypeToCount = new IntMap<>();
                // Saves each type's current count before it is overwritten, and tallies how many
                // queued entries each type has.
                for (InQueueTroop inQueueTroop : inProgressTroop.getSoldier()) {

                    int type = inQueueTroop.getType();
                    int count = troopTypToInfo.get(type).getTroop().getEntity().getCount();
                    troopTypeToCount.put(type, count);
                    Integer newTroopCount = troopTypeToNewTroopCount.get(type, 0);
                    troopTypeToNewTroopCount.put(type, newTroopCount + 1);
                }
                List<Troop> troops = new ArrayList<>();
                for (IntMap.Entry<Integer> newTroopCount : troopTypeToNewTroopCount) {
                    Troop troop = troopTypToInfo.get(newTroopCount.key).getTroop();
                    troop.getEntity().setCount(newTroopCount.value);
                    troops.add(troop);
                }

                // Detaches the queue from game info and from this actor before the troops are
                // placed.
                WorldScreen.instance.gameInfo.inProgressTroops.removeValue(inProgressTroop, true);
                inProgressTroop.getSoldier().clear();
                BaseMakerActor.this.inProgressTroop = null;
                WorldScreen.instance.gamePlayStage.initTroops(troops, BaseMakerActor.this);

                // restore the previous counts on top of the newly made troops
                for (IntMap.Entry<Integer> oldTroopCount : troopTypeToCount) {
                    // Adds the saved count to whatever count the entity holds after initTroops; in
                    // the example, A ends at 5 plus that value.
                    Troop troop = troopTypToInfo.get(oldTroopCount.key).getTroop();
                    int count = oldTroopCount.value + troop.getEntity().getCount();
                    troop.getEntity().setCount(count);
                }
                // Removes the progress bar and returns to normal status, then calls the parent
                // onActiveFinish directly, skipping this class's override.
                timeBar.remove();
                statusEnum = StatusEnum.inNormal;
                BaseMakerActor.super.onActiveFinish();
            }

        }
    };

    /**
     * کش شده برای لول و اسکین
     */
    IntMap<TroopInfo> troopTypToInfo=new IntMap<>();


    /**
     * Registers this building in the troop maker map under its model id; remove undoes this.
     */
    public BaseMakerActor(Model solderMaker) {
        super(solderMaker);
        WorldScreen.instance.gamePlayInfo.getTroopMakerMap().put(model.getId(), this);
    }

    public InProgressSoldier getInProgressTroop() {
        return inProgressTroop;
    }


    @Override
    protected void onActiveButton() {
        // Button that asks to finish training immediately; it always unselects the building and
        // passes no panel callback.
        MyGameTextButton forceFinishBtn = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.finishProgress"), SkinStyle.green);
        forceFinishBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameSoundEffectManager.play("sound/click.mp3");
                forceFinish(null, true);
            }
        });
        uiButtonGroup.addActor(forceFinishBtn);
    }

    /**
     * Does nothing when no time bar is shown. Remaining time is the total queued time minus
     * timeBar.val. For example, three troops of 20000 ms each give 60, and with 15 already passed
     * the stage is told 45. The wrapped runnable runs only if UIStage invokes it, and then calls
     * panelRunnable if one was given.
     */
    public void forceFinish(final Runnable panelRunnable, boolean doUnSelect) {
        if (timeBar != null) {
            long passedTime = timeBar.val;
            long remainingTime = calcAdditionalTime() - passedTime;
            UIStage.instance.onForceFinishClicked(this, remainingTime, null, new Runnable() {
                @Override
                public void run() {
                    runnableForceFinish.run();
                    if (panelRunnable != null) panelRunnable.run();
                }
            }, doUnSelect);
        }
    }

    /**
     * Sums training time in seconds over every queued entry, counting repeated types once per
     * entry, and caches a TroopInfo for any type seen for the first time. Returns 0 when nothing
     * is queued.
     */
    public long calcAdditionalTime() {
        long remainingTime = 0;
        if (inProgressTroop != null) {
            for (InQueueTroop inQueueTroop : inProgressTroop.getSoldier()) {
                TroopInfo troopInfo = troopTypToInfo.get( inQueueTroop.getType());
                if( troopInfo == null ){
                    troopInfo = CatalogUtil.makeTroopInfo(inQueueTroop.getType(), model.getType());
                    troopTypToInfo.put(inQueueTroop.getType(),troopInfo);
                }
                remainingTime += ( troopInfo.getCostInLvl().getTimeInMill() / 1000 );
            }
        }
        return remainingTime;
    }

    @Override
    public String activeModeTimeBarDesc() {
        // Counts queued entries of the same type as the troop the current TroopRunnable is
        // training; two A entries give "2  " followed by A's local name. Requires runnable to be a
        // TroopRunnable and the queue to be non-null.
        int type = ((TroopRunnable) runnable).troopModel.getType();
        int count = 0;
        for (InQueueTroop inQueueTroop : inProgressTroop.getSoldier()) {
            if (type == inQueueTroop.getType()) count++;
        }
        return count + "  " + GameCatalog.getInstance().getLocalName(type);
    }

    @Override
    public void onActiveFinish() {
        // فعال راه اندازی کرده بود و يکي يکي سرباز تحويل مدهد
        if (inProgressTroop != null && inProgressTroop.getSoldier().size > 0) {
            // Seconds elapsed since the queue's start date, which is converted to local time
            // before it is subtracted from now.
            long passedTime = (TimeUtil.currentTimeMillis() - TimeUtil.convertToLocalDate(inProgressTroop.getStartDate())) / 1000;
            // The head entry is trained next; its own time and the elapsed seconds set up the time
            // bar.
            InQueueTroop inQueueTroop = inProgressTroop.getSoldier().get(0);
            Troop troop = WorldScreen.instance.gameInfo.findTroop(inQueueTroop.getType());
            SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(inQueueTroop.getType())));
            gotoActiveMode(passedTime, inQueueTroop.getTime(), new TroopRunnable(BaseMakerActor.this, troop), icon);
            // remain the active mode
        } else {
            // آخرين سرباز تحويل داده شده
            statusEnum = StatusEnum.inNormal;
            this.inProgressTroop = null;
            super.onActiveFinish();
        }
    }

    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        // The make-soldier button appears in both normal and active status, so more troops can be
        // queued while training runs. It is also registered as the tutorial pointer target.
        if (statusEnum == StatusEnum.inActive || statusEnum == StatusEnum.inNormal) {
            MyGameTextButton makeSolder = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.makeSolder"), SkinStyle.DEFAULT);
            PointerTutorial.registerActorsPointer(PointerEnum.MAKE_SOLDIER_BUT, makeSolder);
            makeSolder.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    UIStage.instance.onTroopMakerMenuClicked(BaseMakerActor.this);
                    super.clicked(event, x, y);
                }
            });
            uiButtonGroup.addActor(makeSolder);
        }
    }

    @Override
    public boolean remove() {
        // Drops this building's troop maker map entry before the actor leaves the stage.
        WorldScreen.instance.gamePlayInfo.getTroopMakerMap().remove(model.getId());
        return super.remove();
    }

    @Override
    public void onBuyFinish() {
        super.onBuyFinish();
        // A newly bought building unlocks the troops that the catalog ties to level 1.
        addNewTroopsToGameInfo(1);
    }

    private void addNewTroopsToGameInfo(int newLvl) {
        GameCatalog catalog = GameCatalog.getInstance();
        // Catalog entities that depend on this building type at the given level; a null result
        // means nothing unlocks.
        List<EntityLvl> entityLvls = catalog.depListOf(new EntityLvl(model.getType(), newLvl));
        if (entityLvls != null) {
            for (EntityLvl entityLvl : entityLvls) {
                if (catalog.isTroop(entityLvl.getEntityCode())) {
                    // gharar hey farakhany age lvl nabodesh ro begire bayad lvl bishtar az 1 bashe
                    if (entityLvl.getEntityLvl() > 1)
                        throw new IllegalArgumentException("gharar nabud sarbaz ba levelebishtar az 1 azad beshe");
                    // Troops already owned are skipped, so running again for the same level adds
                    // no duplicates. A new troop gets a fresh id and count 0, is added to game
                    // info, and reports an access value of 1 under the achievement key "buy" plus
                    // the entity code.
                    boolean found = WorldScreen.instance.gameInfo.findTroop(entityLvl.getEntityCode()) != null;
                    if (!found) {
                        BaseEntity troop = catalog.makeEntity(entityLvl.getEntityCode());

                        troop.setId(CatalogUtil.makeNewIDFor(troop.getType()));
                        troop.setCount(0);

                        WorldScreen.instance.gameInfo.addToEntities(troop);
                        Map<ValueHolderKey, Long> holderMap = new HashMap<>();
                        holderMap.put(ValueHolderKey.access, 1l);
                        AchievementService.applyChange(AchievementAbleService.buy.name() + entityLvl.getEntityCode(), holderMap);
                    }
                }
            }
        }
    }

    @Override
    public Object onUpgradeFinish(boolean levelUpHappened) {
        Object o = super.onUpgradeFinish(levelUpHappened);
        // Only a real level change unlocks troops, using the model's new level.
        if (levelUpHappened) addNewTroopsToGameInfo(model.getLevel());
        return o;
    }

    public void initInProgressTroops(InProgressSoldier inProgressTroop) {
        // Stores the queue only; no time bar or status change happens here.
        this.inProgressTroop = inProgressTroop;
    }

}
