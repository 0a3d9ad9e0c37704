/*
 * Loads the entity catalog from a local JSON file, keeps it in the static HomeStage.catalogData,
 * and indexes its rows into lookup maps owned by a lazily created singleton. The private
 * constructor reads each catalog table once and builds the maps the getters later read. These
 * include tags in both directions, buy groups, level requirements with their reverse dependants,
 * attribute costs and effects, and achievements kept in goal order. Predicates and switches over
 * integer entity codes classify each code as a prize, troop, tower, trap, card or building, and
 * map it to an actor class and a network model class. getModelInstance joins these steps: it picks
 * a model class, builds a level-one entity, and for placed models takes a random free cell.
 */
package com.telvatro.game.xaravan.gamePlay.logic.catalog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.OutVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.NormalWall;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.PrizeBaseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.RoadActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.AirDefenceTrapActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.AirforceMaker;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.AlchemyActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ArmyTrainingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.DaricheTrapActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.DestructiveMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.DinamitBoxTrapActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.DinamitTrapActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.FavareActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.GonbadActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HiddenStorageTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HomeWorkerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HunterTrapActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.MeydonActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.NativeBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ParchamActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.PrisonActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ShopActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.SolderMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TownHallActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TransporterActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.VietnamTrapActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.ExirMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.ExirStorageActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.FoodMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.FoodStorageActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.IronMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.IronStorageActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.StoneMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.StoneStorageActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.WoodMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.WoodStorageActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol.PowerSymbolActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol.RecoverySymbolActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol.ResourceMakerSymbolActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.symbol.StrengthSymbolActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.AntiAirAttackTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.ArcherTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.ArrowTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.CanonTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.CardTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.CatapultTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.FireGunTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.SlowerTower;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.SoldierTower;
import com.telvatro.game.xaravan.gamePlay.actor.characters.AntiWallActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ArcherActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BalloonActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.CataferacketActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ChamrooshActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.DiveSepidActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ElderActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.GharatgarActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.KingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.MechanicMan;
import com.telvatro.game.xaravan.gamePlay.actor.characters.MiniBallDragon;
import com.telvatro.game.xaravan.gamePlay.actor.characters.RostamActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ShamshirzanActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.TajerActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WildCowActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AchievementData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AchievementPrize;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AchievementToCheckData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.AttackBounceData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CartCostData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CartUpgradeInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.CatalogData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ChallengeStarCardCount;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ConvertRateInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityLevelAndUpgradeData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityLevelCost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityLvlReqs;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityTag;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityThData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.ResourceType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.UpgradeInfo;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.AchievementGroup;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.BuyItemGroup;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Cost;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityAttributeUpgrade;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityLvl;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.EntityThKey;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.RequestedRes;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.TroopEnum;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.UpgradeEffect;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Prize;
import com.telvatro.game.xaravan.net.gamePlayEntity.Tower;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.net.gamePlayEntity.Wall;
import com.telvatro.game.xaravan.splash.stages.HomeStage;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;
import com.telvatro.game.xaravan.util.ui.UIAssetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * info contract for retrieving game metadata
 */
public class GameCatalog {
    /**
     * Created on the first getInstance call; every later call returns the same object and its
     * maps.
     */
    private static GameCatalog instance;
    /**
     * Codes treated as prizes; getActorType falls back to PrizeBaseActor for these when no
     * explicit case matches.
     */
    private static List<Integer> prizes = Arrays.asList(101, 102, 103, 104, 105, 111, 112, 113, 114, 115);
    /**
     * Every code here is in exactly one of the three category lists below: four ground, three
     * heavy and four air codes, eleven in all.
     */
    public static List<Integer> troops = Arrays.asList(21, 30, 140, 130, 155, 23, 11, 85, 12, 17, 60);
    private static List<Integer> piyadeNezam = Arrays.asList(11, 12, 17, 60);
    private static List<Integer> heavyTroop = Arrays.asList(21, 85, 23);
    private static List<Integer> airTroop = Arrays.asList(30, 140, 130, 155);

    /**
     * Read by isTower and hasBuildingActor. Codes 6, 29 and 56 are also in genericBuildings, so
     * isTower and isHomeGenericBuilding can both be true for one code.
     */
    private static List<Integer> towers = Arrays.asList(
            1, 6, 22, 26, 7, 10, 16, 18, 27, 29,
            50, 52, 55, 56, 66, 67, 68, 69, 70, 71, 142, 190, 57, 28);
    /**
     * Read by isHomeGenericBuilding and hasBuildingActor; it includes the four totem codes and
     * 499.
     */
    private static List<Integer> genericBuildings = Arrays.asList(2, 3, 4, 5, 6, 8,
            13, 14, 15, 19, 20, 24, 25, 29, 31, 32, 36, 37, 39, 40, 56, 100, 145, 146,
            147,
            148,
            149,
            150,
            499//alchemyLab
    );

    /**
     * All four codes also appear in genericBuildings, and getActorType maps each one to a symbol
     * actor class.
     */
    public static List<Integer> typeTotems = Arrays.asList(
            147,
            148,
            149,
            150);

    public static List<Integer> heros = Arrays.asList(35, 143, 141);
    public static List<Integer> trap = Arrays.asList(65, 66, 67, 69, 70, 71, 68);

