/*
 * Singleton over the same preferences file AdState uses, holding the rating prompt's launch count
 * and rated flag. getUsageCount reads the key that AdState.setImageCount writes, so both classes
 * must keep that shared name.
 */
package helpers;

import ads.AdState;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Launch count and rated flag of the rating prompt. The usage count is the saved-image count that
 * AdState.setImageCount stores.
 */
public class RatingPrefs {
    private static RatingPrefs instance;
    private final SharedPreferences prefs;

    private RatingPrefs(Context context) {
        prefs = context.getSharedPreferences(AdState.PREFS, Context.MODE_PRIVATE);
    }

    public static RatingPrefs getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds on to no Activity.
            instance = new RatingPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public int getLaunchCount() {
        // Missing keys read as 0 or false, so a fresh install has launch count 0 and is unrated.
        return prefs.getInt("launch_count", 0);
    }

    public void setLaunchCount(int launchCount) {
        prefs.edit().putInt("launch_count", launchCount).apply();
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs.edit().putBoolean("rated", rated).apply();
    }

    public int getUsageCount() {
        return prefs.getInt(AdState.IMAGE_COUNT, 0);
    }
}
