/*
 * Runs a village building that, in normal status, spawns citizens up to the model's capacity plus
 * one worker when it is committed, and removes them when the building is removed. During an
 * attack, each cart code 522 in the defence cart list produces capacity-many angry citizen actors.
 * Each of these is set to defence mode and given a target by the AI before joining the stage.
 * Buying and removing both dispatch message 71 with the count of map type 190 objects, and removal
 * also sends message 72 with -1.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.math.Vector2;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.DamageTypeEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.InVillage;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.out.DefenceBuildingActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseTroop;
import com.telvatro.game.xaravan.gamePlay.actor.characters.CardAngryCitizenActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.CitizenActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.WorkerActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.ShabikhonAI;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.gamePlay.stage.attack.Attacable;
import com.telvatro.game.xaravan.gamePlay.stage.attack.NormalModeShabikhon;
import com.telvatro.game.xaravan.gamePlay.stage.attack.UIStageAttackShabikhon;
import com.telvatro.game.xaravan.net.gamePlayEntity.Model;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkerActor extends DefenceBuildingActor implements InVillage, Attacable, DefInHome {
    WorkerActor workerActor;
    /**
     * Citizens spawned by commitToWorld, kept so that remove can take them off the stage.
     */
    List<CitizenActor> citizenActors = new ArrayList<CitizenActor>();

    public HomeWorkerActor(Model model) {
        super(model);
        damageType = DamageTypeEnum.troop;
        init();
    }

    @Override
    protected void runAttackAction() {
        com.badlogic.gdx.utils.Array<Integer> integerList = WorldScreen.instance.gameInfo.cartInDefList();
        for (Integer integer : integerList) {
            // Only cart code 522 triggers spawning, and each match spawns model-capacity actors;
            // for example, a capacity of 3 gives three.
            if (integer == 522) {
                for (int i = 0; i < model.getCapacity(); i++) {
                    Troop cart = WorldScreen.instance.gameInfo.carts.get(integer);
                    NormalModeShabikhon normalModeShabikhon = ((UIStageAttackShabikhon) WorldScreen.instance.uiStage).normalModeShabikhon;
                    // The cart entity is retyped to 144 and given the favourite, favourite list
                    // and target of template model 11 before an actor is built from it.
                    cart.getEntity().setType(144);

                    BaseTroop baseTroop;
                    Troop templateTroop = (Troop) GameCatalog.getInstance().getModelInstance(11);
                    cart.setFavorite(templateTroop.getFavorite());
                    cart.setFavoriteList(templateTroop.getFavoriteList());
                    cart.setTarget(templateTroop.getTarget());

                    CellInfo cellInfoPath = WorldIsometricUtil.toCellInfoPath(getPosition());
                    Vector2 startPi = new Vector2(cellInfoPath.x, cellInfoPath.y);

                    // The spawn point is this building's cell, and the random offsets use the
                    // attack UI's xO/xOT and yO/yOT ranges, so the UI stage must be a
                    // UIStageAttackShabikhon here or the cast throws.
                    baseTroop = new CardAngryCitizenActor(startPi, cart, this,
                            normalModeShabikhon.random.nextFloat() * normalModeShabikhon.xO - normalModeShabikhon.xOT,
                            normalModeShabikhon.random.nextFloat() * normalModeShabikhon.yO - normalModeShabikhon.yOT);

                    // Defence mode is set before the AI picks a target, and the actor joins the
                    // stage last.
                    baseTroop.gotoDefenceMode();
                    ShabikhonAI.getInstance().findAggressorAttackToTarget(baseTroop);
                    WorldScreen.instance.gamePlayStage.addActor(baseTroop);
                }
            }
        }
        // Listeners are removed after spawning, whether or not anything spawned.
        removeListeners();
    }

    @Override
    public void onBuyFinish() {
        super.onBuyFinish();
        MessageManager.getInstance().dispatchMessage(71,
                new Integer(WorldScreen.instance.gamePlayInfo.mapTypes.get(190).size()));

    }

    @Override
    public void commitToWorld() {
        super.commitToWorld();
        // Only a building in normal status populates. Citizens go to random free cells anywhere on
        // the map, while the worker starts at a random free position around the building.
        if (statusEnum == StatusEnum.inNormal) {
            // spawn citizens up to capacity and one worker
            for (int i = 0; i < model.getCapacity(); i++) {
                Position randomFreeCell = WorldIsometricUtil.getRandomFreeCell();
                CellInfo cellInfo = WorldIsometricUtil.toCellInfo(randomFreeCell);
                CitizenActor citizen = new CitizenActor(new Vector2(cellInfo.x, cellInfo.y), (Troop) GameCatalog.getInstance().getModelInstance(144), this);
                citizenActors.add(citizen);
                WorldScreen.instance.gamePlayStage.addActor(citizen);
            }
//            workerActor
            List<Position> freePositions = getFreePositions(1f);
            Position position = freePositions.get(CommonUtil.randomNotSafe.nextInt(freePositions.size()));
            CellInfo cellInfo1 = WorldIsometricUtil.toCellInfoPath(position);
            workerActor = new WorkerActor(new Vector2(cellInfo1.x, cellInfo1.y), (Troop) GameCatalog.getInstance().getModelInstance(33), this);
            WorldScreen.instance.gamePlayStage.addActor(workerActor);
        }
    }

    @Override
    public boolean remove() {
        // Any exception during cleanup is printed and swallowed, so super.remove still runs.
        try {

            // Uses the same condition as commitToWorld, so only a normal-status building has
            // spawned actors to remove.
            if (statusEnum == StatusEnum.inNormal) {
                for (CitizenActor citizenActor : citizenActors) {
                    citizenActor.remove();
                }
                workerActor.remove();
                MessageManager.getInstance().dispatchMessage(71,
                        new Integer(WorldScreen.instance.gamePlayInfo.mapTypes.get(190).size()));
                MessageManager.getInstance().dispatchMessage(72,
                        new Integer(-1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.remove();
    }

}
