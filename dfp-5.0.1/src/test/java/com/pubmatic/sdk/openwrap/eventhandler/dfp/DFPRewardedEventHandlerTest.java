/*
 * Tests DFPRewardedEventHandler's GAM rewarded flow. setUp builds an activity, a bid with id b1,
 * and targeting pwtsid=b1, which the listener's bids provider returns. The request helper also
 * sets a config listener that adds reward_type coins and reward_amount 5 to the ad request, then
 * requests and idles the main looper so results are in events on return. One test checks the
 * partner win, the selected reward and the show sequence; the other checks a server win with no
 * bid and load failures.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.rewardedad.POBRewardedAdEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DFPRewardedEventHandlerTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private Map<String, String> targeting;
    private POBBid bid;

    /** The host's part: the rewarded ad's listener, giving the winning bid's targeting. */
    private final POBRewardedAdEventListener listener = new POBRewardedAdEventListener() {
        // Returns the field, read at call time, so a test can change targeting before it requests.
        @Override public POBBidsProvider getBidsProvider() { return () -> targeting; }
        @Override public void onOpenWrapPartnerWin(String bidId) { events.add("partner " + bidId); }
        @Override public void onAdServerWin() { events.add("server"); }
        @Override public void onFailedToLoad(POBError error) { events.add("loadFailed " + error.getErrorCode()); }
        @Override public void onFailedToShow(POBError error) { events.add("showFailed " + error.getErrorCode()); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdImpression() { events.add("impression"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onReceiveReward(POBReward reward) { events.add("reward " + reward.getCurrencyType() + " " + reward.getAmount()); }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bid = POBBid.build("ow", new JSONObject().put("id", "b1").put("price", 1.0));
        targeting = Map.of("pwtsid", "b1");
    }

    private DFPRewardedEventHandler request(Activity activity, String adUnit, POBBid bid) {
        DFPRewardedEventHandler handler = new DFPRewardedEventHandler(activity, adUnit);
        handler.setEventListener(listener);
        // The reward_amount of 5 set here is the amount the test later reads from
        // getSelectedReward and sees in the reward event.
        handler.setConfigListener((builder, configBid) -> builder.addCustomTargeting("reward_type", "coins").addCustomTargeting("reward_amount", "5"));
        handler.requestAd(bid);
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }

    @Test
    public void partnerWinThenShowGivesOpenedImpressionRewardClosed() {
        DFPRewardedEventHandler handler = request(activity, "/gam/rewarded", bid);
        // Only the partner win is reported until show is called.
        assertEquals(List.of("partner b1"), events);
        assertEquals(5, handler.getSelectedReward().getAmount());
        handler.show();
        shadowOf(Looper.getMainLooper()).idle();
        // show produces opened, impression, the 5-coin reward and closed, in that order.
        assertEquals(List.of("partner b1", "opened", "impression", "reward coins 5", "closed"), events);
        // a second show fails, mapped from GAM's internal error
        handler.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure is the sixth event, at index 5, after the five listed above.
        assertEquals("showFailed 1006", events.get(5));
    }

    @Test
    public void serverWinAndLoadFailures() {
        // no bid: no targeting is sent, so the ad server's ad wins
        request(activity, "/gam/rewarded", null);
        assertEquals(List.of("server"), events);

        events.clear();
        // A null activity fails to load with 1001.
        request(null, "/gam/rewarded", bid);
        // an empty ad unit fails at GAM, mapped to the same code
        request(activity, "", bid);
        assertEquals(List.of("loadFailed 1001", "loadFailed 1001"), events);
    }
}
