/*
 * Drives DFPRewardedEventHandler through the GAM rewarded flow under Robolectric and records each
 * listener callback as a string in events, so one list assertion checks which callbacks came and
 * in what order. The listener reports targeting pwtsid=b2, the bid's own id, and the test expects
 * a partner win for b2.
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

    /** The host's part: the rewarded ad's listener, giving the winning bid's targeting. */
    private final POBRewardedAdEventListener listener = new POBRewardedAdEventListener() {
        // The same targeting is returned for every request, including the one made with a null
        // bid, which still ends in a server win.
        @Override public POBBidsProvider getBidsProvider() { return () -> Map.of("pwtsid", "b2"); }
        @Override public void onOpenWrapPartnerWin(String bidId) { events.add("partner " + bidId); }
        @Override public void onAdServerWin() { events.add("server"); }
        @Override public void onFailedToLoad(POBError error) { events.add("loadFailed " + error.getErrorCode()); }
        @Override public void onFailedToShow(POBError error) { events.add("showFailed " + error.getErrorCode()); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onAdImpression() { events.add("impression"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onReceiveReward(POBReward reward) { events.add("reward '" + reward.getCurrencyType() + "' " + reward.getAmount()); }
    };

    private DFPRewardedEventHandler request(Activity activity, String adUnit, POBBid bid) {
        DFPRewardedEventHandler handler = new DFPRewardedEventHandler(activity, adUnit);
        handler.setEventListener(listener);
        handler.requestAd(bid);
        // Idling runs the posted load callbacks, so events already hold the request's outcome when
        // request returns.
        shadowOf(Looper.getMainLooper()).idle();
        return handler;
    }

    @Test
    public void partnerOrServerWinThenShowAndFailures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        POBBid bid = POBBid.build("ow", new JSONObject().put("id", "b2").put("price", 1.0));
        DFPRewardedEventHandler handler = request(activity, "/gam/rewarded", bid);
        handler.show();
        shadowOf(Looper.getMainLooper()).idle();
        // GAM's default reward is passed on as no reward
        assertEquals(List.of("partner b2", "opened", "reward '' 0", "closed"), events);
        // A second show on the same handler is expected to fail with 1006, recorded as the fifth
        // event, after opened, reward and closed.
        handler.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showFailed 1006", events.get(4));

        events.clear();
        request(activity, "/gam/rewarded", null);
        // A null activity and an empty ad unit both fail to load with 1001. Together with the
        // null-bid request before them, the three outcomes arrive in call order.
        request(null, "/gam/rewarded", bid);
        request(activity, "", bid);
        assertEquals(List.of("server", "loadFailed 1001", "loadFailed 1001"), events);
    }
}
