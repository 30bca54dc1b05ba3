/*
 * Checks that the account cache reads its answer from the sign-in shared preferences: the default
 * key names an id, and the account JSON lives under a key built from that id.
 */
package signin.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInAccountCacheTest {

    @Test
    public void readsTheStoredDefaultAccount() {
        // The cache is a static singleton, so clearing it stops an instance left by another test
        // from being reused.
        ReflectionHelpers.setStaticField(SignInAccountCache.class, "instance", null);
        SignInAccountCache cache = SignInAccountCache.getInstance(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", 0);
        assertNull(cache.getSignInAccount());

        prefs.edit().putString("defaultGoogleSignInAccount", "abc").commit();
        // An id with no stored account still gives null.
        assertNull(cache.getSignInAccount());
        prefs.edit().putString("googleSignInAccount:abc", "{\"id\":\"abc\",\"email\":\"a@b.example\"}").commit();
        assertNotNull(cache.getSignInAccount());
        prefs.edit().putString("googleSignInAccount:abc", "{not json").commit();
        // Malformed JSON gives null instead of letting the parse error through.
        assertNull(cache.getSignInAccount());
    }

    @Test(expected = NullPointerException.class)
    public void nullContextThrows() {
        SignInAccountCache.getInstance(null);
    }
}
