/*
 * Base class for storage buildings. It keeps a fill percentage, darsad, and maps it to one of five
 * fill-sprite steps that subclasses supply, keeping the fill sprites aligned with the actor.
 * During an attack it turns lost life into looted resource units, carrying fractions between hits,
 * and adds them to the per-target total in the attack result. While the attack has no end time, it
 * also dispatches the negated amount on a message chosen by building type. The first constructor
 * registers the actor in the screen's storage map, and remove unregisters it.
 */
package com.telvatro.game.xaravan.gamePlay.actor.buildings.home.resources;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.logic.attack.AttackResultInfo;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TargetStateData;
import com.telvatro.game.xaravan.gamePlay.screen.AttackShabikhonScreen;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.net.gamePlayEntity.Building;

public abstract class StorageBaseVillage extends BaseObjectActor {
	protected int fillCount;
	Sprite fillStorageSprite;
	Sprite fillStorageSprite2;
	float remainingRes = 0;
	private float darsad;

	public StorageBaseVillage(float darsad, Building model) {
		super(model);
		fillCount = getFillCount();
		WorldScreen.instance.gamePlayInfo.getStorageBaseVillageMap().put(model.getId(), this);
		if(model.getEntity().getCapacity()!=null){
			// Integer division gives a whole percentage, so 300 of 1200 gives 25; the darsad
			// argument is used only when the entity has no capacity.
			this.darsad = model.getEntity().getCurval() * 100 / model.getEntity().getCapacity();
		}else{
			this.darsad = darsad;
		}
	}

	public StorageBaseVillage(Building model) {
		super(model);
		fillCount = getFillCount();
	}

	protected int getFillCount() {
		return 1;
	}

	public void init(float darsad) {
		if(model.getEntity().getCapacity()!=null){
			this.darsad = model.getEntity().getCurval() * 100
					/ model.getCapacity();
		}else{
			this.darsad = darsad;
		}
		init();
	}

	@Override
	protected void onLifeChanged(float beforeLife, float currentLife) {
		super.onLifeChanged(beforeLife, currentLife);
		if(model.getEntity().getCurval()!=null){
			if(life<0){
				life = 0;
			}
			// Loot is proportional to the share of strength lost. With curval 1000 and strength
			// 200, a drop from 200 to 150 life gives 250.
			float realLoot = model.getEntity().getCurval() * (beforeLife - life) / model.getStrength();
			int intLoot = (int) realLoot;
			// Fractions accumulate across hits, so three hits of 2.4 yield 2, 2 and then 3,
			// leaving 0.2 carried.
			remainingRes += realLoot - intLoot;
			int sakoton = (int) remainingRes;
			intLoot += sakoton;
			remainingRes -= sakoton;
	
			// The last hit rounds off the carried fraction, so a remainder of 0.6 adds one more
			// unit.
			if(life ==0){
				intLoot += Math.round(remainingRes);
				remainingRes = 0;
			}
			// This assumes the current screen is the attack screen.
			AttackResultInfo r = ((AttackShabikhonScreen)WorldScreen.instance).attackResultInfo;
			Integer x = r.getTargetLootVal().get(model.getId().longValue());
			TargetStateData targetStateData = r.getIdToTargetState().get(model.getId().longValue());
			// Earlier loot for this target is added to, with a missing entry counted as 0.
			targetStateData.v = (x == null ? 0 : x )+ intLoot;
			r.getTargetLootVal().put(model.getId(), targetStateData.v);
			
			if(((AttackShabikhonScreen)WorldScreen.instance).attackResultInfo.getEndMills() == null){
				// The amount is sent negated, on one message id for each pair of building types;
				// other types send nothing.
				intLoot = -intLoot;
				switch (model.getType()) {
				case 2:
				case 3:
					MessageManager.getInstance().dispatchMessage(550,
							new Integer(intLoot));
					break;
				case 4:
				case 5:
					MessageManager.getInstance().dispatchMessage(552,
							new Integer(intLoot));
					break;
				case 13:
				case 14:
					MessageManager.getInstance().dispatchMessage(554,
							new Integer(intLoot));
					break;
				case 19:
				case 20:
					MessageManager.getInstance().dispatchMessage(556,
							new Integer(intLoot));
					break;
				case 24:
				case 25:
					MessageManager.getInstance().dispatchMessage(558,
							new Integer(intLoot));
					break;
				}
			}
		}
	}
	@Override
	public void init() {
		super.init();
		calcFillImage(darsad);
	}

	protected void calcFillImage(float darsad) {
		this.darsad = darsad;
		// The step is the percentage rounded to the nearest 20. For example, 0 to 9 gives 0, 10 to
		// 29 gives 1, 45 gives 2 and 90 to 109 gives 5; outside 1..5 both fill sprites are
		// cleared.
		int i = (int) Math.floor((this.darsad + 10) / 20);
		if (i > 0 && i <= 5) {
			createFillStorageSprite(i);
		} else {
			fillStorageSprite = null;
			fillStorageSprite2 = null;
		}
	}
	protected abstract void createFillStorageSprite(int i);

	@Override
	protected void positionChanged() {
		// Only the position is updated here; the size is set when the fill sprite is created.
		super.positionChanged();
		if (fillStorageSprite != null) {
			fillStorageSprite.setPosition(getX(), getY());
		}
		if (fillStorageSprite2 != null) {
			fillStorageSprite2.setPosition(getX(), getY());
		}
	}

	@Override
	public boolean remove() {
		// The actor leaves the storage map before the parent removes it from the stage.
		WorldScreen.instance.gamePlayInfo.getStorageBaseVillageMap().remove(model.getId());
		return super.remove();
	}
}
