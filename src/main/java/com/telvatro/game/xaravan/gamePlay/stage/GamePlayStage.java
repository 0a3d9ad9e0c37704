/*
 * Builds the playable world scene and keeps its drawing order up to date. initStage reads the
 * shared WorldScreen.instance (its gameInfo, gamePlayInfo and screen mode) and adds actors in a
 * fixed order: door, towers, buildings, walls, then troops or defenders, elder, king, prizes and
 * the timers of unfinished work. Later steps find earlier actors through gamePlayInfo maps, so
 * buildings and camps must be on stage before troops, and prizes before in-progress removals.
 * Unfinished build, upgrade, recover and training jobs are restored as timers from server start
 * and end dates. act then re-sorts the stage's actors four times a second.
 */
package com.telvatro.game.xaravan.gamePlay.stage;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.DynamicAsset;
import com.telvatro.game.xaravan.gamePlay.GamePlayAsset;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.NormalWall;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.PrizeBaseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.WallActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.BaseMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.ElderPlaceActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.HeroHouseActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.KingPlaceActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.TownHallActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.Defenceable;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.ElderActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.InStateEnum;
import com.telvatro.game.xaravan.gamePlay.actor.characters.KingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WorkerActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.DropWorldData;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.CatalogUtil;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.models.Attribute;
import com.telvatro.game.xaravan.gamePlay.logic.models.CampDefence;
import com.telvatro.game.xaravan.gamePlay.logic.models.GameInfo;
import com.telvatro.game.xaravan.gamePlay.logic.models.InProgressSoldier;
import com.telvatro.game.xaravan.gamePlay.logic.models.InQueueTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectData;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.AdType;
import com.telvatro.game.xaravan.gamePlay.logic.models.ads.PlanModel;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BaseInProgressRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.BuyRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RecoverRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.RemovePrizeRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.TroopRunnable;
import com.telvatro.game.xaravan.gamePlay.logic.runnables.UpgradeRunnable;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.BaseEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.InProgressEntity;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Prize;
import com.telvatro.game.xaravan.net.gamePlayEntity.Tower;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.net.gamePlayEntity.Wall;
import com.telvatro.game.xaravan.splash.stages.LoadStage;
import com.telvatro.game.xaravan.util.CustomBuildingComparator;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.constants.Constants;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Stage for the world map; it holds the seeded random source, the jitter bounds for character
 * placement, the two ad wall actors and the queue of moves sent to the server.
 */
public class GamePlayStage extends Stage {

    /**
     * Shader taken from the asset manager in the constructor and set on the batch in initStage;
     * the asset must already be loaded when the stage is built.
     */
    ShaderProgram shaderProgram;
    /**
     * Seeded with the user id in initStage, so one user gets the same jitter sequence on every
     * load as long as the draws happen in the same order.
     */
    public Random random;
    /**
     * Full width of the random x jitter, a third of a cell's half width; paired with xOT so each
     * offset covers [-xOT, xO - xOT).
     */
    public float xO;
    public float yO;
    /**
     * Half of xO, subtracted from each draw so the jitter is centred on zero; with cellHalfWidth
     * 60, xO is 20, xOT is 10 and the x offset falls in [-10, 10).
     */
    public float xOT;
    public float yOT;
    /**
     * Both ad wall actors exist only when a castle ad is present, and they share one listener.
     */
    public AdWallActor adWallActor;
    public AdWallActor adWallActor2;


    /**
     * Reads the "shadertut/alpha.vert" asset straight away, so GamePlayAsset must have it loaded
     * before this constructor runs.
     */
    public GamePlayStage(Viewport viewPort) {
        super(viewPort);
        shaderProgram = GamePlayAsset.getInstance().getManager().get("shadertut/alpha.vert");
    }

    /**
     * Must run after WorldScreen.instance and its gameInfo are filled, since every init step reads
     * them and the random seed needs the user id.
     */
    public void initStage() {
        random = new Random(WorldScreen.instance.gameInfo.userInfo.getUserId());

        xO = WorldIsometricUtil.isoBound.cellHalfWidth / 3;
        yO = WorldIsometricUtil.isoBound.cellHalfHeight / 3;

        xOT = WorldIsometricUtil.isoBound.cellHalfWidth / 6;
        yOT = WorldIsometricUtil.isoBound.cellHalfHeight / 6;

        // The shader goes on the batch before any actor is added, so every actor of this stage
        // draws with it.
        getBatch().setShader(shaderProgram);
        // The door is added first, so it starts at the bottom of the actor list until act re-sorts
        // it.
        initDoor();
        test();
        // Towers, buildings and walls go on stage first because the troop, hero and in-progress
        // steps below look up camps, places and buildings in gamePlayInfo.mapTypes.
        initTowers();
        initBuildings();
        initWalls();
        // Normal and visit modes spread the player's own troops over camps; every other mode
        // places the defenders listed in gameInfo.defendingTroops.
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal || WorldScreen.instance.screenModeEnum == ScreenModeEnum.visitUser) {
            initTroops();
        } else {
            initDefenderTroops();
        }

