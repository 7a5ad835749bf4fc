/*
 * Declares the callbacks, extending BaseAdListener, through which a video surface or view reports
 * to an AdController: binding and creation of a SurfaceHolder or SurfaceTexture, the view's
 * attach, detach, layout changes, clicks and readiness, play state, and progress. Every method
 * except onStatusChanged takes the AdController as its first argument.
 */
package com.bytedance.sdk.openadsdk.core.video.listener;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.widget.AdWidget;

import ads.AdController;
import ads.BaseAdListener;

public interface VideoSurfaceListener extends BaseAdListener {
    void bindSurfaceHolder(AdController adController, SurfaceHolder surfaceHolder);

    void bindSurfaceTexture(AdController adController, SurfaceTexture surfaceTexture);

    void bindView(AdController adController, View view);

    /**
     * Redeclared from BaseAdListener; the annotation makes the compiler check that the signature
     * still matches the parent's.
     */
    @Override // ads.BaseAdListener
    void onViewAttached(AdController adController, View view);

    void onViewDetached(AdController adController, View view);

    void onPlayStateChanged(AdController adController, int state, boolean flag);

    void onProgressUpdate(AdController adController, int progress);

    /**
     * This is the only callback keyed to an AdWidget.Item instead of an AdController, with the
     * status passed as a string.
     */
    void onStatusChanged(AdWidget.Item item, String status);

    void onSurfaceHolderCreated(AdController adController, SurfaceHolder surfaceHolder);

    void onSurfaceTextureAvailable(AdController adController, SurfaceTexture surfaceTexture);

    void onViewClick(AdController adController, View view);

    void onViewLayoutChanged(AdController adController, View view, boolean firstFlag, boolean secondFlag);

    void onViewReady(AdController adController, View view);

    void setProgress(AdController adController, int progress);
}
