/*
 * Builds two fixed lists of TargetInfo grid positions once at class load: inHomePoses with two
 * cells in row 42 and inGhalePoses with sixteen chosen cells in row 44. characterMap starts empty
 * and is public and mutable.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

import java.util.HashMap;
import java.util.Map;

public class CharacterAttachUtil {
    public static Map<Integer, Map<Integer, RecursiveCharacter>> characterMap = new HashMap<Integer, Map<Integer, RecursiveCharacter>>();
    public static final RecursiveCharacter inHomePoses = new RecursiveCharacter();
    public static final RecursiveCharacter inGhalePoses;

    static {
        int yStartHome = 42;
        int i;
        // x takes the values 15 and 16, giving (15, 42) and (16, 42).
        for (i = 15; i < 17; i++) {
            TargetInfo targetInfo = new TargetInfo();
            targetInfo.targetPosition = new Position(i, yStartHome);
            inHomePoses.addToList(targetInfo);

        }


        inGhalePoses = new RecursiveCharacter();

        int yStart = 44;
        for (i = -10; i < 29; i++) {
            // Of x from -10 to 28, only the sixteen listed values are kept, added in ascending x
            // order: -10 to -8, -3 to 1, 6 and 7, 18 and 19, and 24 to 27.
            if (i == -10 || i == -9 || i == -8 || i == -3 || i == -2 || i == -1 || i == 0 || i == 1 || i == 6 || i == 7 || i == 18 || i == 19 || i == 24 || i == 25 || i == 26 || i == 27) {
                TargetInfo targetInfo = new TargetInfo();
                targetInfo.targetPosition = new Position(i, yStart);
                inGhalePoses.addToList(targetInfo);
            }
        }


    }


}