    List<CatalogEntity> list;
    /**
     * The same object as HomeStage.catalogData once the constructor has run, so every instance
     * reads one shared parsed catalog.
     */
    CatalogData catalogData;
    /**
     * Entity code to cell count, read by getCellCount.
     */
    Map<Integer, Integer> entityTypeToCellCount;
    /**
     * Linked map, so iteration follows the order of entities in the catalog file.
     */
    Map<Integer, EntityData> entityType;
    /**
     * Tag name to entity codes; entityToTag below is the reverse index, and both are filled by the
     * same loop.
     */
    Map<String, List<Integer>> tagToEntity;
    HashMap<Integer, List<String>> entityToTag;
    /**
     * Each BuyItemGroup constant is given an empty list before entities are sorted in, so
     * entitiesOfGroup finds a list for every group.
     */
    Map<BuyItemGroup, List<EntityData>> buyItemGroupEntityDataMap;
    /**
     * Keyed by entity code together with the row's th level.
     */
    Map<EntityThKey, EntityThData> entityTypeInThData;
    /**
     * Maps an entity at a level to the entity levels it requires; entityLvlDependantsListMap holds
     * the reverse edges.
     */
    Map<EntityLvl, List<EntityLvl>> entityLvlReqListMap;
    Map<EntityLvl, List<EntityLvl>> entityLvlDependantsListMap;
    Map<EntityLvl, EntityLevelAndUpgradeData> entityLvlToUpgradeDataMap;
    /**
     * This map and entityUpgradeEffectMap use the same EntityAttributeUpgrade keys, so a cost and
     * an effect exist for exactly the same upgrade rows.
     */
    Map<EntityAttributeUpgrade, Cost> entityUpgradeCostMap;
    Map<EntityAttributeUpgrade, UpgradeEffect> entityUpgradeEffectMap;
    Map<Integer, Set<Attribute>> entityTypeAttributes;
    /**
     * Level costs from the catalog; the gold slot is always 0 here.
     */
    Map<EntityLvl, Cost> entityLvlCostMap;
    /**
     * Maps a resource type plus an amount to a gem count.
     */
    Map<RequestedRes, Integer> requestedResToGoldCountMap;
    /**
     * Each list is kept in ascending goal order by the insertion step in the constructor.
     */
    Map<AchievementGroup, List<AchievementModel>> achievementModelsForGroupMap;
    /**
     * Keyed by the catalog's where string; each entry links a value holder key to an achievement
     * model.
     */
    Map<String, List<AchievementDataChangeModel>> serviceAchievementDataModelMap;
    /**
     * Sorted in place by findAttackBounce, so the order seen through getLeaguesData can change
     * after the first lookup.
     */
    List<AttackBounceData> attackBounceDatas;
    Map<EntityLvl, Cost> cartLvlCostMap;
    List<CartUpgradeInfo> cartCountForLevel;
    List<ChallengeStarCardCount> chalStarCountForCards;

    /**
     * Lazy creation with no locking; the first caller pays for loading and indexing the whole
     * catalog.
     */
    public static GameCatalog getInstance() {
        if (instance == null)
            instance = new GameCatalog();
        return instance;

    }

