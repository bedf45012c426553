/*
 * Tests GAMNativeBannerEventHandler both inside a POBBannerView served by a local stub bid server
 * and alone with a bare POBBannerEventListener. Each callback is appended to events as a string.
 * idleUntil drains the main looper with short sleeps until an entry with a given prefix shows up,
 * and showBanner initializes the SDK with profile 7, then attaches and loads a banner. The tests
 * cover partner and server wins, the sizes sent in the bid request, the 400 ms wait for the app
 * event, late events, native and custom-format answers, and how GAM errors map.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.openwrap.banner.POBBannerEvent;
import com.pubmatic.sdk.openwrap.banner.POBBannerEventListener;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GAMNativeBannerEventHandlerTest {

    static final String PUB = "pub-gam";
    static final String HTML = "<html><body>bid creative</body></html>";

    private final List<String> events = new ArrayList<>();
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void idleUntil(List<String> events, String prefix) {
        // Up to 300 rounds of idling plus a 10 ms sleep, about 3 seconds, so stub server responses
        // handled on other threads can reach the main looper. The assert then fails with the
        // events actually seen.
        for (int i = 0; i < 300 && events.stream().noneMatch(e -> e.startsWith(prefix)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(prefix + " not in " + events, events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** The app's part: initializes the SDK against the stub server and puts a banner on screen. */
    static POBBannerView showBanner(Activity activity, StubServer server, List<String> events, String adUnit, POBBannerEvent handler) {
        // The empty profile 7 is set and the SDK initialized again before every banner. Events are
        // cleared after init so callers see only the banner's own events.
        server.setProfile(PUB, 7, new JSONArray());
        OpenWrapSDK.initialize(activity, new OpenWrapSDKConfig.Builder(PUB, Collections.singletonList(7)).build(),
                new OpenWrapSDKInitializer.Listener() {
                    @Override public void onSuccess() { events.add("init"); }
                    @Override public void onFailure(POBError error) { events.add("init failed"); }
                });
        idleUntil(events, "init");
        events.clear();
        POBBannerView banner = new POBBannerView(activity, PUB, 7, adUnit, handler);
        banner.setListener(new POBBannerView.POBBannerViewListener() {
            @Override public void onAdReceived(POBBannerView view) { events.add("received"); }
            @Override public void onAdFailed(POBBannerView view, POBError error) { events.add("failed " + error.getErrorCode() + " " + error.getErrorMessage()); }
            @Override public void onAdImpression(POBBannerView view) { events.add("impression"); }
        });
        // Attached to the activity before loading, so the view is on screen when the ad arrives.
        activity.setContentView(banner);
        banner.loadAd();
        return banner;
    }

    @Test
    public void partnerWinRendersBidAndServerWinShowsGamView() throws Exception {
        server.setDemand("ow-unit", new StubServer.Demand(1.5, HTML, 0));
        // The handler gets sizes 320x50 and 300x250, and the app event listener records every app
        // event the handler passes on.
        GAMNativeBannerEventHandler handler = new GAMNativeBannerEventHandler(activity, "/gam/unit", AdSize.BANNER, AdSize.MEDIUM_RECTANGLE);
        handler.setAppEventListener((name, value) -> events.add("app " + name + " " + value));
        POBBannerView banner = showBanner(activity, server, events, "ow-unit", handler);
        idleUntil(events, "app");
        String bidId = banner.getWinningBid().getId();
        // A partner win yields received, then the app event pubmaticdm with the winning bid's id;
        // the bid's HTML is loaded into the WebView child.
        assertEquals(List.of("received", "app pubmaticdm " + bidId), events);
        WebView webView = (WebView) banner.getChildAt(0);
        assertEquals(HTML, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // the handler's sizes went into the bid request, and the served size is the first one
        JSONObject imp = new JSONObject(server.getCalls().get(server.getCalls().size() - 1).body).getJSONArray("imp").getJSONObject(0);
        assertEquals("[{\"w\":320,\"h\":50},{\"w\":300,\"h\":250}]", imp.getJSONObject("banner").getJSONArray("format").toString());
        assertEquals(new POBAdSize(320, 50), handler.getAdSize());

        // no bid: the ad server's own banner is shown, and records its impression on screen
        events.clear();
        banner = showBanner(activity, server, events, "no-demand", new GAMNativeBannerEventHandler(activity, "/gam/unit", AdSize.BANNER));
        idleUntil(events, "received");
        // Sorting drops the order of impression and received, which the test does not fix.
        events.sort(null);
        assertEquals(List.of("impression", "received"), events);
        assertTrue(banner.getChildAt(0) instanceof AdManagerAdView);

        // a GAM failure reaches the banner view's listener
        events.clear();
        showBanner(activity, server, events, "ow-unit", new GAMNativeBannerEventHandler(activity, "", AdSize.BANNER));
        idleUntil(events, "failed");
        // The error text comes with the code, so the exact message is part of what is checked.
        assertEquals(List.of("failed 1001 Invalid handler input params, please provide valid context or adUnitId."), events);
    }

    /** A bare listener of the handler, with the given targeting. */
    private POBBannerEventListener listener(Map<String, String> targeting) {
        // Only the handler's outcome events are recorded; click, open and close are ignored.
        return new POBBannerEventListener() {
            @Override public POBBidsProvider getBidsProvider() { return () -> targeting; }
            @Override public void onOpenWrapPartnerWin(String bidId) { events.add("partner " + bidId); }
            @Override public void onAdServerWin(View view) { events.add("server"); }
            @Override public void onFailed(POBError error) { events.add("failed " + error.getErrorCode() + " " + error.getErrorMessage()); }
            @Override public void onAdClick() { }
            @Override public void onAdOpened() { }
            @Override public void onAdClosed() { }
            @Override public void onAdServerImpressionRecorded() { events.add("impression"); }
            @Override public void onAdExecutionComplete() { events.add("complete"); }
        };
    }

    @Test
    public void targetedBannerWaits400msForTheAppEventElseServerWins() throws Exception {
        POBBid bid = POBBid.build("ow", new JSONObject().put("id", "b1").put("price", 1.0));
        GAMNativeBannerEventHandler handler = new GAMNativeBannerEventHandler(activity, "/gam/unit", AdSize.BANNER);
        handler.setAppEventListener((name, value) -> events.add("app " + name + " " + value));
        // The targeting holds a price key, pwtecp, but no bid id, and no app event comes. The
        // handler reports nothing for 399 ms and the server win at 400 ms.
        handler.setEventListener(listener(Map.of("pwtecp", "1.00")));
        handler.requestAd(bid);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("server"), events);
        // a late partner event only reaches the app
        ((AdManagerAdView) handler.getAdServerView()).dispatchAppEvent("pubmaticdm", "b1");
        assertEquals(List.of("server", "app pubmaticdm b1"), events);

        // without targeting the ad server wins at once
        events.clear();
        handler.requestAd(null);
        // A single idle is enough here, since no delayed time needs to pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("server"), events);

        // asked again within 400 ms of a targeted banner and answered with a native ad: the first
        // banner's timeout fails nothing
        events.clear();
        handler.requestAd(bid);
        // Native is configured 200 ms into the first request's wait, and a second request is made.
        // 400 ms later only complete and the native ad have been reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        handler.configureNativeAd(new GAMNativeBannerEventHandler.NativeAdListener() {
            @Override public void onAdReceived(NativeAd nativeAd) { events.add("native"); }
        });
        handler.requestAd(bid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(List.of("complete", "native"), events);

        // a GAM load failure reaches the listener mapped
        events.clear();
        // Built with no sizes, so GAM rejects the banner request. The listener gets 1001, with
        // GAM's code 1 and its message in the text.
        handler = new GAMNativeBannerEventHandler(activity, "/gam/unit");
        handler.setEventListener(listener(Map.of()));
        handler.requestAd(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed 1001 Ad Server Error(1) - Invalid request: no banner ad size."), events);
    }

    @Test
    public void nativeAndCustomFormatAdsGoToTheHandlersListeners() {
        GAMNativeBannerEventHandler handler = new GAMNativeBannerEventHandler(activity, "/gam/unit", AdSize.BANNER);
        // No bid and empty targeting, so the ad server's answer goes straight to the configured
        // native listener.
        handler.setEventListener(listener(Map.of()));
        handler.configureNativeAd(new GAMNativeBannerEventHandler.NativeAdListener() {
            @Override public void onAdReceived(NativeAd nativeAd) { events.add("native " + nativeAd.getHeadline()); }
        });
        handler.requestAd(null);
        shadowOf(Looper.getMainLooper()).idle();
        // complete is reported first, then the native ad with its headline "Ad server creative".
        assertEquals(List.of("complete", "native Ad server creative"), events);

        events.clear();
        // The native listener is cleared first, so the next answer must go to the custom-format
        // listener for template "tmpl"; the third argument is left null.
        handler.configureNativeAd(null);
        handler.configureNativeCustomFormatAd("tmpl", new GAMNativeBannerEventHandler.NativeCustomFormatAdListener() {
            @Override public void onAdReceived(NativeCustomFormatAd ad) { events.add("custom " + ad.getCustomFormatId()); }
        }, null);
        handler.requestAd(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("complete", "custom tmpl"), events);
    }
}
