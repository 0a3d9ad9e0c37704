/*
 * Abstract building model whose cell count and actor class come from GameCatalog by type. The
 * constructor stores the catalog's cell count for the given type, and getActorType looks up the
 * actor class by the subclass's getType.
 */
package com.telvatro.game.xaravan.net.gamePlayEntity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;

public abstract class BaseBuilding implements Model {
    /**
     * Boxed: if null is stored through setCellSpace, getCellSpace throws NullPointerException when
     * unboxing.
     */
    private Integer cellSpace;

    public BaseBuilding(int type) {
        this.cellSpace = GameCatalog.getInstance().getCellCount(type);
    }

    public void setCellSpace(Integer cellSpace) {
        this.cellSpace = cellSpace;
    }

    @Override
    public int getCellSpace() {
        return cellSpace;
    }

    @Override
    public Class<? extends Actor> getActorType() {
        return  GameCatalog.getInstance().getActorType(getType());
    }

    @Override
    public abstract int getType();

}
