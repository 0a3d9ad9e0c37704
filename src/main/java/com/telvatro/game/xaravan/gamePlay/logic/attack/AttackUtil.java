/*
 * Handles the attacking player's side of an attack and its end. It counts targets and the
 * destroyed percentage on the attacked map, and applies loot, treasure, cups, XP, wait times, hero
 * recovery and troop losses to the shared LoadStage.gameInfo. It also builds reply snapshots and
 * end-of-attack requests, and stores those requests as files in local storage. Every member is
 * static and works on shared singletons: AttackShabikhonScreen.instance, WorldScreen.instance and
 * LoadStage.gameInfo. Those singletons must be filled before any call.
 * calcAndEndReqForUnfinishedAttack rebuilds an end request from saved ReplyData snapshots.
 * saveAttack, loadAttacks and removeSaved share one file-naming scheme, so that a saved request
 * can be found again.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TrapBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.AchievementService;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.ResourceBaseVillage;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.ReplyData;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TargetStateData;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TroopState;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.AchievementAbleService;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ValueHolderKey;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackEventRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackResultInfoResponse;
import com.telvatro.game.xaravan.gamePlay.logic.models.AttackZippedData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanDeadData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ClanTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityCount;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityStateData;
import com.telvatro.game.xaravan.gamePlay.logic.models.LootData;
import com.telvatro.game.xaravan.gamePlay.logic.models.MakerLootInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.TreasureLoot;
import com.telvatro.game.xaravan.gamePlay.logic.models.TroopDeadData;
import com.telvatro.game.xaravan.gamePlay.logic.models.TroopReleaseData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UnfinishedAttackData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserAchievement;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserInfo;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.stage.gameUi.panels.XLeagueFreezeSoldierPanel;
import com.telvatro.game.xaravan.net.HttpService;
import com.telvatro.game.xaravan.net.HttpServiceQueue;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Holds no state of its own; every method reads or writes the screen singletons or
 * LoadStage.gameInfo directly.
 */
public class AttackUtil {
    /**
     * Directory under Gdx local storage. saveAttack and removeSaved append a file name to it,
     * while loadAttacks and removeAllSaved work on the directory as a whole.
     */
    public static final String SAVE_LOCAL_PATH = "/contents/att_e/";

    /**
     * Counts the targets on the attacked map by walking the type-keyed maps in mapTypes and
     * skipping every type that the catalog calls a wall. Inside one type's map, counting stops at
     * the first actor that is not Attacable or is a trap. Any actors after that point in iteration
     * order are not counted.
     */
    public static int calcTotalTargets() {
        List<BaseObjectActor> targetList = new ArrayList<>();
        for (Integer key : AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.keySet()) {
            if(GameCatalog.getInstance().isWall(key) || AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.get(key) instanceof TrapBuildingActor){
                continue;
            }

            Map<Long, BaseObjectActor> actorMap = AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.get(key);
            if (actorMap != null) {
                for (BaseObjectActor objectActor : actorMap.values()) {
                    if (objectActor instanceof Attacable && !(objectActor instanceof TrapBuildingActor)) {
                        targetList.add(objectActor);
                    } else {
                        break;
                    }
                }
            }
        }
        return targetList.size();
    }

    /**
     * Returns the destroyed percentage, using the same walk and stop rule as calcTotalTargets.
     * Actors are gathered in a HashSet, so the same actor object counts only once in the
     * denominator. deadCount is incremented for each attackable actor whose status is inDead.
     */
    public static int calcDarsadTakhrib() {
        Set<BaseObjectActor> targetList = new HashSet<>();
        int deadCount = 0;
        for (Map.Entry<Integer, Map<Long, BaseObjectActor>> integerMapEntry : AttackShabikhonScreen.instance.gamePlayInfo.mapTypes.entrySet()) {

            Map<Long, BaseObjectActor> actorMap = integerMapEntry.getValue();
            if (!GameCatalog.getInstance().isWall(integerMapEntry.getKey()) && actorMap != null) {
                for (BaseObjectActor objectActor : actorMap.values()) {
                    if (objectActor instanceof Attacable && !(objectActor instanceof TrapBuildingActor)) {
                        targetList.add(objectActor);

                        if (objectActor.statusEnum == StatusEnum.inDead) {
                            deadCount++;
                        } else {
                            if(deadCount>97){
                                System.out.println(objectActor.getClass());
                            }
                        }
                    } else {
                        break;
                    }
                }
            }


        }

        // Example: 40 targets with 10 dead gives (100/40)*10 = 25. With no targets, 100f/0 is
        // Infinity, and Infinity times 0 is NaN; Math.round of a NaN float returns 0.
        return Math.round((100f / targetList.size()) * deadCount);
    }

    /**
     * Called for each building that dies. It lowers the remaining-target count on the current
     * screen's attackResultInfo by one. The cast means WorldScreen.instance must be an
     * AttackShabikhonScreen at call time. Traps and wall types leave the count unchanged. Any
     * other dead building that is not Attacable throws IllegalArgumentException.
     */
    public static void changeDarsadTakhrib(BaseObjectActor deadBuilding) {
        AttackResultInfo attackResultInfo = ((AttackShabikhonScreen) WorldScreen.instance).attackResultInfo;
        int type = deadBuilding.getModel().getType();
        if (deadBuilding instanceof TrapBuildingActor || GameCatalog.getInstance().isWall(type)) {
        } else {
            if (deadBuilding instanceof Attacable) {
                int i = attackResultInfo.getRemainingTargetCount() - 1;
                attackResultInfo.setRemainingTargetCount(i);
            } else {
                throw new IllegalArgumentException("sakhtemuni ke aatackable nist morde... Akhe chejoori?!!!");
            }
        }
    }

    /**
     * The cost grows with the square of the town hall level: level 5 needs 250 food and level 10
     * needs 1000.
     */
    public static int foodRequiredForShabikhoon(int thLvl) {
        return thLvl * thLvl * 10;
    }

