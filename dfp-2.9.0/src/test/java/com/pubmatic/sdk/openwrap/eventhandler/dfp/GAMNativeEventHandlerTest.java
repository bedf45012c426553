/*
 * Runs GAMNativeEventHandler inside a real POBBannerView against a local stub bid server. setUp
 * starts and clears the server, gives it an empty profile for PUB and profile 9, initializes the
 * SDK and waits for the init callback. Every banner and app-event callback is appended to events,
 * and idleUntil drains the main looper until an expected entry appears.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.stubs.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GAMNativeEventHandlerTest {

    private static final String PUB = "pub-gam29";
    private static final String HTML = "<html><body>bid creative</body></html>";

    private final List<String> events = new ArrayList<>();
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.setProfile(PUB, 9, new JSONArray());
        OpenWrapSDK.initialize(activity, new OpenWrapSDKConfig.Builder(PUB, Collections.singletonList(9)).build(),
                new OpenWrapSDKInitializer.Listener() {
                    @Override public void onSuccess() { events.add("init"); }
                    @Override public void onFailure(POBError error) { events.add("init failed"); }
                });
        // Initialization finishes off the test thread, so the loop idles and sleeps until "init"
        // arrives. Clearing afterwards leaves only each test's own events.
        idleUntil("init");
        events.clear();
    }

    private void idleUntil(String prefix) {
        idleUntil(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        // Asserting after the wait makes a timeout fail with the events actually seen.
        assertTrue(prefix + " not in " + events, events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    private static void idleUntil(BooleanSupplier condition) {
        // Up to 300 rounds of idling plus a 10 ms sleep, about 3 seconds, which gives background
        // network work time to post its results back to the main looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's part: a banner with this handler on screen, loading. */
    private POBBannerView load(String adUnit, GAMNativeEventHandler handler) {
        handler.setAppEventListener((name, value) -> events.add("app " + name + " " + value));
        POBBannerView banner = new POBBannerView(activity, PUB, 9, adUnit, handler);
        banner.setListener(new POBBannerView.POBBannerViewListener() {
            @Override public void onAdReceived(POBBannerView view) { events.add("received"); }
            @Override public void onAdFailed(POBBannerView view, POBError error) { events.add("failed " + error.getErrorCode()); }
            @Override public void onAdImpression(POBBannerView view) { events.add("impression"); }
        });
        // Attached to the activity before loadAd; the server-win case expects an impression event
        // alongside received.
        activity.setContentView(banner);
        banner.loadAd();
        return banner;
    }

    @Test
    public void partnerWinRendersBidAndServerWinShowsGamView() {
        // Stub demand for ad unit "ow-unit" only: a 1.5 bid carrying the HTML creative.
        server.setDemand("ow-unit", new StubServer.Demand(1.5, HTML, 0));
        POBBannerView banner = load("ow-unit", new GAMNativeEventHandler(activity, "/gam/unit", AdSize.BANNER));
        idleUntil("app");
        // A partner win shows as received followed by the app event pubmaticdm carrying the
        // winning bid's id; the banner's WebView got the bid's HTML.
        assertEquals(List.of("received", "app pubmaticdm " + banner.getWinningBid().getId()), events);
        assertEquals(HTML, shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().data);

        events.clear();
        banner = load("no-demand", new GAMNativeEventHandler(activity, "/gam/unit", AdSize.BANNER));
        idleUntil("received");
        // Sorted because impression and received may come in either order in a server win.
        events.sort(null);
        assertEquals(List.of("impression", "received"), events);
        assertTrue(banner.getChildAt(0) instanceof AdManagerAdView);
    }

    @Test
    public void targetingWithoutTheAppEventWaits400msAndFailuresAreMapped() {
        server.setDemand("ow-unit", new StubServer.Demand(1.5, HTML, 0));
        GAMNativeEventHandler handler = new GAMNativeEventHandler(activity, "/gam/unit", AdSize.BANNER);
        // the app's configure runs after the bid's targeting: here it takes the bid id out
        handler.setConfigListener((builder, bid) -> builder.addCustomTargeting("pwtsid", ""));
        POBBannerView banner = load("ow-unit", handler);
        // Waits for the handler's ad server view to exist before timing the 400 ms.
        idleUntil(() -> handler.getAdServerView() != null);
        // Nothing for 399 ms, then received at 400 ms: the handler waits exactly 400 ms for the
        // app event before the banner goes through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(events.contains("received"));

        // asked again within 400 ms of a targeted banner and answered with a native ad: the first
        // banner's timeout fails nothing
        events.clear();
        // Requests again with the winning bid, switches to native 200 ms later, and requests with
        // no bid. After another 400 ms only the native ad is reported, so the first request's
        // pending timeout produced no failure.
        handler.requestAd(banner.getWinningBid());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        handler.configureNativeAd(new GAMNativeEventHandler.NativeAdListener() {
            @Override public void onAdReceived(NativeAd nativeAd) { events.add("native"); }
        });
        handler.requestAd(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(List.of("native"), events);

        events.clear();
        // An empty GAM ad unit reaches the banner listener as failure 1001.
        load("ow-unit", new GAMNativeEventHandler(activity, "", AdSize.BANNER));
        idleUntil("failed");
        assertEquals(List.of("failed 1001"), events);
    }
}
