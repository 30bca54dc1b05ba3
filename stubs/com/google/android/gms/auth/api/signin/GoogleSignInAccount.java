// Stand-in for the sign-in service's account type, which is not rebuilt here: it parses the
// stored account JSON and keeps what it read.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /** Parses a stored account; malformed JSON throws JSONException. */
    public static GoogleSignInAccount fromJson(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
