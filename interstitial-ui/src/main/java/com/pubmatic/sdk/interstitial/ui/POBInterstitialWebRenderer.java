/*
 * Renders an interstitial ad from a POBAdDescriptor and shows it in a full-screen dialog, using a
 * video renderer for video content and an MRAID HTML renderer otherwise. renderAd must run first
 * so that one of the two renderers exists. show then wraps that renderer's view in the dialog,
 * records the activity's requested orientation, applies the requested one, and restores the old
 * one when the dialog closes. Callbacks from the renderers are passed on to the listener set
 * through setAdRendererListener. A counter of interaction starts and stops decides when that
 * listener hears of them and when rendering is torn down.
 */
package com.pubmatic.sdk.interstitial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.PMInstanceProvider;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.log.PMLog;
import com.pubmatic.sdk.common.ui.PMRendererViewListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendererListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.video.player.POBVastPlayer;
import com.pubmatic.sdk.video.renderer.POBVideoRenderer;
import com.pubmatic.sdk.video.renderer.POBVideoRenderingListener;
import com.pubmatic.sdk.webrendering.mraid.PMMraidRenderer;
import com.pubmatic.sdk.webrendering.ui.FullScreenDialog;

/**
 * {@link POBInterstitialRendering} implementation class to render interstitial ad.
 */
