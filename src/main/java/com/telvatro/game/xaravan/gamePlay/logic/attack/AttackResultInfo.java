/*
 * Holds the outcome of one attack, identified by the attackId given to the constructor, as plain
 * fields and libGDX IntMap/LongMap collections that callers fill and read. Every map and the
 * LootData start as empty instances, so getters return non-null values until a setter is passed
 * null. Getters hand out the live field rather than a copy, so callers update the counters in
 * place, while setters replace the whole reference. No method reads one field to derive another:
 * percent, stars, counts and times stay as set, with no checks between them.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.LongMap;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropEffectDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.DropTroopDetail;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TargetStateData;
import com.telvatro.game.xaravan.gamePlay.logic.attack.replyData.TroopState;
import com.telvatro.game.xaravan.gamePlay.logic.models.LootData;

    /**
     * Carries no logic beyond storage; any consistency between fields, such as stars against
     * percent, rests with the code that fills it.
     */
    public class AttackResultInfo {

	    /**
	     * Keyed by a long id with an Integer value per entry; starts empty and is only stored and
	     * handed out here.
	     */
	    private LongMap<Integer> targetLootVal = new LongMap<Integer>();
	    private LongMap<String> makerLootNewStartDate = new LongMap<String>();
	    private LongMap<Integer> idToRecoverPercent = new LongMap<Integer>();
	    /**
	     * Both default to 0 until set; no range is enforced, so any int is accepted.
	     */
	    private int percent;
	    private int starReached;
	    private boolean thIsDestroyed;
	    /**
	     * Public with no accessors, so these five resource totals are read and written directly
	     * and start at 0.
	     */
	    public int loot_iron, loot_elixir, loot_food, loot_wood, loot_stone;
	    private boolean clanFlagUsed;
	    private boolean destroyed50Percent;
	    /**
	     * Created eagerly so getThLoot never yields null unless setThLoot(null) is called.
	     */
	    private LootData thLoot = new LootData();

	    private IntMap<Integer> destroyBuildingCount = new IntMap<Integer>(); //d -> value: count

	    private IntMap<Integer> deadAttackerTroopsCount = new IntMap<Integer>(); //d -> value: count
	    private IntMap<Integer> deadDefenderTroopsCount = new IntMap<Integer>(); //d -> value: count
	    /**
	     * Unlike the IntMap counters beside it, this counter uses LongMap, so its keys are long
	     * ids.
	     */
	    private LongMap<Integer> deadClanDefenderCount= new LongMap<Integer>(); //d -> value: count


	    private IntMap<Integer> droppedTroopsCount = new IntMap<Integer>(); //d -> value: count

	    /**
	     * Boxed Longs that stay null until set; unboxing one before its setter runs throws a
	     * NullPointerException.
	     */
	    private Long loadMills, startMills, endMills;
	    /**
	     * Plain ints defaulting to 0; nothing here keeps the remaining count at or below the
	     * total.
	     */
	    private int totalTargetCount, remainingTargetCount;

	    /**
	     * Per-id state maps: the plain troop map is keyed by int, the clan troop and target maps
	     * by long.
	     */
	    private IntMap<TroopState> idToTroopState = new IntMap<TroopState>();
	    private LongMap<TroopState> idToClanTroopState = new LongMap<TroopState>();
	    private LongMap<TargetStateData> idToTargetState = new LongMap<TargetStateData>();
	    /**
	     * Three separate drop-detail maps, all keyed by int id, so one id can appear in each
	     * without clashing.
	     */
	    private IntMap<DropTroopDetail> idToDropTroopOut = new IntMap<DropTroopDetail>();
	    private IntMap<DropTroopDetail> idToClanDropTroopOut = new IntMap<DropTroopDetail>();
	    private IntMap<DropTroopDetail> idToDropTroopVillage = new IntMap<DropTroopDetail>();



	    private IntMap<DropEffectDetail> idToDropEffect = new IntMap<DropEffectDetail>();

	    /**
	     * Fixed by the constructor but still replaceable through setAttackId.
	     */
	    private long attackId;

	    /**
	     * Only the id is taken here; every collection is already initialised by its field
	     * initializer.
	     */
	    public AttackResultInfo(long attackId) {
		super();
		this.attackId = attackId;
	    }

	    public long getAttackId() {
		return attackId;
	    }

	    public void setAttackId(long attackId) {
		this.attackId = attackId;
	    }

	    public int getPercent() {
		return percent;
	    }

	    public void setPercent(int percent) {
		this.percent = percent;
	    }

	    public int getStarReached() {
		return starReached;
	    }

	    public void setStarReached(int starReached) {
		this.starReached = starReached;
	    }

	    public boolean isThIsDestroyed() {
		return thIsDestroyed;
	    }

	    public void setThIsDestroyed(boolean thIsDestroyed) {
		this.thIsDestroyed = thIsDestroyed;
	    }

	    public boolean isClanFlagUsed() {
		return clanFlagUsed;
	    }

	    public void setClanFlagUsed(boolean clanFlagUsed) {
		this.clanFlagUsed = clanFlagUsed;
	    }

	public boolean isDestroyed50Percent() {
		return destroyed50Percent;
	}

	public void setDestroyed50Percent(boolean destroyed50Percent) {
		this.destroyed50Percent = destroyed50Percent;
	}

	    /**
	     * Returns the stored map itself, so entries a caller adds or removes show up in this
	     * object.
	     */
	    public LongMap<Integer> getTargetLootVal() {
		return targetLootVal;
	    }

	    /**
	     * Swaps in the given map and drops the old one; null is accepted, and later getter callers
	     * would then receive null.
	     */
	    public void setTargetLootVal(LongMap<Integer> targetLootVal) {
		this.targetLootVal = targetLootVal;
	    }

	    public LongMap<String> getMakerLootNewStartDate() {
		return makerLootNewStartDate;
	    }

	    public void setMakerLootNewStartDate(LongMap<String> makerLootNewStartDate) {
		this.makerLootNewStartDate = makerLootNewStartDate;
	    }

	    public LongMap<Integer> getIdToRecoverPercent() {
		return idToRecoverPercent;
	    }

	    public void setIdToRecoverPercent(LongMap<Integer> idToRecoverPercent) {
		this.idToRecoverPercent = idToRecoverPercent;
	    }

	    public LootData getThLoot() {
		return thLoot;
	    }

	    public void setThLoot(LootData thLoot) {
		this.thLoot = thLoot;
	    }

	    public IntMap<Integer> getDestroyBuildingCount() {
		return destroyBuildingCount;
	    }

	    public void setDestroyBuildingCount(IntMap<Integer> destroyBuildingCount) {
		this.destroyBuildingCount = destroyBuildingCount;
	    }

	    public IntMap<Integer> getDeadAttackerTroopsCount() {
		return deadAttackerTroopsCount;
	    }

	    public void setDeadAttackerTroopsCount(IntMap<Integer> deadAttackerTroopsCount) {
		this.deadAttackerTroopsCount = deadAttackerTroopsCount;
	    }

	    public IntMap<Integer> getDeadDefenderTroopsCount() {
		return deadDefenderTroopsCount;
	    }

	    public void setDeadDefenderTroopsCount(IntMap<Integer> deadDefenderTroopsCount) {
		this.deadDefenderTroopsCount = deadDefenderTroopsCount;
	    }

		public LongMap<Integer> getDeadClanDefenderCount() {
			return deadClanDefenderCount;
		}

		public void setDeadClanDefenderCount(LongMap<Integer> deadClanDefenderCount) {
			this.deadClanDefenderCount = deadClanDefenderCount;
		}

		public IntMap<Integer> getDroppedTroopsCount() {
		return droppedTroopsCount;
	    }

	    public void setDroppedTroopsCount(IntMap<Integer> droppedTroopsCount) {
		this.droppedTroopsCount = droppedTroopsCount;
	    }

	    /**
	     * May return null, because the field is a boxed Long that is never given a default.
	     */
	    public Long getLoadMills() {
		return loadMills;
	    }

	    public void setLoadMills(Long loadMills) {
		this.loadMills = loadMills;
	    }

	    public Long getStartMills() {
		return startMills;
	    }

	    public void setStartMills(Long startMills) {
		this.startMills = startMills;
	    }


	    public Long getEndMills() {
		return endMills;
	    }

	    public void setEndMills(Long endMills) {
		this.endMills = endMills;
	    }

	    public IntMap<TroopState> getIdToTroopState() {
		return idToTroopState;
	    }

	    public void setIdToTroopState(IntMap<TroopState> idToTroopState) {
		this.idToTroopState = idToTroopState;
	    }

	    public LongMap<TroopState> getIdToClanTroopState() {
		return idToClanTroopState;
	    }

	    public void setIdToClanTroopState(LongMap<TroopState> idToClanTroopState) {
		this.idToClanTroopState = idToClanTroopState;
	    }

	    public LongMap<TargetStateData> getIdToTargetState() {
		return idToTargetState;
	    }

	    public void setIdToTargetState(LongMap<TargetStateData> idToTargetState) {
		this.idToTargetState = idToTargetState;
	    }

	    public IntMap<DropTroopDetail> getIdToDropTroopOut() {
		return idToDropTroopOut;
	    }

	    public void setIdToDropTroopOut(IntMap<DropTroopDetail> idToDropTroopOut) {
		this.idToDropTroopOut = idToDropTroopOut;
	    }

		public IntMap<DropTroopDetail> getIdToClanDropTroopOut() {
			return idToClanDropTroopOut;
		}

		public void setIdToClanDropTroopOut(IntMap<DropTroopDetail> idToClanDropTroopOut) {
			this.idToClanDropTroopOut = idToClanDropTroopOut;
		}

		public IntMap<DropTroopDetail> getIdToDropTroopVillage() {
	    return idToDropTroopVillage;
	}

	    public void setIdToDropTroopVillage(IntMap<DropTroopDetail> idToDropTroopVillage) {
		this.idToDropTroopVillage = idToDropTroopVillage;
	    }

	    public IntMap<DropEffectDetail> getIdToDropEffect() {
		return idToDropEffect;
	    }

	    public void setIdToDropEffect(IntMap<DropEffectDetail> idToDropEffect) {
		this.idToDropEffect = idToDropEffect;
	    }

	
	public void setTotalTargetCount(int totalTargetCount) {
		this.totalTargetCount = totalTargetCount;
	}

	public int getTotalTargetCount() {
		return totalTargetCount;
	}

	public void setRemainingTargetCount(int remainingTargetCount) {
		this.remainingTargetCount = remainingTargetCount;
	}

	public int getRemainingTargetCount() {
		return remainingTargetCount;
	}

}