    /**
     * Adds looted amounts to the player's five resources, one resource at a time. Each amount is
     * first capped at free room, which is the catalog capacity minus the catalog value. Example:
     * capacity 1000, stored 900 and looted 250 gives free room 100, so 100 is added. Only the
     * upper bound is capped. A negative amount is added as it is and lowers the stored value.
     */
    public static void changeResource(LootData val) {

        int lootedVal = val.getFood();
        int freeCap = CatalogUtil.fetchResourceCap(ResourceType.food) - CatalogUtil.fetchResourceVal(ResourceType.food);
        int intValue = LoadStage.gameInfo.resources.getCurval_food();
        if (lootedVal >= freeCap) {
            lootedVal = freeCap;
        }

        int applyVal = intValue + lootedVal;
        LoadStage.gameInfo.resources.setCurval_food(applyVal);

        lootedVal = val.getWood();
        freeCap = CatalogUtil.fetchResourceCap(ResourceType.wood) - CatalogUtil.fetchResourceVal(ResourceType.wood);
        intValue = LoadStage.gameInfo.resources.getCurval_wood();
        if (lootedVal >= freeCap) {
            lootedVal = freeCap;
        }
        applyVal = intValue + lootedVal;
        LoadStage.gameInfo.resources.setCurval_wood(applyVal);

        lootedVal = val.getStone();
        freeCap = CatalogUtil.fetchResourceCap(ResourceType.stone) - CatalogUtil.fetchResourceVal(ResourceType.stone);
        intValue = LoadStage.gameInfo.resources.getCurval_stone();
        if (lootedVal >= freeCap) {
            lootedVal = freeCap;
        }
        applyVal = intValue + lootedVal;
        LoadStage.gameInfo.resources.setCurval_stone(applyVal);

        lootedVal = val.getIron();
        freeCap = CatalogUtil.fetchResourceCap(ResourceType.iron) - CatalogUtil.fetchResourceVal(ResourceType.iron);
        intValue = LoadStage.gameInfo.resources.getCurval_iron();
        if (lootedVal >= freeCap) {
            lootedVal = freeCap;
        }
        applyVal = intValue + lootedVal;
        LoadStage.gameInfo.resources.setCurval_iron(applyVal);

        lootedVal = val.getElixir();
        freeCap = CatalogUtil.fetchResourceCap(ResourceType.elixir) - CatalogUtil.fetchResourceVal(ResourceType.elixir);
        intValue = LoadStage.gameInfo.resources.getCurval_exir();
        if (lootedVal >= freeCap) {
            lootedVal = freeCap;
        }
        applyVal = intValue + lootedVal;
        LoadStage.gameInfo.resources.setCurval_exir(applyVal);
    }

    /**
     * The loot_* fields on the result are negated before the bonus is added. Example: loot_food
     * -300 with a food bonus of 50 gives 350, which changeResource then caps at free storage. The
     * achievement counters receive only the negated loot, without the bonus.
     */
    public static void applyLootedResources(AttackResultInfo attackResultInfo, LootData calcBounce) {
        LootData lootData = new LootData();
        lootData.setFood(-attackResultInfo.loot_food + calcBounce.getFood());
        lootData.setWood(-attackResultInfo.loot_wood + calcBounce.getWood());
        lootData.setStone(-attackResultInfo.loot_stone + calcBounce.getStone());
        lootData.setIron(-attackResultInfo.loot_iron + calcBounce.getIron());
        lootData.setElixir(-attackResultInfo.loot_elixir + calcBounce.getElixir());
        AttackUtil.changeResource(lootData);
        Map<ValueHolderKey, Long> valueHolderMap = new HashMap<>();
        valueHolderMap.put(ValueHolderKey.foodLoot, (long) -attackResultInfo.loot_food);
        valueHolderMap.put(ValueHolderKey.woodLoot, (long) -attackResultInfo.loot_wood);
        valueHolderMap.put(ValueHolderKey.stoneLoot, (long) -attackResultInfo.loot_stone);
        valueHolderMap.put(ValueHolderKey.ironLoot, (long) -attackResultInfo.loot_iron);
        valueHolderMap.put(ValueHolderKey.elixirLoot, (long) -attackResultInfo.loot_elixir);
        AchievementService.applyChange(AchievementAbleService.attack.name(), valueHolderMap);
    }

    /**
     * Adds the server-reported treasure amounts straight onto the player's counters, with no
     * capacity check, unlike changeResource.
     */
    public static void applyLootedTreasures(AttackResultInfoResponse result) {

        LoadStage.gameInfo.resources.setWool(LoadStage.gameInfo.resources.getWool() + result.getWool());
        LoadStage.gameInfo.resources.setSkin(LoadStage.gameInfo.resources.getSkin() + result.getSkin());
        LoadStage.gameInfo.resources.setSalt(LoadStage.gameInfo.resources.getSalt() + result.getSalt());
        LoadStage.gameInfo.resources.setGold(LoadStage.gameInfo.resources.getGold() + result.getGold());
        LoadStage.gameInfo.resources.setDiamond(LoadStage.gameInfo.resources.getDiamond() + result.getDiamond());

    }

