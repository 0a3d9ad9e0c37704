/*
 * Runs a CharacterMoveAction that is rebuilt whenever this action starts: on the first act after
 * construction or after restart it runs runnableGetPos, then builds a move from the character's
 * path, or from its newPosition when the path is null. The callback must leave one of those on the
 * character before the move is built.
 */
package com.telvatro.game.xaravan.gamePlay.actor.characters.actions;

import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.telvatro.game.xaravan.gamePlay.actor.characters.BaseCharacter;

public class MoveToTargetAction extends SequenceAction {


    CharacterMoveAction characterMoveAction;
    boolean flag = true;
    Runnable runnableGetPos;

    BaseCharacter baseCharacter;

    Runnable runnable;

    int xSpeed;


    public MoveToTargetAction(Runnable runnableGetPos, BaseCharacter baseCharacter, Runnable runnable, int xSpeed) {
        this.runnableGetPos = runnableGetPos;
        this.baseCharacter = baseCharacter;
        this.runnable = runnable;
        this.xSpeed = xSpeed;
    }


    @Override
    public boolean act(float delta) {

        if (flag) {
            // Cleared before building so the rebuild happens once per start.
            flag = false;
            moveToNewPath();
        }

        return super.act(delta);
    }

    /**
     * Resetting flag makes the next act pick a fresh destination instead of replaying the old
     * move.
     */
    @Override
    public void restart() {
        super.restart();
        flag = true;
    }

    private void moveToNewPath() {

        if (characterMoveAction != null) {
            getActions().removeValue(characterMoveAction, true);
        }

        // Clears every child, including the previous move, so only the new move remains.
        getActions().clear();

        // Must run before the path checks below, since they read what it leaves on the character.
        runnableGetPos.run();

        if (baseCharacter.getPath() == null) {
            characterMoveAction = new CharacterMoveAction(baseCharacter, baseCharacter.newPosition, runnable, xSpeed);
        } else {
            characterMoveAction = new CharacterMoveAction(baseCharacter, baseCharacter.getPath(), runnable, xSpeed);
        }

        addAction(characterMoveAction);

    }

}
