/*
 * Base grid node holding fixed coordinates i and j, a blocked flag and its outgoing connections;
 * subclasses supply the flat index that the A* finder uses.
 */
package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

public abstract class TiledNode<N extends TiledNode<N>> {

	public static final int TILE_EMPTY = 0;
	public static final int TILE_FLOOR = 1;
	public static final int TILE_WALL = 2;

	public final int i;
	public final int j;
	/**
	 * True means the cell is blocked in the graphs that use it.
	 */
	public boolean type;

	protected Array<Connection<N>> connections;

	public TiledNode (int i, int j, boolean type, Array<Connection<N>> connections) {
		this.i = i;
		this.j = j;
		this.type = type;
		this.connections = connections;
	}

	public abstract int getIndex ();

	public Array<Connection<N>> getConnections () {
		return this.connections;
	}

	/**
	 * Linear scan of this node's connections; returns null when no connection leads to that index.
	 */
	public Connection<N> getConnection (int toNodeIndex) {
		for (Connection<N> c : connections) {
			if (c.getToNode().getIndex() == toNodeIndex) return c;
		}
		return null;
	}
}
