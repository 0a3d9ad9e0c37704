/*
 * Request carrying the old and the new password, on top of the session fields inherited from
 * SessionRequest.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ChangePasswordRequest extends SessionRequest {
    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
