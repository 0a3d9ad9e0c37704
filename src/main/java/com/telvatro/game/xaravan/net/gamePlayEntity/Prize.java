/*
 * Prize building that keeps the entity's PrizeWorse, reports level 0 whatever the entity holds and
 * always uses PrizeBaseActor as its actor class.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.both.PrizeBaseActor;

public class Prize extends Building {

    private Integer cellSpace = 2;
    private PrizeWorse worse;

    public Prize(BaseEntity entity) {
        super(entity);
        // The reference is taken once, so a later setPrizeWorse on the entity does not change
        // worse here.
        worse = entity.getPrizeWorse();
    }

    public PrizeWorse getWorse() {
        return worse;
    }

    public void setWorse(PrizeWorse worse) {
        this.worse = worse;
    }

    @Override
    public Integer getLevel() {
        return 0;
    }

    @Override
    public Class<? extends Actor> getActorType() {
        return PrizeBaseActor.class;
    }
}
