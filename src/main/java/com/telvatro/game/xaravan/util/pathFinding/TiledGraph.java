/*
 * Contract for a grid-based indexed graph: built from a boolean grid and queried by coordinates,
 * flat index or Position.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;

public interface TiledGraph<N extends TiledNode<N>> extends IndexedGraph<N> {
    void init(boolean[][] cellInfos);

    N getNode(int x, int y);

    N getNode(int index);

    FlatTiledNode getNode(Position position);
}