        initElder();
        initKing();


        // Prizes must be on stage before initInProgresses, whose prize removal case reads them
        // from getPrizeMap.
        initPrizes();
        // In attackTournament mode no building, upgrade or recover jobs are restored, but troop
        // training queues below still are.
        if (WorldScreen.instance.screenModeEnum != ScreenModeEnum.attackTournament) {
            initInProgresses();
        }
        initInProgressTroops();

        // A fresh DropWorldData is made for each stage setup and handed to the ground effect
        // stage.
        WorldScreen.instance.dropWorldData = new DropWorldData();
        WorldScreen.instance.groundEffectStage.initDropArea(WorldScreen.instance.dropWorldData);

        // Only normal mode sends the positions queued in moveObjectDataArray, and it sends them
        // right away rather than through the queue.
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
            moveEntityNullPosition(false);
        }


        PlanModel castlePlanModel = null;
        PlanModel rock1PlanModel = null;
        // When several ads share a type, the last one met in the map wins.
        for (LongMap.Entry<PlanModel> entry : LoadStage.adsUserInfo) {
            if (entry.value.getType() == AdType.castle) {
                castlePlanModel = entry.value;
            } else if (entry.value.getType() == AdType.rock1) {
                rock1PlanModel = entry.value;
            }
        }


        Long castleId = (castlePlanModel == null) ? null : castlePlanModel.getId();
        Long rock1Id = (rock1PlanModel == null) ? null : rock1PlanModel.getId();

        if (castleId != null) {
            final long adId = castleId;
            //listener
            final int[] count = {2};
            AdWallActor.AdUsedListener adUsedListener = new AdWallActor.AdUsedListener() {
                @Override
                public void eventUsed(UseEvent event, Actor actor) {
                    // The prize is given only when the count hits exactly zero; later events push
                    // it below zero and give nothing more.
                    count[0]--;
                    if (count[0] == 0) givePrizeToUser();
                }

                private void givePrizeToUser() {
                    LoadStage.adsDoneState.put(adId, true);
                    MessageManager.getInstance().dispatchMessage(73);
                }
            };
            // A missing entry in adsDoneState counts as not done.
            boolean isDone = LoadStage.adsDoneState.get(adId, false);
            // In the raid screen the ad walls always start in their not-done state, whatever
            // adsDoneState says.
            if (WorldScreen.instance instanceof AttackShabikhonScreen)
                isDone = false;
            String patchBase = "/contents/ads/ad_f_" + adId + "/atlas.pack";
            adWallActor = new AdWallActor(isDone, patchBase);
            // Placed at fixed fractions of the world size, for example about 51% across and 43%
            // up.
            adWallActor.setPosition(Constants.WORLD_WIDTH * 0.509F, Constants.WORLD_HEIGHT * 0.432F);
            adWallActor.addListener(adUsedListener);
            addActor(adWallActor);


            adWallActor2 = new AdWallActor(isDone, patchBase);
            adWallActor2.setPosition(Constants.WORLD_WIDTH * 0.444F, Constants.WORLD_HEIGHT * 0.500F);
            adWallActor2.addListener(adUsedListener);
            addActor(adWallActor2);
        }

        // The mountain ad writes adsDoneState and dispatches the same message when its flag opens,
        // after the base class handling.
        if (rock1Id != null) {
            final long adId = rock1Id;
            boolean isDone = LoadStage.adsDoneState.get(adId, false);
            String patchBase = "/contents/ads/ad_f_" + adId + "/atlas.pack";
            AdMountainActor adMountainActor = new AdMountainActor(isDone, patchBase) {
                @Override
                protected void onFlagOpened() {
                    super.onFlagOpened();
                    LoadStage.adsDoneState.put(adId, true);
                    MessageManager.getInstance().dispatchMessage(73);
                }
            };
            adMountainActor.setPosition(Constants.WORLD_WIDTH * 0.315F, Constants.WORLD_HEIGHT * 0.585F);
            addActor(adMountainActor);
        }


    }


    /**
     * Queues an entity's id and current position for the next call to moveEntityNullPosition.
     */
    public void addToMoveObjectDataArray(Model model) {
        MoveObjectData moveObjectData = new MoveObjectData();
        moveObjectData.setPosition(model.getPosition());
        moveObjectData.setId(model.getId());
        moveObjectDataArray.add(moveObjectData);
    }

    /**
     * Sends every queued move in one request with the current session id; with an empty queue it
     * sends nothing, and the queue is not cleared after sending.
     */
    public void moveEntityNullPosition(boolean isQueue) {
        if (moveObjectDataArray.size > 0) {
            MoveObjectRequest moveObjectRequest = new MoveObjectRequest();
            moveObjectRequest.setSessionId(UserData.getSessionId());
            moveObjectRequest.setObjects(moveObjectDataArray);
            GameService.move(moveObjectRequest, DefaultICallbackService.getInstance(), isQueue);
        }
    }

    /**
     * Only runs outside normal and visit modes and casts WorldScreen.instance to
     * AttackShabikhonScreen, so those modes must use that screen.
     */
    private void initDefenderTroops() {
        AttackShabikhonScreen attackShabikhonScreen = (AttackShabikhonScreen) WorldScreen.instance;
        for (CampDefence campDefence : WorldScreen.instance.gameInfo.defendingTroops) {
            // Camps live under key 7 of mapTypes; a defence entry whose camp id is not found is
            // skipped.
            CampActor campModel = (CampActor) WorldScreen.instance.gamePlayInfo.mapTypes.get(7).get(campDefence.getCamp());
            if (campModel == null) continue;

            Troop troop = WorldScreen.instance.gameInfo.findTroop(campDefence.getSoldier());
            // One actor is created per unit in the entry's count, each inside the same camp.
            for (int i = 0; i < campDefence.getCount(); i++) {


                BaseTroop baseCharacter = (BaseTroop) addToCamp(campModel, troop, null);


                // Each defender takes the next counter value as a negative sequence id: a counter
                // at 4 becomes 5 and the defender gets -5, keeping these ids unique and negative.
                attackShabikhonScreen.lastSequenceId++;
                baseCharacter.sequenceId = -attackShabikhonScreen.lastSequenceId;
                baseCharacter.gotoCampStatus();
                baseCharacter.statusEnum = StatusEnum.inCamp;


                baseCharacter.activeDefenceGlowEffect();

                // Defenders are listed in getBaseCharacterDefs so the battle code can find them.
                WorldScreen.instance.gamePlayInfo.getBaseCharacterDefs().add(baseCharacter);
            }
            // The camp switches to defence mode once, after all of its troops are added.
            campModel.gotoDefenceMode();
        }
    }


    private void initElder() {
        if (WorldScreen.instance.gameInfo.elder != null) {
            BaseEntity entity = WorldScreen.instance.gameInfo.elder.getEntity();
            createElderAndPlace(entity);
        }
    }

    /**
     * Wraps the elder entity in a Tower, adds its place to the stage and decides whether the elder
     * character appears. It is hidden only outside normal mode while an in-progress entry of type
     * 3 exists for this id; it is also left off stage when its strength is below 100 or its place
     * is in the inBuilding state.
     */
    public void createElderAndPlace(BaseEntity entity) {
        Tower elder = new Tower(entity);
        // The elder place gets setArray(6f) before its actor is built.
        elder.setArray(6f);
        ElderPlaceActor elderPlace = new ElderPlaceActor(elder);
        elderPlace.addToStage();
        boolean upgrading = false;
        // Scans for an in-progress entry with this entity's id and type 3, which initInProgresses
        // turns into an UpgradeRunnable.
        if (WorldScreen.instance.gameInfo.inProgressEntity != null) {
            for (InProgressEntity apiModel : WorldScreen.instance.gameInfo.inProgressEntity) {
                if (apiModel.getId().equals(entity.getId())) {
                    if (apiModel.getInProgressType() == 3) {
                        upgrading = true;
                        break;
                    }
                }
            }
        }
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal || !upgrading) {


            // The elder starts on the first free cell around its place, with a small random offset
            // from the seeded jitter.
            CellInfo cellInfo = WorldIsometricUtil.toCellInfo(elderPlace.getFreePositions(1f).get(0));
            Vector2 position = new Vector2(cellInfo.x, cellInfo.y);
            ElderActor elderActor = new ElderActor(position, WorldScreen.instance.gameInfo.elder, elderPlace, random.nextFloat() * xO - xOT, random.nextFloat() * yO - yOT);
            elderPlace.setCharacter(elderActor);
            // The place keeps its character even when the elder is not added to the stage here.
            if (entity.getStrengthPercent() == 100 && elderPlace.statusEnum != StatusEnum.inBuilding) {
                addActor(elderActor);
                elderActor.setCurrentAction(elderActor.normalWorkAction(5000, 9000));
                elderActor.addAction(elderActor.getCurrentAction());
                // Outside normal mode the elder acts as a defender: it glows, its place enters
                // defence mode and it joins getBaseCharacterDefs.
                if (WorldScreen.instance.screenModeEnum != ScreenModeEnum.normal) {
                    elderActor.statusEnum = StatusEnum.inHeroPlace;
                    elderActor.activeDefenceGlowEffect();
                    elderPlace.gotoDefenceMode();
                    WorldScreen.instance.gamePlayInfo.getBaseCharacterDefs().add(elderActor);
                }
            }

        }

    }

    public void initKing() {
        if (WorldScreen.instance.gameInfo.king != null) {
            BaseEntity entity = WorldScreen.instance.gameInfo.king.getEntity();
            createKingAndPlace(entity);
        }
    }

    /**
     * Same as createElderAndPlace but for the king. Here the king actor is always created and
     * attached to its place; only adding it to the stage depends on mode, upgrade state, full
     * strength and the place not being in inBuilding.
     */
    public void createKingAndPlace(BaseEntity entity) {
        Tower king = new Tower(entity);
        king.setArray(6f);
        KingPlaceActor kingPlaceActor = new KingPlaceActor(king);
        kingPlaceActor.addToStage();
        boolean upgrading = false;
        if (WorldScreen.instance.gameInfo.inProgressEntity != null) {
            for (InProgressEntity apiModel : WorldScreen.instance.gameInfo.inProgressEntity) {
                if (apiModel.getId().equals(entity.getId())) {
                    if (apiModel.getInProgressType() == 3) {
                        upgrading = true;
                        break;
                    }
                }
            }
        }


        CellInfo cellInfo = WorldIsometricUtil.toCellInfo(kingPlaceActor.getFreePositions(1f).get(0));
        Vector2 position = new Vector2(cellInfo.x, cellInfo.y);
        KingActor kingActor = new KingActor(position, WorldScreen.instance.gameInfo.king, kingPlaceActor, random.nextFloat() * xO - xOT, random.nextFloat() * yO - yOT);
        kingPlaceActor.setCharacter(kingActor);
        if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal || !upgrading) {
            if (entity.getStrengthPercent() == 100 && kingPlaceActor.statusEnum != StatusEnum.inBuilding) {
                addActor(kingActor);
                kingActor.setCurrentAction(kingActor.normalWorkAction(4000, 9000));
                kingActor.addAction(kingActor.getCurrentAction());
                if (WorldScreen.instance.screenModeEnum != ScreenModeEnum.normal) {
                    kingActor.statusEnum = StatusEnum.inHeroPlace;
                    kingActor.activeDefenceGlowEffect();
                    kingPlaceActor.gotoDefenceMode();
                    WorldScreen.instance.gamePlayInfo.getBaseCharacterDefs().add(kingActor);
                }
            }
        }
    }


    /**
     * Full-world door image that does not take touches, so input still reaches the actors below
     * it.
     */
    private void initDoor() {
        Image right = new Image(new SpriteDrawable(GamePlayAsset.getInstance().getManager().get("world/door.pack", TextureAtlas.class).createSprite("door"))) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The Image draw applies the door's pulsing alpha to the batch, so the color read
                // here is set back afterwards for the actors drawn next.
                Color colorBackUp = batch.getColor();
                super.draw(batch, parentAlpha);
                batch.setColor(colorBackUp);
            }
        };
        right.setSize(Constants.WORLD_WIDTH, Constants.WORLD_HEIGHT);
        right.setPosition(0, 0);
        right.setOrigin(Align.bottom);
        right.setTouchable(Touchable.disabled);
        // Loops forever: fades to 0.7 alpha in 0.3 s, back to 1 in 0.3 s, then holds 0.7 s, a 1.3
        // s cycle.
        right.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.alpha(0.7f, 0.3f), Actions.alpha(1f, 0.3f), Actions.delay(0.7f))));

        addActor(right);

    }

    private void initTroops() {
        // Copies the troop map values into a typed array and wraps it as a fixed size list; it can
        // still be sorted in place.
        List<Troop> troops = Arrays.asList(WorldScreen.instance.gameInfo.troops.values().toArray().toArray(Troop.class));

        initTroops(troops, null);


    }


    /**
     * Spreads troops over all camps, largest cell space first, filling one camp before moving on.
     * When baseObjectActor is given, every new troop starts at that actor's position instead of a
     * random camp cell. Does nothing when there are no camps, and the passed list is sorted in
     * place.
     */
    public void initTroops(List<Troop> troops, BaseObjectActor baseObjectActor) {
        List<BaseObjectActor> camps = new ArrayList<>(WorldScreen.instance.gamePlayInfo.mapTypes.get(7).values());
        if (camps.isEmpty()) return;
        int campInd = 0;
        Collections.sort(troops, troopComparator);

        CampActor camp = (CampActor) camps.get(campInd);

        for (Troop troop : troops) {

            for (int i = 0; i < troop.getEntity().getCount(); i++) {
                boolean currentTroopIsAdd = false;
                // Switches camp when the current one lacks room: with capacity 20, 18 taken and a
                // troop needing 5, the 2 free cells are too few.
                if (((Building) camp.getModel()).getCapacity() - camp.getCampSize() < troop.getCellSpace()) {
                    // When no later camp is left, forceFillToCamp picks a camp instead; the flag
                    // stops the same unit from also being added to the current one.
                    if (camps.size() <= campInd + 1) {
                        currentTroopIsAdd = true;
                        forceFillToCamp(camps, troop, baseObjectActor);
                    } else {
                        // The next camp is used for this unit without checking its room again.
                        camp = (CampActor) camps.get(++campInd);
                    }

                }
                if (!currentTroopIsAdd) {
                    addToCamp(camp, troop, baseObjectActor);
                }
            }
        }
    }

    /**
     * Builds the troop's actor by reflection from the catalog class for its type, starts its idle
     * work loop and places it both on the stage and in the camp. The class must have a public
     * constructor taking (Vector2, Troop, CharacterSupport, Float, Float) with boxed Float types;
     * the camp is passed as the CharacterSupport.
     */
    public BaseCharacter addToCamp(CampActor camp, Troop troop, BaseObjectActor baseObjectActor) {
        Class<? extends Actor> actorType = GameCatalog.getInstance().getActorType(troop.getEntity().getType());
        BaseCharacter baseCharacter = null;
        Position troopPosition;
        try {
            troopPosition = (baseObjectActor == null) ?
                    camp.getRandomPosition() : baseObjectActor.getModel().getPosition();
            CellInfo cellInfo = WorldIsometricUtil.toCellInfo(troopPosition.i, troopPosition.j);
            baseCharacter = (BaseCharacter) actorType.getConstructor(Vector2.class, Troop.class, CharacterSupport.class, Float.class, Float.class).newInstance(new Vector2(cellInfo.x, cellInfo.y), troop, camp, random.nextFloat() * xO - xOT, random.nextFloat() * yO - yOT);
            baseCharacter.setCurrentAction(baseCharacter.normalWorkAction(5000, 15000));
            baseCharacter.addAction(baseCharacter.getCurrentAction());
            baseCharacter.setStatusEnum(StatusEnum.inCamp);
            addActor(baseCharacter);
            camp.addTroop(baseCharacter);
        } catch (InstantiationException e) {
            e.printStackTrace();
            return baseCharacter;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return baseCharacter;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return baseCharacter;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return baseCharacter;
        }
        return baseCharacter;
    }

    /**
     * Chooses, among camps with at least one free cell, the one with the fewest free cells: with 3
     * and 7 free it picks the one with 3. The troop is added there even if its cell space is
     * larger than that room; if no camp has any free cell the troop is not placed.
     */
    private void forceFillToCamp(List<BaseObjectActor> camps, Troop troop, BaseObjectActor baseObjectActor) {
        CampActor nearestCamp = null;
        for (BaseObjectActor item : camps) {
            CampActor tempCamp = (CampActor) item;
            int freeCap = ((Building) tempCamp.getModel()).getCapacity() - tempCamp.getCampSize();
            if (freeCap > 0) {
                if (nearestCamp == null || (((Building) nearestCamp.getModel()).getCapacity() - nearestCamp.getCampSize()) > freeCap) {
                    nearestCamp = tempCamp;
                }
            }
        }
        if (nearestCamp != null) {
            addToCamp(nearestCamp, troop, baseObjectActor);
        }
    }

    private void initTowers() {

        // Iterates a copy of the tower list, so changes to gameInfo.towers during addToStage do
        // not affect this loop.
        List<Tower> towers = new ArrayList<>(WorldScreen.instance.gameInfo.towers);
        for (Tower tower : towers) {
            try {
                // Traps are not shown when visiting another user.
                if (GameCatalog.getInstance().isTrap(tower.getType()) && WorldScreen.instance.screenModeEnum == ScreenModeEnum.visitUser)
                    continue;
                BaseObjectActor baseObjectActor = BaseObjectActor.newInstance(tower.getActorType(), tower);
                // In the raid screen, every tower that is Defenceable enters defence mode before
                // it is added to the stage.
                if (WorldScreen.instance instanceof AttackShabikhonScreen && baseObjectActor instanceof Defenceable) {
                    Defenceable defenceable = (Defenceable) baseObjectActor;
                    defenceable.gotoDefenceMode();
                }
                baseObjectActor.addToStage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the town hall actor from gameInfo.getTH and adds it to the stage.
     */
    private void initTownHalls() {
        BaseObjectActor baseObjectActor = new TownHallActor(WorldScreen.instance.gameInfo.getTH());
        baseObjectActor.addToStage();
    }


    private void initPrizes() {
        List<Prize> prizeList = WorldScreen.instance.gameInfo.prizeList;
        for (Prize item : prizeList) {
            BaseObjectActor baseObjectActor = new PrizeBaseActor(item);
            baseObjectActor.addToStage();
        }
    }

    /**
     * Each wall is added first; WallActor.initWallActor runs once after all of them are on stage.
     */
    private void initWalls() {
        List<Wall> walls = WorldScreen.instance.gameInfo.walls;
        for (Wall item : walls) {
            NormalWall pathActor = new NormalWall(item);
            pathActor.addToStage();
        }
        WallActor.initWallActor();
    }


    /**
     * A failing building is logged and skipped; failures outside the per-building step are passed
     * to CommonUtil.throwException.
     */
    private void initBuildings() {
        try {
            List<Building> buildings = new ArrayList<>(WorldScreen.instance.gameInfo.buildings);
            for (Building building : buildings) {
                try {
                    BaseObjectActor baseObjectActor = BaseObjectActor.newInstance(building.getActorType(), building);
                    baseObjectActor.addToStage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            CommonUtil.throwException(ex);
        }
    }

    /**
     * Sorts by cell space, largest first; equal values return 1 rather than 0.
     */
    Comparator<Troop> troopComparator = new Comparator<Troop>() {
        @Override
        public int compare(Troop o1, Troop o2) {
            //descending order
            return o1.getCellSpace() > o2.getCellSpace() ? -1 : 1;
        }
    };

    /**
     * Brings saved progress up to the current time before the stage is built. Entries of type 2
     * make their entity ready through GameInfo.makeInBuyReadyToMake. For each training queue,
     * items finished since its start date are counted into the troop totals, the queue is trimmed,
     * and its start date moves to the end of the last finished item; queues that are fully done
     * are removed.
     */
    public static void prepareInProgresses(GameInfo gameInfo) {
        if (gameInfo.inProgressEntity != null) {
            for (InProgressEntity apiModel : gameInfo.inProgressEntity) {
                if (apiModel.getInProgressType() == 2) {
                    BaseEntity entity = gameInfo.entities.get(apiModel.getId());
                    GameInfo.makeInBuyReadyToMake(entity);
                }
            }
        }

        if (gameInfo.inProgressTroops != null) {
            IntMap<Troop> typeToTroop = gameInfo.troops;
            Array<InProgressSoldier> finishedProgreses = new Array<>();
            for (InProgressSoldier inProgressSoldier : gameInfo.inProgressTroops) {

                List<InQueueTroop> finishedList = new ArrayList<InQueueTroop>();
                List<InQueueTroop> queueTroopList = new ArrayList<InQueueTroop>();

                // The server start date is turned into local millis; item times are compared in
                // seconds, hence the division by 1000.
                long queStartDate = TimeUtil.convertToLocalDate(inProgressSoldier.getStartDate());
                long passedMillTime = TimeUtil.currentTimeMillis() - queStartDate;
                long reqTimeForFinishedItems = 0;
                for (InQueueTroop inQueueTroop : inProgressSoldier.getSoldier()) {
                    // Items finish strictly in order: once one is still running, all later ones
                    // stay queued. With 100 s passed and times 30, 40 and 50, the first two finish
                    // (30 and 70 <= 100) and the third stays (120 > 100).
                    if (queueTroopList.isEmpty() && passedMillTime / 1000 >= inQueueTroop.getTime() + reqTimeForFinishedItems) {
                        reqTimeForFinishedItems += inQueueTroop.getTime();
                        finishedList.add(inQueueTroop);
                    } else {
                        queueTroopList.add(inQueueTroop);
                    }
                }

                for (InQueueTroop inQueueTroop : finishedList) {
                    Troop troop = typeToTroop.get(inQueueTroop.getType());
                    // Each finished item adds one to the count of the troop of its type.
                    troop.getEntity().setCount(troop.getEntity().getCount() + 1);
                }
                if (!queueTroopList.isEmpty()) {
                    // The queue is only rewritten when some items finished; with none finished the
                    // start date stays unchanged.
                    if (queueTroopList.size() != inProgressSoldier.getSoldier().size) {
                        // In the example the new start is 70 s after the old one, so the remaining
                        // item's timer starts where the last finished one ended.
                        long startdate = queStartDate + (reqTimeForFinishedItems * 1000);
                        inProgressSoldier.setStartDate(TimeUtil.convertToServerDate(startdate));
                        inProgressSoldier.getSoldier().clear();
                        for (InQueueTroop inQueueTroop : queueTroopList)
                            inProgressSoldier.getSoldier().add(inQueueTroop);
                    }
                } else {

                    // Fully finished queues are removed after the loop rather than while iterating
                    // it.
                    finishedProgreses.add(inProgressSoldier);
                }

            }
            for (InProgressSoldier inProgressSoldier : finishedProgreses) {
                // Removal matches by identity, not equals.
                gameInfo.inProgressTroops.removeValue(inProgressSoldier, true);
            }
        }
    }

    /**
     * Restores timers for unfinished jobs. In normal and visit modes each job gets its countdown
     * and runnable: type 4 recovers a hero or building, type 1 removes a prize, type 2 finishes a
     * purchase and type 3 an upgrade. In other modes buy and upgrade jobs only put the building
     * into its built-in-battle state.
     */
    private void initInProgresses() {

        if (WorldScreen.instance.gameInfo.inProgressEntity != null) {
            GameCatalog gameCatalog = GameCatalog.getInstance();
            for (InProgressEntity inProgressEntity : WorldScreen.instance.gameInfo.inProgressEntity) {
                int type = WorldScreen.instance.gameInfo.entities.get(inProgressEntity.getId()).getType();
                boolean replaceTroop = false;
                // A type 3 job that belongs to a troop or to a hero other than the king or elder
                // is flagged, and such jobs are skipped below.
                if (inProgressEntity.getInProgressType() == 3) {
                    Troop troop = WorldScreen.instance.gameInfo.findTroopById(inProgressEntity.getId());
                    Troop hero = WorldScreen.instance.gameInfo.findHeroById(inProgressEntity.getId());
                    if (troop != null || (hero != null && !gameCatalog.isKing(hero.getType()) && !gameCatalog.isElder(hero.getType()))){
                        replaceTroop = true;
                    }
                }
                if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal || WorldScreen.instance.screenModeEnum == ScreenModeEnum.visitUser) {
                    // upgrade process baraye sarbaz ra chon makanesh ro be Hero place dadim neshun nemide inja
                    if (replaceTroop) continue;


                    long startTime = TimeUtil.convertToLocalDate(inProgressEntity.getStartDate());
                    long endTime = TimeUtil.convertToLocalDate(inProgressEntity.getEndDate());
                    // Elapsed and total times are in millis here and passed on in seconds, for
                    // example 90000 ms elapsed of a 300000 ms job becomes 90 of 300.
                    long currentTime = TimeUtil.currentTimeMillis() - startTime;
                    long costTime = endTime - startTime;
                    BaseObjectActor baseObjectActor;
                    BaseInProgressRunnable runnable;
                    if (inProgressEntity.getInProgressType() == 4) {
                        if (gameCatalog.isHero(type)) {

                            SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(type)));
                            if (gameCatalog.isKing(type)) {
                                // King and elder places are taken as the first actor stored under
                                // their type, so only one of each is expected.
                                KingPlaceActor kingPlaceActor = ((KingPlaceActor) WorldScreen.instance.gamePlayInfo.mapTypes.get(type).values().iterator().next());
                                kingPlaceActor.gotoActiveMode(currentTime / 1000, costTime / 1000, new RecoverRunnable(kingPlaceActor, inProgressEntity), icon);
                            } else if (gameCatalog.isElder(type)) {
                                ElderPlaceActor elderPlaceActor = (ElderPlaceActor) WorldScreen.instance.gamePlayInfo.mapTypes.get(type).values().iterator().next();
                                elderPlaceActor.gotoActiveMode(currentTime / 1000, costTime / 1000, new RecoverRunnable(elderPlaceActor, inProgressEntity), icon);
                            } else {// is not King and Elder
                                HeroHouseActor heroHouseActor = WorldScreen.instance.gamePlayInfo.getHeroHouseActor();
                                // Recovering another hero needs a HeroHouseActor that is not
                                // already recovering one; either case throws
                                // IllegalArgumentException and stops initStage.
                                if (heroHouseActor == null)
                                    throw new IllegalArgumentException("nemishe ye hero ro bedune Hero House recover kard");
                                if (heroHouseActor.getCurrentRecoverable() != null)
                                    throw new IllegalArgumentException("nemishe dota hero ro dar ane vahed recover kard");
                                Troop hero = WorldScreen.instance.gameInfo.findHeroById(inProgressEntity.getId());
                                heroHouseActor.recoverHero(hero);
                                heroHouseActor.gotoActiveMode(currentTime / 1000, costTime / 1000, new RecoverRunnable(heroHouseActor, inProgressEntity), icon);
                            }
                        } else {// recover mode nist va building hast
                            baseObjectActor = WorldScreen.instance.gamePlayInfo.mapTypes.get(type).get(inProgressEntity.getId());
                            baseObjectActor.gotoActiveMode(currentTime / 1000, costTime / 1000, new RecoverRunnable(baseObjectActor, inProgressEntity), null);
                        }

                    } else {
                        baseObjectActor = null;
                        switch (inProgressEntity.getInProgressType()) {
                            case 1:
                                baseObjectActor = (BaseObjectActor) WorldScreen.instance.gamePlayInfo.getPrizeMap().get(inProgressEntity.getId());
                                runnable = new RemovePrizeRunnable(baseObjectActor);
                                break;
                            case 2:
                                baseObjectActor = WorldScreen.instance.gamePlayInfo.mapTypes.get(type).get(inProgressEntity.getId());
                                BaseEntity baseEntity = baseObjectActor.model.getEntity();
                                // takmil shodane bazi avaliha
                                baseEntity.setLevel(0);
                                baseEntity.getAttribute().put(Attribute.total.name(), 0);
                                runnable = new BuyRunnable(baseObjectActor);
                                break;
                            case 3:
                                baseObjectActor = WorldScreen.instance.gamePlayInfo.mapTypes.get(type).get(inProgressEntity.getId());
                                // The attribute to upgrade is found by the enum name stored in the
                                // job.
                                runnable = new UpgradeRunnable(baseObjectActor, Attribute.valueOf(inProgressEntity.getAttribute()));
                                break;
                            default:
                                runnable = null;
                                break;
                        }
                        // Only types 1, 2 and 3 set a runnable in this switch.
                        runnable.inProgressEntity = inProgressEntity;
                        assert baseObjectActor != null;
                        // When a worker is free, message 66 is sent to it with this building and
                        // the worker is taken off the free queue.
                        WorkerActor worker = CatalogUtil.getFreeWorker();
                        if (worker != null) {
                            MessageManager.getInstance().dispatchMessage(null, worker, 66, baseObjectActor);
                            WorldScreen.instance.gamePlayInfo.getFreeWorker().poll();
                        }
                        // Runs whether or not a worker was found, so the timer is shown in both
                        // cases.
                        baseObjectActor.gotoUpgradeMode(currentTime / 1000, costTime / 1000, runnable);
                    }


                } else {

                    // Outside normal and visit modes, jobs of type 1 and 4 are ignored.
                    if (inProgressEntity.getInProgressType() == 2
                            || inProgressEntity.getInProgressType() == 3) {
                        if (replaceTroop) continue;
                        BaseObjectActor baseObjectActor = WorldScreen.instance.gamePlayInfo.mapTypes.get(type).get(inProgressEntity.getId());
                        baseObjectActor.statusEnum = StatusEnum.inBuilding;
                        baseObjectActor.inStateEnum = InStateEnum.inBattle;
                        baseObjectActor.initMakeSprite();
                        // Defence buildings other than camps lose their listeners while in this
                        // state.
                        if (!(baseObjectActor instanceof CampActor) && baseObjectActor instanceof DefenceBuildingActor) {
                            DefenceBuildingActor defenceable = (DefenceBuildingActor) baseObjectActor;
                            defenceable.removeListeners();
                        }
                    }
                }

            }

        }
    }

    /**
     * Resumes the first item of each training queue on its maker, timed from the queue's start
     * date. When prepareInProgresses has run on this GameInfo, that date is the start of the first
     * unfinished item, so elapsed seconds measure that item alone.
     */
    private void initInProgressTroops() {
        if (WorldScreen.instance.gameInfo.inProgressTroops != null) {
            IntMap<Troop> typeToTroop = WorldScreen.instance.gameInfo.troops;
            for (InProgressSoldier inProgressSoldier : WorldScreen.instance.gameInfo.inProgressTroops) {
                // The maker is looked up by the queue's maker id in getTroopMakerMap.
                BaseMakerActor baseMakerActor = WorldScreen.instance.gamePlayInfo.getTroopMakerMap().get(inProgressSoldier.getSoldierMaker());

                baseMakerActor.initInProgressTroops(inProgressSoldier);

                if (inProgressSoldier.getSoldier().size > 0) {
                    InQueueTroop inQueueTroop = inProgressSoldier.getSoldier().get(0);
                    Troop troop = typeToTroop.get(inQueueTroop.getType());
                    long time = TimeUtil.currentTimeMillis() - TimeUtil.convertToLocalDate(inProgressSoldier.getStartDate());
                    SpriteDrawable icon = new SpriteDrawable(DynamicAsset.getInstance().getSpriteCharacterHead(GameCatalog.getInstance().getSysName(inQueueTroop.getType())));
                    // Elapsed time goes in seconds and the item's time is used as the duration
                    // without conversion, matching the seconds used in prepareInProgresses.
                    baseMakerActor.gotoActiveMode(time / 1000, inQueueTroop.getTime(), new TroopRunnable(baseMakerActor, troop), icon);
                }
            }
        }
    }

    private void test() {
    }

    /**
     * Seconds collected since the last re-sort in act.
     */
    float delay;

    /**
     * Moves collected through addToMoveObjectDataArray; moveEntityNullPosition sends them but does
     * not clear them.
     */
    Array<MoveObjectData> moveObjectDataArray = new Array<>();

    /**
     * Orders the stage's actors in act; a Stage draws its root children in list order, so this
     * order is the drawing order.
     */
    CustomBuildingComparator comparator = new CustomBuildingComparator();

    @Override
    public void act(float delta) {
        super.act(delta);
        delay += delta;

        // Re-sorts four times a second instead of every frame.
        if (delay >= 0.25f) {

            try {
                getActors().sort(comparator);
            } catch (Exception e) {
                System.out.println("Comparison method violates its general contract");
            }

            // Subtracting keeps the leftover time: 0.27 s gives 0.02 s toward the next sort,
            // keeping the rate steady.
            delay = delay - 0.25f;
        }
    }

}
