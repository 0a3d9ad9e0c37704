/*
 * Holds a fixed 37 by 94 grid of nodes for A* search, stored column by column so node (x, y) sits
 * at index x * 94 + y. init creates the nodes from a boolean grid and then links each open node to
 * its open neighbours, up to eight. reInit relinks a rectangle around a changed area. PathUtil
 * sets startNode before each search, and the connections read it together with pathType when
 * pricing steps.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

public class FlatTiledGraph implements TiledGraph<FlatTiledNode> {
    public static final int sizeX = 37;
    public static final int sizeY = 94;
    protected Array<FlatTiledNode> nodes;
    public boolean diagonal = false;
    protected PathType pathType;
    /**
     * Read by FlatTiledConnection.getCost, which returns 1 for every step while this is null.
     */
    public FlatTiledNode startNode;

    public FlatTiledGraph(PathType pathType) {
        nodes = new Array<FlatTiledNode>(sizeX * sizeY);
        this.pathType = pathType;
        startNode = null;
    }

    @Override
    public void init(boolean[][] cellInfos) {

        // All nodes must exist before any connection is made, because addConnection looks up
        // neighbours by index; cellInfos must be at least 37 by 94 or this throws.
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                // The capacity of 4 is only a starting size; the Array grows when a node gets up
                // to eight connections.
                nodes.add(new FlatTiledNode(x, y, cellInfos[x][y], 4));
            }
        }
        FlatTiledNode n;
        for (int x = 0; x < sizeX; x++) {
            int idx = x * sizeY;
            for (int y = 0; y < sizeY; y++) {
                n = nodes.get(idx + y);
                calcConnections(x, y, n);
            }
        }
    }

    public void reInit(Position position, int occupiedCount)
    {
        // For position (10, 20) with occupiedCount 3 the ranges become x 7 to 11 and y 19 to 23,
        // after widening by one cell on each side where room allows.
        int minI = position.getI() - (occupiedCount - 1);
        int maxI = position.getI() + 1;
        if (minI > 0)
            minI--;
        if (maxI < sizeX)
            maxI++;
        int minJ = position.getJ();
        int maxJ = position.getJ() + occupiedCount;
        if (minJ > 0)
            minJ--;
        if (maxJ < sizeY)
            maxJ++;
        // If the area would reach past the grid, no node is relinked at all.
        if (minI < 0 || minJ < 0 || maxI > sizeX || maxJ > sizeY)
            return;
        FlatTiledNode n;
        for (int x = minI; x < maxI; x++) {
            int idx = x * sizeY;
            for (int y = minJ; y < maxJ; y++) {
                n = nodes.get(idx + y);
                // Fresh connection objects drop these nodes' cached costs, so the steps are
                // repriced on the next search.
                n.getConnections().clear();
                calcConnections(x, y, n);
            }
        }
    }

    private void calcConnections(int x, int y, FlatTiledNode n) {
        // A true type marks a blocked node: it gets no outgoing connections, and addConnection
        // also refuses links into one.
        if (n.type) return;

        // These bounds checks are what keep addConnection's unchecked getNode calls inside the
        // grid.
        if (x > 0) {
            addConnection(n, -1, 0);
        }
        if (y > 0) {
            addConnection(n, 0, -1);
        }
        if (x < sizeX - 1) {
            addConnection(n, 1, 0);
        }
        if (y < sizeY - 1) {
            addConnection(n, 0, 1);
        }
        if (x > 0 && y > 0) {
            addConnection(n, -1, -1);
        }
        if (y > 0 && x < sizeX - 1) {
            addConnection(n, 1, -1);
        }
        if (x < sizeX - 1 && y < sizeY - 1) {
            addConnection(n, 1, 1);
        }
        if (y < sizeY - 1 && x > 0) {
            addConnection(n, -1, 1);
        }
    }

    @Override
    public FlatTiledNode getNode(Position position) {
        FlatTiledNode node;
        try {
            // An index outside the array is caught and logged, and null is returned instead of
            // throwing.
            node = nodes.get(position.i * sizeY + position.j);
        } catch (Exception e) {
            System.out.println("==Exception in==" + position.i + "  " + position.j);
            node = null;
        }

        return node;
    }

    @Override
    public FlatTiledNode getNode(int x, int y) {
        // No bounds check here; callers must keep x and y within the grid.
        return nodes.get(x * sizeY + y);
    }

    @Override
    public FlatTiledNode getNode(int index) {
        return nodes.get(index);
    }

    private void addConnection(FlatTiledNode n, int xOffset, int yOffset) {
        FlatTiledNode other = getNode(n.i + xOffset, n.j + yOffset);
        if (!other.type) {
            n.getConnections().add(new FlatTiledConnection(this, n, other));
        }
    }

    @Override
    public int getIndex(FlatTiledNode node) {
        return node.getIndex();
    }

    @Override
    public int getNodeCount() {
        return nodes.size;
    }

    @Override
    public Array<Connection<FlatTiledNode>> getConnections(FlatTiledNode fromNode) {
        return fromNode.getConnections();
    }

}
