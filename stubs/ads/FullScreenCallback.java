// Stand-in for the ad service's full-screen ad events, which are not rebuilt here.
package ads;

public interface FullScreenCallback {
    void onImpression();

    void onDismissed();

    void onShown();

    void onClicked();

    void onShowFailed(AdFailure adError);
}
