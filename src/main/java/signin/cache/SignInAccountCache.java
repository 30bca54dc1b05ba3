/*
 * Reads a cached sign-in account from a private shared preferences file through one lazily
 * created, process-wide instance. getSignInAccount does a two-step lookup. The default entry
 * yields an identifier, and buildKey turns that into the key of the account's JSON, which is
 * parsed into an account, or null if missing or malformed. One lock guards instance creation and
 * another serializes preference reads.
 */
package signin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import common.Checks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInAccountCache {

    private static SignInAccountCache instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences prefs;

    SignInAccountCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountCache getInstance(Context context) {
        Checks.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null)
                instance = new SignInAccountCache(context.getApplicationContext());
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private static final String buildKey(String prefix, String suffix) {
        // For example, ("googleSignInAccount", "42") gives "googleSignInAccount:42".
        return prefix + ":" + suffix;
    }

    public GoogleSignInAccount getSignInAccount() {
        String string = getString("defaultGoogleSignInAccount");
        GoogleSignInAccount accountFromCache = null;
        // An absent or empty default entry returns null without a second read.
        if (!TextUtils.isEmpty(string)) {
            string = getString(buildKey("googleSignInAccount", string));
            if (string != null)
                try {
                    accountFromCache = GoogleSignInAccount.fromJson(string);
                } catch (JSONException e) {
                    accountFromCache = null;
                }
        }
        return accountFromCache;
    }

    protected final String getString(String key) {
        this.lock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
