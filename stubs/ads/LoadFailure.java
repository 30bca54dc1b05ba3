// Stand-in for the ad service's error of an ad that could not be loaded.
package ads;

public class LoadFailure extends AdFailure {
}
