/*
 * Demo activity that runs several OpenWrap flows against a local stub server and prints every
 * callback. onCreate builds a vertical layout and configures the server's profile and demand. It
 * then initialises the FAN and MAX helpers and the MoPub custom event before
 * OpenWrapSDK.initialize. Only on init success is profile read from the cache manager and are the
 * jobs started: an app open ad, a GAM-backed banner, FAN and MAX partner bidding, and a bid server
 * request. The bid server's winning bid feeds GAM rewarded, GAM native and MoPub rewarded
 * handlers. The partner jobs and bidForEventHandlers read profile, so they must not run before
 * init succeeds.
 */
package com.pubmatic.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.mopub.mobileads.MoPubRewardedAds;
import com.pubmatic.sdk.appopenad.POBAppOpenAd;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.POBAdServerSignalingEventListener;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.base.POBBidderListener;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.base.POBPartnerInstantiator;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.models.POBProfileInfo;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendererListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.fanbidder.POBFANHelper;
import com.pubmatic.sdk.maxbidder.POBMAXHelper;
import com.pubmatic.sdk.maxbidder.POBMAXPartnerExtra;
import com.pubmatic.sdk.nativead.POBNativeAdEventBridge;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBiddingManager;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBOWPartnerHelper;
import com.pubmatic.sdk.openwrap.core.POBRequest;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrap.core.POBRewardedAdInteractionListener;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.DFPRewardedEventHandler;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.GAMNativeBannerEventHandler;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.GAMNativeConfiguration;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.GAMNativeEventHandler;
import com.pubmatic.sdk.openwrap.eventhandler.mopub.MoPubRewardedEventHandler;
import com.pubmatic.sdk.openwrap.eventhandler.mopub.POBMPRewardedCustomEvent;
import com.pubmatic.sdk.rewardedad.POBRewardedAdEventListener;
import com.pubmatic.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

/**
 * Shows an app open ad and a banner, and does the host's part for the plug-ins that the library's
 * rewarded, native and partner formats would load, against the stub server. Prints every callback.
 */
public class ExampleActivity extends Activity {

    /**
     * The stub server's profile and the SDK config both use PUB and PROFILE, so the SDK's profile
     * lookup finds the partners set up in configureStubServer.
     */
    private static final String PUB = "example-pub";
    private static final int PROFILE = 1;
    /**
     * Creative served by the stub demand for the app open, banner and rewarded ad units.
     */
    private static final String HTML = "<html><body><a href=\"https://advertiser.test\">Example ad</a></body></html>";

    /**
     * The banner, the FAN banner view and the GAM native view are all added here, stacked
     * vertically.
     */
    private LinearLayout layout;
    /**
     * Null until init succeeds; bidWithFan, bidWithMax and bidForEventHandlers read it.
     */
    private POBProfileInfo profile;

