// Stand-in for the ad service's interstitial, which is not rebuilt here: a load always hands the
// callback an ad, and showing one reports it shown, then dismissed, with nothing on screen.
package interstitial;

import ads.FullScreenCallback;
import ads.LoadRequest;

import android.app.Activity;
import android.content.Context;

public class FullScreenAd {
    private FullScreenCallback callback;

    public static void load(Context context, String adUnitId, LoadRequest request, FullScreenAdLoadCallback loadCallback) {
        loadCallback.onLoaded(new FullScreenAd());
    }

    public void setCallback(FullScreenCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad over the activity. */
    public void show(Activity activity) {
        if (callback != null) {
            callback.onShown();
            callback.onDismissed();
        }
    }
}
