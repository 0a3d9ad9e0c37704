// Stand-in for the Xaravan game server: a player account (name, password, sessions) and its village.
package com.telvatro.server;

public class Account {
    final long userId;
    String userName;
    String password;
    // the long-lived device session the client keeps (its appId) and the working session of this run
    String mainSessionId;
    String sessionId;
    String googleEmail;
    final Village village;
    long lastCall;

    Account(long userId, String userName, String password, Village village) {
        this.userId = userId;
        this.userName = userName;
        this.password = password;
        this.village = village;
        village.info.setUserName(userName);
    }

    String nikName() {
        String nikName = village.info.getNikName();
        return nikName == null || nikName.isEmpty() ? userName : nikName;
    }

    // answered a call within the last 20 seconds with a live session
    boolean online() {
        return sessionId != null && GameServer.now() - lastCall < 20000;
    }
}