    /**
     * A result with at least one star gains the server's gainCup; otherwise the player loses
     * loseCup. On a win, achievements 98, 99 and 100 keep the larger of their stored value and the
     * new cup total, and attack XP is applied.
     */
    public static void applyCupAndXp(AttackResultInfo attackResultInfo, AttackResultInfoResponse result) {

        int changeCup;
        if (attackResultInfo.getStarReached() > 0) {
            changeCup = result.getGainCup();

            IntMap<UserAchievement> achievements = LoadStage.gameInfo.achievementsModel.getAchievement();
            final int newCup = LoadStage.gameInfo.userInfo.getCup() + changeCup;
            achievements.get(98).setValue(Math.max(achievements.get(98).getValue(), newCup));
            achievements.get(99).setValue(Math.max(achievements.get(99).getValue(), newCup));
            achievements.get(100).setValue(Math.max(achievements.get(100).getValue(), newCup));

            // The bounce tier is looked up with the cup total from before this attack, because the
            // new total is only stored further down.
            AttackBounceData data = GameCatalog.getInstance().findAttackBounce(LoadStage.gameInfo.userInfo.getCup());
            int leagueNumber;
            if (data.getLeague() == 0) {
                leagueNumber = 0;
            } else {
                // Turns league and league level into one running number, three levels per league.
                // Example: league 2, level 3 gives (2-1)*3+3 = 6. League 0 always maps to 0.
                leagueNumber = (data.getLeague() - 1) * 3 + data.getLeagueLvl();
            }

            Integer attackerThLvl = LoadStage.gameInfo.getTH().getLevel();
            Integer opponentThLvl = WorldScreen.instance.gameInfo.getTH().getLevel();

            AchievementService.applyAttackXp(leagueNumber, changeCup, attackerThLvl, opponentThLvl);
        } else {
            changeCup = -result.getLoseCup();
        }
        // The cup total is stored only after the XP call, so the XP calculation above reads the
        // cup total from before the attack.
        LoadStage.gameInfo.userInfo.setCup(LoadStage.gameInfo.userInfo.getCup() + changeCup);
        Map<ValueHolderKey, Long> valueHolderMap = new HashMap<>();
        // Moves destroyed-building counts into achievement keys by building type code. Type codes
        // not listed in the switch are left out.
        for (IntMap.Entry<Integer> entry : attackResultInfo.getDestroyBuildingCount()) {
            Long destCount = entry.value.longValue();
            switch (entry.key) {
                case 1: {
                    valueHolderMap.put(ValueHolderKey.th_Dest, destCount);
                    break;
                }
                case 9: {
                    valueHolderMap.put(ValueHolderKey.wall_Dest, destCount);
                    break;
                }
                case 28: {
                    valueHolderMap.put(ValueHolderKey.forceT_Dest, destCount);
                    break;
                }
                case 29: {
                    valueHolderMap.put(ValueHolderKey.fireGunTower_Dest, destCount);
                    break;
                }
                case 50: {
                    valueHolderMap.put(ValueHolderKey.catapult_Dest, destCount);
                    break;
                }
                case 142: {
                    valueHolderMap.put(ValueHolderKey.airT_Dest, destCount);
                    break;
                }
                case 146: {
                    valueHolderMap.put(ValueHolderKey.landsmanBuilding_Dest, destCount);
                    break;
                }
            }
        }
        // The achievement service is called only when at least one listed type was destroyed.
        if (!valueHolderMap.isEmpty()) {
            AchievementService.applyChange(AchievementAbleService.attack.name(), valueHolderMap);
        }
    }

    /**
     * Tournament XP is a quarter of the destroyed percentage, rounded down: 75 percent gives 18 XP
     * and 3 percent gives 0.
     */
    public static void applyTournamentXp(AttackResultInfo attackResultInfo, AttackResultInfoResponse result) {
        AchievementService.changeXp((int) Math.floor(attackResultInfo.getPercent() / 4));
    }

    /**
     * The wait length scales with the defender's town hall level divided by 10. Example with level
     * 8 (factor 0.8): no star gives 50 minutes * 0.8 = 2,400,000 ms; 100 percent gives 5 minutes *
     * 0.8 = 240,000 ms; any other starred result gives 10 minutes * 0.8 = 480,000 ms.
     */
    public static void applyWaits(AttackResultInfo attackResultInfo) {
        float zaribeTh = WorldScreen.instance.gameInfo.getTH().getLevel() / 10f;
        long waitDuration = (long) Math.ceil(50 * 60 * 1000 * zaribeTh);
        if (attackResultInfo.getStarReached() > 0) {
            if (attackResultInfo.getPercent() == 100) {
                waitDuration = (long) Math.ceil(5 * 60 * 1000 * zaribeTh);
            } else {
                waitDuration = (long) Math.ceil(10 * 60 * 1000 * zaribeTh);
            }
        }
        long endTime = attackResultInfo.getEndMills();
        UserInfo userInfo = LoadStage.gameInfo.userInfo;
        // Lets CatalogUtil refresh the stored wait slots against the attack's end time before the
        // new wait is merged in below.
        CatalogUtil.updateEnergyWaitTime(userInfo, endTime);
        if (userInfo.getWaitStartTime() != null) {
            // With a wait already running, the first slot is reduced by the time passed since its
            // start. The second slot is kept, and the new wait is added. The list is sorted
            // ascending and written back into slots 1 to 3, so the shortest wait is always in slot
            // 1. The existing third slot is not read, and it is overwritten only when three waits
            // were collected.
            List<Long> energyWaits = new ArrayList<>(4);
            if (userInfo.getDuration_1() != null) {
                final long passed = endTime - TimeUtil.convertToLocalDate(userInfo.getWaitStartTime());
                energyWaits.add(userInfo.getDuration_1() - passed);
            }
            if (userInfo.getDuration_2() != null) {
                energyWaits.add(userInfo.getDuration_2());
            }
            energyWaits.add(waitDuration);

            Collections.sort(energyWaits);
            for (int i = 0; i < energyWaits.size(); i++) {
                Long wait = energyWaits.get(i);

                if (i == 0) {
                    userInfo.setDuration_1(wait);
                } else if (i == 1) {
                    userInfo.setDuration_2(wait);
                } else if (i == 2) {
                    userInfo.setDuration_3(wait);
                }

            }
            // Every slot now counts from the attack's end time, which is why the first slot had
            // the passed time taken off above.
            userInfo.setWaitStartTime(TimeUtil.convertToServerDate(endTime));
        } else {
            // With no wait running, the new wait takes slot 1 by itself.
            userInfo.setDuration_1(waitDuration);
            userInfo.setWaitStartTime(TimeUtil.convertToServerDate(endTime));
        }
    }

    /**
     * Outside tournament mode, dead attacker troops are always taken out of camps and defence. In
     * a tournament, a non-null, non-zero freeze value keeps the troops and charges FREEZE_COST
     * gold instead.
     */
    public static void applyDeadSoldiers(AttackResultInfo result, ScreenModeEnum attackType, Integer freeze) {
        boolean flag = true;
        if (attackType == ScreenModeEnum.attackTournament) {
            if (freeze != null && freeze != 0) {
                flag = false;
            } else {
                flag = true;
            }
        }
        if (flag) {
            BaseCharacter.removeFromEntityCampAndDefence(result.getDeadAttackerTroopsCount());
        } else {
            CatalogUtil.changeResource(ResourceType.gold, -XLeagueFreezeSoldierPanel.FREEZE_COST);
        }
    }

    /**
     * Using the clan flag in the attack empties the player's entire clan troop list, not just the
     * troops that died.
     */
    public static void applyClanDeadSoldiers(AttackResultInfo result) {
        Array<ClanTroop> clanTroops = LoadStage.gameInfo.clanSoldier;
        if (clanTroops != null && result.isClanFlagUsed()) {
            clanTroops.clear();
        }
    }

