/*
 * Contract for prize objects: boxed position, level, id and type accessors, plus getting and
 * setting a PrizeWorse.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

public interface IPrize {
    Position getPosition();
    Integer getLevel();
    Long getId();
    Integer getType();
    void setId(Long id);
    void setType(Integer type);
    void setLevel(Integer level);
    void setPosition(Position position);
    void setPrizeWorse(PrizeWorse worse);
    PrizeWorse getPrizeWorse();
}
