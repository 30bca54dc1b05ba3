package ads;

import android.content.Context;

import helpers.AppState;

/**
 * Visit counts of the screens that show the interstitial on every second visit, and whether a
 * banner may be requested.
 */
public class AdCounter {
    public static int videoGalleryVisits, imageOutputVisits, editImageVisits;

    public static boolean canRequestAds(Context context) {
        return AppState.isOnline(context);
    }
}
