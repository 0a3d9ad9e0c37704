/*
 * Prices one step between neighbouring grid nodes for the A* search. A straight step costs 1 and a
 * diagonal one sqrt(2). In a WithoutWall graph the step gains 8 when wall cells block it, and the
 * result is computed once and cached. A step whose blocking wall has a building is repriced on
 * every call from that building's level and life, and steps next to a road cost 40% of that. The
 * owning graph's startNode and pathType drive this, so PathUtil must set startNode before costs
 * mean anything.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.pfa.DefaultConnection;
import com.telvatro.game.xaravan.util.isometric.CellInfo;
import com.telvatro.game.xaravan.util.isometric.CellType;
import com.telvatro.game.xaravan.util.isometric.WorldIsometricUtil;

public class FlatTiledConnection extends DefaultConnection<FlatTiledNode> {
    FlatTiledGraph worldMap;
    /**
     * Null until the first getCost call made while the graph has a start node; boxed so that null
     * can mark it as not yet computed.
     */
    Float cost;
    float basicCost;
    float wallCost = 0;
    CellInfo cellInfoBlock;
    static final float NON_DIAGONAL_COST = (float) Math.sqrt(2);
    private boolean road = false;

    public FlatTiledConnection(FlatTiledGraph worldMap, FlatTiledNode fromNode, FlatTiledNode toNode) {
        super(fromNode, toNode);
        this.worldMap = worldMap;
    }

    @Override
    public float getCost() {
        // Before any search has set a start node, every step costs 1 and nothing is cached, so the
        // first real search computes the values.
        if (worldMap.startNode == null)
            return 1;
        if (cost == null) {
            // The step counts as road if the target cell or any of the three cells at (i, j-1),
            // (i-1, j-1) and (i-1, j) is ROAD.
            if (WorldIsometricUtil.toCellInfo(toNode.i, toNode.j).cellType == CellType.ROAD
                    || WorldIsometricUtil.toCellInfo(toNode.i, toNode.j - 1).cellType == CellType.ROAD
                    || WorldIsometricUtil.toCellInfo(toNode.i - 1, toNode.j - 1).cellType == CellType.ROAD
                    || WorldIsometricUtil.toCellInfo(toNode.i - 1, toNode.j).cellType == CellType.ROAD)
                road = true;

            // Steps that change both i and j cost sqrt(2), about 1.414; the rest cost 1.
            basicCost = getToNode().i != getFromNode().i && getToNode().j != getFromNode().j ? NON_DIAGONAL_COST
                    : 1;

            if (worldMap.pathType == PathType.WithoutWall) {
                cellInfoBlock = null;


                int xOffset = fromNode.i - toNode.i;
                int yOffset = fromNode.j - toNode.j;
                int xo = 0, yo = 0;
                // xo and yo shift the probe toward the lower index: moving from (5,5) to (6,6)
                // gives offsets -1,-1 and probes (5,5), and moving from (6,6) to (5,5) gives 1,1
                // and also probes (5,5).
                if (xOffset < 0)
                    xo = -1;
                if (yOffset < 0)
                    yo = -1;

                if (xOffset != 0 && yOffset != 0) {
                    CellInfo cellInfo;
                    cellInfo = WorldIsometricUtil.toCellInfo(toNode.i + xo, toNode.j + yo);
                    if (cellInfo.cellType == CellType.Wall) {
                        cellInfoBlock = cellInfo;
                    }
                } else if (xOffset != 0) {
                    CellInfo cellInfo;
                    cellInfo = WorldIsometricUtil.toCellInfo(toNode.i + xo, toNode.j);
                    boolean sideWall = WorldIsometricUtil.toCellInfo(toNode.i + xo, toNode.j - 1).cellType == CellType.Wall;
                    boolean cellWall = cellInfo.cellType == CellType.Wall;
                    if (sideWall && cellWall) {
                        cellInfoBlock = cellInfo;
                    }
                } else if (yOffset != 0) {
                    CellInfo cellInfo;
                    cellInfo = WorldIsometricUtil.toCellInfo(toNode.i - 1, toNode.j + yo);
                    boolean cellWall = cellInfo.cellType == CellType.Wall;
                    boolean sideWall = WorldIsometricUtil.toCellInfo(toNode.i, toNode.j + yo).cellType == CellType.Wall;
                    if (cellWall && sideWall) {
                        cellInfoBlock = cellInfo;
                    }
                }

                if (cellInfoBlock != null)
                    wallCost = 8;
            }
            cost = basicCost + wallCost;
        }

        // Runs on every call and overwrites the cached cost: with level 11, s is 121/22 = 5.5, so
        // a straight walled step with life percent 1 costs 8 + 1 + 5.5 + 5.5 = 20.
        if (getWall() != null && getWall().buildingActor != null)
        {
            Integer level = getWall().buildingActor.getModel().getLevel();
            float s= (level*level)/22f;

            // wall cost grows with the wall level and its remaining life
            cost = wallCost + basicCost + (getWall().buildingActor.getLifePercent() * s + s);

        }

        // The road discount applies after the wall term, so a plain straight step costs 0.4 and a
        // plain diagonal one about 0.566.
        if (road)
            return cost * 0.4f;

        return cost;
    }

    public CellInfo getWall() {
        return cellInfoBlock;
    }

    /**
     * Cuts the wall surcharge by 10%, from 8 to 7.2 on the first call; the cached cost is not
     * rebuilt, so this only shows through the wall-level recompute above.
     */
    public void applyTargetFactor() {
        wallCost *= 0.9f;

    }
}
