// Stand-in for the ad service's initialiser, which is not rebuilt here: initialisation completes at once.
package com.google.android.gms.ads;

import adsinit.InitListener;
import adsinit.InitStatus;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, InitListener listener) {
        listener.onComplete(new InitStatus());
    }
}
