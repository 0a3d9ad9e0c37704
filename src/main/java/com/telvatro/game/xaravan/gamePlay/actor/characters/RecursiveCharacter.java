/*
 * Holds the target infos for one troop type and position and hands them out round-robin.
 * getTargetInfo cycles through them with wraparound. getAliveTargetInfo removes dead entries as it
 * meets them. addToList sets the entry's parent and starts the cycle at a random index.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecursiveCharacter {
    public List<TargetInfo> targetInfos = new ArrayList<>();
    public int listIndex;
    public int posIndex;
    public int troopType;

    /**
     * Returns the entry at listIndex, then advances it. An index past the end, for example 3 in a
     * list of size 3 or one left behind after removals shrink the list, wraps to 0.
     */
    public TargetInfo getTargetInfo() {
        if (targetInfos.size() < 1)
            return null;

        if (listIndex >= targetInfos.size()) {
            listIndex = 0;
        }

        return (targetInfos.get(listIndex++));
    }


    public synchronized void removeTargetInfo(TargetInfo chooseActor) {
        targetInfos.remove(chooseActor);
        if (targetInfos.size() < 1) {
            Map<Integer, RecursiveCharacter> integerRecursiveCharacterMap = CharacterAttachUtil.characterMap.get(troopType);
            if (integerRecursiveCharacterMap != null) {
                integerRecursiveCharacterMap.get(posIndex);
            }
        }
    }

    /**
     * Recursion stops at an empty list (null) or a live entry. Each dead entry is removed, so the
     * list shrinks on every step.
     */
    public TargetInfo getAliveTargetInfo() {
        TargetInfo chooseActor = getTargetInfo();
        if (chooseActor == null)
            return null;

        if (chooseActor.getCharacterSupport().getStatusEnum() == StatusEnum.inDead) {
            removeTargetInfo(chooseActor);
            return getAliveTargetInfo();
        }
        return chooseActor;
    }

    public void addToList(TargetInfo targetInfo) {
        targetInfos.add(targetInfo);
        targetInfo.parent = this;
        // The next getTargetInfo starts at a random index in 0..size-1.
        listIndex = CommonUtil.randomNotSafe.nextInt(targetInfos.size());
    }
}
