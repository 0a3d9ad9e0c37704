// Stand-in for Google Play services' GoogleSignInClient: its sign-in intent starts SignInHubActivity with the app's
// options.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class)
                .putExtra(SignInHubActivity.SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(SignInHubActivity.REQUEST_EMAIL, options.email);
    }
}
