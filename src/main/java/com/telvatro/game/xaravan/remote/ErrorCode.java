/*
 * Integer result codes for a successful service call and a general error.
 */
package com.telvatro.game.xaravan.remote;

public class ErrorCode {
    public static final int SUCCESSFUL_SERVICE=200;
    public static final int GENERAL_ERROR=500;
}
