/*
 * Wraps an inner renderer made by a RendererBuilder and moves the view it renders into
 * POBAppOpenAdActivity. renderAd builds the inner renderer and starts it with this object as its
 * listener. onAdRender stores the view, registers this instance in a static map by id and starts
 * the expiry timer. show cancels that timer and starts the activity, which finds the instance by
 * id and calls onShown and onClosed. Inner renderer callbacks are forwarded to the caller's
 * listener, and destroy removes the map entry and releases the inner renderer.
 */
package com.pubmatic.sdk.appopenad;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBFullScreenRendererListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendererListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.ui.POBVideoAdEventListener;
import com.pubmatic.sdk.common.utility.POBTimeoutHandler;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBRenderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Renders an app open ad with the renderer that its builder makes, and shows the rendered view
 * full screen in {@link POBAppOpenAdActivity}. It reports render, failure, click, impression and,
 * when the bid expires before it is shown, expiry.
 */
public class POBAppOpenAdRenderer implements POBInterstitialRendering, POBAdRendererListener {

    /**
     * Makes the renderer of a creative.
     */
    public interface RendererBuilder {
        @Nullable
        POBBannerRendering build(@NonNull POBAdDescriptor descriptor, int rendererId);
    }

    static final String EXTRA_RENDERER_ID = "renderer_id";
    static final String EXTRA_ORIENTATION = "orientation";
    /**
     * incrementAndGet makes the first id 1, so the default 0 an activity reads from an intent
     * without the extra never matches.
     */
    private static final AtomicInteger nextRendererId = new AtomicInteger();
    /**
     * An intent carries only the int id, so the activity finds its renderer here. An entry exists
     * from a successful onAdRender until destroy.
     */
    private static final Map<Integer, POBAppOpenAdRenderer> renderers = new ConcurrentHashMap<>();

    @NonNull
    private final Context context;
    @NonNull
    private final RendererBuilder builder;
    private final int rendererId = nextRendererId.incrementAndGet();
    @NonNull
    private final POBTimeoutHandler expiryHandler = new POBTimeoutHandler(this::onExpired);
    @Nullable
    private POBInterstitialRendererListener listener;
    @Nullable
    private POBVideoAdEventListener videoListener;
    @Nullable
    private POBBannerRendering renderer;
    @Nullable
    private View adView;
    /**
     * Set by the first onShown, so a recreated activity gets the view back without a second
     * impression.
     */
    private boolean shown;

    public POBAppOpenAdRenderer(@NonNull Context context, @NonNull RendererBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    @Nullable
    static POBAppOpenAdRenderer getRenderer(int rendererId) {
        return renderers.get(rendererId);
    }

    @Override
    public void renderAd(POBAdDescriptor descriptor) {
        renderer = builder.build(descriptor, rendererId);
        // A builder that cannot handle the descriptor fails the render with 1009 instead of
        // throwing.
        if (renderer == null) {
            onAdRenderingFailed(new POBError(1009, "No renderer for the creative"));
            return;
        }
        // Only a video renderer takes the video listener. It receives whatever was set before
        // renderAd, so setting it later does not reach an inner renderer already built.
        if (renderer instanceof POBRenderer.VideoRenderer) {
            ((POBRenderer.VideoRenderer) renderer).setVideoAdEventListener(videoListener);
        }
        // Registering this object before renderAd means the render result comes back through
        // onAdRender or onAdRenderingFailed.
        renderer.setAdRendererListener(this);
        renderer.renderAd(descriptor);
    }

    @Override
    public void setAdRendererListener(POBInterstitialRendererListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVideoAdEventListener(POBVideoAdEventListener listener) {
        this.videoListener = listener;
    }

    /**
     * Shows the rendered ad in the library's full-screen activity.
     */
    @Override
    public void show(int orientation) {
        // Both are set only after a successful render and cleared by destroy, so showing before
        // render or after destroy reports 2002 to the listener.
        if (adView == null || renderer == null) {
            onAdRenderingFailed(new POBError(2002, "Can't show ad. Ad is not ready."));
            return;
        }
        // Once the ad is on its way to the screen it may no longer expire, so both this timer and
        // the inner renderer's own expiration are stopped.
        expiryHandler.cancel();
        renderer.invalidateExpiration();
        // The context may be the application rather than an activity, and starting an activity
        // from such a context requires FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, POBAppOpenAdActivity.class)
                .putExtra(EXTRA_RENDERER_ID, rendererId)
                .putExtra(EXTRA_ORIENTATION, orientation)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Called by the activity each time it is created to show the ad: the interaction starts and the
     * impression counts on the first of these only, not again when the activity is recreated.
     */
    @Nullable
    View onShown() {
        if (shown) {
            return adView;
        }
        shown = true;
        if (listener != null) {
            listener.onAdInteractionStarted();
        }
        if (listener instanceof POBFullScreenRendererListener) {
            ((POBFullScreenRendererListener) listener).onAdImpression();
        }
        return adView;
    }

    /**
     * Called by the activity when the user closes it.
     */
    void onClosed() {
        if (listener != null) {
            listener.onAdInteractionStopped();
        }
    }

    private void onExpired() {
        if (listener instanceof POBFullScreenRendererListener) {
            ((POBFullScreenRendererListener) listener).onAdExpired();
        }
    }

    @Override
    public void destroy() {
        expiryHandler.cancel();
        // With the entry gone, an activity created later finds no renderer and finishes.
        renderers.remove(rendererId);
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
        adView = null;
    }

    @Override
    public void onAdRender(@NonNull View view, @NonNull POBAdDescriptor descriptor) {
        adView = view;
        // Registering only here means getRenderer returns only instances that already hold a view.
        renderers.put(rendererId, this);
        // Only a bid reports a remaining lifetime. Other descriptors start no expiry timer, so
        // onExpired never fires for them.
        if (descriptor instanceof POBBid) {
            expiryHandler.start(((POBBid) descriptor).getRemainingExpirationTime());
        }
        if (listener != null) {
            listener.onAdRender(descriptor);
        }
    }

    @Override
    public void onAdRenderingFailed(@NonNull POBError error) {
        if (listener != null) {
            listener.onAdRenderingFailed(error);
        }
    }

    @Override
    public void onRenderAdClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onLeavingApplication() {
        if (listener instanceof POBFullScreenRendererListener) {
            ((POBFullScreenRendererListener) listener).onLeavingApplication();
        }
    }

    @Override
    public void onAdReadyToRefresh(int refreshInterval) {
        // A full-screen ad does not refresh.
    }

    @Override
    public void onReadyToExecuteTrackers() {
        if (listener != null) {
            listener.onReadyToExecuteTrackers();
        }
    }

    @Override
    public void onAdInteractionStarted() {
        // The activity reports the interaction of a full-screen ad.
    }

    @Override
    public void onAdInteractionStopped() {
        // The activity reports the interaction of a full-screen ad.
    }
}
