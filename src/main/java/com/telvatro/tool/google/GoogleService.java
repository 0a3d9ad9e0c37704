/*
 * Contract for Google sign-in, a Play Services availability check, and fetching a GCM token.
 */
package com.telvatro.tool.google;

public interface GoogleService {

    void signIn(GoogleSignInListener signInListener);

    boolean checkPlayServices();

    String getGcmToken();

}
