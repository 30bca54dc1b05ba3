package ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad-free purchase state and the saved-image count, in the app's preferences file. Nothing in the
 * app buys ad-free, so the stored flag keeps its default of false.
 */
public class AdState {
    public static final String PREFS = "app_prefs";
    public static final String IMAGE_COUNT = "image_count";
    private static AdState instance;
    private final SharedPreferences prefs;

    private AdState(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AdState getInstance(Context context) {
        if (instance == null) {
            instance = new AdState(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isAdFree() {
        return prefs.getBoolean("ad_free", false);
    }

    public void setImageCount(int imageCount) {
        prefs.edit().putInt(IMAGE_COUNT, imageCount).apply();
    }
}
