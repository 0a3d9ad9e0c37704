/*
 * Two-valued outcome of a Google account sign-in attempt: success or failure.
 */
package com.telvatro.tool.google;

public enum GoogleAccountSignInStatus {
    SUCCESS,
    FAILED
}
