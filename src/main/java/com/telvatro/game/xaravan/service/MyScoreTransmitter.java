/*
 * Wraps ScoreTransmitter in an anonymous subclass that captures the user name the service sends
 * back. It binds at construction with an empty exclusion list, so any matching package qualifies.
 * trySendScore silently drops scores until a user name has arrived, then sends them under this
 * game's package name.
 */
package com.telvatro.game.xaravan.service;

import android.content.Context;

public class MyScoreTransmitter {
    private ScoreTransmitter scoreTransmitter;
    private String scoreUserName = null;

    public MyScoreTransmitter(Context context) {
        scoreTransmitter = new ScoreTransmitter(context) {

            @Override
            public void gotUserName(String userName) {
                super.gotUserName(userName);
                scoreUserName = userName;
            }

        };
        scoreTransmitter.bindService("");
    }

    /**
     * Registered means only that gotUserName has delivered a non-null name at least once.
     */
    private boolean isRegistered() {
        if (scoreUserName != null)
            return true;
        else
            return false;
    }

    public void trySendScore(String totalScore) {
        if (isRegistered()) {
            scoreTransmitter.sendScore(scoreUserName, totalScore, "com.telvatro.game.xaravan");
        }
    }

}