    /**
     * Fills every index from the shared catalog, parsing the file only when no earlier load has
     * set HomeStage.catalogData.
     */
    private GameCatalog() {

        try {
            // A catalog already parsed elsewhere is reused, so the file is read at most once as
            // long as parsing succeeds.
            if (HomeStage.catalogData == null) {
                // The raw text of contents/entities.json in local storage goes through
                // LoadStage.unsecureCatalog before parsing.
                String s = LoadStage.unsecureCatalog(Gdx.files.local("/contents/entities.json").readString());
                HomeStage.catalogData = new Json(JsonWriter.OutputType.json).fromJson(CatalogData.class, s);
            }

        } catch (Exception e) {
            // A load or parse failure is only printed; construction goes on with whatever
            // HomeStage.catalogData holds.
            e.printStackTrace();
        }

        catalogData = HomeStage.catalogData;

        // Both maps are sized to the entity count. If a code appears twice, the later row wins in
        // both maps.
        entityTypeToCellCount = new HashMap<>(catalogData.getEntities().size);
        entityType = new LinkedHashMap<>(catalogData.getEntities().size);
        for (EntityData entityData : catalogData.getEntities()) {
            entityTypeToCellCount.put(entityData.getCode(), entityData.getCellCount());
            entityType.put(entityData.getCode(), entityData);

        }

        tagToEntity = new HashMap<>();
        entityToTag = new HashMap<Integer, List<String>>();
        // Each tag row adds one entry in each direction; a repeated row adds the code and the tag
        // twice.
        for (EntityTag entityTag : catalogData.getEntityTags()) {
            List<Integer> entityDataList = tagToEntity.get(entityTag.getTagName());
            if (entityDataList == null) {
                entityDataList = new ArrayList<>();
                tagToEntity.put(entityTag.getTagName(), entityDataList);
            }
            entityDataList.add(entityTag.getEntityCode());

            List<String> tagList = entityToTag.get(entityTag.getEntityCode());
            if (tagList == null) {
                tagList = new ArrayList<>();
                entityToTag.put(entityTag.getEntityCode(), tagList);
            }
            tagList.add(entityTag.getTagName());

        }

        buyItemGroupEntityDataMap = new HashMap<>();
        for (BuyItemGroup itemGroup : BuyItemGroup.values()) {
            buyItemGroupEntityDataMap.put(itemGroup, new ArrayList<EntityData>());
        }
        // Entities whose code findGroup does not map (it returns null) are left out of every buy
        // list.
        for (EntityData entityData : catalogData.getEntities()) {
            BuyItemGroup buyItemGroup = findGroup(entityData.getCode());
            if (buyItemGroup != null) {
                switch (buyItemGroup) {
                    case ARMY:
                        buyItemGroupEntityDataMap.get(BuyItemGroup.ARMY).add(entityData);
                        break;
                    case DEFENCE:
                        buyItemGroupEntityDataMap.get(BuyItemGroup.DEFENCE).add(entityData);
                        break;
                    case DECORATION:
                        buyItemGroupEntityDataMap.get(BuyItemGroup.DECORATION).add(entityData);
                        break;
                    case VILLAGE:
                        buyItemGroupEntityDataMap.get(BuyItemGroup.VILLAGE).add(entityData);
                        break;
                    case GOLD:
                        buyItemGroupEntityDataMap.get(BuyItemGroup.GOLD).add(entityData);
                        break;
                    default:
                        // Reached only when findGroup returns a BuyItemGroup constant without a
                        // case above.
                        throw new IllegalArgumentException("");
                }
            }
        }

        entityTypeInThData = new HashMap<>(catalogData.getEntityInTh().size);
        for (EntityThData entityThData : catalogData.getEntityInTh()) {
            // A row for the same entity code and th level replaces the earlier one.
            entityTypeInThData.put(new EntityThKey(entityThData.getEntityCode(), entityThData.getThLvl()), entityThData);
        }
        entityLvlReqListMap = new HashMap<>();
        entityLvlDependantsListMap = new HashMap<>();
        // Each requirement row adds one forward and one reverse edge. For example, a row saying
        // entity 7 at level 3 needs entity 1 at level 2 adds (1,2) to the list for (7,3) and (7,3)
        // to the dependants of (1,2).
        for (EntityLvlReqs entityLvlReq : catalogData.getEntityLvlReqs()) {
            EntityLvl entityLvl = new EntityLvl();
            entityLvl.setEntityCode(entityLvlReq.getEntityType());
            entityLvl.setEntityLvl(entityLvlReq.getEntityLvl());
            EntityLvl req = new EntityLvl();
            req.setEntityCode(entityLvlReq.getReqEntity());
            req.setEntityLvl(entityLvlReq.getReqLvl());
            // Keys are new EntityLvl objects, so lookups here and in reqListOf or depListOf match
            // only through EntityLvl's equals and hashCode.
            List<EntityLvl> reqList = entityLvlReqListMap.get(entityLvl);
            if (reqList == null) {
                reqList = new ArrayList<>();
                entityLvlReqListMap.put(entityLvl, reqList);
            }
            reqList.add(req);

            List<EntityLvl> dependantList = entityLvlDependantsListMap.get(req);
            if (dependantList == null) {
                dependantList = new ArrayList<>();
                entityLvlDependantsListMap.put(req, dependantList);
            }
            dependantList.add(entityLvl);
        }
        entityLvlToUpgradeDataMap = new HashMap<>();
        for (EntityLevelAndUpgradeData entityLevelAndUpgradeData : catalogData.getEntityLevelAndUpgrade()) {
            // Upgrade data per entity type and level; a repeated pair keeps the last row.
            entityLvlToUpgradeDataMap.put(new EntityLvl(entityLevelAndUpgradeData.getEntityType(), entityLevelAndUpgradeData.getEntityLvl()), entityLevelAndUpgradeData);
        }

        entityUpgradeCostMap = new HashMap<>();
        entityUpgradeEffectMap = new HashMap<>();
        entityTypeAttributes = new HashMap<>();
        // Each row records the attribute as upgradable for its entity type and stores a cost and
        // an effect under the same key.
        for (UpgradeInfo upgradeInfo : catalogData.getAttribUpgradeInfos()) {
            Set<Attribute> attributes = entityTypeAttributes.get(upgradeInfo.getEntityType());
            if (attributes == null) {
                attributes = new HashSet<>();
                entityTypeAttributes.put(upgradeInfo.getEntityType(), attributes);
            }
            // Attribute.valueOf throws IllegalArgumentException when the row's attribute name is
            // not an Attribute constant, which stops construction.
            attributes.add(Attribute.valueOf(upgradeInfo.getAttr()));
            EntityAttributeUpgrade entityAttributeUpgrade = new EntityAttributeUpgrade(upgradeInfo.getEntityType(),
                    Attribute.valueOf(Attribute.class, upgradeInfo.getAttr()), upgradeInfo.getUpgrade());
            // Argument order is food, wood, stone, iron, elixir, skin, wool, diamond, salt, gold,
            // then time in milliseconds.
            entityUpgradeCostMap.put(entityAttributeUpgrade,
                    new Cost(
                            upgradeInfo.getFood(),
                            upgradeInfo.getWood(),
                            upgradeInfo.getStone(),
                            upgradeInfo.getIron(),
                            upgradeInfo.getElixir(),
                            upgradeInfo.getSkin(),
                            upgradeInfo.getWool(),
                            upgradeInfo.getDiamond(),
                            upgradeInfo.getSalt(),
                            upgradeInfo.getGold(),
                            upgradeInfo.getTimeInMill()));
            entityUpgradeEffectMap.put(entityAttributeUpgrade,
                    new UpgradeEffect(
                            upgradeInfo.getNewPower(),
                            upgradeInfo.getNewSpeed(),
                            upgradeInfo.getNewArray(),
                            upgradeInfo.getNewStrength(),
                            upgradeInfo.getNewCapacity(),
                            upgradeInfo.getStealingCapacity(),
                            upgradeInfo.getNewFireSpeed(),
                            upgradeInfo.getXp()));
        }

        entityLvlCostMap = new HashMap<>();
        for (EntityLevelCost entityCost : catalogData.getEntityLevelCost()) {
            // Each resource amount is unboxed with intValue, so a missing amount in a row throws
            // NullPointerException, and a value past the int range wraps.
            entityLvlCostMap.put(new EntityLvl(entityCost.getEntity(), entityCost.getEntityLevel()),
                    new Cost(
                            entityCost.getFood().intValue(),
                            entityCost.getWood().intValue(),
                            entityCost.getStone().intValue(),
                            entityCost.getIron().intValue(),
                            entityCost.getElixir().intValue(),
                            entityCost.getSkin().intValue(),
                            entityCost.getWool().intValue(),
                            entityCost.getDiamond().intValue(),
                            entityCost.getSalt().intValue(),
                            0,
                            entityCost.getTime()));
        }

        // Both the resource name and the amount form the key. A lookup must therefore use the
        // exact amount listed in the catalog, not an amount in between.
        requestedResToGoldCountMap = new HashMap<>();
        for (ConvertRateInfo convertRateInfo : catalogData.getConvertRate()) {
            // ResourceType.valueOf needs an exact constant name; an unknown name throws.
            RequestedRes requestedRes = new RequestedRes(ResourceType.valueOf(convertRateInfo.getResource()),
                    Integer.valueOf(convertRateInfo.getAmount()));
            requestedResToGoldCountMap.put(requestedRes, convertRateInfo.getGem());
        }

        // Groups prize rows by achievement id. The linked inner map keeps row order, and a second
        // row with the same resource type replaces the first value.
        IntMap<Map<ResourceType, Long>> prizesAchievements = new IntMap<>(catalogData.getAchievementData().size);
        for (AchievementPrize achievementPrize : catalogData.getAchievementPrize()) {
            Map<ResourceType, Long> resourceTypeValueMap = prizesAchievements.get(achievementPrize.getAchievementId());
            if (resourceTypeValueMap == null) {
                resourceTypeValueMap = new LinkedHashMap<>();
                prizesAchievements.put(achievementPrize.getAchievementId(), resourceTypeValueMap);
            }
            resourceTypeValueMap.put(achievementPrize.getResourceType(), achievementPrize.getPrizeValue());
        }

        // Id to model index, used only below to attach achievements to service check rows.
        IntMap<AchievementModel> achievementDataIdMap = new IntMap<>(catalogData.getAchievementData().size);
        achievementModelsForGroupMap = new HashMap<>();
        for (AchievementData achievementData : catalogData.getAchievementData()) {
            AchievementModel achievementModel = new AchievementModel();
            achievementModel.setAchievementId(achievementData.getId());
            achievementModel.setTarget(achievementData.getTarget());
            achievementModel.setEvent(achievementData.getEvent());
            achievementModel.setTitle(achievementData.getTitle());
            achievementModel.setDesc(achievementData.getDesc());
            achievementModel.setGoal(achievementData.getGoal());
            // An achievement with no prize rows gets a null prize map.
            Map<ResourceType, Long> resourceTypeLongMap = prizesAchievements.get(achievementData.getId());
            achievementModel.setPrizes(resourceTypeLongMap);

            achievementDataIdMap.put(achievementData.getId(), achievementModel);

            AchievementGroup achievementGroup = new AchievementGroup(achievementData.getTarget(), achievementData.getEvent());
            List<AchievementModel> achievementsForGroup = achievementModelsForGroupMap.get(achievementGroup);
            if (achievementsForGroup == null) {
                achievementsForGroup = new ArrayList<>();
                achievementModelsForGroupMap.put(achievementGroup, achievementsForGroup);
            }
            // The index counts existing models whose goal is at most the new goal. With goals [10,
            // 50], a new goal of 20 goes to index 1 and a new 50 goes to index 2, after the
            // existing 50. Equal goals therefore stay in file order.
            int indexForAdd = 0;
            for (AchievementModel model : achievementsForGroup) {
                if (achievementData.getGoal() >= model.getGoal())//sorted order is important
                    indexForAdd++;
            }
            achievementsForGroup.add(indexForAdd, achievementModel);
        }

        serviceAchievementDataModelMap = new HashMap<>();
        // Check rows are grouped by their where string, in file order.
        for (AchievementToCheckData achievementToCheckData : catalogData.getAchievementToCheckData()) {
            List<AchievementDataChangeModel> achievementDataChangeModelForServices = serviceAchievementDataModelMap.get(achievementToCheckData.getWhere());
            if (achievementDataChangeModelForServices == null) {
                achievementDataChangeModelForServices = new ArrayList<>();
                serviceAchievementDataModelMap.put(achievementToCheckData.getWhere(), achievementDataChangeModelForServices);
            }
            AchievementDataChangeModel achievementDataChangeModel = new AchievementDataChangeModel();
            achievementDataChangeModel.setWhere(achievementToCheckData.getWhere());
            achievementDataChangeModel.setValueHolderKey(achievementToCheckData.getValueHolderKey());
            // A row naming an achievement id absent from achievement data gets a null achievement.
            AchievementModel achievementModel = achievementDataIdMap.get(achievementToCheckData.getAchievementId());
            achievementDataChangeModel.setAchievement(achievementModel);
            achievementDataChangeModelForServices.add(achievementDataChangeModel);
        }

        // Arrays.asList gives a fixed-size list backed by the array, which still permits the
        // in-place sort done in findAttackBounce.
        attackBounceDatas=Arrays.<AttackBounceData>asList(catalogData.getAttackBounce().toArray(AttackBounceData.class));

        // The map is always created, so getCartLvlCostMap never returns null, even when the
        // catalog has no cart costs.
        cartLvlCostMap = new HashMap<>();
        if (catalogData.getCartCosts() != null)
            for (CartCostData item : catalogData.getCartCosts()) {
                // Cart levels cost only elixir and gold, with zero time; the other resource slots
                // are 0.
                cartLvlCostMap.put(new EntityLvl(item.getTyp(), item.getLvl()), new Cost(0, 0, 0, 0, item.getElixir().intValue(), 0, 0, 0, 0, item.getGold().intValue(), 0L));
            }

        // When the table is absent, cartCountForLevel stays null and its getter returns null.
        if (catalogData.getCartUpgrade() != null)
            cartCountForLevel = Arrays.<CartUpgradeInfo>asList(catalogData.getCartUpgrade().toArray(CartUpgradeInfo.class));

        // When the table is absent, chalStarCountForCards stays null and its getter returns null.
        if (catalogData.getChalStarCards() != null)
            chalStarCountForCards = Arrays.<ChallengeStarCardCount>asList(catalogData.getChalStarCards().toArray(ChallengeStarCardCount.class));
    }

