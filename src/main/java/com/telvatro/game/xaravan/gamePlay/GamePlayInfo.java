/*
 * Keeps the lookup tables for the actors of the current game play. Every building is filed in
 * mapTypes by entity type code and then by id, and some also sit in kind-specific maps by id that
 * are collected in mapList so that id changes and clearing reach them too; characters are grouped
 * by type code alongside a queue of free workers. changeByNewId moves an actor to a new id in
 * every table, clear removes all actors from their stage and empties the tables, and clearForce
 * only empties them.
 */
package com.telvatro.game.xaravan.gamePlay;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.PrizeBaseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.BaseMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ClanActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TownHallActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TrapBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.ResourceBaseVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources.StorageBaseVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.TowerBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WorkerActor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public class GamePlayInfo {
    public Map<Integer,Map<Long,BaseObjectActor>> mapTypes=new HashMap<>();
    List<Map> mapList=new ArrayList<>();

    /**
     * A PriorityQueue with no comparator, so workers are ordered by their own compareTo and must
     * be Comparable.
     */
    Queue<WorkerActor> freeWorker=new PriorityQueue<>();
     Map<Long,ResourceBaseVillage> resourceBaseVillageMap=new HashMap<>();
    Map<Long,StorageBaseVillage> storageBaseVillageMap=new HashMap<>();
    Map<Long,PrizeBaseActor> prizeMap=new HashMap<>();
    Map<Long,TowerBuildingActor> towerBuildingActorMap=new HashMap<>();
    Map<Integer,List<BaseCharacter>> baseCharacterMap=new HashMap<>();
    List<BaseCharacter> baseCharacterDefs=new ArrayList<>();
    Map<Long,BaseMakerActor> troopMakerMap=new HashMap<>();
    Map<Long,TrapBuildingActor> trapBuildingMap=new HashMap<>();


    /**
     * Creates an empty id map for every catalog entity type, so lookups such as the wall map for
     * type 9 return a map rather than null for known types.
     */
    public GamePlayInfo() {
        for (Integer code : GameCatalog.getInstance().getEntityType().keySet()) {
            mapTypes.put(code,new HashMap<>());

        }
        mapList.add(resourceBaseVillageMap);
        mapList.add(storageBaseVillageMap);

        mapList.add(prizeMap);
        mapList.add(towerBuildingActorMap);
        mapList.add(troopMakerMap);
        mapList.add(trapBuildingMap);
    }

    public Queue<WorkerActor> getFreeWorker() {
        return freeWorker;
    }


    public Map<Long,PrizeBaseActor> getPrizeMap() {
        return prizeMap;
    }

    /**
     * Takes whichever actor iteration yields first for type 1; with no town hall, next() throws
     * NoSuchElementException, unlike getClanActor which returns null.
     */
    public TownHallActor getTownHallActor()
    {
        return (TownHallActor)mapTypes.get(1).values().iterator().next();
    }
    public HeroHouseActor getHeroHouseActor()
    {
        return (HeroHouseActor)mapTypes.get(27).values().iterator().next();
    }
    public ClanActor getClanActor()
    {
        if(mapTypes!=null  &&mapTypes.containsKey(18) && !mapTypes.get(18).isEmpty())
            return (ClanActor)mapTypes.get(18).values().iterator().next();
        return null;
    }



    public Map<Long, ResourceBaseVillage> getResourceBaseVillageMap() {
        return resourceBaseVillageMap;
    }

    public Map<Long, StorageBaseVillage> getStorageBaseVillageMap() {
        return storageBaseVillageMap;
    }



    public Map<Long, TowerBuildingActor> getTowerBuildingActorMap() {
        return towerBuildingActorMap;
    }


    public Map<Long, BaseObjectActor> getWallActorMap() {
        return mapTypes.get(9);
    }

    public Map<Integer, List<BaseCharacter>> getBaseCharacterMap() {
        return baseCharacterMap;
    }

    public List<BaseCharacter> getBaseCharacterDefs() {
        return baseCharacterDefs;
    }

    public Map<Long, BaseMakerActor> getTroopMakerMap() {
        return troopMakerMap;
    }

    public Map<Long, TrapBuildingActor> getTrapBuildingMap() {
        return trapBuildingMap;
    }

    /**
     * Only maps holding a non-null value under the old id change: an actor under id 7 with result
     * 42 is removed from key 7 and put under 42 in each such map.
     */
    public void changeByNewId(Long id , Long result)
    {
        for(Map map:mapList)
            if(map.get(id)!=null)
                map.put(result,map.remove(id));
        for (Integer integer:mapTypes.keySet()) {
            Map<Long,BaseObjectActor> actorMap=mapTypes.get(integer);
                if(actorMap.get(id)!=null)
                    actorMap.put(result,actorMap.remove(id));
        }

    }


    /**
     * Iterates over copies so the loops do not walk a collection that may change while actors are
     * removed.
     */
    public void clear()
    {
        for (Integer integer:baseCharacterMap.keySet()) {
            List<BaseCharacter> arrayList=   new ArrayList<>(baseCharacterMap.get(integer));
            for (BaseCharacter objectActor:arrayList) {
                objectActor.remove();
            }
        }
        baseCharacterMap.clear();
        freeWorker.clear();

       for (Map map:mapList) {
           ArrayList<Object> arrayList=new ArrayList<>(map.values());
           for (Object disposable:arrayList) {
               ((Actor)disposable).remove();
           }
           map.clear();
       }
        mapList.clear();

        for (Integer integer:mapTypes.keySet()) {
            Map<Long,? extends BaseObjectActor> actorMap=mapTypes.get(integer);
            ArrayList<BaseObjectActor> arrayList=new ArrayList<>(actorMap.values());
            for (BaseObjectActor objectActor:arrayList) {
                objectActor.remove();
            }
            actorMap.clear();
        }


        // After clear, mapList and mapTypes are empty, so later changeByNewId calls reach nothing,
        // getWallActorMap returns null and getTownHallActor throws.
        mapTypes.clear();

        baseCharacterDefs.clear();

    }


    /**
     * Empties the tables without calling remove on any actor, so actors stay attached to whatever
     * stage holds them.
     */
    public void clearForce() {
        baseCharacterMap.clear();
        baseCharacterDefs.clear();
        freeWorker.clear();
        mapList.clear();

        mapTypes.clear();

    }
}
