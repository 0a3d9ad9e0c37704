package com.telvatro.game.xaravan.util.pathFinding;

import com.badlogic.gdx.ai.pfa.Heuristic;

/**
 * This class implements the heuristic distance between a node and the goal node
 * as the Manhattan distance a.k.a. the taxi-cap distance
 * <p>Manhattan distance between 2 points is calculated by dx+dy</p>
 */
public class TiledManhattanDistance<N extends TiledNode<N>> implements Heuristic<N> {
	@Override
	public float estimate (N node, N endNode) {
		// From (0,0) to (3,4) the estimate is 3 + 4 = 7.
		return Math.abs(endNode.i - node.i) + Math.abs(endNode.j - node.j);
	}
}
