// Stand-in for the ad service's initialisation callback.
package adsinit;

public interface InitListener {
    void onComplete(InitStatus status);
}
