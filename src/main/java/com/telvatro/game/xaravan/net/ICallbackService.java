/*
 * Receives a request's outcome: the parsed result with its status, or a GeneralException with the
 * service name.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.net.HttpStatus;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;

public interface ICallbackService<T> {
    void successful(HttpStatus httpStatus, T obj);
    void failed(GeneralException generalException, String services);
}
