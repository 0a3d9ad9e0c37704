/*
 * A checked exception that keeps its own message, HTTP code, type and numeric code as plain
 * fields, so callers read them through these getters rather than through Throwable.
 */
package com.telvatro.game.xaravan.gamePlay.logic.models;

// the error a call ends with: an HTTP 500 body {exceptionType, exceptionCode, message}, or one the client makes
public class GeneralException extends Exception {
    /**
     * Null until setHttpCode is called, while exceptionCode, being an int, reads 0 when unset.
     */
    private Integer httpCode;
    /**
     * Defaults to an empty string, so getMessage returns "" rather than null until a message is
     * set. The one-argument constructor stores the text here and not in Throwable, so the
     * overriding getMessage is how it is read.
     */
    private String message = "";
    private String exceptionType = "";
    private int exceptionCode;

    public GeneralException() {
    }

    public GeneralException(String message) {
        this.message = message;
    }

    public Integer getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }
}
