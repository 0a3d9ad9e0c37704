/*
 * A libGDX Game base whose doLog passes an exception and its place on to CommonUtil.doLog.
 */
package com.telvatro.game.xaravan;

import com.badlogic.gdx.Game;
import com.telvatro.common.CommonUtil;

public abstract class BaseGame extends Game {
    public void doLog(Exception e, String place) {
        CommonUtil.doLog(e, place);
    }
}
