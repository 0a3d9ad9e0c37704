/*
 * Adds a Google token id and an email to the inherited session id. LoginWithGoogleRequest carries
 * the same pair without a session.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class SyncWithGoogleRequest extends SessionRequest {
    private String tokenId;
    private String email;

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
}
