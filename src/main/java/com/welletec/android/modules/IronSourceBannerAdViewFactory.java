/*
 * Builds a LevelPlay banner view for one ad unit and sets its size from the activity's window.
 * pickBannerSize reads the display metrics and works out the screen diagonal in inches, but
 * returns LevelPlayAdSize.BANNER on every screen.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;

final class IronSourceBannerAdViewFactory {
    /**
     * The only entry point: it creates the view for the given activity and ad unit id and applies
     * the chosen size before returning it.
     */
    static LevelPlayBannerAdView build(final Activity activity, final String adUnitId) {
        final LevelPlayBannerAdView bannerView = new LevelPlayBannerAdView(activity, adUnitId);
        bannerView.setAdSize(pickBannerSize(activity.getWindow()));
        return bannerView;
    }

    private static LevelPlayAdSize pickBannerSize(Window w) {
        View rootView = w.getDecorView();

        Display display = w.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        double x = (double) width/outMetrics.xdpi;
        double y = (double) height/outMetrics.ydpi;
        double screenInches = Math.sqrt(Math.pow(x,2) + Math.pow(y,2));

        return LevelPlayAdSize.BANNER;
    }
}
