/*
 * Runs one banner through bidding and its ad server. loadAd asks the bidding manager for bids;
 * BidListener stores the result, or null on failure, and posts a BannerRunnable to the main
 * thread. validateAndBuildPublisherAd hands a valid winning bid, or null, to the ad server
 * handler, which answers through EventListener. A partner win renders the bid with a new renderer,
 * an ad server win shows its view, and both end in showView and onAdReceived.
 */
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.base.POBBidderListener;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.openwrap.core.POBAdsHelper;
import com.pubmatic.sdk.openwrap.core.POBBanner;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBiddingManager;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBOWPartnerHelper;
import com.pubmatic.sdk.openwrap.core.POBRenderer;
import com.pubmatic.sdk.openwrap.core.POBRequest;

import java.util.UUID;

/**
 * A banner: bids, lets its ad server event handler choose between the winning bid and the ad
 * server's own ad, and shows the winner.
 */
@MainThread
public class POBBannerView extends FrameLayout {

    private static final String TAG = "POBBannerView";

    /**
     * Listener of the banner's events.
     */
    public abstract static class POBBannerViewListener {
        public void onAdReceived(@NonNull POBBannerView view) {
        }

        public void onAdFailed(@NonNull POBBannerView view, @NonNull POBError error) {
        }

        public void onAdClicked(@NonNull POBBannerView view) {
        }

        public void onAppLeaving(@NonNull POBBannerView view) {
        }

        public void onAdOpened(@NonNull POBBannerView view) {
        }

        public void onAdClosed(@NonNull POBBannerView view) {
        }

        public void onAdImpression(@NonNull POBBannerView view) {
        }
    }

    /**
     * Main-looper handler for BidListener's posts; destroy removes every pending post, so none
     * runs afterwards.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once; null when validation failed or no sizes were given, which makes every loadAd
     * fail with 1001.
     */
    @Nullable
    private final POBRequest adRequest;
    @NonNull
    private final POBBannerEvent bannerEvent;
    @Nullable
    private POBBannerViewListener listener;
    @Nullable
    private POBBiddingManager bidder;
    /**
     * Latest bids, cleared at each loadAd and on bid failure; getWinningBid and the partner-win
     * check read it.
     */
    @Nullable
    private POBAdResponse<POBBid> adResponse;
    /**
     * Renderer of the current partner win; destroyed on the next win of either side and on
     * destroy.
     */
    @Nullable
    private POBBannerRendering renderer;

    public POBBannerView(@NonNull Context context, @NonNull String publisherId, int profileId,
                         @NonNull String adUnitId, @NonNull POBBannerEvent bannerEvent) {
        super(context);
        this.bannerEvent = bannerEvent;
        // The listener is set before requestedAdSizes is read, so the handler has it from the
        // start.
        bannerEvent.setEventListener(new EventListener());
        POBAdSize[] sizes = bannerEvent.requestedAdSizes();
        POBRequest request = null;
        // One impression with a random id carries all requested sizes; for example, two sizes give
        // one banner holding both, not two impressions.
        if (POBAdsHelper.validate(context, publisherId, adUnitId) && sizes != null && sizes.length > 0) {
            POBImpression impression = new POBImpression(UUID.randomUUID().toString(), adUnitId);
            impression.setBanner(new POBBanner(sizes));
            request = POBRequest.createInstance(publisherId, profileId, POBAdFormat.BANNER, new POBImpression[]{impression});
        }
        adRequest = request;
    }

