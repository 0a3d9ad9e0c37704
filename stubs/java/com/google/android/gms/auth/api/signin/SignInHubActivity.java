// Stand-in for Google Play services' sign-in activity: it signs in the device's Google account (the first "com.google"
// account of Android's AccountManager; Play services would let the user choose) and answers with its
// GoogleSignInAccount. The id token is made here, not by Google's servers: an unsigned JWT ("alg":"none") whose claims
// name the email and the server client id it was asked for. With no Google account on the device the sign-in is
// cancelled.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SignInHubActivity extends Activity {
    static final String SERVER_CLIENT_ID = "serverClientId";
    static final String REQUEST_EMAIL = "requestEmail";
    static final String ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            String email = accounts[0].name;
            String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);
            GoogleSignInAccount account = new GoogleSignInAccount(getIntent().getBooleanExtra(REQUEST_EMAIL, false) ? email : null,
                    serverClientId == null ? null : idToken(email, serverClientId));
            setResult(RESULT_OK, new Intent().putExtra(ACCOUNT, account));
        }
        finish();
    }

    private static String idToken(String email, String audience) {
        String claims = new JSONObject(Map.of("iss", "accounts.google.com", "aud", audience, "email", email)).toString();
        // The empty part after the last dot is the signature an unsigned JWT leaves out.
        return part("{\"alg\":\"none\"}") + "." + part(claims) + ".";
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
