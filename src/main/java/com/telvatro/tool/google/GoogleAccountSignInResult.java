/*
 * Mutable holder of one Google sign-in outcome: a status, the id token and the email. Each field
 * starts null and is filled separately through its setter.
 */
package com.telvatro.tool.google;

public class GoogleAccountSignInResult {
    private GoogleAccountSignInStatus status;
    private String tokenId;
    private String email;

    public GoogleAccountSignInStatus getStatus() {
        return status;
    }

    public void setStatus(GoogleAccountSignInStatus status) {
        this.status = status;
    }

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
