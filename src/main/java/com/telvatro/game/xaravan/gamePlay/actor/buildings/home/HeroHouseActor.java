/*
 * Keeps one active hero on the stage for this village building, runs hero attribute upgrades as a
 * timed active task, and tracks a hero being recovered. On construction it scans the game info's
 * heroes and spawns an actor for a non-king, non-elder hero whose entity count is 1 and whose
 * strength is above zero. In normal screen mode it also resumes at most one pending hero upgrade
 * from the in-progress list. Upgrades start through setRunnableFor, which stores a
 * TroopUpgradeRunnable and enters the base class's active mode. onActiveFinish clears either the
 * upgrade state or the recovery state, depending on which runnable ended. activate swaps the
 * active hero, and buying or levelling the building unlocks level-1 heroes listed as its
 * dependencies.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.Recoverable;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.Defenceable;
import com.telvatro.game.xaravan.gamePlay.actor.characters.RecoverableTroop;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RecoverRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopUpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.UIStage;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.ui.TimeRightIconBar;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerEnum;
import com.telvatro.game.xaravan.gamePlay.ui.tutorial.PointerTutorial;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.GameSoundEffectManager;
import com.telvatro.game.xaravan.util.ui.SkinStyle;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;
import com.telvatro.tool.component.MyGameTextButton;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HeroHouseActor extends DefenceBuildingActor implements InVillage, Attacable, Defenceable {


    /**
     * Set by setRunnableFor and cleared in onActiveFinish; while it is non-null a hero attribute
     * upgrade is running, and it takes priority in activeModeTimeBarDesc and getToFinishId.
     */
    TroopUpgradeRunnable troopUpgradeRunnable;
    /**
     * Hero actor currently placed for this house, or null; initTroop and activate remove the
     * previous actor before assigning a new one.
     */
    RecoverableTroop activeHero;
    /**
     * Troop passed to recoverHero; while it is non-null and no upgrade runs, the time bar shows
     * recovery text.
     */
    Troop recoveringHero;
    /**
     * Callback built by recoverHero and read through getCurrentRecoverable; it is cleared together
     * with recoveringHero when a RecoverRunnable finishes.
     */
    Recoverable currentRecoverable;
    /**
     * Id of the hero being upgraded; initTroop resumes an in-progress upgrade only while this is
     * null, so a second upgrade is not started on top of a running one.
     */
    Long upgradingHeroId = null;


    /**
     * Builds the base building, then spawns the active hero and resumes any pending upgrade
     * through initTroop, and finally sets the damage type to troop.
     */
    public HeroHouseActor(Model model) {
        super(model);
        init();
        initTroop();
        damageType = DamageTypeEnum.troop;

    }

    void initTroop() {
        GameCatalog gameCatalog = GameCatalog.getInstance();
        for (Troop troop : WorldScreen.instance.gameInfo.heros) {
            // Kings and elders are skipped. Only an entity count of exactly 1 marks the selected
            // hero, and a null count counts as not selected.
            if (!gameCatalog.isKing(troop.getType()) && !gameCatalog.isElder(troop.getType())) {
                if (troop.getEntity().getCount() != null && troop.getEntity().getCount() == 1) {
                    // A hero at zero strength gets no actor. If several heroes qualify, each one
                    // replaces the previous actor, so the last one in the list stays active.
                    if (troop.getEntity().getStrengthPercent() > 0) {
                        if (activeHero != null) {
                            activeHero.remove();
                        }
                        activeHero = initNewHero(troop);
                        WorldScreen.instance.gamePlayStage.addActor(activeHero);
                    }
                }
            }
        }

        // Pending upgrades are resumed only in normal screen mode, and only when the in-progress
        // list exists.
        if (WorldScreen.instance.gameInfo.inProgressEntity != null && WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
            for (InProgressEntity inProgressEntity : WorldScreen.instance.gameInfo.inProgressEntity) {
                if (inProgressEntity.getInProgressType() == 3) {
                    // hero upgrade is in progress
                    Troop upgradingTroop = WorldScreen.instance.gameInfo.findHeroById(inProgressEntity.getId());
                    if (upgradingTroop != null && !gameCatalog.isKing(upgradingTroop.getType()) && !gameCatalog.isElder(upgradingTroop.getType())) {
                        // should set upgradable this hero
                        if (upgradingHeroId == null) {
                            // The level being built is one above the stored attribute value, and a
                            // missing value counts as 0. For example, a stored 2 prices the
                            // upgrade at level 3.
                            Attribute attribute = Attribute.valueOf(inProgressEntity.getAttribute());
                            Integer currentUpgrade = upgradingTroop.getEntity().getAttribute().get(attribute.name());
                            if (currentUpgrade == null) {
                                currentUpgrade = 0;
                            }
                            Cost cost = GameCatalog.getInstance().attributeCostOf(upgradingTroop.getType(),
                                    attribute, currentUpgrade + 1);
                            // Elapsed time is now minus the converted start date, so the timer
                            // resumes part-way instead of restarting from zero.
                            long startDate = TimeUtil.convertToLocalDate(inProgressEntity.getStartDate());
                            setRunnableFor(TimeUtil.currentTimeMillis() - startDate, upgradingTroop, inProgressEntity, cost);
                            // Stops after the first matching upgrade.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Also marks the active hero as in camp when the building switches to defence.
     */
    @Override
    public void gotoDefenceMode() {
        super.gotoDefenceMode();
        if(activeHero!=null){
            activeHero.statusEnum = StatusEnum.inCamp;
        }
    }

    /**
     * Unless the building is inBuilding, the active hero is put back on the stage. Outside the
     * normal and visitUser modes, its action and target are cleared and it switches to defence.
     * Listeners are removed in every case.
     */
    @Override
    protected void runAttackAction() {
        if (statusEnum != StatusEnum.inBuilding) {
            if (activeHero != null) {
                WorldScreen.instance.gamePlayStage.addActor(activeHero);
                if (WorldScreen.instance.screenModeEnum != ScreenModeEnum.normal && WorldScreen.instance.screenModeEnum != ScreenModeEnum.visitUser) {
                    activeHero.setCurrentAction(null);
                    activeHero.target = null;
                    activeHero.gotoDefenceMode();
                }
            }
        }
        removeListeners();
    }

    /**
     * Builds the hero actor reflectively from the catalog's actor class. That class must have a
     * (Vector2, Troop, CharacterSupport, Float, Float) constructor, and any reflection failure
     * becomes an IllegalArgumentException. The actor is returned without being added to the stage.
     */
    private RecoverableTroop initNewHero(Troop troop) {
        GameCatalog gameCatalog = GameCatalog.getInstance();
        Class<? extends Actor> actorType = gameCatalog.getActorType(troop.getType());
        Random random = WorldScreen.instance.gamePlayStage.random;
        float xO = WorldScreen.instance.gamePlayStage.xO;
        float xOT = WorldScreen.instance.gamePlayStage.xOT;
        float yO = WorldScreen.instance.gamePlayStage.yO;
        float yOT = WorldScreen.instance.gamePlayStage.yOT;


        // A random free position around the building becomes the start cell. An empty list makes
        // nextInt throw.
        List<Position> freePositions = getFreePositions(1f);
        Position position = freePositions.get(CommonUtil.randomSafe.nextInt(freePositions.size()));
        CellInfo cellInfo = WorldIsometricUtil.toCellInfoPath(position);

        try {
            // The two Float arguments are random offsets of nextFloat() times xO minus xOT. With
            // xO 20 and xOT 10, the x offset falls in [-10, 10); the y offset works the same way
            // with yO and yOT.
            RecoverableTroop recoverableTroop = (RecoverableTroop) actorType.getConstructor(Vector2.class, Troop.class, CharacterSupport.class
                    , Float.class, Float.class).newInstance(new Vector2(cellInfo.x, cellInfo.y), troop, this,
                    random.nextFloat() * xO - xOT, random.nextFloat() * yO - yOT);
            return recoverableTroop;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("cannot make Hero", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("cannot make Hero", e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("cannot make Hero", e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("cannot make Hero", e);
        }
    }

    public RecoverableTroop getActiveHero() {
        return activeHero;
    }

    /**
     * A newly bought house unlocks the heroes that depend on its level 1.
     */
    @Override
    public void onBuyFinish() {
        super.onBuyFinish();
        addNewHero(model.getType(), 1);
    }

    /**
     * Heroes for the new level are unlocked only on a real level-up, and before the base class
     * handles the finish.
     */
    @Override
    public Object onUpgradeFinish(boolean levelUpHappened) {
        if (levelUpHappened) {
            addNewHero(model.getType(), model.getLevel());
        }
        return super.onUpgradeFinish(levelUpHappened);
    }


    /**
     * Looks up the catalog dependencies of this building type at newLvl. Each hero among them that
     * is not yet owned gets an entity at 100 percent strength with a fresh id, is added to game
     * info, and is reported as a buy achievement with access 1.
     */
    private void addNewHero(int type, int newLvl) {
        EntityLvl thisEntityLvl = new EntityLvl(type, newLvl);
        GameCatalog gameCatalog = GameCatalog.getInstance();
        List<EntityLvl> entityLvls = gameCatalog.depListOf(thisEntityLvl);
        if (entityLvls != null) {
            for (EntityLvl entityLvl : entityLvls) {
                if (gameCatalog.isHero(entityLvl.getEntityCode())) {
                    // Heroes may only be unlocked at level 1; a higher level in the catalog
                    // throws.
                    if (entityLvl.getEntityLvl() > 1) {
                        throw new IllegalArgumentException("gharar nist hiro ba levelebishtar az 1 azad beshe");
                    }

                    // Heroes already owned are skipped, so repeated level-ups do not duplicate
                    // them.
                    boolean hasThisHero = WorldScreen.instance.gameInfo.findTroop(entityLvl.getEntityCode()) != null;
                    if (!hasThisHero) {
                        BaseEntity hero = gameCatalog.makeEntity(entityLvl.getEntityCode());
                        hero.setId(CatalogUtil.makeNewIDFor(hero.getType()));
                        WorldScreen.instance.gameInfo.addToEntities(hero);
                        hero.setStrengthPercent(100);
                        initNewHero(new Troop(hero));

                        Map<ValueHolderKey, Long> holderMap = new HashMap<ValueHolderKey, Long>();
                        holderMap.put(ValueHolderKey.access, (long) 1);
                        AchievementService.applyChange(AchievementAbleService.buy.name() + entityLvl.getEntityCode(),
                                holderMap);
                    }
                }
            }
        }
    }

    /**
     * In active or normal status, adds a hero menu button. The button is registered with the
     * tutorial pointer, plays a click, and opens the hero house menu on the UI stage.
     */
    @Override
    public void showNormalUiButtons() {
        super.showNormalUiButtons();
        if (statusEnum == StatusEnum.inActive || statusEnum == StatusEnum.inNormal) {
            MyGameTextButton makeSolder = new MyGameTextButton(UIAssetManager.resourceBundle.get("bundle.heroMenu"), SkinStyle.DEFAULT);

            PointerTutorial.registerActorsPointer(PointerEnum.MAKE_SOLDIER_BUT, makeSolder);

            makeSolder.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameSoundEffectManager.play("sound/click.mp3");
                    UIStage.instance.onHeroHouseMenuClicked(HeroHouseActor.this);

                    super.clicked(event, x, y);
                }
            });
            uiButtonGroup.addActor(makeSolder);
        }

    }

    /**
     * Records the upgrading hero, creates its upgrade runnable and head icon, then enters active
     * mode with times in whole seconds. For example, an elapsed 90500 ms and a cost of 3600000 ms
     * give 90 of 3600 seconds.
     */
    public void setRunnableFor(long elapsed, Troop upgradingTroop, InProgressEntity inProgressEntity, Cost incomingCost) {
        upgradingHeroId = upgradingTroop.getId();
        troopUpgradeRunnable = new TroopUpgradeRunnable(upgradingTroop, inProgressEntity, incomingCost, this);
        SpriteDrawable spriteDrawable = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(upgradingTroop.getType())));

        gotoActiveMode(elapsed / 1000, incomingCost.getTimeInMill() / 1000, troopUpgradeRunnable, spriteDrawable);
    }

    public TroopUpgradeRunnable getTroopUpgradeRunnable() {
        return troopUpgradeRunnable;
    }

    /**
     * After the base class finishes, resets the state of whichever task ended. An upgrade clears
     * the upgrade id and runnable; a recovery clears the recoverable and the hero. Both drop the
     * time bar and return to inNormal.
     */
    @Override
    public void onActiveFinish() {
        super.onActiveFinish();
        if (runnable instanceof TroopUpgradeRunnable) {
            upgradingHeroId = null;
            timeBar = null;
            statusEnum = StatusEnum.inNormal;
            troopUpgradeRunnable = null;
        } else if (runnable instanceof RecoverRunnable) {
            currentRecoverable = null;
            recoveringHero = null;
            timeBar = null;
            statusEnum = StatusEnum.inNormal;
        }
    }

    /**
     * Upgrade text is looked up by the attribute name concatenated with the troop type, followed
     * by the hero's local name. Recovery text is used only when no upgrade runs.
     */
    @Override
    public String activeModeTimeBarDesc() {
        if (troopUpgradeRunnable != null) {
            int type = troopUpgradeRunnable.getTroop().getType();
            return UIAssetManager.resourceBundle.get(troopUpgradeRunnable.getInProgressEntity().getAttribute() + type)
                    + "  " + GameCatalog.getInstance().getLocalName(type);
        } else if (recoveringHero != null) {
            return UIAssetManager.resourceBundle.get("bundle.inprogress") + " "
                    + UIAssetManager.resourceBundle.get("bundle.recover") + " " +
                    GameCatalog.getInstance().getLocalName(recoveringHero.getType());
        }
        return super.activeModeTimeBarDesc();
    }

    /**
     * Offers a finish-now button that calls forceFinish with no runnable and addToInProgress set
     * to true.
     */
    @Override
    protected void onActiveButton() {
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
     * Remaining seconds are the time bar's max minus its current value; for example, max 3600 and
     * val 900 leave 2700. Without a time bar, nothing happens.
     */
    public void forceFinish(Runnable runnable, boolean addToInProgress) {
        TimeRightIconBar timeBar = this.timeBar;
        if (timeBar != null) {
            long passedTime = timeBar.val;
            long remainSec = timeBar.max - passedTime;
            UIStage.instance.onForceFinishClicked(this, remainSec, runnable, null, addToInProgress);
        }
    }

    /**
     * In active status, returns the in-progress entity id of the running upgrade, or failing that
     * of a running recovery; otherwise it returns the base id.
     */
    @Override
    public long getToFinishId() {
        if (statusEnum == StatusEnum.inActive) {
            if (troopUpgradeRunnable != null) {
                return troopUpgradeRunnable.getInProgressEntity().getId();
            } else if (runnable instanceof RecoverRunnable) {
                return ((RecoverRunnable) runnable).inProgressEntity.getId();
            }
        }
        return super.getToFinishId();
    }

    /**
     * Entity count marks the selection: the dropped hero is set to 0 and the new one to 1,
     * matching the count check in initTroop. A null troop only removes the current hero.
     */
    public void activate(Troop troop) {

        if (troop == null) {
            activeHero.troopModel.getEntity().setCount(0);
            activeHero.remove();
            activeHero = null;
        } else {
            if (activeHero != null) {
                activeHero.troopModel.getEntity().setCount(0);
                activeHero.remove();
                activeHero = null;
            }
            troop.getEntity().setCount(1);
            activeHero = initNewHero(troop);
            WorldScreen.instance.gamePlayStage.addActor(activeHero);
        }
    }

    /**
     * Only stores the troop and builds the callback. When given a strength, the callback writes it
     * to the recovering hero and reruns initTroop, so a hero back above zero strength gets an
     * actor; on finish it calls onActiveFinish.
     */
    public void recoverHero(Troop troop) {
        this.recoveringHero = troop;
        this.currentRecoverable = new Recoverable() {
            @Override
            public void setStrengthPercent(int strength) {
                recoveringHero.getEntity().setStrengthPercent(strength);
                initTroop();
            }

            @Override
            public void onRecoverFinished() {
                onActiveFinish();
            }

            @Override
            public void onRecoverStateChanged() {

            }
        };
    }

    public Recoverable getCurrentRecoverable() {
        return currentRecoverable;
    }

    public Troop getRecoveringHero() {
        return recoveringHero;
    }
}
