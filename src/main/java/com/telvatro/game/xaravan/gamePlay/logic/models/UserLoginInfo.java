/*
 * Holds one static LoginResponse that any code in the process can read or overwrite.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class UserLoginInfo {

    public static LoginResponse loginResponse;
}
