/*
 * Robolectric tests of GAMNativeEventHandler's native bridge. Each case builds a handler and
 * passes it to request(), which wires the renderers, attaches the host listener and requests an
 * ad. request() then drains the main looper so that posted callbacks have run before the asserts.
 * The shared events list records callbacks in order, so the asserts can check both which outcome
 * was signalled and in what sequence.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.pubmatic.sdk.common.POBAdServerSignalingEventListener;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.nativead.POBNativeAdEventBridge;
import com.pubmatic.sdk.openwrap.core.POBBid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GAMNativeEventHandlerTest {

    /**
     * Written by the host listener, the click listener and the config listener, and cleared
     * between scenarios so each expected list starts empty.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Both renderer listeners return this one view, so assertSame proves that the bridge hands
     * back whatever the renderer gave.
     */
    private final View serverView = new View(RuntimeEnvironment.getApplication());
    /**
     * Set only by the custom format renderer, so it stays null when that renderer is never called.
     */
    private NativeCustomFormatAd customAd;
    private POBBid bid;

    /** The host's part: the native ad's signaling listener, with the winning bid's targeting. */
    private final POBAdServerSignalingEventListener host = new POBAdServerSignalingEventListener() {
        // Returns a single targeting entry whose value is b1, the id of the bid that setUp builds.
        @Override public POBBidsProvider getBidsProvider() { return () -> Map.of("pwtsid", "b1"); }
        @Override public void onOpenWrapPartnerWin(String bidId) { events.add("partner " + bidId); }
        @Override public void onAdServerWin() { events.add("server"); }
        @Override public void onFailed(POBError error) { events.add("failed " + error.getErrorCode()); }
    };

    @Before
    public void setUp() throws Exception {
        // A bid with id b1 and price 1.0; the id reappears as "partner b1" and "configure b1" in
        // the expected events.
        bid = POBBid.build("ow", new JSONObject().put("id", "b1").put("price", 1.0));
    }

    /**
     * Sets both renderers, creates a bridge, attaches the host and requests the ad, in that order.
     * It reuses the handler it is given, so calling it twice on one handler gives two bridges of
     * that handler.
     */
    private POBNativeAdEventBridge request(GAMNativeEventHandler handler, POBBid bid) {
        handler.setNativeCustomFormatAdRendererListener(ad -> {
            customAd = ad;
            return serverView;
        });
        handler.setNativeAdRendererListener(ad -> serverView);
        POBNativeAdEventBridge bridge = handler.createNativeAdEventBridge();
        bridge.setSignalingEventListener(host);
        bridge.requestAd(bid);
        // Runs everything queued on the main looper, so events and customAd hold their final
        // values when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return bridge;
    }

    /**
     * Passing no ad types leaves the varargs array empty, which the last scenario relies on.
     */
    private static GAMNativeEventHandler handler(String adUnit, String formatId, GAMNativeConfiguration.GAMAdTypes... types) {
        return new GAMNativeEventHandler(RuntimeEnvironment.getApplication(), adUnit, formatId, types);
    }

    @Test
    public void signalTitleNamesTheWinnerAndTrackingReachesTheAd() {
        // Only NativeAd is configured, yet with a bid the test expects the ad to be rendered
        // through the custom format renderer, carrying the handler's own format id.
        POBNativeAdEventBridge bridge = request(handler("/gam/native", "ow-format", GAMNativeConfiguration.GAMAdTypes.NativeAd), bid);
        assertEquals(List.of("partner b1"), events);
        assertSame(serverView, bridge.getAdServerView());
        assertEquals("ow-format", customAd.getCustomFormatId());
        // Tracking goes through the bridge, and the test expects it to reach the custom format ad:
        // one impression, and a click recorded on the Title asset.
        bridge.trackImpression();
        bridge.trackClick();
        assertEquals(1, customAd.getImpressionCount());
        assertEquals(List.of("Title"), customAd.getClickedAssets());

        // no bid: the configured native ad wins
        events.clear();
        // Resetting it lets the null check below prove that the custom format renderer was skipped
        // when the ad server wins.
        customAd = null;
        // A null bid is expected to give a server win while still returning the same rendered
        // view.
        bridge = request(handler("/gam/native", "ow-format", GAMNativeConfiguration.GAMAdTypes.NativeAd), null);
        assertEquals(List.of("server"), events);
        assertSame(serverView, bridge.getAdServerView());
        assertEquals(null, customAd);
    }

    @Test
    public void addedCustomFormatsAreRequestedWithTheirClickListener() {
        // The format id is blank here; the custom format comes only from addNativeCustomFormatAd.
        GAMNativeEventHandler handler = handler("/gam/native", "", GAMNativeConfiguration.GAMAdTypes.NativeCustomFormatAd);
        handler.addNativeCustomFormatAd("app-format", (ad, asset) -> events.add("click " + asset));
        // The expected order puts "configure b1" before "partner b1", so the config listener must
        // run before the win is signalled.
        handler.setConfigListener((builder, configBid) -> events.add("configure " + configBid.getId()));
        POBNativeAdEventBridge bridge = request(handler, bid);
        assertEquals(List.of("configure b1", "partner b1"), events);
        // Getting the view is what triggers the renderer that sets customAd, so it must come
        // before the format id check.
        bridge.getAdServerView();
        assertEquals("app-format", customAd.getCustomFormatId());
        bridge.trackClick();
        // The click listener's event is only seen after the looper is drained, at index 2 after
        // the configure and partner events.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("click Title", events.get(2));

        // first bridge destroyed, second bridge of the same handler still requests the custom format
        bridge.destroy();
        events.clear();
        request(handler, bid).getAdServerView();
        assertEquals(List.of("configure b1", "partner b1"), events);
        assertEquals("app-format", customAd.getCustomFormatId());

        events.clear();
        // A blank ad unit, and then a blank format id with no ad types, are each expected to fail
        // with code 1001.
        request(handler("", "ow-format"), bid);
        request(handler("/gam/native", ""), bid);
        assertEquals(List.of("failed 1001", "failed 1001"), events);
    }
}
