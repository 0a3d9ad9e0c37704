// Stand-in for Google Play services' GoogleSignIn: the sign-in client for the app's options, and the account the
// sign-in activity answered with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    // the task fails when the answer holds no account (no Google account on the device, or the user went back)
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return new Task<>(data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(SignInHubActivity.ACCOUNT));
    }
}
