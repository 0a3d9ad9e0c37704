/*
 * Adds positioning, removal and an isometric target lookup to Selectable for actors that move.
 */
package com.telvatro.game.xaravan.splash.actor;

import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public interface Movable extends Selectable {
    void setPosition(float x, float y);

    boolean remove();

    WorldIsometricUtil.TargetInfo getTargetInfo();

}
