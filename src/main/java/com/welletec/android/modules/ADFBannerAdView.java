/*
 * Wraps the app's root view in a FrameLayout, with a vertical LinearLayout overlay where a banner
 * container can sit at the top or bottom edge. A Space sized to the screen inset sits between the
 * banner and that edge. All state is static: encloseForBannerPlacement must run first to create
 * the overlay, banner container and spacer. The show, hide and position methods work on those
 * objects and dereference them without null checks, so calling them before that, or after
 * onDestroy, throws. A weighted filler in the overlay takes all the leftover height, which pushes
 * the banner and spacer to the edges.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Keep;

import insets.ScreenInsets;

@Keep
public class ADFBannerAdView {

    private static LinearLayout gBannerLayoutView;
    private static FrameLayout gBannerView;
    private static Space gBannerSpacer;

    /**
     * The remembered position that showBannerView uses. It means bottom (false) by default and
     * after onDestroy.
     */
    private static boolean gBannerShownAtTop;

    private static Activity gActivity;

    public static void onCreate() {

    }

    /**
     * Clears the views and position but leaves gActivity set.
     */
    public static void onDestroy() {
        gBannerView = null;
        gBannerSpacer = null;
        gBannerLayoutView = null;
        gBannerShownAtTop = false;
    }

    @Keep
    public static View encloseForBannerPlacement(Activity activity, View rootView) {
        FrameLayout frameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                0);
        // A height of 0 with weight 1 makes the filler take all the height the banner and spacer
        // leave free.
        fillerParams.weight = 1;
        // The root view is added first, so the overlay draws above it.
        frameLayout.addView(rootView, matchParentParams);
        {
            gBannerLayoutView = new LinearLayout(activity);
            gBannerView = new FrameLayout(activity);
            Space filler = new Space(activity);
            gBannerSpacer = new Space(activity);
            gBannerLayoutView.setOrientation(LinearLayout.VERTICAL);
            gBannerLayoutView.addView(filler, fillerParams);
            frameLayout.addView(gBannerLayoutView, matchParentParams);
        }
        gActivity = activity;
        return frameLayout;
    }

    public static FrameLayout getBannerView() {
        return gBannerView;
    }

    public static void hideBannerView() {
        // The parent checks make hide a no-op when nothing is shown.
        if (gBannerView.getParent() != null) {
            gBannerLayoutView.removeView(gBannerView);
        }
        if (gBannerSpacer.getParent() != null) {
            gBannerLayoutView.removeView(gBannerSpacer);
        }
    }

    public static void showBannerView() {
        // Does not check whether the banner is already attached; showing twice without a hide in
        // between adds a view that already has a parent, which addView rejects with an exception.
        insertBannerView(gBannerShownAtTop);
    }

    private static void insertBannerView(boolean atTop) {
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        bannerParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Trace from [filler]: at the top, the banner goes in at 0 to give [banner, filler], then
        // the spacer goes in at 0 to give [spacer, banner, filler]. At the bottom, the banner goes
        // in at 1 to give [filler, banner], then the spacer goes in at 2 to give [filler, banner,
        // spacer].
        gBannerLayoutView.addView(gBannerView, atTop ? 0 : 1, bannerParams);

        if (atTop) {
            // The inset becomes the spacer's height in LayoutParams, which are in pixels.
            int topInset = ScreenInsets.getTopInset(gActivity);
            LinearLayout.LayoutParams insetParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    topInset
            );
            insetParams.gravity = Gravity.CENTER_HORIZONTAL;
            gBannerLayoutView.addView(gBannerSpacer, 0, insetParams);
        } else {
            int bottomInset = ScreenInsets.getBottomInset(gActivity);
            LinearLayout.LayoutParams insetParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    bottomInset
            );
            insetParams.gravity = Gravity.CENTER_HORIZONTAL;
            gBannerLayoutView.addView(gBannerSpacer, 2, insetParams);
        }
    }

    public static void setBannerPosition(boolean atTop) {
        // A visible banner is moved only when the side changes; otherwise only the flag below is
        // updated and takes effect on the next showBannerView.
        if (gBannerView.getParent() != null && atTop != gBannerShownAtTop) {
            gBannerLayoutView.removeView(gBannerView);
            if (gBannerSpacer.getParent() != null) {
                gBannerLayoutView.removeView(gBannerSpacer);
            }
            insertBannerView(atTop);
        }

        gBannerShownAtTop = atTop;
    }

}
