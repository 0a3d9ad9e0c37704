/*
 * Holds a player's loaded game state and indexes it for gameplay lookups. fillData takes a
 * UserGameData, clears everything through reset, and passes each non-null entity to fillItems.
 * fillItems stores the entity in the id-keyed entities map, tracks the highest level per entity
 * type, and files the entity under prizes, walls, towers, buildings, heroes, troops or carts, or
 * in a single slot such as town hall, king or elder, as GameCatalog classifies it. addToEntities
 * and removeFromEntities keep those indexes in step afterwards. The static helpers work on raw
 * UserGameData: they drop or reset entities being bought and repair missing or overlapping
 * positions on a 36 by 93 cell grid.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.models.clan.Clan;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Prize;
import com.telvatro.game.xaravan.net.gamePlayEntity.Resources;
import com.telvatro.game.xaravan.net.gamePlayEntity.Tower;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.net.gamePlayEntity.Wall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameInfo {
    /**
     * Container value that marks a cart as being in the attack list; cartInAttList matches carts
     * against it.
     */
    public static final long ATT_CARD_CODE = -2;
    /**
     * Container value that marks a cart as being in the defence list; cartInDefList matches carts
     * against it.
     */
    public static final long DEFF_CARD_CODE = -1;

    /**
     * preserve game states e.g. buildings,troops and prizes ...
     */
    public Map<Class<? extends BaseObjectActor>, List<Model>> inventory = new LinkedHashMap<>();
    /**
     * Every loaded entity keyed by its id. clone rebuilds the serialized entity list from this
     * map, so adds and removals made through addToEntities and removeFromEntities carry into a
     * copy.
     */
    public LongMap<BaseEntity> entities = new LongMap<>();
    public List<Prize> prizeList = new ArrayList<>();
    public List<Wall> walls = new ArrayList<>();
    public List<Tower> towers = new ArrayList<>();
    public List<Building> buildings = new ArrayList<>();
    /**
     * Troops and carts are keyed by entity type, so each map keeps one entity per type, and a
     * later entity of the same type replaces the earlier one.
     */
    public IntMap<Troop> troops = new IntMap<>();
    public IntMap<Troop> carts = new IntMap<>();
    public List<Troop> heros = new ArrayList<>();
    /**
     * Highest level seen per entity type. fillItems raises it and removeFromEntities recomputes it
     * over the entities that remain.
     */
    public Map<Integer, Integer> entityCodeToMaxLvl = new HashMap<>();
    /**
     * Set by fillItems for a town-hall type; if the catalog also counts that type as a tower, a
     * second Tower object for the same entity goes into towers.
     */
    private Tower TH;
    public Troop king;
    public Troop elder;
    public Building boomiBuilding;
    public Resources resources;
    public Resources makerResources;
    /**
     * Source data kept for clone, which writes the current entities back into it before
     * serializing.
     */
    private UserGameData userGameData;
    public Array<CampDefence> defendingTroops;
    public Array<InProgressEntity> inProgressEntity;
    /**
     * After fillData with non-null data this is never null, because it falls back to an empty
     * Array; inProgressEntity, by contrast, stays null when the data has none.
     */
    public Array<InProgressSoldier> inProgressTroops;
    public UserInfo userInfo;
    public Clan clanInfo;
    public Array<ClanTroop> clanSoldier;
    public UserAchievementsModel achievementsModel;
    public Tower clanBuilding;
    public Long attackId;

    public GameInfo() {
    }

    public GameInfo(UserGameData userGameData) {
        fillData(userGameData);
    }

    @Override
    public GameInfo clone() {
        // Makes a deep copy by a JSON round trip, and needs fillData to have been given non-null
        // data first. The held UserGameData's entity list is refilled from the entities map, so
        // that list is also changed in place on this instance.
        Json json = new Json(JsonWriter.OutputType.json);
        userGameData.getEntites().clear();
        for (LongMap.Entry<BaseEntity> entry : entities) {
            userGameData.getEntites().add(entry.value);
        }

        String jsonStr = json.toJson(userGameData);

        UserGameData userGameData = json.fromJson(UserGameData.class, jsonStr);
        // Entities in purchase go back to level 0 with no attributes, so fillItems in the new
        // GameInfo promotes them again through makeInBuyReadyToMake.
        GameInfo.normalizeInBuy(userGameData);
        return new GameInfo(userGameData);
    }

    public void fillData(UserGameData userGameData) {
        // reset runs first, so a repeated call replaces the previous state instead of adding to
        // it; with null data the object is left empty.
        reset();
        if (userGameData != null) {
            this.userGameData = userGameData;
            resources = userGameData.getResources();
            userInfo = userGameData.getUserInfo();
            clanInfo = userGameData.getClanInfo();
            clanSoldier = userGameData.getClanSoldier();
            // A fresh achievements model is filled keyed by achievement id, so a duplicate id
            // keeps the last entry.
            achievementsModel = new UserAchievementsModel();
            attackId = userGameData.attackId;
            if (userGameData.getAchievement() != null) {
                for (UserAchievement userAchievement : userGameData.getAchievement()) {
                    achievementsModel.getAchievement().put(userAchievement.getAchieveId(), userAchievement);
                }
            }
            if (userGameData.getInProgressEntity() != null) {
                inProgressEntity = userGameData.getInProgressEntity();
            }
            if (userGameData.getInProgressSoldier() != null) {
                inProgressTroops = userGameData.getInProgressSoldier();
            } else {
                inProgressTroops = new Array<>();
            }
            if (userGameData.getDefenceCampSoldier() != null) {
                defendingTroops = userGameData.getDefenceCampSoldier();
            }
            if (userGameData.getEntites() != null) {
                for (BaseEntity entity : userGameData.getEntites()) {
                    if (entity != null) {
                        fillItems(entity);
                    }
                }
            }
        }
    }

    private void fillItems(BaseEntity entity) {
        GameCatalog catalog = GameCatalog.getInstance();
        entities.put(entity.getId(), entity);
        // Example: if the type is recorded at level 3 and this entity is level 5, the entry
        // becomes 5, and the first entity of a type records its own level. This runs before the
        // level-0 promotion below, so an in-buy entity counts as level 0 here.
        Integer max = entityCodeToMaxLvl.get(entity.getType());
        if (max == null) max = entity.getLevel();

        entityCodeToMaxLvl.put(entity.getType(), Math.max(max, entity.getLevel()));

        // Level 0 marks an entity being bought; the entity object itself is changed to level 1,
        // ready to make.
        if (entity.getLevel() == 0) {
            makeInBuyReadyToMake(entity);
        }
        // The prize and wall checks come first and exclude every other category; the remaining
        // entities can match several of the checks below.
        if (catalog.isPrize(entity.getType())) {
            prizeList.add(new Prize(entity));
        } else if (catalog.isWall(entity.getType())) {
            walls.add(new Wall(entity));
        } else {

            // The town-hall check does not end the branch, so the same entity can still be filed
            // as a tower or a generic building.
            if (catalog.isTownHall(entity.getType())) {
                TH = new Tower(entity);
            }
            if (catalog.isTower(entity.getType())) {
                Tower tower = new Tower(entity);
                towers.add(tower);
                if (catalog.isClanBuilding(entity.getType())) {
                    this.clanBuilding = tower;
                }
            } else if (catalog.isHomeGenericBuilding(entity.getType())) {
                Building building = new Building(entity);
                buildings.add(building);
                if (catalog.isBoomiBiulding(entity.getType())) {
                    this.boomiBuilding = building;
                }
            } else {
                // The hero, troop, cart, elder and king checks are independent, so one entity may
                // be filed in several places, each with its own Troop wrapper.
                if (catalog.isHero(entity.getType())) {
                    heros.add(new Troop(entity));
                }
                if (catalog.isTroop(entity.getType())) {
                    troops.put(entity.getType(), new Troop(entity));
                }
                if (catalog.isCart(entity.getType())) {
                    carts.put(entity.getType(), new Troop(entity));
                }
                if (catalog.isElder(entity.getType())) elder = new Troop(entity);
                if (catalog.isKing(entity.getType())) king = new Troop(entity);
            }
        }
    }


    /**
     * Clears the entity indexes and single-entity slots and nulls the loaded data references;
     * inProgressEntity and inProgressTroops stay null until fillData sets them again.
     */
    public void reset() {
        inventory.clear();
        entities.clear();
        prizeList.clear();
        troops.clear();
        carts.clear();
        heros.clear();
        walls.clear();
        towers.clear();
        buildings.clear();
        inProgressEntity = null;
        inProgressTroops = null;
        entityCodeToMaxLvl.clear();
        TH = null;
        king = null;
        elder = null;
        boomiBuilding = null;
        clanBuilding = null;
        resources = null;
        userInfo = null;
        clanInfo = null;
        achievementsModel = null;
    }

    public void setTH(Tower TH) {
        this.TH = TH;
    }


    public Building getTH() {
        return TH;
    }

    public Array<Integer> cartInAttList() {
        return getCartIn(ATT_CARD_CODE);
    }

    public Array<Integer> cartInDefList() {
        return getCartIn(DEFF_CARD_CODE);
    }

    /**
     * Collects the types of carts whose entity container equals the given code. Example: a cart of
     * type 12 with container -2 appears in cartInAttList but not in cartInDefList, and a null
     * container matches neither list.
     */
    private Array<Integer> getCartIn(long input) {
        Array<Integer> list = new Array<>();
        for (IntMap.Entry<Troop> cart : carts) {
            Long listId = cart.value.getEntity().getContainer();
            if (listId != null && listId == input) {
                list.add(cart.key);
            }
        }
        return list;
    }

    /**
     * Looks up the cart by type and compares its container with the code; the type must be present
     * in carts.
     */
    public boolean isCardIn(int typ, long input) {
        Troop cart = carts.get(typ);
        Long listId = cart.getEntity().getContainer();
        return listId != null && listId == input;
    }

    public void addToEntities(BaseEntity entity) {
        // Files a new entity by the same path as loading, including the level-0 promotion; the
        // held UserGameData's entity list is only rebuilt from entities in clone.
        fillItems(entity);
    }

    public void removeFromEntities(BaseEntity entity) {
        GameCatalog catalog = GameCatalog.getInstance();
        entities.remove(entity.getId());

        // Recomputes the type's max level over the entities that remain; if none remain, or all
        // are level 0, the entry is dropped. Example: removing a level 4 whose siblings are levels
        // 2 and 3 leaves 3.
        int max = 0;
        for (BaseEntity baseEntity : entities.values()) {
            if (baseEntity.getType().equals(entity.getType())) {
                max = Math.max(baseEntity.getLevel(), max);
            }
        }
        if (max == 0)
            entityCodeToMaxLvl.remove(entity.getType());
        else entityCodeToMaxLvl.put(entity.getType(), max);

        // Each list is searched by id, and only the first match is removed; the loop breaks right
        // after remove, so the shifted index is never used.
        if (catalog.isPrize(entity.getType())) {
            for (int i = 0; i < prizeList.size(); i++) {
                Prize prize = prizeList.get(i);
                if (prize.getId().equals(entity.getId())) {
                    prizeList.remove(prize);
                    break;
                }
            }
        } else if (catalog.isWall(entity.getType())) {
            for (int i = 0; i < walls.size(); i++) {
                Wall wall = walls.get(i);
                if (wall.getId().equals(entity.getId())) {
                    walls.remove(wall);
                    break;
                }
            }
        } else {
            if (catalog.isTower(entity.getType())) {
                for (int i = 0; i < towers.size(); i++) {
                    Tower tower = towers.get(i);
                    if (tower.getId().equals(entity.getId())) {
                        towers.remove(tower);
                        if (catalog.isClanBuilding(entity.getType())) {
                            this.clanBuilding = null;
                        }
                        break;
                    }
                }
            } else if (catalog.isHomeGenericBuilding(entity.getType())) {
                for (int i = 0; i < buildings.size(); i++) {
                    Building building = buildings.get(i);
                    if (building.getId().equals(entity.getId())) {
                        buildings.remove(building);
                        if (catalog.isBoomiBiulding(entity.getType())) {
                            this.boomiBuilding = null;
                        }
                        break;
                    }
                }
            } else {
                // A hero returns straight after its list removal, so the troop, cart, town-hall,
                // elder and king slots are not checked for hero types.
                if (catalog.isHero(entity.getType())) {
                    for (int i = 0; i < heros.size(); i++) {
                        Troop troop = heros.get(i);
                        if (troop.getId().equals(entity.getId())) {
                            heros.remove(troop);
                            break;
                        }
                    }
                    return;
                }
                if (catalog.isTroop(entity.getType())) {
                    // Troops and carts are removed by type key, whatever entity id the stored
                    // entry holds.
                    troops.remove(entity.getType());
                }
                if (catalog.isCart(entity.getType())) {
                    carts.remove(entity.getType());
                }
                // TH is cleared only in this branch, that is, for types that are not prizes,
                // walls, towers, home generic buildings or heroes.
                if (catalog.isTownHall(entity.getType())) {
                    TH = null;
                }
                if (catalog.isElder(entity.getType())) elder = null;
                if (catalog.isKing(entity.getType())) king = null;
            }
        }

    }

    /**
     * Scans troop values linearly by id and returns null when none matches.
     */
    public Troop findTroopById(Long id) {
        Troop find = null;
        for (Troop troop : troops.values()) {
            if (troop.getId().equals(id)) {
                find = troop;
                break;
            }
        }
        return find;
    }

    public Troop findHeroById(Long id) {
        Troop find = null;
        for (Troop troop : heros) {
            if (troop.getId().equals(id)) {
                find = troop;
                break;
            }
        }
        return find;
    }

    /**
     * Direct lookup by type; returns null when no troop of that type was loaded.
     */
    public Troop findTroop(int type) {
        return troops.get(type);
    }


    /**
     * Returns the first hero of the type in list order, or null.
     */
    public Troop findHero(int type) {
        for (Troop troop : heros) {
            if (troop.getType() == type)
                return troop;
        }
        return null;
    }


    /**
     * Collects the ids of in-progress entries with in-progress type 2 and deletes entities with
     * those ids from the data; nothing happens when inProgressEntity is null.
     */
    public static void removeInBuy(UserGameData result) {
        if (result.inProgressEntity != null) {
            Map<Long, InProgressEntity> longInProgressEntityMap = new HashMap<>();
            for (InProgressEntity inProgressEntity : result.getInProgressEntity()) {
                if (inProgressEntity.getInProgressType() == 2) {
                    longInProgressEntityMap.put(inProgressEntity.getId(), inProgressEntity);
                }
            }
            // Iterates a copy because removeValue changes the original list; removal is by
            // identity.
            for (BaseEntity baseEntity : new Array<>(result.getEntites())) {
                if (longInProgressEntityMap.containsKey(baseEntity.getId())) {
                    result.getEntites().removeValue(baseEntity, true);
                }
            }
        }
    }

    /**
     * Uses the same id matching as removeInBuy but keeps the entities, clearing their attributes
     * and setting level 0, so fillItems later promotes them through makeInBuyReadyToMake.
     */
    public static void normalizeInBuy(UserGameData result) {
        if (result.inProgressEntity != null) {
            Map<Long, InProgressEntity> longInProgressEntityMap = new HashMap<>();
            for (InProgressEntity inProgressEntity : result.getInProgressEntity()) {
                if (inProgressEntity.getInProgressType() == 2) {
                    longInProgressEntityMap.put(inProgressEntity.getId(), inProgressEntity);
                }
            }
            for (BaseEntity baseEntity : result.getEntites()) {
                if (longInProgressEntityMap.containsKey(baseEntity.getId())) {
                    baseEntity.getAttribute().clear();
                    baseEntity.setLevel(0);
                }
            }
        }
    }

    /**
     * Gives an in-buy entity level 1 and a total attribute of 1; fillItems calls it for every
     * level-0 entity.
     */
    public static void makeInBuyReadyToMake(BaseEntity entity) {
        entity.setLevel(1);
        entity.getAttribute().put(Attribute.total.name(), 1);
    }

    /**
     * Searches inProgressEntity linearly by id and returns null when absent; fillData must have
     * set inProgressEntity.
     */
    public InProgressEntity finInProgressEntity(Long id) {
        for (InProgressEntity entity : inProgressEntity) {
            if (entity.getId().equals(id))
                return entity;
        }
        return null;
    }


    /**
     * Rebuilds the occupancy of the grid from entities that have a building actor and places
     * entities lacking a position in random free cells. An anchor (i, j) with cell count n covers
     * rows i-n+1..i and columns j..j+n-1; for example, n=3 at (10, 5) takes rows 8..10 and columns
     * 5..7. Returns null on any overlap or when no room is found, otherwise returns the new
     * positions by id.
     */
    @SuppressWarnings("ConstantConditions")
    public static LongMap<Position> tryFixNull(UserGameData result) {
        LongMap<Position> changes = new LongMap<>(1);
        GameCatalog catalog = GameCatalog.getInstance();
        // Each cell holds the id of the entity covering it, or null when the cell is free.
        Long[][] world = new Long[36][93];
        List<BaseEntity> nullPositionList = new ArrayList<>();
        if (result != null && result.entites != null) {
            mainFor:
            for (BaseEntity entity : result.entites) {
                if (catalog.hasBuildingActor(entity.getType())) {
                    if (entity.getPosition() != null && entity.getPosition().i != null && entity.getPosition().j != null) {
                        int cellSpace = catalog.getCellCount(entity.getType());
                        Position position = entity.getPosition();
                        for (int i = 0; i < cellSpace; i++) {
                            for (int j = 0; j < cellSpace; j++) {
                                int index_i = position.i - i;
                                int index_j = position.j + j;
                                Long occupant;
                                // A footprint that runs off the grid counts as a missing position:
                                // the position is nulled, the entity is queued for placement, and
                                // its remaining cells are skipped.
                                try{
                                    occupant = world[index_i][index_j];
                                }catch (IndexOutOfBoundsException e){
                                    position.j = null;
                                    position.i = null;
                                    nullPositionList.add(entity);
                                    continue mainFor;
                                }

                                // Any overlap between existing positions aborts the whole repair
                                // with null; deepFixNullAndOverlap relocates overlapping entities
                                // instead.
                                if (occupant != null) {
                                    return null;
                                } else world[index_i][index_j] = entity.getId();

                            }
                        }
                    } else {
                        nullPositionList.add(entity);
                    }
                }
            }
        }
        // Entities are placed one by one into the grid as updated by earlier placements, and each
        // takes a random candidate from findFreePositionsInWorld.
        for (BaseEntity baseEntity : nullPositionList) {
            List<Position> list = findFreePositionsInWorld(world, baseEntity.getType());
            if (list.isEmpty()) {
                changes = null;
                return changes;
            }
            Position currentPos = list.get(CommonUtil.randomNotSafe.nextInt(list.size()));
            int cellSpace = catalog.getCellCount(baseEntity.getType());
            for (int i = 0; i < cellSpace; i++) {
                for (int j = 0; j < cellSpace; j++) {
                    int index_i = currentPos.i - i;
                    int index_j = currentPos.j + j;

                    Long id = world[index_i][index_j];
                    if (id != null) {
                        changes = null;
                        return changes;
                    } else {
                        world[index_i][index_j] = baseEntity.getId();
                    }
                }
            }
            changes.put(baseEntity.getId(), currentPos);
        }
        // Positions are written to the entities only after every placement has succeeded, so a
        // null return assigns no new position.
        for (BaseEntity baseEntity : nullPositionList) {
            Position position = changes.get(baseEntity.getId());
            baseEntity.setPosition(position);
        }

        return changes;
    }


    /**
     * Places entities size by size, from 7 cells down to 1, so larger footprints claim space
     * first; other cell counts are never examined. Overlapping or unpositioned entities of a size
     * move to random free spots. An entity with no spot keeps its position, is reported to the
     * server and is left out of the returned map, and the method never returns null.
     */
    @SuppressWarnings({"ConstantConditions", "Duplicates"})
    public static LongMap<Position> deepFixNullAndOverlap(UserGameData result) {
        LongMap<Position> changes = new LongMap<>(1);
        GameCatalog catalog = GameCatalog.getInstance();
        Array<BaseEntity> entities = result.entites;
        Long[][] world = new Long[36][93];
        List<BaseEntity> nullPositionList, overLappedList;
        Random random = CommonUtil.randomNotSafe;
        for (int stepCellCount = 7; stepCellCount > 0; stepCellCount--) {
            nullPositionList = new ArrayList<>();
            overLappedList = new ArrayList<>();
            for (BaseEntity entity : entities) {
                if (stepCellCount == catalog.getCellCount(entity.getType())) {
                    if (catalog.hasBuildingActor(entity.getType())) {
                        if (entity.getPosition() != null && entity.getPosition().i != null && entity.getPosition().j != null) {
                            int cellSpace = catalog.getCellCount(entity.getType());
                            Position position = entity.getPosition();
                            boolean hasOverLap = false;
                            overLapFor:
                            for (int i = 0; i < cellSpace; i++) {
                                for (int j = 0; j < cellSpace; j++) {
                                    int index_i = position.i - i;
                                    int index_j = position.j + j;

                                    Long id = world[index_i][index_j];
                                    if (id != null) {
                                        hasOverLap = true;
                                        System.out.println("Overlap EntityId:" + id + "\t" +
                                                "with : " + entity.getId() + "\t" + "on: i:" + i + "\t" + "j:" + j);
                                        break overLapFor;
                                    }
                                }
                            }
                            // Cells are marked only when the whole footprint is free, so an
                            // overlapping entity leaves no partial trace in the grid.
                            if (hasOverLap) {
                                overLappedList.add(entity);
                            } else {
                                for (int i = 0; i < cellSpace; i++) {
                                    for (int j = 0; j < cellSpace; j++) {
                                        int index_i = position.i - i;
                                        int index_j = position.j + j;

                                        world[index_i][index_j] = entity.getId();
                                    }
                                }
                            }
                        } else {
                            nullPositionList.add(entity);
                        }
                    }
                }
            }
            // Entities without a position are placed after the overlapping ones of the same size.
            overLappedList.addAll(nullPositionList);
            for (BaseEntity entity : overLappedList) {
                List<Position> list = findFreePositionsInWorld(world, entity.getType());
                if (!list.isEmpty()) {

                    Position currentPos = list.get(random.nextInt(list.size()));
                    int cellSpace = catalog.getCellCount(entity.getType());
                    for (int i = 0; i < cellSpace; i++) {
                        for (int j = 0; j < cellSpace; j++) {
                            int index_i = currentPos.i - i;
                            int index_j = currentPos.j + j;

                            world[index_i][index_j] = entity.getId();
                        }
                    }
                    entity.setPosition(currentPos);
                    changes.put(entity.getId(), currentPos);
                } else {
                    CommonUtil.sendErrorToServer(
                            new IllegalStateException("cannot fix position for entityID:\t" + entity.getId() + "\tcellSpace:\t" + stepCellCount)
                            , "fix Position findFailed");
                }
            }
        }
        return changes;
    }

    /**
     * Village-only types search the region from column 58, out-of-village-only types search from
     * column 1, and all other types search both, with outer candidates listed first.
     */
    private static List<Position> findFreePositionsInWorld(Long[][] world, int type) {
        GameCatalog catalog = GameCatalog.getInstance();
        int cellCount = catalog.getCellCount(type);
        List<Position> list;
        if (catalog.isOnlyInVillage(type)) {
            list = getAvailableFreePos(world, cellCount, true);
        } else if (catalog.isOnlyOutVillage(type)) {
            list = getAvailableFreePos(world, cellCount, false);
        } else {
            list = getAvailableFreePos(world, cellCount, false);
            list.addAll(getAvailableFreePos(world, cellCount, true));
        }
        return list;
    }

    /**
     * Lists every anchor whose whole footprint is empty, keeping one border cell. Example with
     * cellSpace 3: i runs 3..34; outside the village j runs 1..32, covering columns up to 34, and
     * inside it j runs 58..89, covering columns up to 91.
     */
    private static ArrayList<Position> getAvailableFreePos(Long[][] world, int cellSpace, boolean inVillage) {

        ArrayList<Position> retList = new ArrayList<>();
        int border = 1;
        int startI = border + (cellSpace - 1);
        int endI = 36 - border;

        int startJ = border;
        int endJ = (36 - (border + cellSpace - 1));


        if (inVillage) {
            int addOffset = 57;
            startJ = addOffset + border;
            endJ += addOffset;
        }

        for (int cell_i = startI; cell_i < endI; cell_i++) {
            for (int cell_j = startJ; cell_j < endJ; cell_j++) {
                // The anchor cell is part of the footprint, so testing it first rejects a taken
                // anchor before the full check.
                Long id = world[cell_i][cell_j];
                if (id == null) {
                    Position position = new Position(cell_i, cell_j);
                    boolean posHasFilled = false;
                    forI:
                    for (int i = 0; i < cellSpace; i++) {
                        for (int j = 0; j < cellSpace; j++) {
                            if (world[position.i - i][position.j + j] != null) {
                                posHasFilled = true;
                                break forI;
                            }
                        }
                    }
                    if (!posHasFilled) {
                        retList.add(position);
                    }

                }
            }

        }
        return retList;
    }


}