    public boolean isPrize(Integer type) {
        return type != null && prizes.contains(type);
    }

    public boolean isTroop(Integer type) {
        return type != null && troops.contains(type);
    }

    /**
     * A code counts as a card when any of its tags is one of the four card tags; untagged codes
     * and null give false.
     */
    public boolean isCart(Integer cardCode) {
        if (cardCode != null) {
            List<String> tagList = entityToTag.get(cardCode);
            if (tagList != null)
                for (String tag : tagList) {
                    if ("helper".equals(tag) ||
                            "dangerous".equals(tag) ||
                            "mysterious".equals(tag) ||
                            "terminator".equals(tag))
                        return true;
                }
        }
        return false;

    }

    /**
     * Tags are checked in a fixed order, helper, dangerous, mysterious, terminator, and the first
     * match gives 1 to 4. A tagged code with none of them gives null. An untagged code makes
     * tagList null, so the contains call throws NullPointerException.
     */
    public Integer getCardsType(int cardCode) {
        List<String> tagList = entityToTag.get(cardCode);

        if (tagList.contains("helper"))
            return 1;
        if (tagList.contains("dangerous"))
            return 2;
        if (tagList.contains("mysterious"))
            return 3;
        if (tagList.contains("terminator"))
            return 4;

        return null;
    }