    public void setListener(@Nullable POBBannerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Requests bids, then the ad server's ad with the winning bid.
     */
    public void loadAd() {
        if (adRequest == null) {
            notifyFailed(new POBError(1001, "Missing ad request parameters. Please check input parameters."));
            return;
        }
        // Built on the first loadAd with the cached profile info for this profile id; later loads
        // reuse it and its listener.
        if (bidder == null) {
            bidder = new POBBiddingManager(POBOWPartnerHelper.createPOBManager(getContext().getApplicationContext(), adRequest,
                    POBInstanceProvider.getCacheManager(getContext()).getProfileInfo(String.valueOf(adRequest.getProfileId()))));
            bidder.setBidderListener(new BidListener(this));
        }
        // Old bids are dropped before requesting, so getWinningBid is null until the new answer
        // arrives.
        adResponse = null;
        bidder.requestBid();
    }

    /**
     * Checks the winning bid and asks the ad server event handler for an ad with it; a no-bid
     * entry or an expired bid is not sent.
     */
    void validateAndBuildPublisherAd() {
        POBBid bid = adResponse == null ? null : adResponse.getWinningBid();
        // Only a status 1 bid that hasn't expired is sent. For example, an expired bid of status 1
        // leaves the ad server to decide as if no bid had come.
        if (bid != null && (bid.getStatus() != 1 || bid.isExpired())) {
            POBLog.debug(TAG, "Winning bid is not valid, requesting the ad server without it.");
            bid = null;
        }
        bannerEvent.requestAd(bid);
    }

    @Nullable
    public POBBid getWinningBid() {
        return adResponse == null ? null : adResponse.getWinningBid();
    }

    public void destroy() {
        // Pending posts are removed first, so no queued ad server request runs against a destroyed
        // handler.
        handler.removeCallbacksAndMessages(null);
        if (bidder != null) {
            bidder.destroy();
            bidder = null;
        }
        destroyRenderer();
        bannerEvent.destroy();
        removeAllViews();
        listener = null;
    }

    private void destroyRenderer() {
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
    }

    private void showView(@NonNull View view) {
        // A view still attached to another parent is detached first, because addView throws for a
        // child that already has a parent; a view already in this banner is dropped by
        // removeAllViews.
        if (view.getParent() instanceof ViewGroup && view.getParent() != this) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        removeAllViews();
        addView(view);
        if (listener != null) {
            listener.onAdReceived(this);
        }
    }

    private void notifyFailed(@NonNull POBError error) {
        POBLog.error(TAG, "Failed to load ad: %s", error);
        if (listener != null) {
            listener.onAdFailed(this, error);
        }
    }

    /**
     * Receives the bids and posts the ad server request.
     */
    static class BidListener implements POBBidderListener<POBBid> {
        final POBBannerView bannerView;

        BidListener(@NonNull POBBannerView bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public void onBidsFetched(@NonNull POBBidding<POBBid> bidder, @NonNull POBAdResponse<POBBid> response) {
            bannerView.adResponse = response;
            // Both paths post, so the ad server is asked from the main thread even when bidding
            // fails.
            bannerView.handler.post(new BannerRunnable(this));
        }

        @Override
        public void onBidsFailed(@NonNull POBBidding<POBBid> bidder, @NonNull POBError error) {
            POBLog.debug(TAG, "Bids failed: %s; the ad server decides alone.", error);
            bannerView.adResponse = null;
            bannerView.handler.post(new BannerRunnable(this));
        }
    }

    private class EventListener implements POBBannerEventListener {
        @Nullable
        @Override
        public POBBidsProvider getBidsProvider() {
            // The bidding manager serves as the bids provider; it is null before the first loadAd
            // and after destroy, so the handler then gets no targeting.
            return bidder;
        }

        @Override
        public void onOpenWrapPartnerWin(@NonNull String bidId) {
            POBBid bid = getWinningBid();
            // A win for any bid but the current winner, or with no bids at all, is a 1010 failure;
            // this happens, for example, after a new loadAd cleared the response.
            if (bid == null || !bidId.equals(bid.getId())) {
                notifyFailed(new POBError(1010, "No winning bid for the partner win of " + bidId));
                return;
            }
            // Marked won before rendering, so later checks of this bid see the win.
            bid.setHasWon(true);
            // Any earlier renderer is destroyed first. A video bid gets a video renderer bounded
            // by its remaining expiration time; any other bid gets an inline banner renderer with
            // its refresh interval.
            destroyRenderer();
            renderer = bid.isVideo()
                    ? POBRenderer.videoRenderer(getContext(), bid, bid.getRemainingExpirationTime(), POBAdFormat.BANNER)
                    : POBRenderer.bannerRenderer(getContext(), "inline", bid.getRefreshInterval(), 0);
            renderer.setAdRendererListener(new RendererListener());
            renderer.renderAd(bid);
        }

        @Override
        public void onAdServerWin(@NonNull View view) {
            // A previous partner ad's renderer is destroyed before the ad server's view replaces
            // it.
            destroyRenderer();
            showView(view);
        }

        @Override
        public void onFailed(@NonNull POBError error) {
            notifyFailed(error);
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                listener.onAdClicked(POBBannerView.this);
            }
        }

        @Override
        public void onAdOpened() {
            if (listener != null) {
                listener.onAdOpened(POBBannerView.this);
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onAdClosed(POBBannerView.this);
            }
        }

        @Override
        public void onAdServerImpressionRecorded() {
            if (listener != null) {
                listener.onAdImpression(POBBannerView.this);
            }
        }

        @Override
        public void onAdExecutionComplete() {
            POBLog.debug(TAG, "The ad server's ad went to its event handler.");
        }
    }

    private class RendererListener implements POBAdRendererListener {
        @Override
        public void onAdRender(@NonNull View view, @NonNull POBAdDescriptor descriptor) {
            // The rendered partner ad takes the same showView path, so the listener hears
            // onAdReceived for either winner.
            showView(view);
        }

        @Override
        public void onAdRenderingFailed(@NonNull POBError error) {
            notifyFailed(error);
        }

        @Override
        public void onAdReadyToRefresh(int refreshInterval) {
            // Only logged; nothing here schedules a refresh.
            POBLog.debug(TAG, "Ready to refresh in %d s.", refreshInterval);
        }

        @Override
        public void onReadyToExecuteTrackers() {
        }

        @Override
        public void onRenderAdClick() {
            if (listener != null) {
                listener.onAdClicked(POBBannerView.this);
            }
        }

        /**
         * Interaction start and stop reach the listener as opened and closed, just as the ad
         * server's open and close do.
         */
        @Override
        public void onAdInteractionStarted() {
            if (listener != null) {
                listener.onAdOpened(POBBannerView.this);
            }
        }

        @Override
        public void onAdInteractionStopped() {
            if (listener != null) {
                listener.onAdClosed(POBBannerView.this);
            }
        }

        @Override
        public void onLeavingApplication() {
            if (listener != null) {
                listener.onAppLeaving(POBBannerView.this);
            }
        }
    }
}
