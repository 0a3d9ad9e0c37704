/*
 * Grid node whose index, i * 94 + j, matches FlatTiledGraph's column-wise storage, so the indexed
 * A* finder and the graph agree on node numbering.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

public class FlatTiledNode extends TiledNode<FlatTiledNode> {

    public FlatTiledNode(int x, int y, boolean type, int connectionCapacity) {
        super(x, y, type, new Array<Connection<FlatTiledNode>>(connectionCapacity));
    }

    @Override
    public int getIndex() {
        return i * FlatTiledGraph.sizeY + j;
    }

    public Position getPosition() {
        return new Position(i, j);
    }

}