    /**
     * Inverse of getCardsType; any number outside 1 to 4 gives null.
     */
    public String getCardTypeName(int type) {
        switch (type) {
            case 1:
                return "helper";
            case 2:
                return "dangerous";
            case 3:
                return "mysterious";
            case 4:
                return "terminator";
        }
        return null;
    }

    /**
     * Uses the three fixed category lists; a null troopEnum throws NullPointerException at the
     * switch.
     */
    public boolean isInTroopType(int type, TroopEnum troopEnum) {
        switch (troopEnum) {
            case AirTroop:
                return airTroop.contains(type);
            case GroundTroop:
                return piyadeNezam.contains(type);
            case HeavyTroop:
                return heavyTroop.contains(type);
        }
        // Reached only for a TroopEnum constant without a case above.
        throw new IllegalArgumentException("notsupported" + troopEnum.name());
    }

    /**
     * Maps the three troop-maker building codes to the category they produce; typeOfMaker is the
     * exact reverse. Any other code gives null.
     */
    public static TroopEnum getTroopEnum(int type) {
        switch (type) {
            case 6:
                return TroopEnum.GroundTroop;
            case 22:
                return TroopEnum.HeavyTroop;
            case 26:
                return TroopEnum.AirTroop;
        }
        return null;
    }

    public int typeOfMaker(TroopEnum troopEnum) {
        switch (troopEnum) {
            case AirTroop:
                return 26;
            case GroundTroop:
                return 6;
            case HeavyTroop:
                return 22;
        }
        throw new IllegalArgumentException("there is no type defined for TroopEnum: " + troopEnum.name());
    }


    public boolean isTower(Integer type) {
        return type != null && towers.contains(type);
    }

    public boolean isHomeGenericBuilding(Integer type) {
        return type != null && genericBuildings.contains(type);
    }

    /**
     * The Integer is unboxed for the comparison, so a null argument is guarded by the first check;
     * the single-code predicates below work the same way.
     */
    public boolean isElder(Integer type) {
        return type != null && type == 143;
    }

    public boolean isKing(Integer type) {
        return type != null && type == 35;
    }

    /**
     * Code 34 is not in the troops list, so isTroop is false for it.
     */
    public boolean isTajer(Integer type) {
        return type != null && type == 34;
    }

    public boolean isTownHall(Integer type) {
        return type != null && type == 1;
    }

    public boolean isWall(Integer type) {
        return type != null && type == 9;
    }

    public boolean isRoad(Integer type) {
        return type != null && type == 100;
    }

    public boolean isBoomiBiulding(Integer type) {
        return type != null && type == 146;
    }

    public boolean isClanBuilding(Integer type) {
        return type != null && type == 18;
    }

    public boolean isTotem(Integer type) {
        return type != null && typeTotems.contains(type);
    }

    public boolean isWorker(Integer type) {
        return type != null && type == 33;
    }

    public boolean isWorkerHome(Integer type) {
        return type != null && type == 190;
    }


    /**
     * The stored Integer is unboxed, so a code missing from the catalog throws
     * NullPointerException instead of returning 0.
     */
    public int getCellCount(int type) {
        return entityTypeToCellCount.get(type);
    }

