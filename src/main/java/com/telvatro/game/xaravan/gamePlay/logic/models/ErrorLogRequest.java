/*
 * Carries one error report: the user id, a date kept as free text, the name of the function that
 * failed and the log text. It does not extend SessionRequest, so it holds no session id.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

public class ErrorLogRequest {
    /**
     * Boxed Long, so it can be left null, unlike a primitive id that would read 0.
     */
    private Long userId;
    private String date;
    private String function;
    private String log;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
