/*
 * Groups what a login hands back: two session ids, the user's name and id, a server time value and
 * a catalog version string. Every field is a reference or boxed type, so any of them may be null
 * when it is absent.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

// answer of login, signup, googleaccount and syncwithusername; suspendAttack == null means the account was auto-registered
public class LoginResponse {
    private String mainSessionId;
    private String sessionId;
    private String userName;
    private Long userId;
    /**
     * A Long, so it can be null; unboxing it to a long without a null check throws
     * NullPointerException.
     */
    private Long serverTime;
    private String catalogVersion;
    private Boolean suspendAttack;

    public String getMainSessionId() {
        return mainSessionId;
    }

    public void setMainSessionId(String mainSessionId) {
        this.mainSessionId = mainSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getServerTime() {
        return serverTime;
    }

    public void setServerTime(Long serverTime) {
        this.serverTime = serverTime;
    }

    public String getCatalogVersion() {
        return catalogVersion;
    }

    public void setCatalogVersion(String catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    /**
     * Returns the boxed Boolean as it is. Check it for null before using it in a boolean test, or
     * unboxing throws NullPointerException.
     */
    public Boolean isSuspendAttack() {
        return suspendAttack;
    }

    public void setSuspendAttack(Boolean suspendAttack) {
        this.suspendAttack = suspendAttack;
    }
}