    /**
     * Writes each returned recover percent onto the matching hero's strength. Ids that match no
     * hero, such as traps, are skipped. Only the elder and the king also get a recovery entry of
     * type 4.
     */
    public static void applyHeroStates(AttackResultInfo result, long endAttackTime) {
        GameCatalog catalog = GameCatalog.getInstance();
        for (LongMap.Entry<Integer> entry : result.getIdToRecoverPercent()) {
            Troop hero = LoadStage.gameInfo.findHeroById(entry.key);
            if (hero != null) {
                hero.getEntity().setStrengthPercent(entry.value);
                if(entry.value==0){
                }
                if (LoadStage.gameInfo.elder.getId().equals(hero.getId()) ||
                        LoadStage.gameInfo.king.getId().equals(hero.getId())) {
                    InProgressEntity inProgressEntity = new InProgressEntity();
                    inProgressEntity.setId(hero.getId());
                    inProgressEntity.setInProgressType(4);
                    long timeInMill = catalog.entityLevelCostOf(hero.getType(), hero.getLevel()).getTimeInMill();
                    // Recovery time scales with the missing strength. Example: a full level time
                    // of 600,000 ms at 40 percent strength gives (100-40)*600,000/100 = 360,000
                    // ms, starting at the attack's end.
                    timeInMill = ((100 - entry.value) * timeInMill) / 100;
                    inProgressEntity.setStartDate(TimeUtil.convertToServerDate(endAttackTime));
                    inProgressEntity.setEndDate(TimeUtil.convertToServerDate(endAttackTime + timeInMill));
                    LoadStage.gameInfo.inProgressEntity.add(inProgressEntity);
                }
            }
        }
    }

    /**
     * On a win, adds one to the stored win count and reports one won attack to the achievement
     * service. A loss changes nothing.
     */
    public static void applyWonCount(boolean attackerWin) {
        if (attackerWin) {
            final int winCount = LoadStage.gameInfo.userInfo.getAttackWon() + 1;
            LoadStage.gameInfo.userInfo.setAttackWon(winCount);
            Map<ValueHolderKey, Long> valueHolderMap = new HashMap<>();
            valueHolderMap.put(ValueHolderKey.wonAtt, 1L);
            AchievementService.applyChange(AchievementAbleService.attack.name(), valueHolderMap);
        }
    }

    /**
     * Lowers each troop type's stored count by the number dropped in the attack. Example: 20 held
     * and 7 dropped leaves 13. The type-to-troop map is filled only from findTroop results.
     */
    public static void killDroppedSoldiers(AttackResultInfo result) {
        IntMap<Troop> typToTroop = new IntMap<>();
        for (IntMap.Entry<Integer> typeToCount : result.getDroppedTroopsCount()) {
            Troop troop = typToTroop.get(typeToCount.key);
            Troop troopModel = LoadStage.gameInfo.findTroop(typeToCount.key);
            if (troopModel != null) {
                troop = troopModel;
                typToTroop.put(typeToCount.key, troop);
            }
            troop.getEntity().setCount(troop.getEntity().getCount() - typeToCount.value);
        }
    }

    /**
     * Builds one ReplyData snapshot from the live attack result. calcAndEndReqForUnfinishedAttack
     * later parses snapshots of this same type. Loot is stored negated, and each keyed map is
     * flattened into an array in the map's iteration order.
     */
    public static ReplyData makeReplyEventData(AttackResultInfo attackResultInfo) {
        ReplyData eventsData = new ReplyData();
        LootData lootData = new LootData();
        lootData.setFood(-attackResultInfo.loot_food);
        lootData.setWood(-attackResultInfo.loot_wood);
        lootData.setStone(-attackResultInfo.loot_stone);
        lootData.setIron(-attackResultInfo.loot_iron);
        lootData.setElixir(-attackResultInfo.loot_elixir);
        eventsData.setLootData(lootData);
        Array<DropTroopDetail> dropOutTroopDetails = new Array<>();
        for (IntMap.Entry<DropTroopDetail> entry : attackResultInfo.getIdToDropTroopOut()) {
            dropOutTroopDetails.add(entry.value);
        }
        eventsData.setDropOutTroops(dropOutTroopDetails);

        Array<DropTroopDetail> dropInTroopDetails = new Array<>();
        for (IntMap.Entry<DropTroopDetail> entry : attackResultInfo.getIdToDropTroopVillage()) {
            dropInTroopDetails.add(entry.value);
        }
        eventsData.setDropInTroops(dropInTroopDetails);

        Array<DropTroopDetail> dropClanTroopDetails = new Array<>();
        for (IntMap.Entry<DropTroopDetail> entry : attackResultInfo.getIdToClanDropTroopOut()) {
            dropClanTroopDetails.add(entry.value);
        }
        eventsData.setDropClanTroops(dropClanTroopDetails);

        Array<DropEffectDetail> dropEffectDetails = new Array<>();
        for (IntMap.Entry<DropEffectDetail> entry : attackResultInfo.getIdToDropEffect()) {
            dropEffectDetails.add(entry.value);
        }
        eventsData.setDropEffects(dropEffectDetails);
        LongMap<String> makerIdToNewStartDate = new LongMap<>();
        // For each resource maker with a positive looted value, works out how many seconds of
        // production that loot stands for. It stores this number as a decimal string both on the
        // result and in the target state's ns field. ns is what calcAndEndReqForUnfinishedAttack
        // later collects as the maker's new start value.
        for (LongMap.Entry<Integer> entry : attackResultInfo.getTargetLootVal()) {
            ResourceBaseVillage resMaker = WorldScreen.instance.gamePlayInfo.getResourceBaseVillageMap().get(entry.key);

            if (resMaker != null && entry.value > 0) {
                TargetStateData targetStateData = attackResultInfo.getIdToTargetState().get(entry.key);
                // A maker that was looted must already have a target state, because the computed
                // value is written into that state. A missing state throws.
                if (targetStateData == null) {
                    throw new IllegalArgumentException("khata nabayad loot az makeri dashte bashim ke statesh vojood nadashte bashe");
                }
                long secondsToMakeLootedVal = ResourceBaseVillage.lootVal(resMaker, entry.value);
                attackResultInfo.getMakerLootNewStartDate().put(entry.key, "" + secondsToMakeLootedVal);

                makerIdToNewStartDate.put(entry.key, "" + secondsToMakeLootedVal);
                targetStateData.ns = "" + secondsToMakeLootedVal;
            }
        }

        Array<TargetStateData> targetStateDatas = new Array<>();
        for (LongMap.Entry<TargetStateData> entry : attackResultInfo.getIdToTargetState()) {
            targetStateDatas.add(entry.value);
        }
        eventsData.setTargetStates(targetStateDatas);

        Array<TroopState> troopStates = new Array<>();
        for (IntMap.Entry<TroopState> entry : attackResultInfo.getIdToTroopState()) {
            troopStates.add(entry.value);
        }
        eventsData.setTroopStates(troopStates);

        Array<TroopState> clanTroopStates = new Array<>();
        for (LongMap.Entry<TroopState> entry : attackResultInfo.getIdToClanTroopState()) {
            clanTroopStates.add(entry.value);
        }
        eventsData.setClanTroopStates(clanTroopStates);
        return eventsData;
    }

