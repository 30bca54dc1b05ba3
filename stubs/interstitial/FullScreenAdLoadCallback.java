// Stand-in for the ad service's interstitial load callback.
package interstitial;

import ads.LoadFailure;

public interface FullScreenAdLoadCallback {
    void onLoaded(FullScreenAd ad);

    void onFailed(LoadFailure loadAdError);
}