    /**
     * Explicit cases come first; prize codes fall back to PrizeBaseActor. Any other code, such as
     * 33 or 8, throws IllegalArgumentException. isOnlyInVillage and isOnlyOutVillage call this, so
     * they throw for the same codes.
     */
    public Class<? extends Actor> getActorType(int type) {
        switch (type) {
            case 1:
                return TownHallActor.class;
            case 4:
                return WoodMakerActor.class;
            case 2:
                return FoodMakerActor.class;
            case 3:
                return FoodStorageActor.class;
            case 5:
                return WoodStorageActor.class;
            case 6:
                return SolderMakerActor.class;
            case 7:
                return CampActor.class;
            case 28:
                return SoldierTower.class;
            case 9:
                return NormalWall.class;
            case 15:
                return ArmyTrainingActor.class;
            case 29:
                return FireGunTower.class;
            case 10:
                return ArcherTower.class;
            case 11:
                return ShamshirzanActor.class;
            case 22:
                return DestructiveMakerActor.class;
            case 13:
                return StoneMakerActor.class;
            case 14:
                return StoneStorageActor.class;
            case 19:
                return IronMakerActor.class;
            case 20:
                return IronStorageActor.class;
            case 24:
                return ExirMakerActor.class;
            case 25:
                return ExirStorageActor.class;
            case 31:
                return ShopActor.class;
            case 16:
                return SlowerTower.class;
            case 21:
                return MechanicMan.class;
            case 30:
                return AntiWallActor.class;
            case 39:
                return ParchamActor.class;
            case 36:
                return MeydonActor.class;
            case 27:
                return HeroHouseActor.class;
            case 37:
                return FavareActor.class;
            case 40:
                return GonbadActor.class;
            case 32:
                return PrisonActor.class;
            case 18:
                return ClanActor.class;
            case 12:
                return ArcherActor.class;
            case 23:
                return WildCowActor.class;
            case 85:
                return DiveSepidActor.class;
            case 55:
                return TransporterActor.class;
            case 17:
                return GharatgarActor.class;
            case 142:
                return AntiAirAttackTower.class;
            case 26:
                return AirforceMaker.class;
            case 140:
                return BalloonActor.class;
            case 130:
                return ChamrooshActor.class;
            case 60:
                return CataferacketActor.class;

            case 499:
                return AlchemyActor.class;

            case 52:
                return CanonTower.class;
            case 66:
                return HunterTrapActor.class;
            case 67:
                return VietnamTrapActor.class;
            case 68:
                return DaricheTrapActor.class;
            case 69:
                return DinamitTrapActor.class;
            case 70:
                return DinamitBoxTrapActor.class;
            case 71:
                return AirDefenceTrapActor.class;
            case 56:
                return ArrowTower.class;
            case 57:
                return CardTower.class;
            case 145:
                return HiddenStorageTower.class;
            case 50:
                return CatapultTower.class;
            case 100:
                return RoadActor.class;
            case 143:
                return ElderActor.class;
            case 35:
                return KingActor.class;
            case 34:
                return TajerActor.class;
            case 141:
                return RostamActor.class;
            case 146:
                return NativeBuildingActor.class;
            case 147:
                return PowerSymbolActor.class;
            case 149:
                return StrengthSymbolActor.class;
            case 150:
                return RecoverySymbolActor.class;
            case 148:
                return ResourceMakerSymbolActor.class;
            case 155:
                return MiniBallDragon.class;
            case 190:
                return HomeWorkerActor.class;
            default:
                if (isPrize(type))
                    return PrizeBaseActor.class;
                throw new IllegalArgumentException("there is no actor class defined for entity type: " + type);
        }
    }

