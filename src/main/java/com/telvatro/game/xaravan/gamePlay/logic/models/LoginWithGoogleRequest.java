/*
 * Sign-in payload with a Google token id, an email and a gcmToken. It extends nothing, so unlike
 * SyncWithGoogleRequest it carries no session id.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class LoginWithGoogleRequest {
    private String tokenId;
    private String email;
    private String gcmToken;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }
}