    /**
     * Builds the final request that ends an attack, with isEnd set to 1 and the boolean flags
     * encoded as 1 or 0. Every keyed map becomes an array of small records.
     */
    public static AttackEventRequest makeEndRequestFor(long attackId, long endTime, int percent, boolean isThIsDestroyed, boolean isClanFlagUsed, String calcZippedData,
                                                       IntMap<Integer> droppedTroopsCount, IntMap<Integer> destroyBuildingCount, IntMap<Integer> deadAttackerTroopsCount,
                                                       IntMap<Integer> deadDefenderTroopsCount, LongMap<Integer> deadClanDefenderCount, LongMap<Integer> idToReCoverPercent,
                                                       LongMap<String> makerReleaseDate,
                                                       LongMap<Integer> foodMakerLootedValue, LongMap<Integer> woodMakerLootedValue, LongMap<Integer> stoneMakerLootedValue
            , LongMap<Integer> ironMakerLootedValue, LongMap<Integer> elixirMakerLootedValue
            , LootData lootDataTotal, TreasureLoot treasureLoot, LootData bonus) {
        AttackEventRequest request = new AttackEventRequest();
        request.setSessionId(UserData.getSessionId());
        request.setAttackId(attackId);
        request.setTime(endTime);
        request.setPercent(percent);
        request.setDestroyTownHall(isThIsDestroyed ? 1 : 0);

        request.setAttackerClanSoldierUsed(isClanFlagUsed ? 1 : 0);
        request.setIsEnd(1);
        // Negative loot totals are only reported to the server as an error. The request is still
        // built and sent on with those values.
        if (lootDataTotal.getFood() < 0 || lootDataTotal.getWood() < 0 || lootDataTotal.getStone() < 0 || lootDataTotal.getIron() < 0 || lootDataTotal.getElixir() < 0) {
            CommonUtil.sendErrorToServer(new IllegalArgumentException("manfiyan addada"), "fajee");
        }
        request.setZipped(calcZippedData);
        Array<TroopReleaseData> releaseAttacker = new Array<>();
        for (IntMap.Entry<Integer> entry : droppedTroopsCount) {
            TroopReleaseData data = new TroopReleaseData();
            data.setType(entry.key);
            data.setRelease(entry.value);
            releaseAttacker.add(data);
        }
        request.setRelease(releaseAttacker);

        Array<TroopDeadData> deadAttackerTroops = new Array<>();
        for (IntMap.Entry<Integer> entry : deadAttackerTroopsCount) {
            TroopDeadData data = new TroopDeadData();
            data.setType(entry.key);
            data.setDeadCount(entry.value);
            deadAttackerTroops.add(data);
        }
        request.setDeadAttacker(deadAttackerTroops);

        Array<EntityCount> destroyBuildings = new Array<>();
        for (IntMap.Entry<Integer> entry : destroyBuildingCount) {
            EntityCount data = new EntityCount();
            data.setType(entry.key);
            data.setCount(entry.value);
            destroyBuildings.add(data);
        }
        request.setDestroyBuilding(destroyBuildings);

        Array<TroopDeadData> deadDefenderTroops = new Array<>();
        for (IntMap.Entry<Integer> entry : deadDefenderTroopsCount) {
            TroopDeadData data = new TroopDeadData();
            data.setType(entry.key);
            data.setDeadCount(entry.value);
            deadDefenderTroops.add(data);
        }
        request.setDeadDefender(deadDefenderTroops);

        Array<ClanDeadData> deadClanDefender = new Array<>();
        for (LongMap.Entry<Integer> entry : deadClanDefenderCount) {
            ClanDeadData data = new ClanDeadData();
            data.setId(entry.key);
            data.setDeadCount(entry.value);
            deadClanDefender.add(data);
        }
        request.setDeadClanDefender(deadClanDefender);

        Array<EntityStateData> entityStates = new Array<>();
        for (LongMap.Entry<Integer> entry : idToReCoverPercent) {
            EntityStateData data = new EntityStateData();
            data.setId(entry.key);
            data.setPercent(entry.value);
            entityStates.add(data);
        }
        request.setRecoverEntity(entityStates);

        LootData lootData = new LootData();
        lootData.setFood(lootDataTotal.getFood());
        lootData.setWood(lootDataTotal.getWood());
        lootData.setStone(lootDataTotal.getStone());
        lootData.setIron(lootDataTotal.getIron());
        lootData.setElixir(lootDataTotal.getElixir());
        request.setLoot(lootData);


        // Storage loot is the total minus whatever came from resource makers. Example: total food
        // 1000, with makers giving 200 and 150, leaves 650 from storage.
        LootData lootDataStorage = new LootData();

        int foodMakerLooted = 0;
        int woodMakerLooted = 0;
        int stoneMakerLooted = 0;
        int ironMakerLooted = 0;
        int elixirMakerLooted = 0;
        for (LongMap.Entry<Integer> entry : foodMakerLootedValue) {
            foodMakerLooted += entry.value;
        }
        for (LongMap.Entry<Integer> entry : woodMakerLootedValue) {
            woodMakerLooted += entry.value;
        }
        for (LongMap.Entry<Integer> entry : stoneMakerLootedValue) {
            stoneMakerLooted += entry.value;
        }
        for (LongMap.Entry<Integer> entry : ironMakerLootedValue) {
            ironMakerLooted += entry.value;
        }
        for (LongMap.Entry<Integer> entry : elixirMakerLootedValue) {
            elixirMakerLooted += entry.value;
        }
        lootDataStorage.setFood(lootDataTotal.getFood() - foodMakerLooted);
        lootDataStorage.setWood(lootDataTotal.getWood() - woodMakerLooted);
        lootDataStorage.setStone(lootDataTotal.getStone() - stoneMakerLooted);
        lootDataStorage.setIron(lootDataTotal.getIron() - ironMakerLooted);
        lootDataStorage.setElixir(lootDataTotal.getElixir() - elixirMakerLooted);
        request.setLootStorage(lootDataStorage);


        Array<MakerLootInfo> maker = new Array<>();

        for (LongMap.Entry<String> entry : makerReleaseDate) {
            MakerLootInfo makerLootInfo = new MakerLootInfo();
            makerLootInfo.setId(entry.key);
            makerLootInfo.setReleaseDate(entry.value);
            maker.add(makerLootInfo);
        }
        request.setMaker(maker);
        request.setTreasure(treasureLoot);

        request.setBonus(bonus);
        return request;
    }