    /**
     * Shop placement group for a code, or null for codes not sold through these groups, such as
     * the town hall and troop codes. The constructor skips entities that get null.
     */
    public BuyItemGroup findGroup(int type) {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 13:
            case 14:
            case 19:
            case 20:
            case 24:
            case 25:
            case 31:
            case 145:
                return BuyItemGroup.VILLAGE;
            case 6:
            case 7:
            case 15:
            case 22:
            case 26:
            case 27:
            case 32:
                return BuyItemGroup.ARMY;
            case 9:
            case 10:
            case 16:
            case 18:
            case 28:
            case 29:
            case 50:
            case 52:
            case 55:
            case 56:
            case 57:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 142:
            case 499:
                return BuyItemGroup.DEFENCE;
            case 36:
            case 37:
            case 39:
            case 40:
            case 100:
                return BuyItemGroup.DECORATION;
            case 190:
                return BuyItemGroup.GOLD;
        }
        return null;
    }

    /**
     * Decides which network model class getModelInstance builds. For codes without an explicit
     * case, card-tagged codes become Troop and all others throw IllegalArgumentException with no
     * message.
     */
    public Class getModelType(int type) {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 13:
            case 14:
            case 15:
            case 19:
            case 20:
            case 24:
            case 25:
            case 31:
            case 32:
            case 36:
            case 37:
            case 39:
            case 40:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 499:
                return Building.class;
            case 6:
            case 7:
            case 10:
            case 16:
            case 18:
            case 22:
            case 26:
            case 27:
            case 28:
            case 29:
            case 50:
            case 52:
            case 55:
            case 56:
            case 57:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 142:
            case 190:
                return Tower.class;
            case 100:
                return Building.class;
            case 9:
                return Wall.class;
            case 1:
            case 11:
            case 12:
            case 17:
            case 21:
            case 23:
            case 30:
            case 33:
            case 34:
            case 35:
            case 60:
            case 85:
            case 130:
            case 140:
            case 141:
            case 143:
            case 144:
            case 155:
                return Troop.class;
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
                return Prize.class;
            default:
                if (isCart(type))
                    return Troop.class;

                throw new IllegalArgumentException();
        }


    }

    /**
     * Returns the live list built in the constructor, so changes made by the caller show up in
     * later calls.
     */
    public List<EntityData> entitiesOfGroup(BuyItemGroup itemGroup) {
        return buyItemGroupEntityDataMap.get(itemGroup);
    }

    /**
     * Returns the stored list itself when one exists, so caller changes alter the catalog. When
     * none exists, a new empty list is returned that is never stored.
     */
    public List<EntityLvl> reqListOf(EntityLvl entityLvl) {
        List<EntityLvl> reqList = entityLvlReqListMap.get(entityLvl);
        if (reqList == null)
            reqList = new ArrayList<>();
        return reqList;
    }

    /**
     * Sorts by minimum cups and returns the last entry whose minimum does not exceed attackerCup.
     * With minimums 0, 400 and 800, a cup of 500 gets the 400 entry. A cup below every minimum
     * gets a new default AttackBounceData.
     */
    public AttackBounceData findAttackBounce(int attackerCup) {
        AttackBounceData currentBounceLvl = null;
        // The sort reorders the shared list on every call, which is also what getLeaguesData
        // returns.
        Collections.sort(attackBounceDatas, new Comparator<AttackBounceData>() {
            @Override
            public int compare(AttackBounceData o1, AttackBounceData o2) {
                return Float.compare(o1.getMinCup(), o2.getMinCup());
            }
        });
        for (AttackBounceData attackBounceData : attackBounceDatas) {
            // Because the list is ascending, the first minimum above the cup ends the search.
            if (attackerCup < attackBounceData.getMinCup()) {
                break;
            }
            currentBounceLvl = attackBounceData;
        }
        if(currentBounceLvl==null){
            currentBounceLvl=new AttackBounceData();
        }
        return currentBounceLvl;
    }

    /**
     * Same list object used by findAttackBounce, in ascending minimum-cup order after any lookup.
     */
    public List<AttackBounceData> getLeaguesData() {
        return attackBounceDatas;
    }

    public List<CartUpgradeInfo> getCartCountForLevel() {
        return cartCountForLevel;
    }

    public List<ChallengeStarCardCount> getChalStarCountForCards() {
        return chalStarCountForCards;
    }

    public Map<EntityLvl, Cost> getCartLvlCostMap() {
        return cartLvlCostMap;
    }

    /**
     * Reverse of reqListOf: the entity levels that require the given one. The stored list is
     * returned directly when present.
     */
    public List<EntityLvl> depListOf(EntityLvl entityLvl) {
        List<EntityLvl> dependantList = entityLvlDependantsListMap.get(entityLvl);
        if (dependantList == null)
            dependantList = new ArrayList<EntityLvl>();
        return dependantList;
    }

    /**
     * Returns null when no upgrade row exists for this type, attribute and upgrade number.
     */
    public Cost attributeCostOf(int entityType, Attribute attribute, int upgrade) {
        return entityUpgradeCostMap.get(new EntityAttributeUpgrade(entityType, attribute, upgrade));
    }

    /**
     * Returns null when the catalog has no cost row for this type and level.
     */
    public Cost entityLevelCostOf(int entityType, int level) {
        return entityLvlCostMap.get(new EntityLvl(entityType, level));
    }

    public UpgradeEffect attribEffectOF(int entityType, Attribute attribute, int upgrade) {
        return entityUpgradeEffectMap.get(new EntityAttributeUpgrade(entityType, attribute, upgrade));
    }

    /**
     * Adds up the effects of upgrades 1 through n for each attribute name mapped to level n. For
     * example, "power" at 2 with newPower 5 then 3 gives power 8. Array values are divided by 100
     * and fire speed by 1000, and missing upgrade rows are skipped. xp is not summed: it holds the
     * xp of the last effect seen, in the map's iteration order.
     */
    public UpgradeEffect attribValueOf(int entityType, Map<String, Integer> attributes) {
        int power = 0;
        int speed = 0;
        float array = 0;
        int strength = 0;
        int capacity = 0;
        int stealingCapacity = 0;
        float fireSpeed = 0;
        Integer xp = null;
        // Each key must be an Attribute constant name or valueOf throws; a level of 0 or less adds
        // nothing.
        for (Map.Entry<String, Integer> entry : attributes.entrySet()) {
            for (int i = 1; i <= entry.getValue(); i++) {
                UpgradeEffect upgradeEffect = attribEffectOF(entityType, Attribute.valueOf(entry.getKey()), i);
                if (upgradeEffect != null) {
                    power += upgradeEffect.getNewPower() != null ? upgradeEffect.getNewPower() : 0;
                    speed += upgradeEffect.getNewSpeed() != null ? upgradeEffect.getNewSpeed() : 0;
                    array += upgradeEffect.getNewArray() != null ? upgradeEffect.getNewArray() / 100f : 0;
                    strength += upgradeEffect.getNewStrength() != null ? upgradeEffect.getNewStrength() : 0;
                    capacity += upgradeEffect.getNewCapacity() != null ? upgradeEffect.getNewCapacity() : 0;
                    stealingCapacity += upgradeEffect.getStealingCapacity() != null ? upgradeEffect.getStealingCapacity() : 0;
                    fireSpeed += upgradeEffect.getNewFireSpeed() != null ? upgradeEffect.getNewFireSpeed() / 1000f : 0;
                    xp = upgradeEffect.getXp();
                }
            }
        }
        return new UpgradeEffect(power, speed, array, strength, capacity, stealingCapacity, fireSpeed, xp);
    }

    /**
     * A code absent from the catalog makes the lookup null and throws NullPointerException; the
     * same holds for getLocalName(int).
     */
    public String getSysName(int type) {
        return entityType.get(type).getSysName();
    }
    public String getLocalName(int type) {
        return getLocalName(entityType.get(type).getSysName());
    }

    /**
     * The bundle key is "bundle.entity." followed by the system name.
     */
    public String getLocalName(String sysName) {
        return UIAssetManager.resourceBundle.get("bundle.entity." + sysName);
    }

    /**
     * Returns the live linked map in catalog order.
     */
    public Map<Integer, EntityData> getEntityType() {
        return entityType;
    }

    public HashMap<Integer, List<String>> getEntityToTag() {
        return entityToTag;
    }

    public Map<String, List<Integer>> getTagToEntity() {
        return tagToEntity;
    }

    public Map<String, List<AchievementDataChangeModel>> getServiceAchievementDataModelMap() {
        return serviceAchievementDataModelMap;
    }

    public Map<AchievementGroup, List<AchievementModel>> getAchievementModelsForGroupMap() {
        return achievementModelsForGroupMap;
    }

    /**
     * getModelType runs outside the try, so an unknown code throws its own
     * IllegalArgumentException unwrapped. Inside the try, Tower, Wall, Troop and Building are
     * checked in that order, and any exception, including the "cannot detect type" one, is
     * rethrown wrapped in a new IllegalArgumentException. Troops get no placement; the other three
     * get a random free cell.
     */
    public Model getModelInstance(int code) {
        GameCatalog instance = getInstance();
        Class type = instance.getModelType(code);
        try {
            if (Tower.class.isAssignableFrom(type)) {
                BaseEntity entity = makeEntity(code);
                Tower tower = new Tower(entity);
                // The entity's own Position object is filled, so the returned model carries the
                // chosen cell.
                fillDefaultPosition(entity.getPosition(), tower.getActorType(), tower.getCellSpace());
                return tower;
            }
            if (Wall.class.isAssignableFrom(type)) {
                BaseEntity entity = makeEntity(code);
                Wall wall = new Wall(entity);
                fillDefaultPosition(entity.getPosition(), wall.getActorType(), wall.getCellSpace());
                return wall;
            }

            if (Troop.class.isAssignableFrom(type)) {
                BaseEntity entity = makeEntity(code);
                return new Troop(entity);
            }

            if (Building.class.isAssignableFrom(type)) {
                BaseEntity entity = makeEntity(code);
                Building building = new Building(entity);
                fillDefaultPosition(entity.getPosition(), building.getActorType(), building.getCellSpace());
                return building;
            }

            throw new IllegalArgumentException("cannot detect type");
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Every new entity starts at level 1 with the total attribute set to 1 and a fresh Position;
     * its cell is filled later by fillDefaultPosition.
     */
    public BaseEntity makeEntity(int code) {
        BaseEntity entity = new BaseEntity();
        Position position = new Position();
        entity.setPosition(position);
        entity.setType(code);
        entity.setLevel(1);
        entity.getAttribute().put(Attribute.total.name(), 1);
        return entity;
    }

    /**
     * Actors of an InVillage class ask WorldIsometricUtil for a free cell with false, all others
     * with true. Only i and j are copied into the given position.
     */
    private void fillDefaultPosition(Position position, Class<? extends Actor> actorType, int cellSpace) {
        Position randomFreeCell;
        if (InVillage.class.isAssignableFrom(actorType)) {
            randomFreeCell = WorldIsometricUtil.getRandomFreeCell(false, cellSpace);
        } else {
            randomFreeCell = WorldIsometricUtil.getRandomFreeCell(true, cellSpace);
        }
        position.i = randomFreeCell.i;
        position.j = randomFreeCell.j;
    }

    public boolean isHero(Integer type) {
        return type != null && heros.contains(type);
    }

    public boolean isTrap(Integer type) {
        return type != null && trap.contains(type);
    }

    /**
     * King and Elder count as in-village before getActorType is consulted, so their codes never
     * reach it here.
     */
    public boolean isOnlyInVillage(int type) {
        return isKing(type) || isElder(type) || InVillage.class.isAssignableFrom(getActorType(type));
    }

    public boolean isOnlyOutVillage(int type) {
        return OutVillage.class.isAssignableFrom(getActorType(type));
    }

    /**
     * True when any of the listed predicates holds, so overlapping lists such as towers and
     * genericBuildings do not matter here.
     */
    public boolean hasBuildingActor(int type) {
        return isTownHall(type) || isHomeGenericBuilding(type) || isTower(type) || isElder(type) || isKing(type) || isPrize(type) || isWall(type);


    }

    public static boolean isJumper(int type) {
        return type == 60;
    }

    /**
     * These five codes are the ones getActorType maps to the food, wood, stone, iron and exir
     * maker actors.
     */
    public boolean isResource(int type) {
        return type == 2 || type == 4 || type == 13 || type == 19 || type == 24;
    }

    /**
     * Writes the troop's entity to JSON text and reads it back, so the new Troop gets its own
     * BaseEntity rather than the original's object. Fields the libgdx Json serializer does not
     * write are not carried over.
     */
    public Troop copyTroop(Troop value) {
        BaseEntity baseEntity = new Json(JsonWriter.OutputType.json).fromJson(BaseEntity.class, new Json(JsonWriter.OutputType.json).toJson(value.getEntity()));
        return new Troop(baseEntity);
    }
}
