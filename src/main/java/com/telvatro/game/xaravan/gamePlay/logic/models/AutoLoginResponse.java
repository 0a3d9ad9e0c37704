package com.telvatro.game.xaravan.gamePlay.logic.models;

// answer of loginsession: a login's answer, the main session id being the one sent
public class AutoLoginResponse extends LoginResponse {
}
