/*
 * Adds a user name and a password to the inherited session id. The password is held as a plain
 * String field and its getter returns it unchanged.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class SyncWithUsernameRequest extends SessionRequest {
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
