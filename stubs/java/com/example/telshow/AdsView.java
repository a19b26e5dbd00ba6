// Stand-in for the app's ad service (native ads and banners from an ad network that is not
// here): only the members this app calls. It shows no ad and leaves the containers empty.
package com.example.telshow;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AdsView {

    public interface OnAdListener {
        void onAdClick();
    }

    public static void refreshAd(Context context, FrameLayout container, OnAdListener listener) {
    }

    public static void destroyNative() {
    }

    public static void showBanner2(LinearLayout container, Activity activity) {
    }

    public static void destroyBanner2() {
    }
}
