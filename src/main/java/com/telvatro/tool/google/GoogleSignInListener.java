/*
 * Callback base class that receives the result once a Google sign-in completes.
 */
package com.telvatro.tool.google;

public abstract class GoogleSignInListener {

    public abstract void onCompleted(GoogleAccountSignInResult googleAccountSignInResult);
}