    /**
     * Tags each line with its job, so print("init", "onSuccess") writes "[init] onSuccess".
     */
    static void print(String job, String event) {
        System.out.println("[" + job + "] " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        try {
            // Done before SDK initialization, so the profile and demand are in place when the SDK
            // starts.
            configureStubServer();
        } catch (JSONException e) {
            // onCreate cannot throw the checked JSONException, so a bad stub setup is rethrown
            // unchecked and stops the activity.
            throw new IllegalStateException(e);
        }
        // The FAN and MAX helpers are initialised before the SDK, ahead of any partner bidding.
        POBFANHelper.init();
        POBMAXHelper.init();
        // Points MoPub's rewarded ads at POBMPRewardedCustomEvent before any MoPub rewarded
        // request is made.
        MoPubRewardedAds.setCustomEventClassName(POBMPRewardedCustomEvent.class.getName());
        // The config lists the single profile id that the stub server was given.
        OpenWrapSDK.initialize(this, new OpenWrapSDKConfig.Builder(PUB, Collections.singletonList(PROFILE)).build(),
                new OpenWrapSDKInitializer.Listener() {
                    @Override
                    public void onSuccess() {
                        print("init", "onSuccess");
                        // The cache keys profiles by string, so PROFILE 1 is looked up as "1".
                        profile = POBInstanceProvider.getCacheManager(ExampleActivity.this).getProfileInfo(String.valueOf(PROFILE));
                        // Every job starts only from here, after profile is set.
                        loadAppOpenAd();
                        loadBanner();
                        bidWithFan();
                        bidWithMax();
                        bidForEventHandlers();
                    }

                    @Override
                    public void onFailure(@NonNull POBError error) {
                        print("init", "onFailure " + error);
                    }
                });
    }

    /** The demand and the profile's partners that the stub servers answer with. */
    private void configureStubServer() throws JSONException {
        StubServer server = StubServer.start();
        // Partner 224 has one 320x50 slot with a placement and app id; partner 278 has rev_share
        // 10 and one 320x480 slot.
        server.setProfile(PUB, PROFILE, new JSONArray()
                .put(new JSONObject().put("id", "224").put("name", "FAN").put("slots", new JSONArray().put(new JSONObject()
                        .put("placementId", "example-placement").put("facebookAppID", "example-app").put("adSize", "320x50"))))
                .put(new JSONObject().put("id", "278").put("name", "MAX").put("rev_share", 10).put("slots", new JSONArray()
                        .put(new JSONObject().put("maxAdUnitID", "example-max-unit").put("adSize", "320x480")))));
        // Demand is keyed by ad unit or placement, with prices 2.0, 1.5, 1.0 and 2.5 for the four
        // keys.
        server.setDemand("example-app-open", new StubServer.Demand(2.0, HTML, 0));
        server.setDemand("example-banner", new StubServer.Demand(1.5, HTML, 0));
        server.setDemand("example-rewarded", new StubServer.Demand(1.0, HTML, 0));
        server.setDemand("example-placement", new StubServer.Demand(2.5, "", 0));
    }

    private void loadAppOpenAd() {
        POBAppOpenAd appOpenAd = new POBAppOpenAd(this, PUB, PROFILE, "example-app-open");
        appOpenAd.setListener(new POBAppOpenAd.POBAppOpenAdListener() {
            // The ad is shown as soon as it is received, so onAdOpened and the later callbacks
            // follow without further calls.
            @Override public void onAdReceived(@NonNull POBAppOpenAd ad) { print("app open", "onAdReceived"); ad.showAd(); }
            @Override public void onAdFailedToLoad(@NonNull POBAppOpenAd ad, @NonNull POBError error) { print("app open", "onAdFailedToLoad " + error); }
            @Override public void onAdFailedToShow(@NonNull POBAppOpenAd ad, @NonNull POBError error) { print("app open", "onAdFailedToShow " + error); }
            @Override public void onAdOpened(@NonNull POBAppOpenAd ad) { print("app open", "onAdOpened (shown)"); }
            @Override public void onAdImpression(@NonNull POBAppOpenAd ad) { print("app open", "onAdImpression"); }
            @Override public void onAdClosed(@NonNull POBAppOpenAd ad) { print("app open", "onAdClosed"); }
        });
        appOpenAd.loadAd();
    }

    private void loadBanner() {
        // The banner goes through a GAM native banner handler with its GAM ad unit and the
        // standard 320x50 banner size.
        POBBannerView banner = new POBBannerView(this, PUB, PROFILE, "example-banner",
                new GAMNativeBannerEventHandler(this, "/example/banner", AdSize.BANNER));
        banner.setListener(new POBBannerView.POBBannerViewListener() {
            // Prints the class of the banner's first child, which is the view actually shown.
            @Override public void onAdReceived(@NonNull POBBannerView view) { print("banner", "onAdReceived, shows " + view.getChildAt(0).getClass().getSimpleName()); }
            @Override public void onAdFailed(@NonNull POBBannerView view, @NonNull POBError error) { print("banner", "onAdFailed " + error); }
        });
        layout.addView(banner);
        banner.loadAd();
    }

    /**
     * Each request has one impression with a random UUID as its id, so repeated requests never
     * share an impression id.
     */
    private POBRequest request(POBAdFormat format, String adUnit) {
        return POBRequest.createInstance(PUB, PROFILE, format, new POBImpression[]{new POBImpression(UUID.randomUUID().toString(), adUnit)});
    }

    /** The host's part for FAN: its bidder, banner renderer and win trackers from the partner manager. */
    private void bidWithFan() {
        // Partner id 224 matches the FAN entry that the stub profile declared.
        POBPartnerInfo fan = profile.getPartnerInfo("224");
        POBBidding<POBBid> bidder = partners().getBidder(this, "224", request(POBAdFormat.BANNER, "example-fan"), fan);
        bidder.setBidderListener(new Printer("FAN banner") {
            @Override
            public void onBidsFetched(@NonNull POBBidding<POBBid> bidding, @NonNull POBAdResponse<POBBid> response) {
                super.onBidsFetched(bidding, response);
                // The renderer is only created once bids are back, and it renders the response's
                // winning bid.
                POBBannerRendering renderer = partners().getBannerRenderer(ExampleActivity.this, "224", fan);
                renderer.setAdRendererListener(new Printer("FAN banner") {
                    @Override
                    public void onAdRender(@NonNull View view, @NonNull POBAdDescriptor descriptor) {
                        super.onAdRender(view, descriptor);
                        // Win trackers for all of the response's bids are executed only after the
                        // view has been rendered and added.
                        layout.addView(view);
                        partners().getTrackerHandler("224", response.getBids(), fan,
                                POBInstanceProvider.getNetworkHandler(ExampleActivity.this)).executeWinTrackers();
                    }
                });
                renderer.renderAd(response.getWinningBid());
            }
        });
        bidder.requestBid();
    }

    /** The host's part for MAX: an interstitial instantiator with the app's placement and extras. */
    private void bidWithMax() {
        POBMAXPartnerExtra extra = new POBMAXPartnerExtra();
        // The placement and custom data travel in a partner extra, attached to the interstitial
        // config that the instantiator receives.
        extra.setMaxAdPlacement("example-placement");
        extra.setCustomData(Collections.singletonMap("revenue", "0.002"));
        POBPartnerConfig config = new POBPartnerConfig(POBPartnerConfig.AdFormat.INTERSTITIAL);
        config.addPartnerExtra(extra);
        // One instantiator provides both the bidder and the interstitial renderer for partner 278.
        POBPartnerInstantiator<POBBid> max = partners().getPartnerInstantiator(this, "278",
                request(POBAdFormat.INTERSTITIAL, "example-max"), profile.getPartnerInfo("278"), config);
        max.getBidder().setBidderListener(new Printer("MAX interstitial") {
            @Override
            public void onBidsFetched(@NonNull POBBidding<POBBid> bidding, @NonNull POBAdResponse<POBBid> response) {
                super.onBidsFetched(bidding, response);
                // The renderer is built for the winning bid from the same instantiator that
                // produced the bid.
                POBInterstitialRendering renderer = max.getInterstitialRenderer(response.getWinningBid());
                renderer.setAdRendererListener(new Printer("MAX interstitial") {
                    @Override
                    public void onAdRender(@NonNull POBAdDescriptor descriptor) {
                        super.onAdRender(descriptor);
                        // The interstitial is shown only once rendering has succeeded.
                        renderer.show(0);
                    }
                });
                renderer.renderAd(response.getWinningBid());
            }
        });
        max.getBidder().requestBid();
    }

    /** The bid server's bid that the rewarded and native formats would send to their ad servers. */
    private void bidForEventHandlers() {
        // The bidding manager wraps a manager built for the rewarded request and profile; it also
        // serves as the POBBidsProvider that the three handlers receive.
        POBBiddingManager bidder = new POBBiddingManager(POBOWPartnerHelper.createPOBManager(this,
                request(POBAdFormat.REWARDED, "example-rewarded"), profile));
        bidder.setBidderListener(new Printer("bid server") {
            @Override
            public void onBidsFetched(@NonNull POBBidding<POBBid> bidding, @NonNull POBAdResponse<POBBid> response) {
                super.onBidsFetched(bidding, response);
                // The same winning bid is sent to all three ad server handlers, each also given
                // the bidder as its bids provider.
                requestGamRewarded(bidder, response.getWinningBid());
                requestGamNative(bidder, response.getWinningBid());
                requestMoPubRewarded(bidder, response.getWinningBid());
            }
        });
        bidder.requestBid();
    }

    private void requestGamRewarded(POBBidsProvider bids, POBBid bid) {
        DFPRewardedEventHandler handler = new DFPRewardedEventHandler(this, "/example/rewarded");
        handler.setEventListener(new Printer("GAM rewarded", bids) {
            @Override
            public void onOpenWrapPartnerWin(@NonNull String bidId) {
                super.onOpenWrapPartnerWin(bidId);
                // The rewarded ad is shown only when the OpenWrap partner wins; an ad server win
                // just prints.
                handler.show();
            }
        });
        handler.requestAd(bid);
    }

    private void requestGamNative(POBBidsProvider bids, POBBid bid) {
        // Only NativeAd is configured, with a custom format id; both renderers return a fresh
        // TextView.
        GAMNativeEventHandler handler = new GAMNativeEventHandler(this, "/example/native", "example-format",
                GAMNativeConfiguration.GAMAdTypes.NativeAd);
        handler.setNativeCustomFormatAdRendererListener(ad -> new TextView(this));
        handler.setNativeAdRendererListener(ad -> new TextView(this));
        POBNativeAdEventBridge bridge = handler.createNativeAdEventBridge();
        bridge.setSignalingEventListener(new Printer("GAM native", bids) {
            @Override
            public void onOpenWrapPartnerWin(@NonNull String bidId) {
                super.onOpenWrapPartnerWin(bidId);
                // On a partner win, the bridge's ad server view is added to the layout and then
                // its impression is tracked.
                layout.addView(bridge.getAdServerView());
                bridge.trackImpression();
                print("GAM native", "shown, impression tracked on the custom format ad");
            }
        });
        bridge.requestAd(bid);
    }

    private void requestMoPubRewarded(POBBidsProvider bids, POBBid bid) {
        MoPubRewardedEventHandler handler = new MoPubRewardedEventHandler(this, "example-mopub");
        handler.setEventListener(new Printer("MoPub rewarded", bids) {
            @Override
            public void onOpenWrapPartnerWin(@NonNull String bidId) {
                super.onOpenWrapPartnerWin(bidId);
                // Replays a full rewarded interaction in order: impression, shown, a reward of 10
                // coins, then dismissed.
                POBRewardedAdInteractionListener forwarder = handler.getAdInteractionListener();
                forwarder.trackImpression();
                forwarder.trackAdShown();
                forwarder.trackAdComplete(new POBReward("coins", 10));
                forwarder.trackAdDismissed();
            }
        });
        handler.requestAd(bid);
    }

    private static com.pubmatic.sdk.openwrapbidder.POBPartnerManager partners() {
        // Partner services are cast to POBPartnerManager; a different implementation would throw
        // ClassCastException here.
        return (com.pubmatic.sdk.openwrapbidder.POBPartnerManager) POBInstanceProvider.getPartnerServices();
    }

    /** Prints every callback of the listeners that the jobs take. */
    private static class Printer implements POBBidderListener<POBBid>, POBAdRendererListener, POBInterstitialRendererListener,
            POBRewardedAdEventListener, POBAdServerSignalingEventListener {
        /**
         * Prefix for every line this listener prints.
         */
        private final String job;
        /**
         * Null for bidder and renderer jobs; the signaling jobs pass the bidder so that
         * getBidsProvider can return it.
         */
        @Nullable
        private final POBBidsProvider bids;

        Printer(String job) {
            this(job, null);
        }

        Printer(String job, @Nullable POBBidsProvider bids) {
            this.job = job;
            this.bids = bids;
        }

        /**
         * Prints the winning bid's price; the overriding jobs call this first and then continue
         * their flow.
         */
        @Override public void onBidsFetched(@NonNull POBBidding<POBBid> bidding, @NonNull POBAdResponse<POBBid> response) { print(job, "onBidsFetched, price " + response.getWinningBid().getPrice()); }
        @Override public void onBidsFailed(@NonNull POBBidding<POBBid> bidding, @NonNull POBError error) { print(job, "onBidsFailed " + error); }
        @Override public void onAdRender(@NonNull View view, @NonNull POBAdDescriptor descriptor) { print(job, "onAdRender (shown in " + view.getClass().getSimpleName() + ")"); }
        @Override public void onAdRender(@NonNull POBAdDescriptor descriptor) { print(job, "onAdRender"); }
        @Override public void onAdRenderingFailed(@NonNull POBError error) { print(job, "onAdRenderingFailed " + error); }
        @Override public void onAdReadyToRefresh(int refreshInterval) { print(job, "onAdReadyToRefresh " + refreshInterval); }
        @Override public void onReadyToExecuteTrackers() { print(job, "onReadyToExecuteTrackers"); }
        @Override public void onRenderAdClick() { print(job, "onRenderAdClick"); }
        @Override public void onAdClicked() { print(job, "onAdClicked"); }
        @Override public void onAdInteractionStarted() { print(job, "onAdInteractionStarted (shown)"); }
        @Override public void onAdInteractionStopped() { print(job, "onAdInteractionStopped"); }
        @Override public void onLeavingApplication() { print(job, "onLeavingApplication"); }
        /**
         * Returns the provider given to the constructor, or null when the single-argument
         * constructor was used.
         */
        @Nullable @Override public POBBidsProvider getBidsProvider() { return bids; }
        @Override public void onOpenWrapPartnerWin(@NonNull String bidId) { print(job, "onOpenWrapPartnerWin " + bidId); }
        @Override public void onAdServerWin() { print(job, "onAdServerWin"); }
        @Override public void onFailed(@NonNull POBError error) { print(job, "onFailed " + error); }
        @Override public void onFailedToLoad(@NonNull POBError error) { print(job, "onFailedToLoad " + error); }
        @Override public void onFailedToShow(@NonNull POBError error) { print(job, "onFailedToShow " + error); }
        @Override public void onAdOpened() { print(job, "onAdOpened (shown)"); }
        @Override public void onAdClosed() { print(job, "onAdClosed"); }
        @Override public void onAdImpression() { print(job, "onAdImpression"); }
        @Override public void onAdClick() { print(job, "onAdClick"); }
        @Override public void onReceiveReward(@NonNull POBReward reward) { print(job, "onReceiveReward " + reward); }
    }
}
