// Stand-in for the ad service's initialisation status: it carries nothing.
package adsinit;

public class InitStatus {
}
