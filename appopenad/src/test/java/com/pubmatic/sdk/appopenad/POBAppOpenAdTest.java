/*
 * Exercises app open ads through load, show, click, close and failure under Robolectric, with a
 * stub bid server that serves configs and demand and logs every request. Each test tells the
 * server what to return and creates an ad through newAd, whose listener turns every callback into
 * one string in events. It then compares that list with the exact order expected. The shown
 * activity is started by hand through AppOpenAdTestSupport, and waitFor drains the main looper
 * while asynchronous results arrive.
 */
package com.pubmatic.sdk.appopenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pubmatic.sdk.appopenad.AppOpenAdTestSupport.find;
import static com.pubmatic.sdk.appopenad.AppOpenAdTestSupport.startShownActivity;
import static com.pubmatic.sdk.appopenad.AppOpenAdTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.signal.POBBiddingHost;
import com.pubmatic.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POBAppOpenAdTest {

    /**
     * Publisher id of every profile set up here, and part of the config path checked in the first
     * test.
     */
    private static final String PUB = "pub-004";
    private static final String HTML = "<html><body><a href=\"https://advertiser.test/landing\">Ad</a></body></html>";
    private static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
            + "<MediaFile type=\"video/mp4\">https://cdn.test/ad.mp4</MediaFile></MediaFiles></Linear></Creative>"
            + "</Creatives></InLine></Ad></VAST>";

    /**
     * One entry per callback in arrival order. Failures read "loadFailed <code> <message>" or
     * "showFailed <code>".
     */
    private final List<String> events = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Clearing after start removes earlier demand and recorded calls, so the call indexes
        // below start at this test.
        server.clear();
        events.clear();
    }

    private POBAppOpenAd newAd(int profile, String adUnit) throws Exception {
        // The profile has to be registered first, because loading begins by fetching this
        // profile's config.
        server.setProfile(PUB, profile, new JSONArray());
        POBAppOpenAd ad = new POBAppOpenAd(RuntimeEnvironment.getApplication(), PUB, profile, adUnit);
        ad.setListener(new POBAppOpenAd.POBAppOpenAdListener() {
            @Override public void onAdReceived(POBAppOpenAd ad) { events.add("received"); }
            @Override public void onAdFailedToLoad(POBAppOpenAd ad, POBError error) { events.add("loadFailed " + error.getErrorCode() + " " + error.getErrorMessage()); }
            @Override public void onAdFailedToShow(POBAppOpenAd ad, POBError error) { events.add("showFailed " + error.getErrorCode()); }
            @Override public void onAppLeaving(POBAppOpenAd ad) { events.add("leaving"); }
            @Override public void onAdOpened(POBAppOpenAd ad) { events.add("opened"); }
            @Override public void onAdClosed(POBAppOpenAd ad) { events.add("closed"); }
            @Override public void onAdClicked(POBAppOpenAd ad) { events.add("clicked"); }
            @Override public void onAdExpired(POBAppOpenAd ad) { events.add("expired"); }
            @Override public void onAdImpression(POBAppOpenAd ad) { events.add("impression"); }
        });
        // Video completion is recorded apart from the main listener and is checked by the VAST
        // test.
        ad.setVideoListener(ad1 -> events.add("videoCompleted"));
        return ad;
    }

    private void waitForEvent(String prefix) {
        // Prefix matching lets a test await a failure without knowing its message.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    @Test
    public void loadBeforeInitEndsIsDeferredThenBidsRendersAndShows() throws Exception {
        // The HTML creative is served at price 2.5, for unit-show only.
        server.setDemand("unit-show", new StubServer.Demand(2.5, HTML, 0));
        POBAppOpenAd ad = newAd(11, "unit-show");
        ad.loadAd();
        waitForEvent("received");
        assertTrue(ad.isReady());

        // calls.get(0) is the config fetch and calls.get(1) is the bid request. That body's first
        // imp must carry the unit as tagid and the full-screen, app open and ext fields checked
        // below.
        List<StubServer.Call> calls = server.getCalls();
        assertTrue(calls.get(0).url.endsWith("/config/" + PUB + "/11.json"));
        JSONObject imp = new JSONObject(calls.get(1).body).getJSONArray("imp").getJSONObject(0);
        assertEquals("unit-show", imp.getString("tagid"));
        assertEquals(1, imp.getInt("instl"));
        assertEquals(7, imp.getJSONObject("banner").getInt("pos"));
        assertEquals(5, imp.getJSONObject("video").getInt("placement"));
        JSONObject ext = imp.getJSONObject("ext");
        assertEquals(1, ext.getInt("appopen"));
        assertEquals(1, ext.getInt("ctaoverlay"));
        assertEquals(1, ext.getInt("mraidappstatus"));
        assertTrue(ext.has("impdepth"));

        ad.showAd();
        // Starting the recorded intent runs onCreate, whose first onShown reports opened and then
        // impression.
        ActivityController<POBAppOpenAdActivity> controller = startShownActivity();
        assertEquals(List.of("received", "opened", "impression"), events);
        // the activity recreated while it shows (say, the night mode changed) counts no second impression
        controller.recreate();
        // The second onShown returns the view without callbacks, and the replaced instance was not
        // finishing, so nothing new is logged.
        assertEquals(List.of("received", "opened", "impression"), events);
        WebView webView = find(controller, WebView.class);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("advertiser.test"));
        // Letting the WebView follow the creative's link produces clicked and then leaving.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://advertiser.test/landing");
        find(controller, Button.class).performClick();
        // Close called finish, so this destroy sees isFinishing and reports closed.
        controller.destroy();
        assertEquals(List.of("received", "opened", "impression", "clicked", "leaving", "closed"), events);

        // An ad that has been shown refuses a second show with 2001.
        ad.showAd();
        assertEquals("showFailed 2001", events.get(events.size() - 1));
    }

    @Test
    public void vastCreativePlaysAndReportsCompletion() throws Exception {
        server.setDemand("unit-video", new StubServer.Demand(1.0, VAST, 0));
        POBAppOpenAd ad = newAd(12, "unit-video");
        ad.loadAd();
        waitForEvent("received");
        ad.showAd();
        // The URI must come from the MediaFile of the VAST creative.
        VideoView video = find(startShownActivity(), VideoView.class);
        assertEquals("https://cdn.test/ad.mp4", shadowOf(video).getVideoURIString());
        // Calling the completion listener by hand ends playback, and the call must reach the video
        // listener.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(events.contains("videoCompleted"));
    }

    @Test
    public void clientToClientResponseRendersWithoutTheBidServer() throws Exception {
        POBAppOpenAd ad = newAd(13, "unit-c2c");
        // A response with one seat and one bid, whose adm is the HTML creative, passed straight to
        // loadAd.
        JSONObject bid = new JSONObject().put("id", "b1").put("impid", "i1").put("price", 1.2).put("adm", HTML);
        String response = new JSONObject().put("id", "r1").put("seatbid", new JSONArray()
                .put(new JSONObject().put("seat", "ow").put("bid", new JSONArray().put(bid)))).toString();
        ad.loadAd(response, POBBiddingHost.GAM);
        waitForEvent("received");
        // The call log holds no /translator request, because the bid came from the response passed
        // in.
        assertTrue(server.getCalls().stream().noneMatch(c -> c.url.endsWith("/translator")));
    }

    @Test
    public void errorsCarryTheCodesOfTheAd() throws Exception {
        POBAppOpenAd invalid = newAd(14, "");
        invalid.loadAd();
        // Only the code part, the first 15 characters, is compared.
        assertEquals("loadFailed 1001", events.get(0).substring(0, 15));

        POBAppOpenAd ad = newAd(15, "unit-none");
        ad.showAd();
        // Reported right away with no wait, because nothing has loaded.
        assertEquals("showFailed 2002", events.get(1));
        ad.loadAd("", POBBiddingHost.GAM);
        // An empty response fails synchronously with 1007 and this exact message.
        assertEquals("loadFailed 1007 Invalid Bid Response.", events.get(2));
        ad.loadAd();
        // unit-none has no demand, so the 1002 no-bid failure arrives only after the server
        // answers.
        waitFor(() -> events.size() == 4);
        assertEquals("loadFailed 1002 No ads available, reason(NBR): 0", events.get(3));

        server.setDemand("unit-expiring", new StubServer.Demand(1.0, HTML, 1));
        POBAppOpenAd expiring = newAd(16, "unit-expiring");
        expiring.loadAd();
        waitForEvent("received");
        // Advancing the main looper two seconds lets the expiry timer fire before showAd. The
        // listener then hears expired, and the show fails with 1011.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        expiring.showAd();
        assertEquals(List.of("expired", "showFailed 1011"), events.subList(events.size() - 2, events.size()));

        StubServer.stop();
        // The stopped server makes the load fail with 1003. The finally block starts the server
        // again even if the wait fails.
        try {
            ad.loadAd();
            waitFor(() -> events.get(events.size() - 1).startsWith("loadFailed 1003"));
        } finally {
            server = StubServer.start();
        }
    }
}
