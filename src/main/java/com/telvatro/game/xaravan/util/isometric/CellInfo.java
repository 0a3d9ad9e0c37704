/*
 * One map cell: its pixel anchor, its type (free unless set) and the building on it.
 * WorldIsometricUtil creates these from projected positions and changes the type and actor in
 * place.
 */
package com.telvatro.game.xaravan.util.isometric;

import com.badlogic.gdx.math.Vector2;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;

public class CellInfo {
    public float x;
    public float y;
    public CellType cellType = CellType.free;
    public BaseObjectActor buildingActor;

    public CellInfo() {
    }

    public CellInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public CellInfo(Vector2 vector2) {
        x = vector2.x;
        y = vector2.y;
    }

    /**
     * A true flag makes the cell block, as toCellInfo does for off-grid lookups.
     */
    public CellInfo(Vector2 vector2CellPositionPixel, boolean blockHomeX) {
        this(vector2CellPositionPixel.x, vector2CellPositionPixel.y);
        if (blockHomeX) {
            cellType = CellType.block;
        }
    }
}
