/*
 * Tests the MAX partner adapter against a StubServer. partnerInfo seeds a profile whose only
 * partner is id 278 named MAX with a 20 percent revenue share, then initializes the SDK.
 * instantiator asks POBPartnerManager for a POBPartnerInstantiator that combines this info with a
 * POBPartnerConfig, whose POBMAXPartnerExtra holds a placement and custom data. requestBid drives
 * that instantiator's bidder with a chosen timeout, and renderers come from the same instantiator,
 * so they share its bid. An Activity is built in setUp because the interstitial instantiator comes
 * back null for a plain application context.
 */
package com.pubmatic.sdk.maxbidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.base.POBBaseBidder;
import com.pubmatic.sdk.common.base.POBBidderListener;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.base.POBPartnerConfig.AdFormat;
import com.pubmatic.sdk.common.base.POBPartnerInstantiator;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendererListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendererListener;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrapbidder.POBPartnerManager;
import com.pubmatic.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class POBMAXPartnerTest {

    private static final String PUB = "pub-015";

    private final List<String> events = new ArrayList<>();
    private final Map<String, Object[]> args = new HashMap<>();
    private Activity activity;
    private POBPartnerManager manager;
    private POBRequest request;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the partner services first makes POBMAXHelper.init install a fresh manager; the
        // banner test shows that a repeated init without this reset keeps the existing one.
        POBInstanceProvider.setPartnerServices(null);
        POBMAXHelper.init();
        manager = (POBPartnerManager) POBInstanceProvider.getPartnerServices();
        request = POBRequest.createInstance(PUB, 1, POBAdFormat.BANNER, new POBImpression[]{new POBImpression("imp1", "unit")});
    }

    /** The profile's MAX partner info, as OpenWrapSDK.initialize stores it. */
    private POBPartnerInfo partnerInfo(int profile, String slot) throws Exception {
        events.clear();
        server.setProfile(PUB, profile, new JSONArray("[{\"id\":\"278\",\"name\":\"MAX\",\"rev_share\":20,\"slots\":[" + slot + "]}]"));
        OpenWrapSDK.initialize(activity, new OpenWrapSDKConfig.Builder(PUB, List.of(profile)).build(), recorder(OpenWrapSDKInitializer.Listener.class));
        waitFor(() -> events.contains("onSuccess"));
        return POBInstanceProvider.getCacheManager(activity).getProfileInfo(String.valueOf(profile)).getPartnerInfo("278");
    }

    /**
     * customData is read as key, value pairs; an odd count would throw
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static POBPartnerConfig config(AdFormat format, String placement, String... customData) {
        POBMAXPartnerExtra extra = new POBMAXPartnerExtra();
        extra.setMaxAdPlacement(placement);
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < customData.length; i += 2) {
            data.put(customData[i], customData[i + 1]);
        }
        extra.setCustomData(data);
        POBPartnerConfig config = new POBPartnerConfig(format);
        config.addPartnerExtra(extra);
        return config;
    }

    private POBPartnerInstantiator<POBBid> instantiator(int profile, POBPartnerConfig config) throws Exception {
        return manager.getPartnerInstantiator(activity, "278", request,
                partnerInfo(profile, "{\"maxAdUnitID\":\"unit-" + profile + "\",\"adSize\":\"320x50\",\"staticPrice\":\"2.0\"}"), config);
    }

    @SuppressWarnings("unchecked")
    private POBBid requestBid(POBPartnerInstantiator<POBBid> instantiator, int timeoutMs) {
        events.clear();
        instantiator.getBidder().setBidderListener(recorder(POBBidderListener.class));
        ((POBBaseBidder<POBBid>) instantiator.getBidder()).setRequestTimeoutInMs(timeoutMs);
        instantiator.getBidder().requestBid();
        waitFor(() -> !events.isEmpty());
        // Returns null for any other first event and leaves that event in events for the caller to
        // check.
        return events.get(0).equals("onBidsFetched") ? ((POBAdResponse<POBBid>) args.get("onBidsFetched")[1]).getWinningBid() : null;
    }

    @Test
    public void bannerBidsStaticPriceNetOfRevShareAndRendersThroughMaxAdView() throws Exception {
        POBPartnerInstantiator<POBBid> instantiator = instantiator(1, config(AdFormat.BANNER, "home", "revenue", "0.003"));
        POBBid bid = requestBid(instantiator, 10000);
        // The price is the slot's staticPrice 2.0, and net eCPM removes the 20 percent share: 2.0
        // × 0.8 = 1.6.
        assertEquals("2.0 1.6 278 MAX 320x50 static", bid.getPrice() + " " + bid.getNetEcpm() + " " + bid.getPartnerId() + " "
                + bid.getPartnerName() + " " + bid.getWidth() + "x" + bid.getHeight() + " " + bid.getBidType());
        assertNull(instantiator.getInterstitialRenderer(bid));

        POBBannerRendering renderer = instantiator.getBannerRenderer(bid);
        events.clear();
        renderer.setAdRendererListener(recorder(POBAdRendererListener.class));
        renderer.renderAd(bid);
        waitFor(() -> events.size() == 3);
        assertEquals(List.of("onAdRender", "onAdReadyToRefresh 0", "onReadyToExecuteTrackers"), events);
        View view = (View) args.get("onAdRender")[0];
        assertTrue(view instanceof MaxAdView);
        assertEquals(R.id.pob_max_adview, view.getId());
        POBBid rendered = (POBBid) args.get("onAdRender")[1];
        // After rendering, the bid is repriced from the revenue custom data: 0.003 × 1000 = 3.0,
        // and after 20 percent 2.4. The bidder reports this same object as its winning bid.
        assertEquals(3.0, rendered.getPrice(), 1e-9);
        assertEquals(2.4, rendered.getNetEcpm(), 1e-9);
        assertSame(rendered, instantiator.getBidder().getAdResponse().getWinningBid());

        // Another init keeps the partner manager and what it holds.
        POBMAXHelper.init();
        assertSame(manager, POBInstanceProvider.getPartnerServices());
    }

    @Test
    public void interstitialBidsFromRevenueAndShowsWithConfiguredPlacement() throws Exception {
        POBPartnerInstantiator<POBBid> instantiator = instantiator(2, config(AdFormat.INTERSTITIAL, "level-end", "revenue", "0.0015"));
        POBBid bid = requestBid(instantiator, 30000);
        // Without staticPrice the bid is dynamic: revenue 0.0015 gives 1.5, and 1.5 × 0.8 is
        // rounded to cents to get 1.2.
        assertEquals("1.5 1.2 dynamic", bid.getPrice() + " " + Math.round(bid.getNetEcpm() * 100) / 100.0 + " " + bid.getBidType());

        POBInterstitialRendering renderer = instantiator.getInterstitialRenderer(bid);
        events.clear();
        renderer.setAdRendererListener(recorder(POBInterstitialRendererListener.class));
        renderer.renderAd(bid);
        // The first show plays and ends; the second, made on the same renderer, reports 2002.
        renderer.show(0);
        renderer.show(0);
        waitFor(() -> events.size() == 5);
        assertEquals(List.of("onAdRender", "onReadyToExecuteTrackers", "onAdInteractionStarted", "onAdInteractionStopped",
                "onAdRenderingFailed 2002"), events);
    }

    @Test
    public void rewardedBidsFromRevenueAndHandsOnTheReward() throws Exception {
        // A null placement, with reward_label and reward_amount given as custom data.
        POBPartnerInstantiator<POBBid> instantiator = instantiator(3, config(AdFormat.REWARDED, null,
                "revenue", "0.002", "reward_label", "coins", "reward_amount", "10"));
        POBBid bid = requestBid(instantiator, 30000);
        assertEquals(2.0, bid.getPrice(), 1e-9);

        POBRewardedAdRendering renderer = instantiator.getRewardedAdRenderer(bid);
        events.clear();
        renderer.setAdRendererListener(recorder(POBRewardedAdRendererListener.class));
        // No renderAd precedes show; the ad loaded while bidding is shown directly.
        renderer.show();
        waitFor(() -> events.contains("onAdInteractionStopped"));
        // The reward comes from the reward_label and reward_amount custom data.
        POBReward reward = (POBReward) args.get("onReceiveReward")[0];
        assertEquals("coins 10", reward.getCurrencyType() + " " + reward.getAmount());
    }

    @Test
    public void timeoutsAndMaxErrorsMapToPobCodes() throws Exception {
        assertEquals("onBidsFailed 1005", timeoutOf(instantiator(4, config(AdFormat.INTERSTITIAL, null, "revenue", "0.001"))));
        assertEquals("onBidsFailed 1005", timeoutOf(instantiator(5, config(AdFormat.REWARDED, null, "revenue", "0.001"))));
        POBPartnerInstantiator<POBBid> banner = instantiator(6, config(AdFormat.BANNER, null, "revenue", "0.001"));
        // The banner bid succeeds even with a 0 timeout, yet rendering it fails with 1009.
        POBBid bid = requestBid(banner, 0);
        POBBannerRendering renderer = banner.getBannerRenderer(bid);
        events.clear();
        renderer.setAdRendererListener(recorder(POBAdRendererListener.class));
        renderer.renderAd(bid);
        // Five idles with no wait, so only events already queued on the main looper are seen.
        idle();
        assertEquals(List.of("onAdRenderingFailed 1009"), events);

        // Without revenue the stand-in has no fill (204).
        assertNull(requestBid(instantiator(7, config(AdFormat.INTERSTITIAL, null)), 30000));
        // A null bid means the first event was not onBidsFetched; here it is the no-fill failure.
        assertEquals("onBidsFailed 1002", events.get(0));

        // Pairs of MAX error code and expected POB code. Every message must start with the MAX
        // code, followed by m, which the proxied MaxError returns for anything but getCode.
        int[][] codes = {{-5602, 1009}, {-5601, 1009}, {-5001, 1002}, {204, 1002}, {-1009, 1003}, {-1000, 1003},
                {-1001, 1005}, {-24, 2002}, {-23, 2001}, {-1, 1006}, {-7, 1002}};
        for (int[] code : codes) {
            POBError error = POBMAXHelper.getPOBError(maxError(code[0]));
            assertEquals("MAX " + code[0], code[1], error.getErrorCode());
            assertTrue(error.getErrorMessage().startsWith("MAX errorcode:" + code[0] + ", errormessage:m"));
        }
    }

    /**
     * Requests with a 0 timeout, idles, and requires exactly one event.
     */
    private String timeoutOf(POBPartnerInstantiator<POBBid> instantiator) {
        requestBid(instantiator, 0);
        idle();
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void createInstantiatorValidatesSlotContextAndConfig() {
        POBPartnerConfig banner = new POBPartnerConfig(AdFormat.BANNER);
        POBPartnerConfig interstitial = new POBPartnerConfig(AdFormat.INTERSTITIAL);
        String unit = "\"maxAdUnitID\":\"u\",";
        // A banner slot with a supported size and a static price is accepted, and so is an
        // interstitial slot with any size and no price.
        assertNotNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"300x250\",\"staticPrice\":\"1\"}", banner));
        assertNotNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"320x100\"}", interstitial));
        // These return null for an application context, a null config, a missing partner name, an
        // empty ad unit id or size, a banner size with no MAX format, a banner without a static
        // price or with a non-numeric one, and an impression with an empty id.
        assertNull(create(activity.getApplicationContext(), "MAX", "{" + unit + "\"adSize\":\"320x100\"}", interstitial));
        assertNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"320x100\"}", null));
        assertNull(create(activity, null, "{" + unit + "\"adSize\":\"320x100\"}", interstitial));
        assertNull(create(activity, "MAX", "{\"maxAdUnitID\":\"\",\"adSize\":\"320x100\"}", interstitial));
        assertNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"\"}", interstitial));
        assertNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"320x100\",\"staticPrice\":\"1\"}", banner));
        assertNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"320x50\"}", banner));
        assertNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"320x50\",\"staticPrice\":\"one\"}", banner));
        // The field is replaced because create reads request, and JUnit builds a new test instance
        // for every test.
        request = POBRequest.createInstance(PUB, 1, POBAdFormat.BANNER, new POBImpression[]{new POBImpression("", "unit")});
        assertNull(create(activity, "MAX", "{" + unit + "\"adSize\":\"320x100\"}", interstitial));
    }

    @Test
    public void sizeMappingAndNetPrice() {
        assertEquals(MaxAdFormat.BANNER, POBMAXHelper.getAdFormat(POBAdSize.BANNER_SIZE_320x50));
        assertEquals(MaxAdFormat.MREC, POBMAXHelper.getAdFormat(POBAdSize.BANNER_SIZE_300x250));
        assertEquals(MaxAdFormat.LEADER, POBMAXHelper.getAdFormat(POBAdSize.BANNER_SIZE_728x90));
        // Unlike the FAN mapping, 300x50 has no MAX format and gives null.
        assertNull(POBMAXHelper.getAdFormat(new POBAdSize(300, 50)));
        // Net eCPM is price × (1 − share / 100): share 20 gives 1.6, 0 leaves 2.0, and 100 gives
        // 0.
        assertEquals(1.6, POBMAXHelper.getNetEcpm(2.0, 20), 1e-9);
        assertEquals(2.0, POBMAXHelper.getNetEcpm(2.0, 0), 1e-9);
        assertEquals(0.0, POBMAXHelper.getNetEcpm(2.0, 100), 1e-9);
        // The bid price is revenue × 1000, so 0.0015 gives 1.5.
        assertEquals(1.5, POBMAXHelper.getBidPrice(0.0015), 1e-9);
    }

    private MaxPartnerInstantiator create(Context context, String name, String slot, POBPartnerConfig config) {
        try {
            POBPartnerInfo info = POBPartnerInfo.build(new JSONObject().put("id", "278").put("name", name)
                    .put("slots", new JSONArray().put(new JSONObject(slot))));
            return MaxPartnerInstantiator.createInstantiator(context, request, info, config);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static MaxError maxError(int code) {
        // getCode returns the given code and every other call returns m, so getMessage yields m.
        return (MaxError) Proxy.newProxyInstance(MaxError.class.getClassLoader(), new Class<?>[]{MaxError.class},
                (proxy, method, a) -> method.getName().equals("getCode") ? code : "m");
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
                // Only error codes and Integer values go into the event string; all other
                // arguments are kept only in args.
                if (arg instanceof POBError || arg instanceof Integer) {
                    event.append(' ').append(arg instanceof POBError ? ((POBError) arg).getErrorCode() : arg);
                }
            }
            events.add(event.toString());
            args.put(method.getName(), a);
            return null;
        });
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds of idling and 10 ms sleeps give background bid work about 3 s before
        // the assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
