/*
 * Move-mode drag listener: the drop hook stays the base no-op, and selecting shows the move
 * buttons.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;

public class MoveModeMoveListener extends MoveListener {

    public MoveModeMoveListener() {
        super();
    }

    @Override
    protected void additionalActValidPosition() {
        super.additionalActValidPosition();
    }

    @Override
    protected void showUiButtons(SelectPropertyModel model) {
        // Uses the first selected model rather than the model passed in.
        BaseObjectActor baseObjectActor = getSelected().actor;
        baseObjectActor.showMoveUiButtons();
    }


}
