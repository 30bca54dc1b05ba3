// Stand-in for the ad service's load request, which is not rebuilt here: it carries nothing.
package ads;

public class LoadRequest {

    public static class Builder {
        public LoadRequest build() {
            return new LoadRequest();
        }
    }
}
