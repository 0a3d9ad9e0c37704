/*
 * Path filled node by node by the A* finder, which also sums the step costs and remembers a walled
 * step.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.SmoothableGraphPath;
import com.badlogic.gdx.math.Vector2;

/**
 * IndexedNode path implementation based on an array
 */
public class TiledSmoothableGraphPath<N extends TiledNode<N>> extends DefaultGraphPath<N>
        implements SmoothableGraphPath<N, Vector2> {
    /**
     * Reused on each getNodePosition call, so callers must copy the vector before asking for
     * another node.
     */
    private Vector2 tmpPosition = new Vector2();

    private FlatTiledConnection wallConnection;

    private float totalCost = 0;

    @Override
    public Vector2 getNodePosition(int index) {
        N node = nodes.get(index);
        int tileSize = 1;
        return tmpPosition.set(node.i * tileSize, node.j * tileSize);
    }

    @Override
    public void swapNodes(int index1, int index2) {
        nodes.set(index1, nodes.get(index2));
    }

    @Override
    public void truncatePath(int newLength) {
        nodes.truncate(newLength);
    }

    /**
     * Each node after the first looks up its connection back to the previous node, so the cost and
     * wall recorded are those of the reverse step; that connection must exist or this throws.
     */
    @Override
    public void add(N node) {
        int size = nodes.size;
        if (size > 0) {
            FlatTiledNode previousNode = (FlatTiledNode) nodes.get(size - 1);
            FlatTiledNode newNode = (FlatTiledNode) node;
            FlatTiledConnection connection = null;
            connection = (FlatTiledConnection) newNode.getConnection(previousNode.getIndex());
            // Only the last walled connection added is kept.
            if (connection.getWall() != null) {
                wallConnection = connection;
            }
            totalCost += connection.getCost();
        }

        super.add(node);
    }

    public float getTotalCost() {
        return totalCost;
    }

    public boolean hasWall() {
        return wallConnection != null;
    }

    public FlatTiledConnection getWallConnection() {
        return wallConnection;
    }
}
