/*
 * Mutable holder pairing a CharacterSupport target with a new Position, a smoothable tile path and
 * an Integer count that starts at 0.
 */
package com.telvatro.game.xaravan.gamePlay.logic.attack;

import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;

public class TargetModel {
	public CharacterSupport target;
	public Position newPosition;
	public TiledSmoothableGraphPath<FlatTiledNode> path;
	public Integer count = 0;
}