    /**
     * On a win, one treasure type picked at random among wool, skin, salt and diamond is set to
     * the full treasureBounce. The stock loot in the loop below is added on top of that amount.
     */
    public static TreasureLoot calcTreasureLoot(int percent, boolean iswin, int treasureBounce, Resources resources, final Integer gainCup) {
        TreasureLoot treasureLoot = new TreasureLoot();
        List<ResourceType> resourceTypes = new ArrayList<>();
        resourceTypes.add(ResourceType.wool);
        resourceTypes.add(ResourceType.skin);
        resourceTypes.add(ResourceType.salt);
        resourceTypes.add(ResourceType.diamond);

        Random random = CommonUtil.randomNotSafe;
        if (iswin) {
            ResourceType randomBounce = resourceTypes.get(random.nextInt(resourceTypes.size()));
            int bounce = treasureBounce;
            switch (randomBounce) {
                case wool:
                    treasureLoot.setWool(bounce);
                    break;
                case skin:
                    treasureLoot.setSkin(bounce);
                    break;
                case salt:
                    treasureLoot.setSalt(bounce);
                    break;
                case diamond:
                    treasureLoot.setDiamond(bounce);
                    break;
            }
        }

        // Orders the treasure types by the defender's stock, largest first, because the comparator
        // compares o2 with o1. The loop below starts with the largest stock.
        Collections.sort(resourceTypes, new Comparator<ResourceType>() {
            @Override
            public int compare(ResourceType o1, ResourceType o2) {
                return compare(CatalogUtil.fetchResourceVal(o2, resources), CatalogUtil.fetchResourceVal(o1, resources));
            }

            public int compare(int x, int y) {
                return (x < y) ? -1 : ((x == y) ? 0 : 1);
            }
        });
        // The loot budget is the cup gain scaled by percent, capped at the defender's total
        // treasure stock. Example: gainCup 30 at 60 percent gives 18. If the four stocks add up to
        // 10, the budget becomes 10.
        int total = (int) (gainCup * percent / 100f);
        total = Math.min(total, CatalogUtil.fetchResourceVal(ResourceType.wool, resources)
                + CatalogUtil.fetchResourceVal(ResourceType.skin, resources)
                + CatalogUtil.fetchResourceVal(ResourceType.salt, resources)
                + CatalogUtil.fetchResourceVal(ResourceType.diamond, resources));
        Map<ResourceType, Integer> lootedFromStock = new HashMap<>();
        // Goes round the types, moving each head to the tail, and takes a random amount from 0 up
        // to the smaller of that type's remaining stock and the budget. Because of the cap, some
        // type always has stock left while the budget is positive. A draw of 0 only means another
        // round.
        while (total > 0) {
            ResourceType resourceType = resourceTypes.remove(0);
            resourceTypes.add(resourceType);
            Integer val = CatalogUtil.fetchResourceVal(resourceType, resources);
            Integer alreadyLooted = lootedFromStock.get(resourceType);
            if (alreadyLooted != null) {
                val -= alreadyLooted;
            }
            int hadeaksar = Math.min(val, total);
            if (hadeaksar > 0) {
                int lootVal = random.nextInt(hadeaksar + 1);
                switch (resourceType) {
                    case wool:
                        treasureLoot.setWool(treasureLoot.getWool() + lootVal);
                        break;
                    case skin:
                        treasureLoot.setSkin(treasureLoot.getSkin() + lootVal);
                        break;
                    case salt:
                        treasureLoot.setSalt(treasureLoot.getSalt() + lootVal);
                        break;
                    case diamond:
                        treasureLoot.setDiamond(treasureLoot.getDiamond() + lootVal);
                        break;
                }
                lootedFromStock.put(resourceType, (alreadyLooted == null ? 0 : alreadyLooted) + lootVal);
                total -= lootVal;
            }
        }
        return treasureLoot;
    }

    /**
     * A resource type gets the tier's bonus only if its capacity in the given Resources is
     * positive. The other types keep LootData's default.
     */
    public static LootData calcAttackBounce(Resources resources, AttackBounceData currentBounceLvl) {

        LootData bonus = new LootData();
        if (resources.getCapacity_food() > 0) {
            bonus.setFood(currentBounceLvl.getFood());
        }
        if (resources.getCapacity_wood() > 0) {
            bonus.setWood(currentBounceLvl.getWood());
        }
        if (resources.getCapacity_stone() > 0) {
            bonus.setStone(currentBounceLvl.getStone());
        }
        if (resources.getCapacity_iron() > 0) {
            bonus.setIron(currentBounceLvl.getIron());
        }
        if (resources.getCapacity_exir() > 0) {
            bonus.setElixir(currentBounceLvl.getElixir());
        }
        return bonus;
    }

