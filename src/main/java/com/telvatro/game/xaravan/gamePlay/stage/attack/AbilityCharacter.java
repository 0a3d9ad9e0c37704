/*
 * Lets a troop start an ability from a force-move effect, be deselected, and expose that effect
 * and its button container.
 */
package com.telvatro.game.xaravan.gamePlay.stage.attack;

import com.badlogic.gdx.scenes.scene2d.ui.Container;

public interface AbilityCharacter {
    boolean initAbility(ForceMoveTroops container);

    void deSelect();

    ForceMoveTroops getDrappable();

    Container getButtonUIContainer();
}
