// Stand-in for the ad service's adaptive banner size, which is not rebuilt here: it keeps the width in dp.
package ads;

import android.content.Context;

public class BannerSize {
    public final int width;

    private BannerSize(int width) {
        this.width = width;
    }

    public static BannerSize forWidth(Context context, int width) {
        return new BannerSize(width);
    }
}
