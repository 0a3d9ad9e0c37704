/*
 * After a legal drop in normal play, sends the new positions of all selected buildings to the game
 * server. It also shows buy or normal buttons for a selected building according to its status.
 */
package com.telvatro.game.xaravan.gamePlay.listeners;

import com.badlogic.gdx.utils.Array;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.BaseObjectActor;
import com.telvatro.game.xaravan.gamePlay.actor.buildings.StatusEnum;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectData;
import com.telvatro.game.xaravan.gamePlay.logic.models.MoveObjectRequest;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;
import com.telvatro.game.xaravan.net.DefaultICallbackService;
import com.telvatro.game.xaravan.net.GameService;

public class NormalModeMoveListener extends MoveListener {


    @Override
    protected void additionalActValidPosition() {
        // Any selected building still in inBuyAccept cancels the whole request: the loop breaks
        // and nothing is sent.
        Boolean validate = true;
        // Stays true only while every building checked so far has forceSyncAccept, and once false
        // it stays false. Example: true, false, true gives false, so move receives true as its
        // last argument.
        Boolean sync = true;
        Array<MoveObjectData> objectDatas = new Array<MoveObjectData>();
        for (SelectPropertyModel model : selectedList) {
            if (model.actor.statusEnum == StatusEnum.inBuyAccept) {
                validate = false;
                break;
            } else {
                MoveObjectData objectData = new MoveObjectData();
                objectData.setId(model.actor.model.getId());
                objectData.setPosition(model.actor.model.getPosition());
                objectDatas.add(objectData);
                if (sync)
                    sync = model.actor.syncState.forceSyncAccept;
            }
        }
        MoveObjectRequest moveObjectRequest = new MoveObjectRequest();

        if (validate) {
            moveObjectRequest.setObjects(objectDatas);
            moveObjectRequest.setSessionId(UserData.getSessionId());
            // Uses the current session id and the shared default callback.
            GameService.move(moveObjectRequest, DefaultICallbackService.getInstance(), !sync);

        }
    }

    @Override
    protected void showUiButtons(SelectPropertyModel model) {
        BaseObjectActor baseObjectActor = model.actor;
        // Buildings waiting for buy confirmation get buy buttons; every other status gets the
        // normal ones.
        switch (baseObjectActor.statusEnum) {
            case inBuyAccept:
                baseObjectActor.showBuyUiButtons();
                break;
            default:
                baseObjectActor.showNormalUiButtons();
                break;
        }
    }

}
