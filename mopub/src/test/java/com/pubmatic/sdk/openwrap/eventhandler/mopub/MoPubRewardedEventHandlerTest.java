/*
 * Robolectric tests that drive MoPubRewardedEventHandler against MoPubRewardedAds, with
 * POBMPRewardedCustomEvent as the class MoPub loads. Each call the handler makes on the Host
 * listener is recorded as a string. The load helper sets the listener, custom data and targeting
 * before requestAd, then drains the main looper so MoPub's posted callbacks have run. The tests
 * cover a partner win, an ad server win with reward filtering, load and show failures, and
 * POBMPUtils' error conversions.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAds;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrap.core.POBRewardedAdInteractionListener;
import com.pubmatic.sdk.rewardedad.POBRewardedAdEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoPubRewardedEventHandlerTest {

    private Activity activity;
    private POBBid bid;

    /** The host's part: what the rewarded ad format would do with the handler's calls. */
    private static class Host implements POBRewardedAdEventListener {
        /**
         * Kept in call order; tests compare the whole list, so an extra or reordered callback
         * fails them.
         */
        final List<String> events = new ArrayList<>();
        POBBid bid;

        /**
         * Targeting is taken from the bid; without a bid the provider is null, so requestAd sends
         * no keywords.
         */
        @Override public POBBidsProvider getBidsProvider() { return bid == null ? null : bid::getTargetingInfo; }
        @Override public void onOpenWrapPartnerWin(@NonNull String bidId) { events.add("partnerWin " + bidId); }
        @Override public void onAdServerWin() { events.add("serverWin"); }
        @Override public void onFailedToLoad(@NonNull POBError e) { events.add("loadFailed " + e.getErrorCode() + " " + e.getErrorMessage()); }
        @Override public void onFailedToShow(@NonNull POBError e) { events.add("showFailed " + e.getErrorCode()); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdImpression() { events.add("impression"); }
        @Override public void onAdClick() { events.add("click"); }
        /**
         * Recorded through POBReward's text form; the label gold with amount 5 appears as 5 gold.
         */
        @Override public void onReceiveReward(@NonNull POBReward r) { events.add("reward " + r); }
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from MoPub's reset state, with the OpenWrap rewarded custom event as
        // the class MoPub loads.
        MoPubRewardedAds.reset();
        MoPubRewardedAds.setCustomEventClassName(POBMPRewardedCustomEvent.class.getName());
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Bid b1 at price 2.5; its targeting yields the keywords pwtsid:b1 checked below.
        bid = POBBid.build("pubmatic", new JSONObject("{\"id\":\"b1\",\"impid\":\"i1\",\"price\":2.5,\"adm\":\"<div>ad</div>\"}"));
    }

    private MoPubRewardedEventHandler load(String adUnitId, Host host, POBBid winningBid) {
        MoPubRewardedEventHandler handler = new MoPubRewardedEventHandler(activity, adUnitId);
        handler.setEventListener(host);
        // Custom data comes before requestAd so the new forwarder gets it. host.bid is also set
        // first, because requestAd reads the targeting through the host's bids provider.
        handler.setCustomData(Collections.singletonMap("user", "u1"));
        host.bid = winningBid;
        handler.requestAd(winningBid);
        // Drains the main looper so MoPub's load callback has reached the host before the caller
        // asserts.
        idle();
        return handler;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partnerWinShowsThroughForwarder() {
        Host host = new Host();
        MoPubRewardedEventHandler handler = load("unit1", host, bid);
        // The win is read from the flag set on this same bid object during MoPub's load.
        assertEquals("pwtsid:b1", MoPubRewardedAds.getLastKeywords("unit1"));
        assertTrue(bid.hasWon());
        assertEquals(List.of("partnerWin b1"), host.events);

        POBRewardedAdInteractionListener forwarder = handler.getAdInteractionListener();
        // The five calls yield four entries, in this order: opened, click, reward and closed.
        forwarder.trackImpression();
        forwarder.trackAdShown();
        forwarder.trackClick();
        forwarder.trackAdComplete(new POBReward("gold", 5));
        forwarder.trackAdDismissed();
        idle();
        // Custom data set before the load reached MoPub as its JSON text.
        assertEquals("{\"user\":\"u1\"}", MoPubRewardedAds.getLastCustomData("unit1"));
        assertEquals(List.of("partnerWin b1", "opened", "click", "reward 5 gold", "closed"), host.events);
    }

    @Test
    public void serverWinShowsMoPubAdWithCustomDataAndRewardsOnlyItsAdUnit() {
        // A handler on unit2 loads first, to check that unit1's reward doesn't reach it.
        Host other = new Host();
        load("unit2", other, null);
        Host host = new Host();
        MoPubRewardedEventHandler handler = load("unit1", host, null);
        assertEquals(List.of("serverWin"), host.events);

        // The ad server won, so show plays MoPub's own ad, whose reward is 10 coins.
        handler.show();
        idle();
        assertEquals("{\"user\":\"u1\"}", MoPubRewardedAds.getLastCustomData("unit1"));
        assertEquals(List.of("serverWin", "opened", "reward 10 coins", "closed"), host.events);
        // The dispatcher hands the completion to every handler.
        assertEquals(List.of("serverWin"), other.events);
    }

    @Test
    public void failedLoadGivesMappedError() {
        Host host = new Host();
        // An empty ad unit id makes MoPub fail the load with NETWORK_INVALID_STATE, which maps to
        // 1001 with the code's name and text in the message.
        load("", host, bid);
        assertEquals(List.of("loadFailed 1001 Ad Server Error(NETWORK_INVALID_STATE) - "
                + MoPubErrorCode.NETWORK_INVALID_STATE), host.events);
    }

    @Test
    public void showFailuresMapExpiredBothWays() {
        // The OpenWrap ad fails before its impression: MoPub's ad is shown to report the failure.
        Host host = new Host();
        MoPubRewardedEventHandler handler = load("unit1", host, bid);
        // Error 1011 converts to MoPub's EXPIRED and returns to the host as 1011.
        handler.getAdInteractionListener().trackAdFailed(new POBError(1011, "expired"));
        idle();
        assertEquals("{\"user\":\"u1\"}", MoPubRewardedAds.getLastCustomData("unit1"));
        assertEquals(List.of("partnerWin b1", "showFailed 1011"), host.events);

        // Any other failure reaches MoPub as a show error.
        host = new Host();
        handler = load("unit1", host, bid);
        // Error 1009 becomes AD_SHOW_ERROR, which reaches the host as 1006; the later show then
        // fails as EXPIRED, 1011.
        handler.getAdInteractionListener().trackAdFailed(new POBError(1009, "render"));
        // MoPub's ad is gone after a failure: showing it again reports EXPIRED.
        handler.show();
        idle();
        assertEquals(List.of("partnerWin b1", "showFailed 1006", "showFailed 1011"), host.events);
    }

    @Test
    public void convertsErrorCodes() {
        MoPubErrorCode[] codes = {MoPubErrorCode.NO_FILL, MoPubErrorCode.NETWORK_NO_FILL, MoPubErrorCode.NO_CONNECTION,
                MoPubErrorCode.NETWORK_TIMEOUT, MoPubErrorCode.SERVER_ERROR, MoPubErrorCode.CANCELLED,
                MoPubErrorCode.REWARDED_CURRENCIES_PARSING_ERROR, MoPubErrorCode.REWARD_NOT_SELECTED,
                MoPubErrorCode.NETWORK_INVALID_STATE, MoPubErrorCode.EXPIRED, MoPubErrorCode.AD_SHOW_ERROR};
        // Pairs with codes by index: both no-fill codes give 1002, connection and timeout give
        // 1003, and both reward errors give 5002.
        int[] expected = {1002, 1002, 1003, 1003, 1004, 1008, 5002, 5002, 1001, 1011, 1006};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i].name(), expected[i], POBMPUtils.convertMoPubError(codes[i]).getErrorCode());
        }
        assertEquals("Ad Server Error(NO_FILL) - No ad was available.",
                POBMPUtils.convertMoPubError(MoPubErrorCode.NO_FILL).getErrorMessage());
        assertEquals("Ad Server Error(EXPIRED) - Ad has expired.",
                POBMPUtils.convertMoPubError(MoPubErrorCode.EXPIRED).getErrorMessage());
        // The reverse mapping: 1011 gives EXPIRED, while other codes, such as 1002 here and 1009
        // above, give AD_SHOW_ERROR.
        assertEquals(MoPubErrorCode.EXPIRED, POBMPUtils.convertPOBFullScreenError(new POBError(1011, "")));
        assertEquals(MoPubErrorCode.AD_SHOW_ERROR, POBMPUtils.convertPOBFullScreenError(new POBError(1002, "")));
    }
}
