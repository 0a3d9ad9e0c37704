/*
 * Connects player actions to the game catalog. It checks costs against current resources, pays
 * them, and starts instant or timed buy, upgrade, prize-removal and recovery tasks; it also
 * assembles catalog data into models for the buy and upgrade panels. Action methods call
 * doValidation first. They then call either doProgressNow, which pays and runs the task's runnable
 * at once, or doProgress, which pays, hands the head free worker to the actor, records an
 * InProgressEntity in gameInfo and puts the actor into upgrade mode. Stocks are read from
 * LoadStage.gameInfo.resources but changed only through MessageManager messages, one code per
 * resource.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.ConstructionMode;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ArmyTrainingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ElderPlaceActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.KingPlaceActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TrapBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol.BaseSymbolActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WorkerActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityLevelAndUpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityProperty;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityThData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyEntityInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyItemGroup;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityAttributeUpgrade;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityThKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.RequestedRes;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.UpgradeEffect;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.RecoverItem;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BaseInProgressRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BuyRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RecoverRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RemovePrizeRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopUpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.UpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.net.gamePlayEntity.Tower;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and one nested flag class, so no instance is ever needed. Methods that
 * touch game state read it from WorldScreen.instance, LoadStage.gameInfo or the GameCatalog
 * singleton rather than from arguments, so that state must be loaded before they are called.
 */
public class CatalogUtil {


    /**
     * Returns the head of the free-worker queue without removing it, so repeated calls give the
     * same worker until doProgress polls it. doValidation treats a null result as no free worker.
     */
    public static WorkerActor getFreeWorker() {
        return WorldScreen.instance.gamePlayInfo.getFreeWorker().peek();
    }

