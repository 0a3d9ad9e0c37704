/*
 * TargetInfo bundles one path request: start and target positions, the character involved and a
 * parent RecursiveCharacter. getPath computes a fresh path from those positions, picking the air
 * or ground planner by entity attack type, and stores it in path. It implements Telegraph but
 * handles no messages.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters;

import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.telvatro.game.xaravan.gamePlay.actor.CharacterSupport;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.GameCatalog;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityAttackType;
import com.telvatro.game.xaravan.gamePlay.logic.catalog.data.EntityData;
import com.telvatro.game.xaravan.net.gamePlayEntity.Position;
import com.telvatro.game.xaravan.util.pathFinding.FlatTiledNode;
import com.telvatro.game.xaravan.util.pathFinding.PathUtil;
import com.telvatro.game.xaravan.util.pathFinding.TiledSmoothableGraphPath;

public class TargetInfo implements Telegraph {

    public TiledSmoothableGraphPath<FlatTiledNode> path;

    private CharacterSupport characterSupport;

    public Position startPosition;
    public Position targetPosition;

    public RecursiveCharacter parent;

    /**
     * Recomputes the path on every call and overwrites the field. The type indexes GameCatalog's
     * entity types. AIR uses getNewPathAir, and every other attack type uses getNewPathWOW. Both
     * positions must be set before the call.
     */
    public TiledSmoothableGraphPath<FlatTiledNode> getPath(int type) {

        if (GameCatalog.getInstance().getEntityType().get(type).getEntType() == EntityAttackType.AIR) {
            path = PathUtil.getNewPathAir(startPosition, targetPosition);
        } else {
            TiledSmoothableGraphPath<FlatTiledNode> pathWW = PathUtil.getNewPathWOW(startPosition, targetPosition);
            path = pathWW;
        }

        return path;
    }

    public void setCharacterSupport(CharacterSupport characterSupport) {
        this.characterSupport = characterSupport;
    }

    public CharacterSupport getCharacterSupport() {
        return characterSupport;
    }


    @Override
    public boolean handleMessage(Telegram msg) {
        // No message is handled, so every telegram is reported as unhandled.
        return false;
    }
}
