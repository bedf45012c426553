/*
 * Tests the FAN partner adapter end to end against a StubServer. Each step first seeds a profile
 * whose only partner is id 224 and runs OpenWrapSDK.initialize, then asks POBPartnerManager for a
 * bidder, renderer or tracker handler built from that profile's partner info. Reflective recorder
 * proxies capture listener calls into the shared events and args fields, and waitFor pumps the
 * main looper until the expected events arrive. setUp registers the FAN services through
 * POBFANHelper.init and sets consent and COPPA on the shared SDK config; both values appear later
 * in the outgoing bid request.
 */
package com.pubmatic.sdk.fanbidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.POBSDKConfig;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.base.POBBidderListener;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendererListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;
import com.pubmatic.sdk.openwrapbidder.POBPartnerManager;
import com.pubmatic.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class POBFANPartnerTest {

    private static final String PUB = "pub-012";
    /**
     * Slot with placement, app id and ad size; the failure test drops each of these keys in turn
     * to check that no adapter object is built.
     */
    private static final String SLOT = "{\"placementId\":\"P1\",\"facebookAppID\":\"APP1\",\"adSize\":\"320x50\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    /**
     * Each entry is a method name followed by the code of any POBError argument and any Integer
     * argument, in call order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the last argument array per method name, so a repeated call overwrites the earlier
     * entry.
     */
    private final Map<String, Object[]> args = new HashMap<>();
    private StubServer server;
    private POBPartnerManager manager;
    private POBRequest request;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.clear();
        POBFANHelper.init();
        manager = (POBPartnerManager) POBInstanceProvider.getPartnerServices();
        request = POBRequest.createInstance(PUB, 1, POBAdFormat.BANNER, new POBImpression[]{new POBImpression("imp1", "unit")});
        POBSDKConfig config = POBInstanceProvider.getSdkConfig();
        config.setGdprConsent("CONSENT");
        config.setCoppa(true);
    }

    @After
    public void tearDown() {
        // The tracker test switches the default locale, so it is restored here before later tests
        // format numbers.
        Locale.setDefault(locale);
    }

    /** The profile's FAN partner info, as OpenWrapSDK.initialize stores it. */
    private POBPartnerInfo partnerInfo(int profile, String slot) throws Exception {
        // Cleared so the wait below only sees this initialization's onSuccess.
        events.clear();
        // The profile carries one partner, id 224 named FAN with zero revenue share, and its slots
        // array is the given JSON.
        server.setProfile(PUB, profile, new JSONArray("[{\"id\":\"224\",\"name\":\"FAN\",\"rev_share\":0,\"slots\":[" + slot + "]}]"));
        OpenWrapSDK.initialize(context, new OpenWrapSDKConfig.Builder(PUB, List.of(profile)).build(), recorder(OpenWrapSDKInitializer.Listener.class));
        waitFor(() -> events.contains("onSuccess"));
        // Reading back from the cache hands the adapters the slot values exactly as the SDK parsed
        // them.
        return POBInstanceProvider.getCacheManager(context).getProfileInfo(String.valueOf(profile)).getPartnerInfo("224");
    }

    private Object requestBid(POBBidding<POBBid> bidder) {
        events.clear();
        bidder.setBidderListener(recorder(POBBidderListener.class));
        bidder.requestBid();
        waitFor(() -> !events.isEmpty());
        // The first event's method name selects the stored arguments, and index 1 is the second
        // listener argument. Callers treat it as the POBAdResponse on success or the POBError on
        // failure.
        return args.get(events.get(0).split(" ")[0])[1];
    }

    @SuppressWarnings("unchecked")
    private POBBid fetchBid(POBPartnerInfo info) {
        // Assumes the request succeeds; a failure result would make this cast throw
        // ClassCastException.
        return ((POBAdResponse<POBBid>) requestBid(manager.getBidder(context, "224", request, info))).getWinningBid();
    }

    @Test
    public void bidderSendsOpenRtbRequestToFanAndReturnsSlotSizedBids() throws Exception {
        // Demand for placement P1 at price 2.5; the test mode set below must show up as test=1 in
        // the request body.
        server.setDemand("P1", new StubServer.Demand(2.5, "", 0));
        request.setTestMode(true);
        POBBid bid = fetchBid(partnerInfo(1, SLOT));

        assertEquals(2.5, bid.getPrice(), 0);
        // Width and height come from the slot's adSize 320x50; the partner name and id come from
        // the profile.
        assertEquals("320x50 FAN 224", bid.getWidth() + "x" + bid.getHeight() + " " + bid.getPartnerName() + " " + bid.getPartnerId());
        assertEquals("{\"placement_id\":\"P1\"}", bid.getRenderableContent());
        // pwtpb is the price written with two decimals, so 2.5 gives 2.50.
        assertEquals("2.50", bid.getTargetingInfo().get("pwtpb"));

        // Calls count from setUp's clear; an earlier request in this test takes index 0, which
        // leaves the FAN bid request at index 1.
        StubServer.Call call = server.getCalls().get(1);
        assertEquals(POBFANBidderConstants.FAN_URL, call.url);
        JSONObject body = new JSONObject(call.body);
        assertTrue(body.getJSONObject("user").getString("buyeruid").length() > 0);
        assertEquals("CONSENT", body.getJSONObject("user").getJSONObject("ext").getString("consent"));
        JSONObject imp = body.getJSONArray("imp").getJSONObject(0);
        assertEquals("P1 imp1 0 320x50", imp.getString("tagid") + " " + imp.getString("id") + " " + imp.getInt("instl")
                + " " + imp.getJSONObject("banner").getInt("w") + "x" + imp.getJSONObject("banner").getInt("h"));
        assertEquals("APP1", body.getJSONObject("app").getString("id"));
        assertEquals("APP1", body.getJSONObject("ext").getString("platformid"));
        assertEquals("robolectric", body.getJSONObject("device").getString("make"));
        assertEquals(1, body.getJSONObject("regs").getInt("coppa"));
        assertEquals(1, body.getInt("test"));
        assertEquals(5000, body.getInt("tmax"));
    }

    @Test
    public void failureTakesFanHeaderAndMissingSlotValuesGiveNoBidderOrRequest() throws Exception {
        // Profile 2 sets no demand for P1, so the bid fails. The code and message come from the
        // server's response.
        POBError error = (POBError) requestBid(manager.getBidder(context, "224", request, partnerInfo(2, SLOT)));
        assertEquals("1002 No fill for placement P1", error.getErrorCode() + " " + error.getErrorMessage());

        // Without adSize no bidder is built, and without facebookAppID no banner renderer. Without
        // placementId there is neither an interstitial renderer nor a tracker handler, yet a
        // bidder is still built.
        assertNull(manager.getBidder(context, "224", request, partnerInfo(3, "{\"placementId\":\"P1\",\"facebookAppID\":\"APP1\"}")));
        assertNull(manager.getBannerRenderer(context, "224", partnerInfo(4, "{\"placementId\":\"P1\"}")));
        POBPartnerInfo noPlacement = partnerInfo(8, "{\"facebookAppID\":\"APP1\",\"adSize\":\"320x50\"}");
        assertNull(manager.getInterstitialRenderer(context, "224", noPlacement));
        assertNull(manager.getTrackerHandler("224", new ArrayList<>(), noPlacement, POBInstanceProvider.getNetworkHandler(context)));

        // The call count is saved first: the bidder without a placement fails with 1001 and sends
        // no request.
        int calls = server.getCalls().size();
        error = (POBError) requestBid(manager.getBidder(context, "224", request, noPlacement));
        assertEquals(1001, error.getErrorCode());
        assertEquals(calls, server.getCalls().size());
    }

    @Test
    public void bannerRendererRendersFanBidIntoAdViewAndMapsErrors() throws Exception {
        server.setDemand("P1", new StubServer.Demand(1.0, "", 0));
        POBPartnerInfo info = partnerInfo(5, SLOT);
        POBBid bid = fetchBid(info);
        POBBannerRendering renderer = manager.getBannerRenderer(context, "224", info);
        events.clear();
        renderer.setAdRendererListener(recorder(POBAdRendererListener.class));
        renderer.renderAd(bid);
        waitFor(() -> !events.isEmpty());
        ((POBFANBannerRenderer) renderer).onAdClicked(null);
        // The 0 after onAdReadyToRefresh is its Integer argument, which recorder appends.
        assertEquals(List.of("onAdRender", "onAdReadyToRefresh 0", "onReadyToExecuteTrackers", "onRenderAdClick"), events);
        assertTrue(args.get("onAdRender")[0] instanceof AdView);
        assertEquals(bid, args.get("onAdRender")[1]);

        // A payload for another placement is no fill; no placement a server error; network errors keep their code.
        events.clear();
        // The adm names placement P2, while this renderer holds P1.
        renderer.renderAd(POBBid.build("FAN", new JSONObject("{\"adm\":\"{\\\"placement_id\\\":\\\"P2\\\"}\"}")));
        // Built directly with an empty placement id, bypassing the manager's slot checks.
        POBFANBannerRenderer noPlacement = new POBFANBannerRenderer(context, "", AdSize.BANNER_HEIGHT_50);
        noPlacement.setAdRendererListener(recorder(POBAdRendererListener.class));
        noPlacement.renderAd(bid);
        // Both renders fail asynchronously; onError is then driven by hand with a network error.
        waitFor(() -> events.size() == 2);
        noPlacement.onError(null, AdError.NETWORK_ERROR);
        assertEquals(List.of("onAdRenderingFailed 1002", "onAdRenderingFailed 1004", "onAdRenderingFailed 1003"), events);
    }

    @Test
    public void interstitialRendererLoadsShowsAndReportsDisplayAndDismissal() throws Exception {
        server.setDemand("P1", new StubServer.Demand(1.0, "", 0));
        POBPartnerInfo info = partnerInfo(6, SLOT);
        POBBid bid = fetchBid(info);
        POBInterstitialRendering renderer = manager.getInterstitialRenderer(context, "224", info);
        events.clear();
        renderer.setAdRendererListener(recorder(POBInterstitialRendererListener.class));
        // show before any renderAd must fail, and it produces the first event, 2002.
        renderer.show(0);
        renderer.renderAd(bid);
        // A successful render reports onAdRender and then onReadyToExecuteTrackers.
        waitFor(() -> events.size() == 3);
        renderer.show(0);
        // Showing the loaded ad yields both the interaction start and stop events without further
        // test action.
        waitFor(() -> events.size() == 5);
        // An adm that is not a FAN payload fails with 1002, as in the banner case.
        renderer.renderAd(POBBid.build("FAN", new JSONObject().put("adm", "not a FAN payload")));
        waitFor(() -> events.size() == 6);
        assertEquals(List.of("onAdRenderingFailed 2002", "onAdRender", "onReadyToExecuteTrackers",
                "onAdInteractionStarted", "onAdInteractionStopped", "onAdRenderingFailed 1002"), events);
    }

    @Test
    public void trackersSendWinPriceLossCodesAndGenericLossUrl() throws Exception {
        server.setDemand("P1", new StubServer.Demand(2.5, "", 0));
        POBPartnerInfo info = partnerInfo(7, SLOT);
        POBBid bid = fetchBid(info);
        POBTrackerHandling trackers = manager.getTrackerHandler("224", List.of(bid), info, POBInstanceProvider.getNetworkHandler(context));
        // Losses reported through noBids have no bid to name, so only errors carrying an
        // AUCTION_ID extra build a request.
        POBTrackerHandling noBids = manager.getTrackerHandler("224", new ArrayList<>(), info, POBInstanceProvider.getNetworkHandler(context));
        // Clears the profile and bid calls so only tracker requests are counted.
        server.clear();
        // a device whose locale writes Arabic digits and a decimal comma
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        trackers.executeWinTrackers();
        trackers.executeLossTracker(new POBError(3002, "ad server won"));
        trackers.executeLossTracker(new POBError(3001, "lower", new HashMap<>(Map.of("AUCTION_PRICE", 3.0))));
        trackers.executeLossTracker(new POBError(1010, "ad server failed"));
        trackers.executeLossTracker(new POBError(1005, "timeout", new HashMap<>(Map.of("AUCTION_ID", "A9"))));
        trackers.executeLossTracker(new POBError(4000, "unknown"));
        noBids.executeLossTracker(new POBError(1002, "no bid", new HashMap<>(Map.of("AUCTION_ID", "A8"))));
        noBids.executeLossTracker(new POBError(4000, "unknown"));
        // Eight tracker calls yield seven requests, so one of them sends nothing.
        waitFor(() -> server.getCalls().size() == 7);

        // Both the partner and app parameters come from the slot's facebookAppID APP1.
        String tracker = "https://www.facebook.com/audiencenetwork/nurl/?partner=APP1&app=APP1&auction=";
        String bidTracker = tracker + bid.getId() + "&ortb_loss_code=";
        // Compared sorted because the requests may finish in any order. Errors with an AUCTION_ID
        // (A8, A9) use that id in place of a bid id and carry no clearing price. The only 3.00
        // clearing price comes from the AUCTION_PRICE extra. Prices stay in ASCII digits with a
        // point under ar-EG.
        assertEquals(Stream.of(tracker + "A8&ortb_loss_code=9", tracker + "A9&ortb_loss_code=2",
                        bidTracker + "-1&clearing_price=2.50", bidTracker + "-1&clearing_price=2.50",
                        bidTracker + "102&clearing_price=3.00", bidTracker + "4900&clearing_price=2.50",
                        bidTracker + "4903&clearing_price=2.51").sorted().collect(Collectors.toList()),
                server.getCalls().stream().map(c -> c.url).sorted().collect(Collectors.toList()));
    }

    @Test
    public void fanSizeMapping() {
        // 300x50 maps to the 50-high banner just as 320x50 does. Sizes without a FAN constant
        // become a custom AdSize whose toString is WxH, and null gives 0x0.
        assertEquals(AdSize.BANNER_HEIGHT_50, POBFANHelper.getAdSize(new POBAdSize(300, 50)));
        assertEquals(AdSize.BANNER_HEIGHT_90, POBFANHelper.getAdSize(POBAdSize.BANNER_SIZE_728x90));
        assertEquals(AdSize.RECTANGLE_HEIGHT_250, POBFANHelper.getAdSize(POBAdSize.BANNER_SIZE_300x250));
        assertEquals("300x600", POBFANHelper.getAdSize(new POBAdSize(300, 600)).toString());
        assertEquals("0x0", POBFANHelper.getAdSize(null).toString());
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered here: equals by identity, hashCode 0, toString the
                // interface name. As a result they never appear as events.
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            StringBuilder event = new StringBuilder(method.getName());
            for (Object arg : a == null ? new Object[0] : a) {
                // Only error codes and Integer values go into the event string, as in
                // onAdRenderingFailed 1002; all other arguments are kept only in args.
                if (arg instanceof POBError || arg instanceof Integer) {
                    event.append(' ').append(arg instanceof POBError ? ((POBError) arg).getErrorCode() : arg);
                }
            }
            events.add(event.toString());
            args.put(method.getName(), a);
            return null;
        });
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of idling the main looper and sleeping 10 ms give about 3 s of real
        // time before the final assert fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep lets background work such as stub-server requests progress between
                // idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