    /**
     * Adds a cart to the group marked with container value -2, within a space limit. It refuses a
     * cart whose container is already set. It then sums getCellSpace over every cart already
     * marked -2 and refuses if the new cart would push the total over capacity. Each refusal
     * dispatches message 65 with a localized text and returns false. On success the cart's entity
     * gets container -2 and true is returned.
     */
    public static boolean setCartForAtt(int cartCode, int capacity) {
        IntMap<Troop> carts = WorldScreen.instance.gameInfo.carts;
        Troop troop = carts.get(cartCode);
        // Any non-null container blocks the cart, whichever group it is in, so a cart can belong
        // to only one group at a time.
        if (troop.getEntity().getContainer() != null) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.cartIsAlreadyUsed"));
            return false;
        } else {
            int currentFilled = 0;
            for (IntMap.Entry<Troop> entry : carts) {
                Long container = entry.value.getEntity().getContainer();
                // Comparing the boxed Long with the literal -2L unboxes it; the null check in
                // front avoids an exception for carts not yet assigned.
                if (container != null && container == -2L) {
                    currentFilled += entry.value.getCellSpace();
                }
            }
            // Example: capacity 10 with carts of space 5 and 3 already marked gives currentFilled
            // 8. A cart of space 2 reaches exactly 10 and is accepted; one of space 3 reaches 11
            // and is refused.
            if (troop.getCellSpace() + currentFilled > capacity) {
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.cardListHasNotSufficientSpace"));
                return false;
            }
            troop.getEntity().setContainer(-2L);
        }
        return true;
    }
    /**
     * Works like setCartForAtt but for the group marked with container value -1. The cart must be
     * unassigned, and the summed getCellSpace of carts already marked -1 plus this cart's space
     * must not exceed capacity.
     */
    public static boolean setCartForDeff(int cartCode, int capacity) {
        GameCatalog.getInstance();
        IntMap<Troop> carts = WorldScreen.instance.gameInfo.carts;
        Troop troop = carts.get(cartCode);
        if (troop.getEntity().getContainer() != null) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.cartIsAlreadyUsed"));
            return false;
        } else {
            int currentFilled = 0;
            for (IntMap.Entry<Troop> entry : carts) {
                Long container = entry.value.getEntity().getContainer();
                // Only carts in the -1 group count toward this capacity; carts marked -2 are
                // ignored here and counted only by setCartForAtt.
                if (container != null && container == -1L) {
                    currentFilled += entry.value.getCellSpace();
                }
            }
            if (troop.getCellSpace() + currentFilled > capacity) {
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.cardListHasNotSufficientSpace"));
                return false;
            }
            troop.getEntity().setContainer(-1L);
        }
        return true;
    }


    /**
     * Starts removal of the prize object behind objectActor, priced by the catalog cost of its
     * first total-attribute upgrade. Returns false only when doValidation reports missing
     * resources, or a timed cost with no free worker; in both cases a message has already been
     * shown.
     */
    public static boolean removePrize(BaseObjectActor objectActor) {

        boolean result = true;
        Cost cost = GameCatalog.getInstance().attributeCostOf(objectActor.model.getType(), Attribute.total, 1);
        WorkerActor freeWorker = getFreeWorker();


        ValidationState validationState = doValidation(cost, freeWorker);
        if (validationState.isInvalid()) {
            result = false;
        } else if (validationState.inTime) {
            if (validationState.hasResource) {
                doProgressNow(cost, new RemovePrizeRunnable(objectActor));
                throw  new IllegalArgumentException("prize ba time 0 nadarim");
            } else {
                // it means resource not enough
            }
        } else {
// if catalog is correct, it cannot has a upgrade with zero duration
// thus this upgrade is worker needed upgrade
            if (validationState.hasWorker) {
                if (validationState.hasResource) {
                    // A timed removal goes through doProgress with in-progress type 1. That call
                    // takes the worker, records the task and hands the RemovePrizeRunnable to the
                    // actor's gotoUpgradeMode.
                    doProgress(objectActor, cost, freeWorker, Attribute.total, new RemovePrizeRunnable(objectActor),1);
                } else {
                    // it means resource not enough
                }
            } else {
                // it means worker limit reached
            }
        }

        return result;

    }
    /**
     * Starts buying the new object behind objectActor, priced by the catalog's level-1
     * total-attribute cost. Returns true whenever doValidation passes. isInvalid is false only
     * when resources are enough and, for a timed cost, a worker is free, so in that case one of
     * the two branches always starts the purchase.
     */
    public static boolean buyItem(BaseObjectActor objectActor) {

        boolean result = false;
        Cost cost = GameCatalog.getInstance().attributeCostOf(objectActor.model.getType(), Attribute.total, 1);
        WorkerActor freeWorker = getFreeWorker();


        ValidationState validationState = doValidation(cost, freeWorker);
        if (!validationState.isInvalid()) {
            if (validationState.inTime) {
                if (validationState.hasResource) {
                    // An instant purchase marks the actor inBuild and registers its entity with
                    // gameInfo before doProgressNow pays and runs the BuyRunnable, so the entity
                    // is already registered when the runnable runs.
                    objectActor.constructionMode = ConstructionMode.inBuild;

                    WorldScreen.instance.gameInfo.addToEntities(objectActor.model.getEntity());

                    doProgressNow(cost, new BuyRunnable(objectActor));
                }
            } else {
// if catalog is correct, it cannot has a upgrade with zero duration
// thus this upgrade is worker needed upgrade
                if (validationState.hasWorker && validationState.hasResource) {
                    // A timed purchase registers the entity at level 0 with a total attribute of 0
                    // before doProgress starts the timer with in-progress type 2.
                    BaseEntity entity = objectActor.model.getEntity();
                    entity.setLevel(0);
                    entity.getAttribute().put(Attribute.total.name(), 0);

                    WorldScreen.instance.gameInfo.addToEntities(objectActor.model.getEntity());

                    doProgress(objectActor, cost, freeWorker, Attribute.total, new BuyRunnable(objectActor),2);
                }
            }
            result = true;
        }

        return result;

    }
    /**
     * Upgrades one attribute of a placed object at the given cost. Returns false only when
     * doValidation fails. Otherwise an instant cost is paid and the UpgradeRunnable runs at once,
     * while a timed cost marks the actor inBuilding and goes through doProgress with in-progress
     * type 3.
     */
    public static boolean upgrade(BaseObjectActor objectActor, Cost cost, Attribute attribute) {
        WorkerActor freeWorker = getFreeWorker();

        ValidationState validationState = doValidation(cost, freeWorker);
        if (validationState.isInvalid()) {
            return false;
        }

        if (validationState.inTime) {
            if (validationState.hasResource) {
                doProgressNow(cost, new UpgradeRunnable(objectActor, attribute));
            }
            else {
                // it means resource not enough
            }
        } else {
// if catalog is correct, it cannot has a upgrade with zero duration
// thus this upgrade is worker needed upgrade
            if (validationState.hasWorker && validationState.hasResource) {
                // The status is set before doProgress, so the actor already reads as building when
                // gotoUpgradeMode is entered.
                objectActor.statusEnum = StatusEnum.inBuilding;
                doProgress(objectActor, cost, freeWorker, attribute, new UpgradeRunnable(objectActor, attribute),3);
            }
        }
        return true;
    }

    /**
     * Fills a ValidationState for a cost and the current free worker. The flags start true and are
     * only cleared. inTime falls when the cost has a positive duration; hasWorker falls only in
     * that timed case when no worker is free; hasResource falls when checkCost fails. One message
     * is dispatched per problem, so a timed cost with no worker and too few resources shows both
     * messages.
     */
    private static ValidationState doValidation(Cost cost, WorkerActor freeWorker) {
        ValidationState validationState = new ValidationState();

        // determine upgrade needs
        if (cost.getTimeInMill() > 0) {
            validationState.inTime = false;
            if (freeWorker == null) {
                validationState.hasWorker = false;
            }
        }

        if (!checkCost(cost)) {
            validationState.hasResource = false;
        }

        // Example: a cost with a 60000 ms duration and freeWorker null gives inTime false and
        // hasWorker false. The worker message goes out, and isInvalid returns true even when
        // resources are enough.
        if (!validationState.inTime && !validationState.hasWorker) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.workerNotEnough"));
        }
        if (!validationState.hasResource) {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
        }
        return validationState;
    }

    /**
     * Runs a timed action. It pays the cost, sends the free worker to the actor, takes that worker
     * off the free queue, and records an InProgressEntity for the actor's model id and attribute.
     * It then starts the actor's upgrade mode with the runnable. The upgrade argument becomes the
     * in-progress type: 1 from removePrize, 2 from buyItem and 3 from upgrade. The payCost result
     * is not checked here, so callers must validate first.
     */
    private static void doProgress(BaseObjectActor objectActor, Cost cost, WorkerActor freeWorker, Attribute attribute, BaseInProgressRunnable runnable, int upgrade) {
        payCost(cost);

        // Message 66 goes straight to freeWorker with the target actor as extra info and no
        // sender. The poll that follows removes the queue head, which is this same worker as long
        // as nothing changed the queue since getFreeWorker peeked it.
        MessageManager.getInstance().dispatchMessage(null, freeWorker, 66, objectActor);
        WorldScreen.instance.gamePlayInfo.getFreeWorker().poll();

        InProgressEntity inProgressEntity = new InProgressEntity();
        inProgressEntity.setId(objectActor.model.getId());
        inProgressEntity.setInProgressType(upgrade);
        // Start and end come from one clock reading, so before conversion to the server's date
        // form they are exactly cost.getTimeInMill() apart.
        long currentSysTime = TimeUtil.currentTimeMillis();
        inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
        inProgressEntity.setEndDate(TimeUtil.convertToServerDate(cost.getTimeInMill() + currentSysTime));
        inProgressEntity.setAttribute(attribute.name());

        // The same record is added to gameInfo.inProgressEntity and then given to the runnable, so
        // the shared list and the runnable refer to one object.
        WorldScreen.instance.gameInfo.inProgressEntity.add(inProgressEntity);


        runnable.inProgressEntity = inProgressEntity;
        // The duration is passed in whole seconds by integer division, so 90500 ms becomes 90.
        objectActor.gotoUpgradeMode(0L, cost.getTimeInMill() / 1000, runnable);
    }

    /**
     * Runs an instant action: it pays, runs the runnable on the spot, then unselects the
     * runnable's own baseObjectActor. The payCost result is ignored, so callers check resources
     * through doValidation first.
     */
    private static void doProgressNow(Cost cost, BaseInProgressRunnable runnable) {
        payCost(cost);
        runnable.run();
        runnable.baseObjectActor.onUnselect();
    }

    /**
     * Starts recovery of damaged units and buildings. The path depends on the actor's class and on
     * recoverAll, and each started recovery appends a RecoverItem to recoverItems; recovery
     * records use in-progress type 4. Returns false only when a payCost call fails, after a
     * resource message. A hero house with recoverAll set, or an actor type not handled below, does
     * nothing and returns true.
     */
    public static boolean recover(BaseObjectActor objectActor, Array<RecoverItem> recoverItems, boolean recoverAll) {
        if (objectActor instanceof HeroHouseActor) {
            if (!recoverAll) {
                HeroHouseActor houseActor = (HeroHouseActor) objectActor;
                // Hero recovery is priced from the hero's full level cost, then scaled by how much
                // strength is missing.
                Troop model = houseActor.getRecoveringHero();
                Cost cost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
                Integer percent = model.getEntity().getStrengthPercent();
                int remainingPercent = 100 - percent;
                Cost newCost = new Cost();

                // When strength is from 1 to 99 percent, each resource is scaled by the missing
                // share and rounded up with ceil. Example: strength 40 gives remaining 60, so food
                // 250 becomes ceil(150.0) = 150 and food 7 becomes ceil(4.2) = 5. At 0, at 100, or
                // at any other value, the full level cost object is used unchanged.
                if (percent > 0 && percent < 100) {
                    newCost.setFood((int) Math.ceil((cost.getFood() * remainingPercent) / (double) 100));
                    newCost.setWood((int) Math.ceil((cost.getWood() * remainingPercent) / (double) 100));
                    newCost.setStone((int) Math.ceil((cost.getStone() * remainingPercent) / (double) 100));
                    newCost.setIron((int) Math.ceil((cost.getIron() * remainingPercent) / (double) 100));
                    newCost.setElixir((int) Math.ceil((cost.getElixir() * remainingPercent) / (double) 100));
                    // Gold is forced to 0 only in the scaled cost; the unscaled branch keeps the
                    // level cost's gold.
                    newCost.setGold(0);
                    newCost.setSalt((int) Math.ceil((cost.getSalt() * remainingPercent) / (double) 100));
                    newCost.setWool((int) Math.ceil((cost.getWool() * remainingPercent) / (double) 100));
                    newCost.setDiamond((int) Math.ceil((cost.getDiamond() * remainingPercent) / (double) 100));
                    newCost.setSkin((int) Math.ceil((cost.getSkin() * remainingPercent) / (double) 100));
                } else {
                    newCost = cost;
                }

                if ((payCost(newCost))) {
                    // The duration is scaled by the same missing share and truncated: 60 percent
                    // of 600000 ms gives 360000 ms.
                    long timeInMill = (remainingPercent * cost.getTimeInMill()) / 100;
                    InProgressEntity inProgressEntity = new InProgressEntity();
                    inProgressEntity.setId(model.getId());
                    inProgressEntity.setInProgressType(4);
                    long currentSysTime = TimeUtil.currentTimeMillis();
                    inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
                    inProgressEntity.setEndDate(TimeUtil.convertToServerDate(currentSysTime + timeInMill));
                    WorldScreen.instance.gameInfo.inProgressEntity.add(inProgressEntity);

                    RecoverItem item = new RecoverItem();
                    item.setId(model.getId());
                    // The item records the hero's strength percent as it was before recovery,
                    // whereas the trap, symbol and king paths below record 0.
                    item.setPercent(model.getEntity().getStrengthPercent());
                    recoverItems.add(item);

                    RecoverRunnable runnable = new RecoverRunnable(objectActor, inProgressEntity);

                    // The icon is the character-head sprite found by the hero type's system name.
                    // gotoActiveMode receives it with the duration in whole seconds.
                    SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(model.getType())));
                    houseActor.gotoActiveMode(0L, timeInMill / 1000, runnable, icon);
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
                    return false;
                }


            }

        } else if ((objectActor instanceof TrapBuildingActor) || (objectActor instanceof BaseSymbolActor)) {
            // Recover-all prices every damaged trap together and pays once, so either all
            // qualifying traps start recovering or none do.
            if (recoverAll) {
                Cost cost = new Cost();

                LongMap<RecoverRunnable> recoverRunnableLongMap = new LongMap<>();
                LongMap<Cost> costs = new LongMap<>();
                // A trap qualifies only when its status is inNormal and its attack model's
                // strength is below 100. Each trap is stored under its map key in both local maps,
                // so its cost and its runnable can be matched after payment.
                for (Map.Entry<Long, TrapBuildingActor> entry : WorldScreen.instance.gamePlayInfo.getTrapBuildingMap().entrySet()) {
                    if (entry.getValue().statusEnum == StatusEnum.inNormal) {
                        if (entry.getValue().attackModel.getEntity().getStrengthPercent() < 100) {
                            Tower model = entry.getValue().attackModel;
                            Cost recoverCost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
                            costs.put(entry.getKey(), recoverCost);
                            // Every qualifying trap adds its full level cost, whatever its damage
                            // percent, unlike the hero path.
                            cost.addCost(recoverCost);

                            // The records and runnables are built before payment, but they are
                            // added to gameInfo only after payCost succeeds, so a failed payment
                            // leaves no records behind.
                            InProgressEntity inProgressEntity = new InProgressEntity();
                            inProgressEntity.setId(entry.getValue().model.getId());
                            inProgressEntity.setInProgressType(4);
                            long currentSysTime = TimeUtil.currentTimeMillis();
                            inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
                            inProgressEntity.setEndDate(TimeUtil.convertToServerDate(recoverCost.getTimeInMill() + currentSysTime));
                            recoverRunnableLongMap.put(entry.getKey(), new RecoverRunnable(entry.getValue(), inProgressEntity));
                        }
                    }
                }

                if (payCost(cost)) {

                    // Example: two damaged traps costing 100 and 50 food give a single payCost of
                    // 150 food, followed by two records and two RecoverItems with percent 0.
                    for (LongMap.Entry<RecoverRunnable> entry : recoverRunnableLongMap) {
                        Cost recoverCost = costs.get(entry.key);
                        RecoverRunnable runnable = entry.value;

                        WorldScreen.instance.gameInfo.inProgressEntity.add(runnable.inProgressEntity);

                        RecoverItem item = new RecoverItem();
                        item.setId(entry.key);
                        item.setPercent(0);
                        recoverItems.add(item);

                        // A timed recovery enters active mode only when the actor is a
                        // TrapBuildingActor; a zero-duration recovery runs its runnable at once.
                        if (recoverCost.getTimeInMill() > 0) {
                            BaseObjectActor baseObjectActor = runnable.baseObjectActor;

                            if (baseObjectActor instanceof TrapBuildingActor) {
                                TrapBuildingActor trapBuilding = (TrapBuildingActor) baseObjectActor;

                                 trapBuilding.gotoActiveMode(0L, recoverCost.getTimeInMill() / 1000, runnable, null);
                            }
                        } else {
                            runnable.run();
                        }
                    }
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
                    return false;
                }

            } else {

                // A single trap or symbol recovery pays the full level cost of the actor's own
                // model. It then registers the record and the item before either timing the
                // recovery or running it at once.
                Model model = objectActor.getModel();
                Cost cost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
                if ((payCost(cost))) {
                    InProgressEntity inProgressEntity = new InProgressEntity();
                    inProgressEntity.setId(objectActor.model.getId());
                    inProgressEntity.setInProgressType(4);
                    long currentSysTime = TimeUtil.currentTimeMillis();
                    inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
                    inProgressEntity.setEndDate(TimeUtil.convertToServerDate(cost.getTimeInMill() + currentSysTime));
                    WorldScreen.instance.gameInfo.inProgressEntity.add(inProgressEntity);

                    RecoverRunnable runnable = new RecoverRunnable(objectActor, inProgressEntity);

                    RecoverItem item = new RecoverItem();
                    item.setId(objectActor.model.getId());
                    item.setPercent(0);
                    recoverItems.add(item);

                    // Zero duration skips active mode and runs the runnable now; otherwise the
                    // actor waits cost.getTimeInMill() / 1000 seconds with no icon.
                    if (cost.getTimeInMill() > 0) {

                        runnable.baseObjectActor.gotoActiveMode(0L, cost.getTimeInMill() / 1000, runnable, null);

                    } else {
                        runnable.run();
                    }
                } else {
                    MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
                    return false;
                }

            }
        } else {
            // KingPlaceActor recovery makes no payCost call. The level cost is used only to derive
            // the duration.
            if (objectActor instanceof KingPlaceActor) {

                KingPlaceActor placeActor = (KingPlaceActor) objectActor;

                Tower model = ((KingPlaceActor) objectActor).attackModel;
                Cost cost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
                // The duration is the level duration scaled by missing strength in integer math.
                // Example: strength 30 and 600000 ms give 70 * 600000 / 100 = 420000 ms, so
                // gotoActiveMode receives 420 seconds.
                long timeInMill = ((100 - model.getEntity().getStrengthPercent()) * cost.getTimeInMill()) / 100;
                InProgressEntity inProgressEntity = new InProgressEntity();
                inProgressEntity.setId(objectActor.model.getId());
                inProgressEntity.setInProgressType(4);
                long currentSysTime = TimeUtil.currentTimeMillis();
                inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
                inProgressEntity.setEndDate(TimeUtil.convertToServerDate(currentSysTime + timeInMill));
                WorldScreen.instance.gameInfo.inProgressEntity.add(inProgressEntity);

                RecoverItem item = new RecoverItem();
                item.setId(objectActor.model.getId());
                item.setPercent(0);
                recoverItems.add(item);

                RecoverRunnable runnable = new RecoverRunnable(objectActor, inProgressEntity);
                SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(model.getType())));
                placeActor.gotoActiveMode(0L, timeInMill / 1000, runnable, icon);
            } else {
                // ElderPlaceActor follows the king path, also without payment, but its RecoverItem
                // records the current strength percent instead of 0.
                if (objectActor instanceof ElderPlaceActor) {

                    ElderPlaceActor placeActor = (ElderPlaceActor) objectActor;

                    Tower model = ((ElderPlaceActor) objectActor).attackModel;
                    Cost cost = CatalogUtil.entityLevelCost(model.getType(), model.getLevel());
                    long timeInMill = ((100 - model.getEntity().getStrengthPercent()) * cost.getTimeInMill()) / 100;
                    InProgressEntity inProgressEntity = new InProgressEntity();
                    inProgressEntity.setId(objectActor.model.getId());
                    inProgressEntity.setInProgressType(4);
                    long currentSysTime = TimeUtil.currentTimeMillis();
                    inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
                    inProgressEntity.setEndDate(TimeUtil.convertToServerDate(currentSysTime + timeInMill));
                    WorldScreen.instance.gameInfo.inProgressEntity.add(inProgressEntity);

                    RecoverItem item = new RecoverItem();
                    item.setId(objectActor.model.getId());
                    item.setPercent(model.getEntity().getStrengthPercent());
                    recoverItems.add(item);


                    RecoverRunnable runnable = new RecoverRunnable(objectActor, inProgressEntity);
                    SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(model.getType())));
                    placeActor.gotoActiveMode(0L, timeInMill / 1000, runnable, icon);
                }
            }
        }
        return true;
    }


    /**
     * Starts a timed upgrade of a troop's attribute through an ArmyTrainingActor. The type 3
     * record, running from now to now plus the cost duration, is built first but registered only
     * after payCost succeeds. On failure a resource message is sent and false is returned.
     */
    public static boolean upgrade(Troop troop, Attribute attribute, ArmyTrainingActor armyTrainingActor, Cost cost) {

        InProgressEntity inProgressEntity = new InProgressEntity();
        inProgressEntity.setId(troop.getId());
        inProgressEntity.setInProgressType(3);
        long currentSysTime = TimeUtil.currentTimeMillis();
        inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));

        inProgressEntity.setEndDate(TimeUtil.convertToServerDate(cost.getTimeInMill() + currentSysTime));
        inProgressEntity.setAttribute(attribute.name());
        if ((payCost(cost))) {

            // setRunnableFor receives slot 0, the troop, the record and the cost; the record joins
            // gameInfo.inProgressEntity only after that call.
            armyTrainingActor.setRunnableFor(0, troop, inProgressEntity, cost);

            WorldScreen.instance.gameInfo.inProgressEntity.add(inProgressEntity);

        } else {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
            return false;
        }
        return true;

    }

    /**
     * Same as the ArmyTrainingActor overload, but the record goes to a HeroHouseActor. Payment
     * must succeed before anything is handed over or registered.
     */
    public static boolean upgrade(Troop troop, Attribute attribute, HeroHouseActor heroHouseActor, Cost cost) {

        InProgressEntity inProgressEntity = new InProgressEntity();
        inProgressEntity.setId(troop.getId());
        inProgressEntity.setInProgressType(3);
        long currentSysTime = TimeUtil.currentTimeMillis();
        inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
        inProgressEntity.setEndDate(TimeUtil.convertToServerDate(cost.getTimeInMill() + currentSysTime));
        inProgressEntity.setAttribute(attribute.name());
        if ((payCost(cost))) {
            heroHouseActor.setRunnableFor(0, troop, inProgressEntity, cost);

            WorldScreen.instance.gameInfo.inProgressEntity.add(inProgressEntity);
        } else {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
            return false;
        }
        return true;

    }

    /**
     * Upgrades a card's attribute without any actor. The cost is paid first. The
     * TroopUpgradeRunnable runs only when the cost has no positive duration, and only that case
     * returns true. A failed payment sends the resource message and returns false. The record
     * built here is only passed to the runnable.
     */
    public static boolean upgrade(Troop card, Attribute attribute, Cost cost) {
        boolean result = false;
        InProgressEntity inProgressEntity = new InProgressEntity();
        inProgressEntity.setId(card.getId());
        inProgressEntity.setInProgressType(3);
        long currentSysTime = TimeUtil.currentTimeMillis();
        inProgressEntity.setStartDate(TimeUtil.convertToServerDate(currentSysTime));
        inProgressEntity.setEndDate(TimeUtil.convertToServerDate(cost.getTimeInMill() + currentSysTime));
        inProgressEntity.setAttribute(attribute.name());

        if ((payCost(cost))) {
            TroopUpgradeRunnable troopUpgradeRunnable = new TroopUpgradeRunnable(card, inProgressEntity, cost);

            if (cost.getTimeInMill() <= 0) {
                troopUpgradeRunnable.run();
                result = true;
            }
        } else {
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.resourceNotEnough"));
        }
        return result;

    }


    /**
     * True when every field of the cost is at most the matching stock in
     * LoadStage.gameInfo.resources; elixir is compared with the curval_exir stock. The duration is
     * not checked, and a single shortfall makes the whole cost unaffordable.
     */
    public static boolean checkCost(Cost cost) {
        return cost.getFood() <= LoadStage.gameInfo.resources.getCurval_food() &&
                cost.getWood() <= LoadStage.gameInfo.resources.getCurval_wood() &&
                cost.getStone() <= LoadStage.gameInfo.resources.getCurval_stone() &&
                cost.getIron() <= LoadStage.gameInfo.resources.getCurval_iron() &&
                cost.getElixir() <= LoadStage.gameInfo.resources.getCurval_exir() &&
                cost.getDiamond() <= LoadStage.gameInfo.resources.getDiamond() &&
                cost.getGold() <= LoadStage.gameInfo.resources.getGold() &&
                cost.getSalt() <= LoadStage.gameInfo.resources.getSalt() &&
                cost.getSkin() <= LoadStage.gameInfo.resources.getSkin() &&
                cost.getWool() <= LoadStage.gameInfo.resources.getWool();
    }

    /**
     * Pays a cost all or nothing. When checkCost passes, it dispatches one message per resource
     * with the negated amount, using the same codes as changeResource, and returns true. Otherwise
     * nothing is dispatched and false is returned. Example: food 100 sends -100 under the food
     * code; a zero amount is still dispatched, as 0.
     */
    public static boolean payCost(Cost cost) {
        if (checkCost(cost)) {
            MessageManager.getInstance().dispatchMessage(50, new Integer(-cost.getFood()));
            MessageManager.getInstance().dispatchMessage(52, new Integer(-cost.getWood()));
            MessageManager.getInstance().dispatchMessage(55, new Integer(-cost.getStone()));
            MessageManager.getInstance().dispatchMessage(57, new Integer(-cost.getIron()));
            MessageManager.getInstance().dispatchMessage(59, new Integer(-cost.getElixir()));
            MessageManager.getInstance().dispatchMessage(62, new Integer(-cost.getDiamond()));
            MessageManager.getInstance().dispatchMessage(63, new Integer(-cost.getGold()));
            MessageManager.getInstance().dispatchMessage(64, new Integer(-cost.getSalt()));
            MessageManager.getInstance().dispatchMessage(61, new Integer(-cost.getSkin()));
            MessageManager.getInstance().dispatchMessage(60, new Integer(-cost.getWool()));
            return true;
        }
        return false;
    }


    /**
     * True when changedValue does not exceed the stock of the given resource. A type with no case
     * here, such as time, throws IllegalArgumentException.
     */
    public static boolean checkResource(ResourceType resourceType, int changedValue) {
                boolean result = true;
        switch (resourceType) {
            case food:
                if (changedValue > LoadStage.gameInfo.resources.getCurval_food()) {
                    result =  false;
                }
                break;
            case wood:
                if (changedValue > LoadStage.gameInfo.resources.getCurval_wood()) {
                    result =  false;
                }
                break;
            case stone:
                if (changedValue > LoadStage.gameInfo.resources.getCurval_stone()) {
                    result =  false;
                }
                break;
            case iron:
                if (changedValue > LoadStage.gameInfo.resources.getCurval_iron()) {
                    result =  false;
                }
                break;
            case elixir:
                if (changedValue > LoadStage.gameInfo.resources.getCurval_exir()) {
                    result =  false;
                }
                break;
            case diamond:
                if (changedValue > LoadStage.gameInfo.resources.getDiamond()) {
                    result =  false;
                }
                break;
            case gold:
                if (changedValue > LoadStage.gameInfo.resources.getGold()) {
                    result =  false;
                }
                break;
            case salt:
                if (changedValue > LoadStage.gameInfo.resources.getSalt()) {
                    result =  false;
                }
                break;
            case skin:
                if (changedValue > LoadStage.gameInfo.resources.getSkin()) {
                    result =  false;
                }
                break;
            case wool:
                if (changedValue > LoadStage.gameInfo.resources.getWool()) {
                    result =  false;
                }
                break;
            default:
                throw new IllegalArgumentException("unkhown ResourceType:" + resourceType);
        }
        return result;

    }

    /**
     * Returns the current stock of one resource from LoadStage.gameInfo.resources; a type without
     * a case, such as time, throws.
     */
    public static Integer fetchResourceVal(ResourceType resourceType) {
        Integer value;
        switch (resourceType) {
            case food:
                value = LoadStage.gameInfo.resources.getCurval_food();
                break;
            case wood:
                value = LoadStage.gameInfo.resources.getCurval_wood();
                break;
            case stone:
                value = LoadStage.gameInfo.resources.getCurval_stone();
                break;
            case iron:
                value = LoadStage.gameInfo.resources.getCurval_iron();
                break;
            case elixir:
                value = LoadStage.gameInfo.resources.getCurval_exir();
                break;
            case diamond:
                value = LoadStage.gameInfo.resources.getDiamond();
                break;
            case gold:
                value = LoadStage.gameInfo.resources.getGold();
                break;
            case salt:
                value = LoadStage.gameInfo.resources.getSalt();
                break;
            case skin:
                value = LoadStage.gameInfo.resources.getSkin();
                break;
            case wool:
                value = LoadStage.gameInfo.resources.getWool();
                break;
            default:
                throw new IllegalArgumentException("unkhown ResourceType:" + resourceType);
        }
        return value;
    }
    /**
     * Uses the same mapping as the one-argument form, but reads from the Resources object passed
     * in, so callers can query any snapshot.
     */
    public static Integer fetchResourceVal(ResourceType resourceType, Resources resources ) {
        Integer value;
        switch (resourceType) {
            case food:
                value = resources.getCurval_food();
                break;
            case wood:
                value = resources.getCurval_wood();
                break;
            case stone:
                value = resources.getCurval_stone();
                break;
            case iron:
                value = resources.getCurval_iron();
                break;
            case elixir:
                value = resources.getCurval_exir();
                break;
            case diamond:
                value = resources.getDiamond();
                break;
            case gold:
                value = resources.getGold();
                break;
            case salt:
                value = resources.getSalt();
                break;
            case skin:
                value = resources.getSkin();
                break;
            case wool:
                value = resources.getWool();
                break;
            default:
                throw new IllegalArgumentException("unkhown ResourceType:" + resourceType);
        }
        return value;
    }

    /**
     * Only food, wood, stone, iron and elixir have a capacity here. Every other type returns null
     * instead of throwing, so callers must handle null.
     */
    public static Integer fetchResourceCap(ResourceType resourceType) {
        Integer value;
        switch (resourceType) {
            case food:
                value = LoadStage.gameInfo.resources.getCapacity_food();
                break;
            case wood:
                value = LoadStage.gameInfo.resources.getCapacity_wood();
                break;
            case stone:
                value = LoadStage.gameInfo.resources.getCapacity_stone();
                break;
            case iron:
                value = LoadStage.gameInfo.resources.getCapacity_iron();
                break;
            case elixir:
                value = LoadStage.gameInfo.resources.getCapacity_exir();
                break;
            default:
                value = null;
                break;
        }
        return value;
    }


    /**
     * Adds up getCapacity of every actor registered under storageType in gamePlayInfo.mapTypes;
     * when the map holds no actors the result is 0.
     */
    public static Integer fetchStorageCap(int storageType) {
        int cap = 0;
        Map<Long, BaseObjectActor> longBaseObjectActorMap = WorldScreen.instance.gamePlayInfo.mapTypes.get(storageType);
        for (BaseObjectActor storageActor : longBaseObjectActorMap.values()) {
            cap+= storageActor.model.getCapacity();
        }
        return cap;
    }

    public static void changeResource(ResourceType resourceType, int changedValue, boolean trashInOverfloww) {
    }

    /**
     * Changes one resource by dispatching its message code with changedValue; payCost uses the
     * same codes with negative values to spend. The codes are food 50, wood 52, stone 55, iron 57,
     * elixir 59, wool 60, skin 61, diamond 62, gold 63 and salt 64; any other type throws.
     */
    public static void changeResource(ResourceType resourceType, int changedValue) {

        switch (resourceType) {
            case food:
                MessageManager.getInstance().dispatchMessage(50, new Integer(changedValue));
                break;
            case wood:
                MessageManager.getInstance().dispatchMessage(52, new Integer(changedValue));
                break;
            case stone:
                MessageManager.getInstance().dispatchMessage(55, new Integer(changedValue));
                break;
            case iron:
                MessageManager.getInstance().dispatchMessage(57, new Integer(changedValue));
                break;
            case elixir:
                MessageManager.getInstance().dispatchMessage(59, new Integer(changedValue));
                break;
            case diamond:
                MessageManager.getInstance().dispatchMessage(62, new Integer(changedValue));
                break;
            case gold:
                MessageManager.getInstance().dispatchMessage(63, new Integer(changedValue));
                break;
            case salt:
                MessageManager.getInstance().dispatchMessage(64, new Integer(changedValue));
                break;
            case skin:
                MessageManager.getInstance().dispatchMessage(61, new Integer(changedValue));
                break;
            case wool:
                MessageManager.getInstance().dispatchMessage(60, new Integer(changedValue));
                break;
            default:
                throw new IllegalArgumentException("unkhown ResourceType:" + resourceType);
        }
    }

    /**
     * Builds buy info for a totem type as for any entity. It then replaces the max count, which
     * getBuyEntityInfo took from the town-hall row, with the capacity of gameInfo.boomiBuilding.
     */
    public static BuyEntityInfo buyTotemInfo(int totemType) {
        GameCatalog catalog = GameCatalog.getInstance();
        EntityData entityData = catalog.entityType.get(totemType);
        BuyEntityInfo info = getBuyEntityInfo(entityData);
        Integer totalTotem = WorldScreen.instance.gameInfo.boomiBuilding.getCapacity();
        int boomiAllowedCount = totalTotem;
        info.setMaxCount(boomiAllowedCount);
        return info;
    }

    /**
     * Builds buy info for every catalog entity of the group and sorts the list for display.
     */
    public static List<BuyEntityInfo> buyEntityInfosForGroup(BuyItemGroup itemGroup) {
        GameCatalog catalog = GameCatalog.getInstance();
        List<EntityData> entityDatas = catalog.entitiesOfGroup(itemGroup);
        // convert EntityData to BuyEntityInfo
        List<BuyEntityInfo> buyEntityInfos = new ArrayList<>();
        for (EntityData entityData : entityDatas) {
            BuyEntityInfo info = getBuyEntityInfo(entityData);
            buyEntityInfos.add(info);
        }
        // The comparator negates compareForActiveFirst, and Boolean.compare ranks true above
        // false, so after negation true comes first at each step. The order is: active entries
        // first, then entries whose max limit is reached, then those whose requirements are
        // achieved. Last come lower minimum town-hall levels first, because that step is negated
        // twice.
        Collections.sort(buyEntityInfos, new Comparator<BuyEntityInfo>() {
            @Override
            public int compare(BuyEntityInfo o1, BuyEntityInfo o2) {
                return compareForActiveFirst(o1, o2) * -1;
            }

            private int compareForActiveFirst(BuyEntityInfo o1, BuyEntityInfo o2) {
                int compare = Boolean.compare(isActive(o1), isActive(o2));
                if (compare == 0) {
                    compare = Boolean.compare(o1.isMaxLimitReached(), o2.isMaxLimitReached());
                    if (compare == 0) {
                        compare = Boolean.compare(o1.isRequirementsAchieved(), o2.isRequirementsAchieved());
                        if (compare == 0) {
                            compare = Integer.compare(o1.getEntity().getMinReqTownHullLvl(), o2.getEntity().getMinReqTownHullLvl()) * -1;
                        }
                    }
                }
                return compare;
            }

            // An entry is active when its requirements are achieved and its max limit is not
            // reached.
            private boolean isActive(BuyEntityInfo entityInfo) {
                return entityInfo.isRequirementsAchieved() && !entityInfo.isMaxLimitReached();
            }
        });
        return buyEntityInfos;
    }

    /**
     * Assembles BuyEntityInfo for one catalog entity. It holds the level-1 total cost, the
     * requirement status, the current count of the type in gameInfo.entities, and the max count
     * allowed at the current town-hall level.
     */
    private static BuyEntityInfo getBuyEntityInfo(EntityData entityData) {
        GameCatalog catalog = GameCatalog.getInstance();
        Cost cost = catalog.attributeCostOf(entityData.getCode(), Attribute.total, 1);
        BuyEntityInfo info = new BuyEntityInfo();
        info.setEntity(entityData);
        // A missing catalog cost becomes an empty Cost, so the info always carries a cost object.
        if (cost == null) {
            cost = new Cost();
        }
        info.setCost(cost);
        // check for requirements
        List<EntityLvl> entityLvlReqsToCheck = catalog.reqListOf(new EntityLvl(entityData.getCode(), 1));
        // The minimum town-hall level is added as one more requirement: entity code 1 at
        // getMinReqTownHullLvl. It is skipped when the list already holds that exact pair.
        EntityLvl minReqTh = new EntityLvl(1, entityData.getMinReqTownHullLvl());
        if (!entityLvlReqsToCheck.contains(minReqTh))
            entityLvlReqsToCheck.add(minReqTh);
        Map<EntityLvl, Integer> entityLvlIntegerMap = checkEntityLevelExistState(entityLvlReqsToCheck);
        // are all requirements achieved?
        boolean achieved = true;
        for (Map.Entry<EntityLvl, Integer> entry : entityLvlIntegerMap.entrySet()) {
            // A requirement is unmet when the player has no entity of that code (null) or a lower
            // level than required. One unmet requirement is enough, so the loop stops there.
            if (entry.getValue() == null || entry.getValue() < entry.getKey().getEntityLvl()) {
                achieved = false;
                break;
            }
        }
        info.setRequirementStatus(entityLvlIntegerMap);
        info.setRequirementsAchieved(achieved);
        // current count of this entity type
        Integer count = 0;
        // Counting compares only types, so each entity of the type counts once, whatever its
        // level.
        for (BaseEntity entity : WorldScreen.instance.gameInfo.entities.values()) {
            if (entity.getType() == entityData.getCode()) {
                count++;
            }
        }
        info.setCurrentCount(count);
        // max allowed count of entityData in current th level
        Integer maxAllowedCount = null;
        // The max count is looked up for this type at the current town-hall level; when no row
        // exists it stays null.
        EntityThData entityThData = catalog.entityTypeInThData.get(new EntityThKey(entityData.getCode(), WorldScreen.instance.gameInfo.getTH().getLevel()));
        if (entityThData != null) {
            maxAllowedCount = entityThData.getMaxCount();
        }
        info.setMaxCount(maxAllowedCount);
        return info;
    }

    /**
     * Maps each requested EntityLvl to the value in gameInfo.entityCodeToMaxLvl for its entity
     * code, or null when there is none. The required level is not compared here, and equal
     * EntityLvl values collapse into one key.
     */
    public static Map<EntityLvl, Integer> checkEntityLevelExistState(List<EntityLvl> entityLvls) {
        Map<EntityLvl, Integer> entityLabToCurrent = new HashMap<>(entityLvls.size());
        for (EntityLvl entityLvl : entityLvls) {
            GameInfo gameInfo = WorldScreen.instance.gameInfo;
            Integer current = gameInfo.entityCodeToMaxLvl.get(entityLvl.getEntityCode());
            entityLabToCurrent.put(entityLvl, current);
        }
        return entityLabToCurrent;
    }

    /**
     * Checks whether an entity type may be bought now, and sends at most one message. All unmet
     * requirements go into one message, joined with the localized word for and. The town-hall max
     * count is checked only when every requirement is met.
     */
    public static boolean checkBuyPreReqs(int type) {
        GameCatalog catalog = GameCatalog.getInstance();
        EntityData entityData = catalog.getEntityType().get(type);
        BuyEntityInfo info = getBuyEntityInfo(entityData);
        boolean haveAllPreReqs = true;
        if (!info.isRequirementsAchieved()) {
            haveAllPreReqs = false;
            String reqVal = "";
            String separator = UIAssetManager.resourceBundle.get("bundle.and") + " ";
            for (Map.Entry<EntityLvl, Integer> entry : info.getRequirementStatus().entrySet()) {
                if (entry.getValue() == null || entry.getValue() < entry.getKey().getEntityLvl()) {
                    // Each unmet requirement is appended with a leading separator, the local name,
                    // and the level between the parentheses as written. The first separator is
                    // then stripped, so the list does not start with one.
                    reqVal += separator + catalog.getLocalName(entry.getKey().getEntityCode()) + ")" + entry.getKey().getEntityLvl() + "(";
                }
            }
            if (reqVal.startsWith(separator))
                reqVal = reqVal.substring(separator.length());
            MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.buildingNotEnough") + ": " + reqVal);
        }
        if (haveAllPreReqs) {
            if (info.isMaxLimitReached()) {
                haveAllPreReqs = false;
                MessageManager.getInstance().dispatchMessage(65, UIAssetManager.resourceBundle.get("bundle.maxUpgradeCountInTHLvlReached"));
            }
        }
        return haveAllPreReqs;
    }



    /**
     * attention : get meaningful info from this model based on its current level (upgrading data)
     */
    public static UpgradeData getUpgradeInfo(BaseObjectActor objectActor) {
        // Collects what the upgrade panel needs for a placed object. That is the town-hall cap on
        // total upgrades, the map from upgrade count to level, the requirements of the next level,
        // and one option for each attribute that can still be upgraded.
        GameCatalog catalog = GameCatalog.getInstance();
        Building model = objectActor.model;
        BaseEntity baseEntity = model.getEntity();
        // th level
        Integer currentThLvl = WorldScreen.instance.gameInfo.getTH().getLevel();
        // current level
        int entityLevel = baseEntity.getLevel();
        // entityType
        int type = model.getType();
        String sysName = catalog.getSysName(type);
        EntityThData entityThData = catalog.entityTypeInThData.get(new EntityThKey(type, currentThLvl));
        Integer maxUpgrade;
        // With no town-hall row for this type and level, maxUpgrade is 0.
        if (entityThData != null) {
            maxUpgrade = entityThData.getMaxUpgrade();
        } else {
            maxUpgrade = 0;
        }
        EntityLevelAndUpgradeData  entityLevelAndUpgradeData = GameCatalog.getInstance().entityLvlToUpgradeDataMap.get(new EntityLvl(type, entityLevel));
        Map<Integer, Integer> initUpgradeForLvl = getInitUpgradeForLvl(type);
        int totalDoneUpgrade = countTotalUpgrade(baseEntity.getAttribute());
        List<EntityLvl> entityLvlReq = new ArrayList<>();
        // The next level is the one whose required upgrade count equals the done upgrades plus
        // one. Example: with thresholds {0:1, 3:2, 7:3}, 2 upgrades done look up 3 and fetch the
        // requirements of level 2. With 4 done there is no entry, and the requirement list stays
        // empty.
        Integer nextLevel = initUpgradeForLvl.get(totalDoneUpgrade + 1);
        if (nextLevel != null) {
            entityLvlReq = catalog.reqListOf(new EntityLvl(type, nextLevel));
        }
        Map<EntityLvl, Integer> checkEntityLevelExistState = checkEntityLevelExistState(entityLvlReq);
        UpgradeData upgradeData = new UpgradeData();
        upgradeData.setUpgradeToLevel(initUpgradeForLvl);
        upgradeData.setSysName(sysName);
        upgradeData.setTotalUpGrade(totalDoneUpgrade);
        upgradeData.setCurrentLevel(entityLevel);
        upgradeData.setMaxPossibleUpgrade(maxUpgrade);
        upgradeData.setUpgradeOptions(new ArrayList<UpgradeOption>());
        upgradeData.setRequirementEntityLevelExistState(checkEntityLevelExistState);
        // options, what are options of this type to upgrade
        Set<Attribute> set = catalog.entityTypeAttributes.get(type);
        // The attribute set is copied to a list and sorted in the enum's declaration order, so
        // options always appear in the same order.
        List<Attribute> attributes = Arrays.asList(set.toArray(new Attribute[set.size()]));
        Collections.sort(attributes);
        for (Attribute upgradeOption : attributes) {
            UpgradeOption option = new UpgradeOption();
            Integer currentUpgradeLevel = baseEntity.getAttribute().get(upgradeOption.name());
            // An attribute never upgraded has no entry and counts as 0, so its next upgrade is 1.
            if (currentUpgradeLevel == null) {
                currentUpgradeLevel = 0;
            }
            int nextUpgrade = currentUpgradeLevel + 1;
            option.setCurrentUpgradeLvl(currentUpgradeLevel);
            Integer maxUpgradeLvlForOption = fetchAttrMaxUpgradeLevelForUpgradeOption(upgradeOption, entityLevelAndUpgradeData);
            // An attribute whose allowed count at the current level is 0 is not offered. One
            // without a cost row for its next upgrade is skipped as well.
            if (maxUpgradeLvlForOption != 0) {
                option.setMaxUpgradeLvlForOption(maxUpgradeLvlForOption);
                EntityAttributeUpgrade entityAttributeUpgrade = new EntityAttributeUpgrade(type, upgradeOption, nextUpgrade);
                Cost cost = catalog.entityUpgradeCostMap.get(entityAttributeUpgrade);
                if (cost != null) {
                        option.setCost(cost);
                        option.setOption(upgradeOption);
                        // The local name key joins the attribute name, the entity type and Title;
                        // for example power, 12 and Title give power12Title.
                        option.setOptionLocalName(UIAssetManager.resourceBundle.get(upgradeOption.name() + model.getType() + "Title"));
                        UpgradeEffect upgradeEffect = GameCatalog.getInstance().entityUpgradeEffectMap.get(entityAttributeUpgrade);
                        // An option that has a cost row must also have an effect row; otherwise
                        // IllegalArgumentException is thrown.
                        if(upgradeEffect == null) 
                            throw new IllegalArgumentException("emkan nadare cost dashte bashe vali effect nadashte bashe");
                        option.setUpgradeEffect(upgradeEffect);
                        upgradeData.getUpgradeOptions().add(option);
                    }
            }
        }
        return upgradeData;
    }

    /**
     * Lists what becomes available when an entity moves from level to level + 1: the catalog
     * dependants of level + 1. For a town hall it adds every entity type that newly appears or
     * gains allowed count, with per-type counts before and after. Carts are removed from the list
     * at the end.
     */
    public static NewEntityInfo entityLevelNewItems(int entityCode, int level) {
        NewEntityInfo info = new NewEntityInfo();
        GameCatalog catalog = GameCatalog.getInstance();
        // The dependant list is copied, so the additions below change only this copy.
        List<EntityLvl> depListOf = new ArrayList<>(catalog.depListOf(new EntityLvl(entityCode, level + 1)));
        Map<Integer, Integer> entityCountTO = new HashMap<>();
        Map<Integer, Integer> entityCountFrom = new HashMap<>();
        // search for other item
        if (catalog.isTownHall(entityCode)) {
            for (Map.Entry<Integer, EntityData> entry : catalog.entityType.entrySet()) {
                Integer toCount = null;
                EntityThData entityThData = catalog.entityTypeInThData.get(new EntityThKey(entry.getKey(), level + 1));
                if (entityThData != null) {
                    toCount = entityThData.getMaxCount();
                }
                // Both count maps get an entry for every catalog type, with null where no row
                // exists, so an absent row stays distinguishable from a count of zero.
                entityCountTO.put(entry.getKey(), toCount);
                Integer fromCount = null;
                EntityThData fromThData = catalog.entityTypeInThData.get(new EntityThKey(entry.getKey(), level));
                if (fromThData != null) {
                    fromCount = fromThData.getMaxCount();
                }
                entityCountFrom.put(entry.getKey(), fromCount);
                // && binds tighter than ||. A type therefore qualifies when both counts exist and
                // the count rises, or when its minimum town-hall level is exactly level + 1.
                // Example: max count 2 at level 3 and 4 at level 4 qualifies for level 3. A type
                // with no level-3 row qualifies only through the minimum town-hall test.
                if (toCount != null && fromCount != null && toCount > fromCount || entry.getValue().getMinReqTownHullLvl() == level + 1) {
                    EntityLvl entityLvl = new EntityLvl(entry.getKey(), 1);
                    if (!depListOf.contains(entityLvl))
                        depListOf.add(entityLvl);
                }
            }
        }
        // The explicit iterator is used because removing through it is the allowed way to delete
        // during iteration; calling list.remove inside a for-each would risk
        // ConcurrentModificationException.
        for (Iterator<EntityLvl> iterator = depListOf.iterator(); iterator.hasNext(); ) {
            EntityLvl entityLvl = iterator.next();
            if (catalog.isCart(entityLvl.getEntityCode())) {
                iterator.remove();
            }
        }
        info.setNewEntityList(depListOf);
        info.setEntityCountTO(entityCountTO);
        info.setEntityCountFrom(entityCountFrom);
        return info;
    }

    /**
     * Troop form of getUpgradeInfo. It uses the same threshold lookup for the next level's
     * requirements and the same per-attribute option rules. The cap comes from the troop type's
     * row at the current town-hall level.
     */
    public static TroopUpgradeData getTroopUpgradeInfo(Troop troop) {
        GameCatalog catalog = GameCatalog.getInstance();
        Map<Integer, Integer> initUpgradeForLvl = getInitUpgradeForLvl(troop.getType());
        int totalDoneUpgrade = countTotalUpgrade(troop.getEntity().getAttribute());
        List<EntityLvl> entityLvlReq = new ArrayList<>();
        Integer nextLevel = initUpgradeForLvl.get(totalDoneUpgrade + 1);
        if (nextLevel != null) {
            entityLvlReq = catalog.reqListOf(new EntityLvl(troop.getType(), nextLevel));
        }
        Map<EntityLvl, Integer> checkEntityLevelExistState = checkEntityLevelExistState(entityLvlReq);
        EntityLevelAndUpgradeData entityLevelAndUpgradeData = GameCatalog.getInstance().entityLvlToUpgradeDataMap.get(new EntityLvl(troop.getType(), troop.getLevel()));
        EntityThData entityThData = catalog.entityTypeInThData.get(new EntityThKey(troop.getType(), WorldScreen.instance.gameInfo.getTH().getLevel()));
        Integer maxUpgrade = entityThData.getMaxUpgrade();
        TroopUpgradeData upgradeData = new TroopUpgradeData();
        upgradeData.setUpgradeOptions(new ArrayList<UpgradeOption>());
        upgradeData.setRequirementExistence(checkEntityLevelExistState);
        upgradeData.setTotalUpgradeDone(totalDoneUpgrade);
        upgradeData.setMaxPossibleUpgrade(maxUpgrade);
        Set<Attribute> set = catalog.entityTypeAttributes.get(troop.getType());
        List<Attribute> attributes = Arrays.asList(set.toArray(new Attribute[set.size()]));
        Collections.sort(attributes);
        for (Attribute upgradeOption : attributes) {
            UpgradeOption option = new UpgradeOption();
            Integer currentUpgradeLevel = troop.getEntity().getAttribute().get(upgradeOption.name());
            if (currentUpgradeLevel == null) {
                currentUpgradeLevel = 0;
            }
            int nextUpgrade = currentUpgradeLevel + 1;
            option.setCurrentUpgradeLvl(currentUpgradeLevel);
            Integer maxUpgradeLvlForOption = fetchAttrMaxUpgradeLevelForUpgradeOption(upgradeOption, entityLevelAndUpgradeData);
            // Same filters as getUpgradeInfo: a zero allowed count or a missing next-upgrade cost
            // drops the option, and a cost without an effect throws.
            if (maxUpgradeLvlForOption != 0) {
                option.setMaxUpgradeLvlForOption(maxUpgradeLvlForOption);
                EntityAttributeUpgrade entityAttributeUpgrade = new EntityAttributeUpgrade(troop.getType(), upgradeOption, nextUpgrade);
                Cost cost = catalog.entityUpgradeCostMap.get(entityAttributeUpgrade);
                if (cost != null) {
                        option.setCost(cost);
                        option.setOption(upgradeOption);
                        option.setOptionLocalName(UIAssetManager.resourceBundle.get(upgradeOption.name() + troop.getType() + "Title"));
                        UpgradeEffect upgradeEffect = GameCatalog.getInstance().entityUpgradeEffectMap.get(entityAttributeUpgrade);
                        if(upgradeEffect == null)
                            throw new IllegalArgumentException("emkan nadare cost dashte bashe vali effect nadashte bashe");
                        option.setUpgradeEffect(upgradeEffect);
                        upgradeData.getUpgradeOptions().add(option);
                    }
            }
        }
        return upgradeData;    
    }

        /**
         * Sums every attribute's upgrade count, including a total entry if present; for example
         * power 2, speed 1 and total 0 give 3. An empty map gives 0.
         */
        public static int countTotalUpgrade(Map<String, Integer> entityAttributes) {
            int count = 0;
            for (Integer upgradeCount : entityAttributes.values()) {
                count += upgradeCount;
            }
            return count;
        }

    /**
     * Maps an attribute to how many upgrades of it the given level allows. Total maps to the level
     * number itself, and an attribute without a case throws IllegalArgumentException.
     */
    private static Integer fetchAttrMaxUpgradeLevelForUpgradeOption(Attribute upgradeOption, EntityLevelAndUpgradeData upgradeData) {
        Integer value;
        switch (upgradeOption) {
            case power:
                value = upgradeData.getPowerCount();
                break;
            case speed:
                value = upgradeData.getSpeedCount();
                break;
            case array:
                value = upgradeData.getArrayCount();
                break;
            case strength:
                value = upgradeData.getStrengthCount();
                break;
            case capacity:
                value = upgradeData.getCapacityCount();
                break;
            case stealingCapacity:
                value = upgradeData.getStealingCapacity();
                break;
            case total:
                value = upgradeData.getEntityLvl();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * Inverts the catalog's level table for one entity code into a map from required upgrade count
     * to level. Example: levels 1, 2 and 3 needing 0, 3 and 7 upgrades give {0:1, 3:2, 7:3}. If
     * two levels need the same count, the one iterated last wins.
     */
    public static Map<Integer, Integer> getInitUpgradeForLvl(int entityCode) {
        Map<Integer, Integer> retMap = new HashMap<>();
        for(EntityLvl entityLvl : GameCatalog.getInstance().entityLvlToUpgradeDataMap.keySet()){
            if (entityLvl.getEntityCode() == entityCode){
                Integer reqUpgradeCountForLvl = GameCatalog.getInstance().entityLvlToUpgradeDataMap.get(entityLvl).getReqUpgradeCountForLvl();
                retMap.put(reqUpgradeCountForLvl, entityLvl.getEntityLvl());
            }
        }
        return retMap;
    }



    /**
     * Converts an amount of a resource into a price by linear interpolation between the two
     * catalog points around it. x1 is the largest catalog amount at or below amount, x2 the
     * smallest above it, and y1 and y2 are their prices.
     */
    public static int calcNipRequiredFor(ResourceType resourceType, int amount) {
        Map<RequestedRes, Integer> requestedResToGoldCountMap = GameCatalog.getInstance().requestedResToGoldCountMap;
        Integer x1 = null, x2 = null;
        for (RequestedRes requestedRes : requestedResToGoldCountMap.keySet()) {
            if (requestedRes.getResourceType() == resourceType) {
                if (requestedRes.getResourceValue() <= amount && (x1 == null || x1 < requestedRes.getResourceValue())) {
                    x1 = requestedRes.getResourceValue();
                }
                if (amount < requestedRes.getResourceValue() && (x2 == null || requestedRes.getResourceValue() < x2)) {
                    x2 = requestedRes.getResourceValue();
                }
            }
        }
        // The amount must lie inside the catalog's range. Below the smallest point x1 is missing,
        // at or above the largest point x2 is missing, and either case throws.
        if (x1 == null || x2 == null) {
            throw new IllegalArgumentException("there is no floor in catalog for " + amount + " of " + resourceType.name());
        }
        int y1 = requestedResToGoldCountMap.get(new RequestedRes(resourceType, x1));
        int y2 = requestedResToGoldCountMap.get(new RequestedRes(resourceType, x2));
        // linear interpolation between the two catalog points around amount
        int gold = (int) Math.ceil((amount - x1) / ((double) (x2 - x1) / (y2 - y1)) + y1);
        return gold;
    }

    /**
     * Returns reqGold as a step function of how many actors are registered under key 190 in
     * mapTypes. Up to 1 gives 200, 2 gives 600, 3 gives 1200, and 4 or more gives 2500.
     */
    public static int calcNipRequiredForWorkerHome() {
        Map<Long, BaseObjectActor> objectActorMap = WorldScreen.instance.gamePlayInfo.mapTypes.get(190);
        Integer reqGold = null;
        int i = objectActorMap.size();
        if (i <= 1) {
            reqGold = (200);
        } else if (i == 2) {
            reqGold = (600);
        } else if (i == 3) {
            reqGold = (1200);
        } else if (i >= 4) {
            reqGold = (2500);
        }
        return reqGold;
    }

    /**
     * Builds a TroopInfo for every catalog entity in the given troop group. Each one carries the
     * minimum level of the maker type given by typeOfMaker.
     */
    public static List<TroopInfo> getTroops(TroopEnum groundTroop) {
        GameCatalog catalog = GameCatalog.getInstance();
        List<TroopInfo> troopInfos = new ArrayList<>();
        for (Map.Entry<Integer, EntityData> entry : catalog.entityType.entrySet()) {
            if (catalog.isInTroopType(entry.getKey(), groundTroop)) {
                int typeOfMaker = catalog.typeOfMaker(groundTroop);
                TroopInfo info = makeTroopInfo(entry.getKey(), typeOfMaker);
                troopInfos.add(info);
            }
        }
        return troopInfos;
    }

    /**
     * Finds the minimum maker level by scanning the troop's level-1 requirements for the first
     * entry whose code is typeOfMaker; with no such entry the minimum stays null.
     */
    public static TroopInfo makeTroopInfo(int troopCode, int typeOfMaker) {
        GameCatalog catalog = GameCatalog.getInstance();
        EntityLvl lowestLevelOfThisTroop = new EntityLvl(troopCode, 1);
        List<EntityLvl> reqs = catalog.entityLvlReqListMap.get(lowestLevelOfThisTroop);
        Integer minMakerLevel = null;
        for (EntityLvl req : reqs) {
            if (req.getEntityCode() == typeOfMaker) {
                minMakerLevel = req.getEntityLvl();
                break;
            }
        }
        TroopInfo troopInfo = makeTroopInfo(troopCode);
        troopInfo.setMinTroopMakerLvl(minMakerLevel);
        return troopInfo;
    }


    /**
     * Fills a TroopInfo with catalog data. When findTroop returns a troop, it also adds that
     * troop's entity, model and the cost of its current level; otherwise only the catalog data is
     * set.
     */
    public static TroopInfo makeTroopInfo(int troopCode) {
        GameCatalog catalog = GameCatalog.getInstance();

        Troop troop = null;
        Troop troopModel = WorldScreen.instance.gameInfo.findTroop(troopCode);
        if (troopModel != null) {
            troop = troopModel;
        }
        EntityData entityData = catalog.entityType.get(troopCode);
        TroopInfo info = new TroopInfo();
        info.setEntityData(entityData);
        if (troop != null) {
            info.setCurrentBaseEntity(troop.getEntity());
            info.setTroop(troop);
            info.setCostInLvl(catalog.entityLvlCostMap.get(new EntityLvl(troop.getEntity().getType(), troop.getEntity().getLevel())));
        }
        return info;
    }

    /**
     * Same as makeTroopInfo(int), but looks the unit up with findHero instead of findTroop.
     */
    public static TroopInfo makeHeroInfo(int troopCode) {
        GameCatalog catalog = GameCatalog.getInstance();

        Troop troop = null;
        Troop troopModel = WorldScreen.instance.gameInfo.findHero(troopCode);
        if (troopModel != null) {
            troop = troopModel;
        }
        EntityData entityData = catalog.entityType.get(troopCode);
        TroopInfo info = new TroopInfo();
        info.setEntityData(entityData);
        if (troop != null) {
            info.setCurrentBaseEntity(troop.getEntity());
            info.setTroop(troop);
            info.setCostInLvl(catalog.entityLvlCostMap.get(new EntityLvl(troop.getEntity().getType(), troop.getEntity().getLevel())));
        }
        return info;
    }

    /**
     * Looks up the catalog cost of one entity type at one level; recover uses it as the base
     * recovery price.
     */
    public static Cost  entityLevelCost(int type, int level) {
        return GameCatalog.getInstance().entityLvlCostMap.get(new EntityLvl(type, level));
    }


    /**
     * Gathers UI data for one entity level: names, upgrade limits, prerequisites with the player's
     * current level for each, and the levels that depend on it.
     */
    public static EntityLvlUIInfo getEntityLvlInfo(EntityLvl entityLvl) {
        EntityLvlUIInfo uiInfo = new EntityLvlUIInfo();
        GameCatalog catalog = GameCatalog.getInstance();
        EntityData entityData = catalog.entityType.get(entityLvl.getEntityCode());
        uiInfo.setSysName(entityData.getSysName());
        uiInfo.setLocalName(catalog.getLocalName(entityData.getSysName()));
        uiInfo.setUpgradeData(catalog.entityLvlToUpgradeDataMap.get(entityLvl));
        List<EntityLvl> preReqs = catalog.reqListOf(entityLvl);
        uiInfo.setPreReqs(preReqs);
        uiInfo.setDependantsList(catalog.entityLvlDependantsListMap.get(entityLvl));
        uiInfo.setPreReqsStates(checkEntityLevelExistState(preReqs));
        return uiInfo;
    }

    /**
     * Pairs the player's achievement progress from gameInfo with the catalog's grouped
     * achievements; nothing is computed here.
     */
    public static AchievePnlUiInfoModel userAchievementsInfo() {
        GameCatalog catalog = GameCatalog.getInstance();
        AchievePnlUiInfoModel infoModel = new AchievePnlUiInfoModel();

        infoModel.setAchieveIdToUserModelMap(WorldScreen.instance.gameInfo.achievementsModel.getAchievement());

        infoModel.setAllAchievementMap(catalog.getAchievementModelsForGroupMap());
        return infoModel;
    }


    /**
     * Maps a resource to its asset key. Elixir uses exir, every other case uses its enum name, and
     * time throws.
     */
    public static String findAssetKey(ResourceType resourceType) {
        String resourceKey;
        switch (resourceType) {
            case food:
                resourceKey = "food";
                break;
            case wood:
                resourceKey = "wood";
                break;
            case stone:
                resourceKey = "stone";
                break;
            case iron:
                resourceKey = "iron";
                break;
            case elixir:
                resourceKey = "exir";
                break;
            case diamond:
                resourceKey = "diamond";
                break;
            case gold:
                resourceKey = "gold";
                break;
            case salt:
                resourceKey = "salt";
                break;
            case skin:
                resourceKey = "skin";
                break;
            case wool:
                resourceKey = "wool";
                break;
            default:
                throw new IllegalArgumentException("invalid resource key " + resourceType);
        }
        return resourceKey;
    }

    /**
     * Builds a Cost that holds only one resource or the duration; all other fields keep Cost's
     * defaults.
     */
    public static Cost makeCost(ResourceType resourceType, long amount) {
        Cost cost = new Cost();
        // Resource amounts are narrowed to int, which keeps only the low 32 bits of a long outside
        // int range; time keeps the full long. A type without a case leaves the Cost untouched.
        int intVal = (int) amount;
        switch (resourceType) {
            case food:
                cost.setFood(intVal);
                break;
            case wood:
                cost.setWood(intVal);
                break;
            case stone:
                cost.setStone(intVal);
                break;
            case iron:
                cost.setIron(intVal);
                break;
            case elixir:
                cost.setElixir(intVal);
                break;
            case diamond:
                cost.setDiamond(intVal);
                break;
            case gold:
                cost.setGold(intVal);
                break;
            case salt:
                cost.setSalt(intVal);
                break;
            case skin:
                cost.setSkin(intVal);
                break;
            case wool:
                cost.setWool(intVal);
                break;
            case time:
                cost.setTimeInMill(amount);
                break;
        }
        return cost;
    }

    /**
     * Flattens a Cost into a map keyed by every ResourceType, kept in declaration order by the
     * LinkedHashMap. Resource amounts are widened to Long, and time is stored as read.
     */
    public static Map<ResourceType, Long> makeCostMap(Cost cost) {
        Map<ResourceType, Long> costMap = new LinkedHashMap<>();
        for (ResourceType resourceType : ResourceType.values()) {
            Integer val = null;
            Long time = null;
            switch (resourceType) {
                case food:
                    val = cost.getFood();
                    break;
                case wood:
                    val = cost.getWood();
                    break;
                case stone:
                    val = cost.getStone();
                    break;
                case iron:
                    val = cost.getIron();
                    break;
                case elixir:
                    val = cost.getElixir();
                    break;
                case diamond:
                    val = cost.getDiamond();
                    break;
                case gold:
                    val = cost.getGold();
                    break;
                case salt:
                    val = cost.getSalt();
                    break;
                case skin:
                    val = cost.getSkin();
                    break;
                case wool:
                    val = cost.getWool();
                    break;
                case time:
                    time = cost.getTimeInMill();
                    break;
            }
            // Only the time type reads the duration. val stays null for a type with no case above,
            // which gives a null entry.
            if (resourceType == ResourceType.time) {
                costMap.put(resourceType, time);
            } else {
                costMap.put(resourceType, val == null ? null : val.longValue());
            }
        }

        return costMap;
    }

    /**
     * Flattens an UpgradeEffect into a map keyed by every EntityProperty in declaration order.
     * Each entry holds the new value as a Number, or null for a property without a case.
     */
    public static Map<EntityProperty, Object> makePropertiesMap(UpgradeEffect effect) {
        Map<EntityProperty, Object> effectMap = new LinkedHashMap<>();
        for (EntityProperty entityProperty : EntityProperty.values()) {
            Number number = null;
            switch (entityProperty) {
                case power:
                    number = effect.getNewPower();
                    break;
                case speed:
                    number = effect.getNewSpeed();
                    break;
                case array:
                    number = effect.getNewArray();
                    break;
                case strength:
                    number = effect.getNewStrength();
                    break;
                case capacity:
                    number = effect.getNewCapacity();
                    break;
                case stealingCapacity:
                    number = effect.getStealingCapacity();
                    break;
                case newFireSpeed:
                    number = effect.getNewFireSpeed();
                    break;
            }
            effectMap.put(entityProperty, number);
        }

        return effectMap;
    }

    /**
     * Finds the value a property reaches at the entity type's top level. The loop reads levels 1,
     * 2, 3 and on until one is missing; current then holds the last existing level's data. For a
     * non-total attribute the effect is requested with total 1 and each property at its allowed
     * count from that last level. For total it is requested with total set to the top level
     * number.
     */
    public static Float getMaxUpgradeValue(EntityProperty entityProperty, int entityType, Attribute attribute) {

        GameCatalog catalog = GameCatalog.getInstance();
        int i = 0;
        EntityLevelAndUpgradeData current = null;
        HashMap<String, Integer> map = new HashMap<>();
        while (true) {
            EntityLevelAndUpgradeData entityLevelAndUpgradeData = catalog.entityLvlToUpgradeDataMap.get(new EntityLvl(entityType, ++i));
            if (entityLevelAndUpgradeData == null) {
                if (attribute != Attribute.total) {
                    map.put(Attribute.total.name(), 1);
                    for (EntityProperty property : EntityProperty.values()) {
                        map.put(property.name(), getMaxCount(current, property));
                    }
                } else {
                    // Example: levels 1 to 5 exist, so the loop stops when i reaches 6 and total
                    // is 5.
                    map.put(Attribute.total.name(), i - 1);
                }
                UpgradeEffect upgradeEffect = GameCatalog.getInstance().attribValueOf(entityType, map);
                // The number from the effect map is converted to a Float through its text form, so
                // integer and decimal values both parse.
                return Float.parseFloat(makePropertiesMap(upgradeEffect).get(EntityProperty.valueOf(entityProperty.name())).toString());
            }
            current = entityLevelAndUpgradeData;
        }
    }

    /**
     * Maps a property to the upgrade count the given level allows; a property without a count,
     * such as newFireSpeed, gives 0.
     */
    public static Integer getMaxCount(EntityLevelAndUpgradeData upgradeData, EntityProperty attribute) {
        Integer value;
        switch (attribute) {
            case power:
                value = upgradeData.getPowerCount();
                break;
            case speed:
                value = upgradeData.getSpeedCount();
                break;
            case array:
                value = upgradeData.getArrayCount();
                break;
            case strength:
                value = upgradeData.getStrengthCount();
                break;
            case capacity:
                value = upgradeData.getCapacityCount();
                break;
            case stealingCapacity:
                value = upgradeData.getStealingCapacity();
                break;
            default:
                value = 0;
        }
        return value;
    }

    /**
     * Builds a new id as text and parses it as a long: the user id, then the type padded to three
     * digits, then a three-digit counter.
     */
    public static Long makeNewIDFor(Integer type) {
        Map<Long, BaseObjectActor> longBaseObjectActorMap = WorldScreen.instance.gamePlayInfo.mapTypes.get(type);
        if (GameCatalog.getInstance().isTotem(type)) {
            // Totems take the lowest free counter from 1 to 998 among the ids already registered
            // for the type. Example: user 42, type 7, with ids 42007001 and 42007002 taken, gives
            // 42007003.
            long newId =  Long.parseLong(WorldScreen.instance.gameInfo.userInfo.getUserId() + String.format("%03d", type) + "000");
            Long id = null;
            Set<Long> ids = longBaseObjectActorMap.keySet();
            long i = 1;
            while (i < 999) {
                if (!ids.contains(newId + i)){
                        id = i;
                        break;
                    }
                i ++;
            }
            return id + newId;
        }
        else {
            // Other types use the count plus one as the counter, so three existing actors of type
            // 7 for user 42 give 42007004. With no map for the type the counter is 1.
            int c = 0;
            if (longBaseObjectActorMap != null)
                c = longBaseObjectActorMap.size();
            return Long.parseLong(WorldScreen.instance.gameInfo.userInfo.getUserId() + String.format("%03d", type) + String.format("%03d", c + 1));
        }
    }

    /**
     * True only when the entity type has no row at town-hall level thLvl but has one at thLvl + 1.
     * Example: a type first listed at level 5 gives true for 4 and false for 5.
     */
    public static boolean willBeAchievedInNextTh(int entityCode, int thLvl) {
        Map<EntityThKey, EntityThData> entityTypeInThData = GameCatalog.getInstance().entityTypeInThData;
        return !entityTypeInThData.containsKey(new EntityThKey(entityCode, thLvl)) && entityTypeInThData.containsKey(new EntityThKey(entityCode, thLvl + 1));
    }

    /**
     * Advances up to three queued energy waits that start at waitStartTime and run one after
     * another. Each wait that has finished by currentTimeMillis is dropped, and the start moves
     * forward by its length.
     */
    public static void updateEnergyWaitTime(UserInfo userInfo, long currentTimeMillis) {
        List<Long> energyWaits = new ArrayList<>();
        if (userInfo.getDuration_1() != null)
            energyWaits.add(userInfo.getDuration_1());
        if (userInfo.getDuration_2() != null)
            energyWaits.add(userInfo.getDuration_2());
        if (userInfo.getDuration_3() != null)
            energyWaits.add(userInfo.getDuration_3());
        if (!energyWaits.isEmpty()) {
            long startTime = TimeUtil.convertToLocalDate(userInfo.getWaitStartTime());
            // The fields are cleared first and rewritten only for waits still running, so when
            // every wait has finished, all durations and the start time stay null.
            userInfo.setDuration_1(null);
            userInfo.setDuration_2(null);
            userInfo.setDuration_3(null);
            userInfo.setWaitStartTime(null);
            List<Long> newWaits = new ArrayList<>();
            long totalWaits = 0;
            // With non-negative waits, the finished ones always form a prefix: once one is still
            // running, totalWaits grows and no later wait can pass the test. Example: start 1000
            // with waits 500, 500 and 500 at time 2200 finishes the first two, leaving start 2000
            // and one wait of 500.
            for (Long energyWait : energyWaits) {
                if (currentTimeMillis >= startTime + totalWaits + energyWait) {
                    startTime += energyWait;
                } else {
                    totalWaits += energyWait;
                    newWaits.add(energyWait);
                }
            }
            if (!newWaits.isEmpty()) {
                // The remaining waits are shifted into duration_1 onward in order. The saved start
                // is the end of the last finished wait, converted to server date.
                userInfo.setWaitStartTime(TimeUtil.convertToServerDate(startTime));
                if (newWaits.size() > 0)
                    userInfo.setDuration_1(newWaits.get(0));
                if (newWaits.size() > 1)
                    userInfo.setDuration_2(newWaits.get(1));
                if (newWaits.size() > 2)
                    userInfo.setDuration_3(newWaits.get(2));
            }
        }
    }

    /**
     * Result of doValidation for one action. All flags start true and doValidation only clears
     * them, so a fresh instance means instant, worker available and resources enough.
     */
    static class ValidationState {

        public boolean inTime = true;
        public boolean hasWorker = true;
        public boolean hasResource = true;

        /**
         * Invalid when resources are short, or when the action is timed and no worker is free; an
         * instant action never fails for lack of a worker.
         */
        public boolean isInvalid() {
            return !hasResource || (!inTime && !hasWorker);
        }
    }
}
