/*
 * A Building made from a BaseEntity whose actor type is always NormalWall, whatever the entity's
 * type.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.NormalWall;

public class Wall extends Building implements Model{

    public Wall(BaseEntity entity) {
        super(entity);
    }

    @Override
    public Class<? extends Actor> getActorType() {
        return NormalWall.class;
    }
}
