/*
 * Checks the core request and response rules of OpenWrap end to end under Robolectric. The tests
 * cover the JSON that POBRequestBuilder writes, how POBBidsBuilder picks a winner, bid expiry and
 * targeting, and how POBCommunicator and POBNetworkHandler map failures to error codes. The tests
 * change the shared singletons in POBInstanceProvider, so tearDown puts them back after each test.
 * The network cases use a local HTTP server whose path picks the status code it returns.
 */
package com.pubmatic.sdk.openwrap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBCommunicator;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.models.POBProfileInfo;
import com.pubmatic.sdk.common.network.POBHttpRequest;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBNetworkResult;
import com.pubmatic.sdk.openwrap.core.internal.POBBidsBuilder;
import com.pubmatic.sdk.openwrap.core.internal.POBResponseParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class POBCoreRulesTest {

    /**
     * The Robolectric application, used both for device and app info and as the builder's context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The SDK config and partner services are process-wide, so a consent, COPPA or targeting
        // hook left by one test would leak into the next.
        POBInstanceProvider.setPartnerServices(null);
        POBInstanceProvider.getSdkConfig().setGdprConsent(null);
        POBInstanceProvider.getSdkConfig().setCoppa(null);
    }

    @Test
    public void requestJsonCarriesEveryValueTheAdSet() throws Exception {
        POBImpression impression = new POBImpression("imp-1", "unit-1");
        impression.setInterstitial(true);
        impression.setAppOpenAd(true);
        impression.setAdPosition(POBRequest.AdPosition.FULL_SCREEN);
        impression.setCtaOverlayEnabled(true);
        impression.setMRAIDAppStatusEnabled(true);
        impression.setBanner(new POBBanner(new POBAdSize[]{new POBAdSize(320, 480)}));
        impression.setVideo(new POBVideo(POBVideo.Placement.INTERSTITIAL, POBVideo.Plcmt.INTERSTITIAL,
                POBVideo.Linearity.LINEAR, new POBAdSize(320, 480)));
        impression.setAppInstallStatus(1);
        // createInstance is non-null here because the publisher id is not empty and there is one
        // impression.
        POBRequest request = POBRequest.createInstance("pub-1", 7, POBAdFormat.APP_OPEN_AD, new POBImpression[]{impression});
        // Records an impression for the format, so the later impdepth check expects at least 1.
        POBAdsHelper.recordImpressionDepth(context, POBAdFormat.APP_OPEN_AD);
        POBInstanceProvider.getSdkConfig().setGdprConsent("consent-string");
        POBInstanceProvider.getSdkConfig().setCoppa(true);
        POBRequestBuilder builder = new POBRequestBuilder(request, POBOWPartnerHelper.BID_SERVER_URL, context);
        // The profile's timeout of 2 must override the request's default of 5 seconds, which is
        // checked as 2000 ms below.
        builder.setProfileInfo(POBProfileInfo.build(new JSONObject().put("pid", 7).put("versionId", 3).put("tmax", 2)));
        builder.setAppInfo(POBInstanceProvider.getAppInfo(context));
        POBHttpRequest http = builder.build();

        assertEquals(POBOWPartnerHelper.BID_SERVER_URL, http.getUrl());
        assertEquals(2000, http.getTimeoutMs());
        JSONObject json = new JSONObject(http.getPostData());
        JSONObject imp = json.getJSONArray("imp").getJSONObject(0);
        assertEquals("unit-1", imp.getString("tagid"));
        assertEquals(1, imp.getInt("instl"));
        assertEquals(480, imp.getJSONObject("banner").getJSONArray("format").getJSONObject(0).getInt("h"));
        // FULL_SCREEN's value 7 is the banner position.
        assertEquals(7, imp.getJSONObject("banner").getInt("pos"));
        JSONObject video = imp.getJSONObject("video");
        // Placement.INTERSTITIAL gives 5, while Plcmt.INTERSTITIAL below gives 3.
        assertEquals(5, video.getInt("placement"));
        assertEquals(3, video.getInt("plcmt"));
        assertEquals(1, video.getInt("linearity"));
        JSONObject ext = imp.getJSONObject("ext");
        assertEquals(1, ext.getInt("appopen"));
        assertEquals(1, ext.getInt("ctaoverlay"));
        assertEquals(1, ext.getInt("mraidappstatus"));
        assertEquals(1, ext.getInt("installstatus"));
        assertEquals(POBAdsHelper.getImpressionDepth(POBAdFormat.APP_OPEN_AD), ext.getInt("impdepth"));
        assertTrue(ext.getInt("impdepth") >= 1);
        assertEquals("pub-1", json.getJSONObject("app").getJSONObject("publisher").getString("id"));
        assertEquals(context.getPackageName(), json.getJSONObject("app").getString("bundle"));
        assertEquals(1, json.getJSONObject("regs").getInt("coppa"));
        assertEquals("consent-string", json.getJSONObject("user").getJSONObject("ext").getString("consent"));
        // tmax and the HTTP timeout both come from the profile: 2 s becomes 2000 ms.
        assertEquals(2000, json.getInt("tmax"));
        assertEquals(3, json.getJSONObject("ext").getJSONObject("wrapper").getInt("version"));
        // Test mode was never set, so its null value leaves "test" out.
        assertFalse(json.has("test"));
    }

    /**
     * Builds a one-seat response with one bid per price, with ids bid-0, bid-1 and so on in
     * argument order.
     */
    private static String response(double... prices) throws Exception {
        JSONArray bids = new JSONArray();
        for (int i = 0; i < prices.length; i++) {
            bids.put(new JSONObject().put("id", "bid-" + i).put("impid", "imp-1").put("price", prices[i])
                    .put("adm", "<div>ad</div>"));
        }
        return new JSONObject().put("id", "r").put("seatbid", new JSONArray()
                .put(new JSONObject().put("seat", "seat-a").put("bid", bids))).toString();
    }

    @Test
    public void parsingPicksTheHighestPriceAndKeepsNoBidEntries() throws Exception {
        // With prices 0, 2.0 and 1.0, all three bids are kept and bid-1 wins on price. The seat
        // name becomes the partner name because no partner name was set.
        POBAdResponse<POBBid> response = new POBBidsBuilder().build(new POBResponseParser().parse(response(0, 2.0, 1.0)));
        assertEquals(3, response.getBids().size());
        assertEquals("bid-1", response.getWinningBid().getId());
        assertEquals("seat-a", response.getWinningBid().getPartnerName());
        assertEquals(0, response.getBids().get(0).getStatus());
        assertEquals(1, response.getWinningBid().getStatus());

        // With a single zero-price entry, that entry still becomes the winner, with status 0 and
        // no targeting.
        POBAdResponse<POBBid> noBids = new POBBidsBuilder().build(new POBResponseParser().parse(response(0)));
        assertEquals(0, noBids.getWinningBid().getStatus());
        assertTrue(noBids.getWinningBid().getTargetingInfo().isEmpty());
    }

    @Test
    public void bidExpiresAndCarriesTargeting() throws Exception {
        // exp is in seconds: 60 gives a remaining time just under 60000 ms, which allows for the
        // time spent between building the bid and checking it.
        POBBid bid = POBBid.build("p", new JSONObject().put("id", "b").put("price", 3.12).put("exp", 60));
        assertFalse(bid.isExpired());
        assertTrue(bid.getRemainingExpirationTime() > 55_000 && bid.getRemainingExpirationTime() <= 60_000);
        // An exp of 0 makes the bid expired at once.
        assertTrue(POBBid.build("p", new JSONObject().put("id", "b").put("price", 1).put("exp", 0)).isExpired());
        // Without partner services, the targeting holds only the bid id under pwtsid.
        assertEquals(Collections.singletonMap("pwtsid", "b"), bid.getTargetingInfo());
        // Partner services set after the bid was built still add their keys, because the targeting
        // is read when getTargetingInfo is called.
        POBInstanceProvider.setPartnerServices(descriptor -> Collections.singletonMap("pwtpb", "3.10"));
        assertEquals("3.10", bid.getTargetingInfo().get("pwtpb"));
    }

    /**
     * Runs a response body through POBCommunicator. It returns the reported failure, or null when
     * onResult was called instead.
     */
    private static POBError communicate(String body) {
        AtomicReference<POBError> error = new AtomicReference<>();
        new POBCommunicator(null, new POBResponseParser(), new POBBidsBuilder(), null).processResponse(body, null,
                new POBCommunicator.POBCommunicatorListener() {
                    @Override
                    public void onResult(POBAdResponse<POBBid> response, POBNetworkResult networkResult) {
                    }

                    @Override
                    public void onFailure(POBError failure, POBNetworkResult networkResult) {
                        error.set(failure);
                    }
                });
        return error.get();
    }

    /**
     * onSuccess is stored as a code-0 error so that one reference can hold either outcome. The
     * loop below waits for the callback.
     */
    private static POBError send(String url, int timeoutMs) {
        AtomicReference<POBError> error = new AtomicReference<>();
        POBHttpRequest request = new POBHttpRequest(url, null);
        request.setTimeoutMs(timeoutMs);
        new POBNetworkHandler().sendRequest(request, new POBNetworkHandler.POBNetworkListener() {
            @Override
            public void onSuccess(String response, POBNetworkResult result) {
                error.set(new POBError(0, response));
            }

            @Override
            public void onFailure(POBError failure, POBNetworkResult result) {
                error.set(failure);
            }
        });
        // The main looper is idled up to 300 times with 10 ms sleeps, about 3 s. A null return
        // means no callback arrived in that time.
        for (int i = 0; i < 300 && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return error.get();
    }

    @Test
    public void failuresMapToTheirCodes() throws Exception {
        // An nbr field with no bids becomes a failure whose message carries the nbr code.
        assertEquals("No ads available, reason(NBR): 3", communicate("{\"id\":\"r\",\"nbr\":3}").getErrorMessage());
        // A response with neither seatbid nor nbr maps to 1002, the same code as a 204 below.
        assertEquals(1002, communicate("{\"id\":\"r\"}").getErrorCode());
        // Text that is not JSON fails in POBResponseParser and maps to 1007.
        assertEquals(1007, communicate("not json").getErrorCode());
        // A valid bid reaches onResult, so no failure is stored.
        assertNull(communicate(response(1.0)));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path names the status code to send back, so /500 answers with 500, and -1 sends
            // no body.
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // This socket is bound but never accepts or answers, so a request to it ends only by
        // timeout. The 200 ms value keeps that case short and gives 1005.
        try (ServerSocket silent = new ServerSocket(0)) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // A 204 no-content answer maps to 1002.
            assertEquals(1002, send(base + "204", 2000).getErrorCode());
            // A 500 answer maps to 1004.
            assertEquals(1004, send(base + "500", 2000).getErrorCode());
            assertEquals(1005, send("http://127.0.0.1:" + silent.getLocalPort() + "/", 200).getErrorCode());
        } finally {
            server.stop(0);
        }
        // The connection to port 1 on the local host is expected to be refused, which maps to
        // 1003.
        assertEquals(1003, send("http://127.0.0.1:1/", 2000).getErrorCode());
    }
}