    /**
     * Rebuilds an end request from the saved zipped snapshots of an attack that was not finished,
     * and replays them in time order. The last snapshot's loot data is used as the total, and
     * request time is one past the last snapshot's time.
     */
    public static AttackEventRequest calcAndEndReqForUnfinishedAttack(UnfinishedAttackData attack) {
        HttpService httpService = HttpServiceQueue.getInstance().getHttpService();
        GameCatalog catalog = GameCatalog.getInstance();
        attack.getAttackData().sort(new Comparator<AttackZippedData>() {
            @Override
            public int compare(AttackZippedData o1, AttackZippedData o2) {
                return compare(o1.getTime(), o2.getTime());
            }

            public int compare(long x, long y) {
                return (x < y) ? -1 : ((x == y) ? 0 : 1);
            }
        });
        IntMap<Integer> destroyBuildingCount = new IntMap<>();
        IntMap<Integer> droppedTroopsCount = new IntMap<>();
        IntMap<TroopState> idToTroopState = new IntMap<>();
        IntMap<TroopState> idToClanDefenderState = new IntMap<>();
        LongMap<String> makerIdToNewStartDate = new LongMap<>();
        LongMap<Integer> idToRecoverPercent = new LongMap<>();

        LongMap<Integer> foodMakerLootedValue = new LongMap<>();
        LongMap<Integer> woodMakerLootedValue = new LongMap<>();
        LongMap<Integer> stoneMakerLootedValue = new LongMap<>();
        LongMap<Integer> ironMakerLootedValue = new LongMap<>();
        LongMap<Integer> elixirMakerLootedValue = new LongMap<>();
        LootData lastLootData = new LootData();
        long endTime = 0;

        int destroyTownHall = attack.getDestroyTownhall();
        boolean clanTroopUsed = false;
        int percent = attack.getPercent();
        boolean boomiIsDead = false;

        ArrayList<AttackZippedData> arrayList = new ArrayList<>(Arrays.asList(attack.getAttackData().toArray(AttackZippedData.class)));
        Collections.sort(arrayList, new Comparator<AttackZippedData>() {
            @Override
            public int compare(AttackZippedData o1, AttackZippedData o2) {
                long x = o1.getTime();
                long y = o2.getTime();
                return (x < y) ? -1 : ((x == y) ? 0 : 1);
            }
        });

        for (AttackZippedData data : arrayList) {
            String decoded = httpService.deCodeBase64ZLib(data.getZipped());
            ReplyData replyData = CommonUtil.makeJson().fromJson(ReplyData.class, decoded);
            lastLootData=replyData.getLootData();
            endTime = data.getTime();

            // Each drop-out detail counts as one troop of its type c, so counts build up across
            // all snapshots.
            for (DropTroopDetail dropTroop : replyData.getDropOutTroops()) {
                Integer count1 = droppedTroopsCount.get(dropTroop.c);
                droppedTroopsCount.put(dropTroop.c, count1 == null ? 1 : count1 + 1);
            }

            // Clan troops count as used as soon as any snapshot has at least one clan drop detail.
            if (replyData.getDropClanTroops() != null) {
                for (DropTroopDetail detail : replyData.getDropClanTroops()) {
                    clanTroopUsed = true;
                }
            }

            // Later snapshots overwrite earlier states with the same id, so each troop's state
            // comes from its last snapshot.
            for (TroopState troopState : replyData.getTroopStates()) {
                idToTroopState.put(troopState.id, troopState);
            }
            for (TroopState troopState : replyData.getClanTroopStates()) {
                idToClanDefenderState.put(troopState.id, troopState);
            }

            for (TargetStateData targetStateData : replyData.getTargetStates()) {
                if (catalog.isBoomiBiulding(targetStateData.c) && targetStateData.l == 0) {
                    boomiIsDead = true;
                }
                // A target with l == 0 adds one destroyed building of its type for each snapshot
                // it appears in with l == 0.
                if (targetStateData.l == 0) {
                    Integer currentCount = destroyBuildingCount.get(targetStateData.c, 0);
                    destroyBuildingCount.put(targetStateData.c, currentCount + 1);
                }

                // v is routed by target type code into one of five per-maker maps, or into recover
                // percent for heroes and traps. The last snapshot that gives an id a value wins.
                if (targetStateData.v != null) {
                    switch (targetStateData.c) {
                        case 2:
                            foodMakerLootedValue.put(targetStateData.id, targetStateData.v);
                            break;
                        case 4:
                            woodMakerLootedValue.put(targetStateData.id, targetStateData.v);
                            break;
                        case 13:
                            stoneMakerLootedValue.put(targetStateData.id, targetStateData.v);
                            break;
                        case 19:
                            ironMakerLootedValue.put(targetStateData.id, targetStateData.v);
                            break;
                        case 24:
                            elixirMakerLootedValue.put(targetStateData.id, targetStateData.v);
                            break;
                    }
                    if (catalog.isHero(targetStateData.c) || catalog.isTrap(targetStateData.c)) {
                        idToRecoverPercent.put(targetStateData.id, targetStateData.v);
                    }
                }
                if (targetStateData.ns != null) {
                    makerIdToNewStartDate.put(targetStateData.id, targetStateData.ns);
                }

            }
        }
        // Dead attacker counts are a copy of the dropped counts, so every dropped troop is
        // reported as dead.
        IntMap<Integer> deadTroopsCount = new IntMap<>(droppedTroopsCount.size);
        deadTroopsCount.putAll(droppedTroopsCount);

        IntMap<Integer> typeToDeadDefenderCount = new IntMap<>();
        // Only states with a negative id and l == 0 count as dead defenders, grouped by their type
        // c.
        for (IntMap.Entry<TroopState> entry : idToTroopState) {
            if (entry.key < 0 && entry.value.l == 0) {
                int type = entry.value.c;
                Integer count = typeToDeadDefenderCount.get(type);
                typeToDeadDefenderCount.put(type, count == null ? 1 : count + 1);
            }
        }

        LongMap<Integer> clanTroopIdToDeadDefenderCount = new LongMap<>();
        // Clan defender deaths use the same negative-id and l == 0 rule, but are grouped by c
        // widened to long.
        for (IntMap.Entry<TroopState> entry : idToClanDefenderState) {
            if (entry.key < 0 && entry.value.l == 0) {
                long id = entry.value.c;
                Integer count = clanTroopIdToDeadDefenderCount.get(id);
                clanTroopIdToDeadDefenderCount.put(id, count == null ? 1 : count + 1);
            }
        }

        AttackBounceData currentBounceLvl = catalog.findAttackBounce(attack.getAttackerCup());
        // Rebuilds a Resources object from the capacity and treasure saved with the attack, so the
        // bonus and treasure helpers can run without live screen data.
        Resources resources = new Resources();
        resources.setCapacity_food(attack.getCapacity().getCapacityFood());
        resources.setCapacity_wood(attack.getCapacity().getCapacityWood());
        resources.setCapacity_stone(attack.getCapacity().getCapacityStone());
        resources.setCapacity_iron(attack.getCapacity().getCapacityIron());
        resources.setCapacity_exir(attack.getCapacity().getCapacityElixir());
        resources.setWool(attack.getTreasure().getWool());
        resources.setSkin(attack.getTreasure().getSkin());
        resources.setSalt(attack.getTreasure().getSalt());
        resources.setDiamond(attack.getTreasure().getDiamond());
        boolean iswin = true;
        // The attack counts as a win when at least 50 percent was destroyed or the town hall fell.
        // Example: 40 percent with the town hall destroyed is still a win.
        if ((attack.getPercent() < 50) && attack.getDestroyTownhall() <= 0) {
            iswin = false;
        }
        TreasureLoot treasureLoot = new TreasureLoot();
        // Treasure is calculated only if a target the catalog marks as a boomi building died;
        // otherwise it stays an empty TreasureLoot.
        if (boomiIsDead) {
            treasureLoot = AttackUtil.calcTreasureLoot(attack.getPercent(), iswin, currentBounceLvl.getTreasureBounce(), resources,attack.getGainCup());
        }
        LootData bonus=new LootData();
        if (iswin) {
            bonus = AttackUtil.calcAttackBounce(resources, currentBounceLvl);
        }

        // An empty string is passed as the zipped data, because the snapshots were already folded
        // into the counts above.
        return makeEndRequestFor(attack.getAttackId(), 1 + endTime, percent, destroyTownHall == 1, clanTroopUsed, "", droppedTroopsCount, destroyBuildingCount, deadTroopsCount,
                typeToDeadDefenderCount, clanTroopIdToDeadDefenderCount, idToRecoverPercent, makerIdToNewStartDate,
                foodMakerLootedValue, woodMakerLootedValue, stoneMakerLootedValue, ironMakerLootedValue, elixirMakerLootedValue
                , lastLootData, treasureLoot, bonus);
    }