public class POBInterstitialWebRenderer implements POBInterstitialRendering, POBVastPlayer.OnSkipButtonAppear,
        POBVideoRenderingListener, PMMraidRenderer.PMMraidRendererListener, PMRendererViewListener {

    @NonNull
    private Context context;

    /**
     * Number of interaction starts not yet matched by a stop; the listener is told only when it
     * moves from 0 to 1 and from 1 back to 0.
     */
    private int interactionCount;

    @Nullable
    private POBInterstitialRendererListener adRendererListener;

    @Nullable
    private PMMraidRenderer mraidRenderer;

    @Nullable
    private POBVideoRenderer videoRenderer;

    /**
     * Requested orientation of the host activity, captured just before the dialog is built so the
     * close handler can put it back.
     */
    private int originalOrientation;

    /**
     * Passed with the HTML to loadHTML, so it must be set before renderAd to have any effect; it
     * stays null if never set.
     */
    @Nullable
    private String serverBaseUrl;

    @Nullable
    private FullScreenDialog fullScreenDialog;

    @Nullable
    private POBAdDescriptor adDescriptor;

    public POBInterstitialWebRenderer(@NonNull Context context) {
        this.context = context;
    }

    /**
     * @param url Base url used in web view.
     */
    public void setServerBaseUrl(@NonNull String url) {
        serverBaseUrl = url;
    }

    @Override
    public void renderAd(@Nullable POBAdDescriptor adDescriptor) {
        PMLog.debug("POBInterstitialWebRenderer", "Rendering onStart in PMInterstitialRenderer");

        // A null descriptor, or one without renderable content, reports error 1009 only if a
        // listener is already set; otherwise the call does nothing.
        if (adDescriptor != null && adDescriptor.getRenderableContent() != null) {
            // Kept so that onViewRendered can hand the same descriptor back to the listener.
            this.adDescriptor = adDescriptor;
            if (adDescriptor.isVideo()) {
                videoRenderer = new POBVideoRenderer(context);
                videoRenderer.setMeasurementProvider(PMInstanceProvider.getSdkConfig().getVideoMeasurementProvider());
                // This object receives the renderer's rendered, failed and clicked callbacks and
                // forwards them to the listener.
                videoRenderer.setRendererViewListener(POBInterstitialWebRenderer.this);
                videoRenderer.setVideoRenderingListener(this);
                videoRenderer.renderAd(adDescriptor);
            } else {
                mraidRenderer = new PMMraidRenderer(context, "interstitial");
                mraidRenderer.setHTMLMeasurementListener(PMInstanceProvider.getSdkConfig().getHtmlMeasurementProvider());
                mraidRenderer.setRendererViewListener(POBInterstitialWebRenderer.this);
                mraidRenderer.setMraidRendererListener(POBInterstitialWebRenderer.this);
                mraidRenderer.loadHTML(adDescriptor.getRenderableContent(), serverBaseUrl);
            }
        } else if (adRendererListener != null) {
            adRendererListener.onAdRenderingFailed(new POBError(1009, "Rendering gets failed due to invalid descriptor/view"));
        }

    }

    @Override
    public void setAdRendererListener(@NonNull POBInterstitialRendererListener rendererListener) {
        adRendererListener = rendererListener;
    }

    @Override
    public void show(int orientation) {
        showInterstitialAd(orientation);
    }

    /**
     * The MRAID renderer is checked first, so the web view is shown whenever it exists; with
     * neither renderer created by renderAd, a 1009 failure is reported instead.
     */
    public void showInterstitialAd(int orientation) {
        View renderedView;
        Context context;
        // based on rendered ad either create full screen dialog with webview or with vast player
        if (mraidRenderer != null) {
            context = mraidRenderer.getWebView().getContext();
            renderedView = mraidRenderer.getWebView();
            // The impression is signalled here for HTML ads only; the video path makes no such
            // call in this method.
            mraidRenderer.signalImpressionEvent();
        } else if (videoRenderer != null) {
            context = videoRenderer.getVastPlayer().getContext();
            renderedView = videoRenderer.getVastPlayer();
        } else {
            adRendererListener.onAdRenderingFailed(new POBError(1009, "Failed to get renderable view."));
            return;
        }

        final Activity activity = POBUtils.getActivity(context);
        originalOrientation = activity.getRequestedOrientation();
        // On close the interaction ends, which can stop rendering and notify the listener, then
        // the orientation is restored and the dialog reference dropped.
        fullScreenDialog = new FullScreenDialog(renderedView, new FullScreenDialog.OnDialogCloseListener() {
            @Override
            public void onClose() {
                PMLog.debug("POBInterstitialWebRenderer", "interstitialDialog onClose");
                onAdInteractionStopped();
                activity.setRequestedOrientation(originalOrientation);
                fullScreenDialog = null;
            }
        });

        fullScreenDialog.show();
        if (videoRenderer != null) {
            startVideoPlayback();
        }

        // Runs after fullScreenDialog is assigned, because onAdInteractionStarted notifies the
        // listener only while a dialog exists.
        onAdInteractionStarted();
        // Applied after originalOrientation was read, so the saved value is the activity's own
        // setting rather than the ad's.
        applyOrientation(activity, orientation);

        PMLog.debug("POBInterstitialWebRenderer", "Interstitial showInterstitialAd");
    }

    /**
     * Hides the close button and blocks back press before playing, so the user cannot leave a
     * video until skipButtonAppear enables back press again.
     */
    private void startVideoPlayback() {
        fullScreenDialog.setCloseButtonVisibility(false);
        fullScreenDialog.setEnableBackPress(false);
        POBVastPlayer vastPlayer = videoRenderer.getVastPlayer();
        vastPlayer.setOnSkipButtonAppearListener(this);
        vastPlayer.play();
    }

    /**
     * Releases whichever renderers exist and dismisses the dialog; the renderer fields themselves
     * are left set.
     */
    @Override
    public void stopRendering() {
        if (mraidRenderer != null) {
            mraidRenderer.destroy();
            mraidRenderer.stopLoading();
        }

        if (videoRenderer != null) {
            videoRenderer.destroy();
        }

        dismissDialog();
    }

    /**
     * Clears the reference even when the dialog is no longer showing, so a second call does
     * nothing.
     */
    private void dismissDialog() {
        if (fullScreenDialog != null) {
            if (fullScreenDialog.isShowing()) {
                fullScreenDialog.dismiss();
            }
            fullScreenDialog = null;
        }
    }

    @Override
    public void destroy() {
        stopRendering();
    }

    @Override
    public void adEvent(@NonNull String event) {

    }

    /**
     * Orientation 0 gives fixed portrait, 1 and 3 give sensor landscape, 2 gives sensor portrait;
     * any other value leaves the activity's orientation unchanged.
     */
    private void applyOrientation(Activity activity, int orientation) {
        if (orientation == 0) {
            // portrait
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 1 || orientation == 3) {
            // landscape, following the device sensor
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == 2) {
            // portrait, following the device sensor
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Once the player shows its skip control, back press can close the dialog again.
     */
    @Override
    public void skipButtonAppear() {
        if (null != fullScreenDialog) {
            fullScreenDialog.setEnableBackPress(true);
        }
    }

    /**
     * The stored descriptor, not the rendered view, is what the listener receives.
     */
    @Override
    public void onViewRendered(@NonNull View view) {
        if (adRendererListener != null) {
            adRendererListener.onAdRender(adDescriptor);
        }

    }

    @Override
    public void onViewRenderingFailed(@NonNull POBError error) {
        if (adRendererListener != null) {
            adRendererListener.onAdRenderingFailed(error);
        }

    }

    @Override
    public void onViewClicked(@Nullable String landingUrl) {
        if (adRendererListener != null) {
            adRendererListener.onAdClicked(landingUrl);
        }
    }

    /**
     * Example: show moves the count from 0 to 1 and notifies the listener; a further start from a
     * renderer moves it from 1 to 2 without notifying.
     */
    @Override
    public void onAdInteractionStarted() {
        if (null != adRendererListener && interactionCount == 0) {
            if (null != fullScreenDialog) {
                adRendererListener.onAdInteractionStarted();
            }
        }
        ++interactionCount;
    }

    /**
     * Example: a stop moving the count from 2 to 1 is silent; moving from 1 to 0 while a dialog
     * exists stops rendering first, then notifies. From the close handler the field is still set
     * here, so both steps run before the handler clears it.
     */
    @Override
    public void onAdInteractionStopped() {
        --interactionCount;
        if (null != adRendererListener && interactionCount == 0) {
            if (null != fullScreenDialog) {
                stopRendering();
                adRendererListener.onAdInteractionStopped();
            }
        }
    }

    /**
     * MRAID clicks carry no landing URL, so null is passed on.
     */
    @Override
    public void onMRAIDAdClick() {
        if (null != adRendererListener) {
            adRendererListener.onAdClicked(null);
        }
    }

    /**
     * Like the other callbacks, forwarded only when a listener has been set.
     */
    @Override
    public void onAdUnload() {
        if (null != adRendererListener) {
            adRendererListener.onAdUnload();
        }
    }

    @Override
    public void onLeavingApplication() {
        if (null != adRendererListener) {
            adRendererListener.onLeavingApplication();
        }
    }
}
