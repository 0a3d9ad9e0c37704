package com.telvatro.game.xaravan.gamePlay.logic.models;

// sign-up sends what a login sends
public class SignUpRequest extends LoginRequest {
}