    /**
     * Reads back every saved request for one mode. Files are sorted by name first; because
     * saveAttack zero-pads the time, files of one attack id come back in time order.
     */
    public static Array<AttackEventRequest> loadAttacks(ScreenModeEnum modeEnum) {
        Array<AttackEventRequest> requests = new Array<>();
        try {
            FileHandle logFile = Gdx.files.local(SAVE_LOCAL_PATH);
            if (logFile.exists() && logFile.isDirectory()) {
                FileHandle[] list = logFile.list();
                Arrays.sort(list, new Comparator<FileHandle>() {
                    @Override
                    public int compare(FileHandle o1, FileHandle o2) {
                        return o1.name().compareTo(o2.name());
                    }
                });
                for (FileHandle fileHandle : list) {
                    if (fileHandle.name().contains(attackModeCode(modeEnum))) {
                        byte[] bytes = fileHandle.readBytes();
                        // Reverses saveAttack's byte change. Every byte at an index not divisible
                        // by 4 was XORed with 7, and XOR with the same value restores it. The
                        // result is then Base64-ZLib decoded and parsed as JSON.
                        for (int i = 0; i < bytes.length; i++) {
                            bytes[i] = i % 4 == 0 ? bytes[i] : (byte) (bytes[i] ^ 7);
                        }
                        final String json = HttpServiceQueue.getInstance().getHttpService().deCodeBase64ZLib(new String(bytes));
                        AttackEventRequest request = CommonUtil.makeJson().fromJson(AttackEventRequest.class, json);
                        requests.add(request);
                    }
                }
            }
        } catch (Exception e) {
            // One bad file stops the whole loop. The error is reported, and the requests read
            // before it are still returned.
            CommonUtil.sendErrorToServer(e, "on load AttackLogs");
        }
        return requests;
    }

    public static void saveAttack(AttackEventRequest request, ScreenModeEnum screenModeEnum) {
        // File names follow the form at_<mode>_<attackId>_<time padded to 10 digits>. Example:
        // tournament attack 42 at time 1234 becomes at_tu_42_0000001234. Longer times are kept in
        // full, not cut.
        final String filename = "at_" + attackModeCode(screenModeEnum) + "_" + request.getAttackId() + "_" + String.format("%010d", request.getTime());
        try {
            if (Gdx.files.isLocalStorageAvailable()) {
                final String json = CommonUtil.makeJson().toJson(request);
                byte[] bytes = HttpServiceQueue.getInstance().getHttpService().getBase64ZLib(json).getBytes();
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = i % 4 == 0 ? bytes[i] : (byte) (bytes[i] ^ 7);
                }
                FileHandle file = Gdx.files.local(SAVE_LOCAL_PATH + filename);
                // An existing file is never overwritten, so the first save for a given id and time
                // is the one kept.
                if (!file.exists()) {
                    file.writeBytes(bytes, true);
                }
            }
        } catch (Exception ex) {
            CommonUtil.sendErrorToServer(ex, "on save AttackLogs for:" + filename);
        }
    }

    /**
     * Must build the name exactly as saveAttack does, or the file will not be found and nothing is
     * deleted.
     */
    public static void removeSaved(long attackId, long time, ScreenModeEnum screenModeEnum) {
        try {
            String filename = "at_" + attackModeCode(screenModeEnum) + "_" + attackId + "_" + String.format("%010d", time);
            FileHandle fileHandle = Gdx.files.local(SAVE_LOCAL_PATH + filename);
            if (fileHandle.exists()) {
                fileHandle.delete();
            }
        } catch (Exception e) {
            CommonUtil.sendErrorToServer(e, "on delete AttackLogs");
        }
    }

    /**
     * Short mode code placed inside file names. Only shabikhon and tournament modes have a code of
     * their own.
     */
    private static String attackModeCode(ScreenModeEnum attackMode) {
        String ret = "";
        switch (attackMode) {
            case attackShabikhon:
                ret = "sh";
                break;
            case attackTournament:
                ret = "tu";
                break;
        }
        return ret;
    }

    /**
     * Deletes the whole save directory, taking requests of every mode with it.
     */
    public static void removeAllSaved() {
        try {
            FileHandle fileHandle = Gdx.files.local(SAVE_LOCAL_PATH);
            if (fileHandle.exists() && fileHandle.isDirectory()) {
                fileHandle.deleteDirectory();
            }
        } catch (Exception e) {
            CommonUtil.sendErrorToServer(e, "on delete AttackLogs");
        }
    }

}
