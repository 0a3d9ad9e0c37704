/*
 * Completes the troop-training items that are due in one maker's queue, turns each into a
 * character placed in a camp, and moves the queue forward. run reads the maker's in-progress
 * record and splits its items into a finished prefix and a remaining tail by elapsed time. For
 * each finished item it raises the matching troop count and calls makeCharacter. makeCharacter
 * picks a camp with the two camp finders, builds the character by reflection and, in normal screen
 * mode, notifies the server. run then shifts the record's start time, rewrites its item list and
 * calls the maker's onActiveFinish.
 */
package com.telvatro.game.xaravan.gamePlay.logic.runnables;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.BaseMakerActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.home.CampActor;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.models.EntityIdRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.InProgressSoldier;
import com.telvatro.game.xaravan.gamePlay.logic.models.InQueueTroop;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.gamePlay.screen.ScreenModeEnum;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.net.gamePlayEntity.Troop;
import com.telvatro.game.xaravan.util.TimeUtil;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class TroopRunnable implements Runnable {
	public BaseMakerActor baseMakerActor;
	public Troop troopModel;

	public TroopRunnable(BaseMakerActor baseMakerActor, Troop troopModel) {
		this.baseMakerActor = baseMakerActor;
		this.troopModel = troopModel;
	}

	/**
	 * Free space is capacity minus current camp size. Returns the first camp, in the map's
	 * iteration order, whose free space is at least reqCellSpace, or null if none has enough or
	 * there are no entries.
	 */
	private CampActor findFirstEnoughFreeSpaceCamp(int reqCellSpace) {
		CampActor camp = null;
		for (BaseObjectActor campO : WorldScreen.instance.gamePlayInfo.mapTypes.get(7)
				.values()) {
			// Every value in the entry keyed 7 is cast to CampActor.
			CampActor campT = (CampActor) campO;
			if (((Building) campT.getModel()).getCapacity().intValue()
					- campT.getCampSize().intValue() >= reqCellSpace) {
				camp = campT;
				break;
			}
		}
		return camp;
	}

	/**
	 * Fallback when no camp fits: keeps the camp with the largest free space, which may be zero or
	 * negative. On a tie the earlier camp stays, because an equal value hits continue. Returns
	 * null only when there are no entries.
	 */
	private CampActor findCampWithMostFreeSpace() {
		CampActor camp = null;
		for (BaseObjectActor objectActor : WorldScreen.instance.gamePlayInfo.mapTypes
				.get(7).values()) {
			CampActor campT = (CampActor) objectActor;
			int freeCampT = ((Building) campT.getModel()).getCapacity().intValue() - campT.getCampSize().intValue();
			if (camp != null && ((Building) camp.getModel()).getCapacity().intValue() - camp.getCampSize().intValue() >= freeCampT) {
				continue;
			}
			camp = campT;
		}
		return camp;
	}

	@Override
	public void run() {
		InProgressSoldier inProgressTroop = baseMakerActor.getInProgressTroop();
		List<InQueueTroop> finishedList = new ArrayList<InQueueTroop>();
		List<InQueueTroop> queueTroopList = new ArrayList<InQueueTroop>();
		long queStartDate = TimeUtil.convertToLocalDate(inProgressTroop.getStartDate());
		// Elapsed time is in milliseconds, while item times are compared in seconds after dividing
		// by 1000.
		long passedMillTime = TimeUtil.currentTimeMillis() - queStartDate;

		long reqTimeForFinishedItems = 0;
		for (InQueueTroop inQueueTroop : inProgressTroop.getSoldier()) {

			// Items finish strictly in order. Once one item is queued, queueTroopList is no longer
			// empty, so every later item is queued too. Example: 25 s elapsed with times 10, 10,
			// 10 gives 25>=10 (finished, sum 10), then 25>=20 (finished, sum 20), then 25>=30
			// fails, so the last item stays queued.
			if (queueTroopList.isEmpty() && passedMillTime / 1000 >= inQueueTroop.getTime() + reqTimeForFinishedItems) {
				reqTimeForFinishedItems += inQueueTroop.getTime();
				finishedList.add(inQueueTroop);
			} else {
				queueTroopList.add(inQueueTroop);
			}
		}

		for (InQueueTroop inQueueTroop : finishedList) {
			Troop troop = WorldScreen.instance.gameInfo.findTroop(inQueueTroop.getType());
			troop.getEntity().setCount(troop.getEntity().getCount().intValue() + 1);
			makeCharacter(troop);
		}

		// The start moves forward only by the seconds the finished items used, converted to
		// milliseconds. In the example it moves by 20000 ms, so the 5 s already spent on the third
		// item still count.
		long newStartDate = queStartDate + (reqTimeForFinishedItems * 1000);
		inProgressTroop.setStartDate(TimeUtil.convertToServerDate(newStartDate));
		// The list is cleared and then refilled with the unfinished items in their original order,
		// so the record holds only what is still pending.
		inProgressTroop.getSoldier().clear();
		if (!queueTroopList.isEmpty() && queueTroopList.size() != inProgressTroop.getSoldier().size) {
			for (InQueueTroop inQueueTroop : queueTroopList) {
				inProgressTroop.getSoldier().add(inQueueTroop);
			}
		}
		baseMakerActor.onActiveFinish();
	}

	private void makeCharacter(Troop troopModel) {
		// The troop's cell space decides the first choice of camp. If no camp has that much room,
		// the camp with the most free space is used instead.
		CampActor camp = findFirstEnoughFreeSpaceCamp(troopModel.getCellSpace());
		if (camp == null) {
			camp = findCampWithMostFreeSpace();
		}

		try {
			// The character starts on the maker's first free position, converted to isometric cell
			// coordinates.
			Position position = baseMakerActor.getFreePositions(1).get(0);
			CellInfo info = WorldIsometricUtil.toCellInfoPath(position);
			// use to random the position of locate
			float xO = WorldIsometricUtil.isoBound.cellHalfWidth / 3;
			float yO = WorldIsometricUtil.isoBound.cellHalfHeight / 3;

			float xOT = WorldIsometricUtil.isoBound.cellHalfWidth / 6;
			float yOT = WorldIsometricUtil.isoBound.cellHalfHeight / 6;

			// The catalog maps the troop type to an actor class. That class must have a public
			// constructor taking (Vector2, Troop, CharacterSupport, Float, Float); the camp is
			// passed as the CharacterSupport.
			Class<? extends Actor> actorClass = GameCatalog.getInstance().getActorType(troopModel.getType());
			BaseCharacter baseCharacter = (BaseCharacter) actorClass
					.getConstructor(Vector2.class, Troop.class, CharacterSupport.class, Float.class, Float.class)
					.newInstance(new Vector2(info.x, info.y), troopModel, camp,
							(CommonUtil.randomNotSafe.nextFloat() * xO - xOT),
							(CommonUtil.randomNotSafe.nextFloat() * yO - yOT));
			baseCharacter.findPathByPosition(camp.getRandomPosition());
			baseCharacter.setCurrentAction(baseCharacter.normalWorkAction(5000, 15000));
			baseCharacter.addAction(baseCharacter.getCurrentAction());

			WorldScreen.instance.gamePlayStage.addActor(baseCharacter);
			baseCharacter.statusEnum = StatusEnum.inCamp;
			camp.addTroop(baseCharacter);
			// One pool-release request is sent for each character made, and only in normal screen
			// mode.
			if (WorldScreen.instance.screenModeEnum == ScreenModeEnum.normal) {
				GameService.freeSoldierPool(new EntityIdRequest(baseMakerActor.getModel().getId(),
						UserData.getSessionId()), DefaultICallbackService.getInstance());
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

}
