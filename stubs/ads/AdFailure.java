// Stand-in for the ad service's error of a full-screen ad that could not be shown.
package ads;

public class AdFailure {
}
