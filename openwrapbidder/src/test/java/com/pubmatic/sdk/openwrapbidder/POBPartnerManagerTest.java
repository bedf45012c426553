/*
 * Robolectric tests of POBPartnerManager covering two behaviours. An id with no registered partner
 * gives null from every lookup. priceGranularityInfo maps a bid's price to a "pwtpb" bucket
 * string, and a bid's targeting carries that bucket once the manager is installed as partner
 * services. The second test changes two pieces of process-wide static state, the installed partner
 * services and the default locale. tearDown restores both after every test so they cannot leak
 * into tests that run later in the same JVM.
 */
package com.pubmatic.sdk.openwrapbidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class POBPartnerManagerTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * manager. The locale is captured here, before any test body can change it, so tearDown can
     * put it back.
     */
    private final POBPartnerManager manager = new POBPartnerManager();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        POBInstanceProvider.setPartnerServices(null);
        Locale.setDefault(locale);
    }

    @Test
    public void lookupOfUnregisteredIdGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        POBPartnerInfo info = new POBPartnerInfo("224", "FAN", new ArrayList<>(), 0);
        POBRequest request = POBRequest.createInstance("pub", 1, POBAdFormat.BANNER,
                new POBImpression[]{new POBImpression("imp", "unit")});
        // The only registration is for a different id, 278. The lookups below therefore check that
        // an entry for another id never answers for 224.
        manager.addTrackerHandlerInstantiator("278", (handler, bids, partner) -> null);

        assertNull(manager.getBidder(context, "224", request, info));
        assertNull(manager.getBannerRenderer(context, "224", info));
        assertNull(manager.getInterstitialRenderer(context, "224", info));
        assertNull(manager.getTrackerHandler("224", new ArrayList<>(), info, new POBNetworkHandler()));
        assertNull(manager.getPartnerInstantiator(context, "224", request, info, null));
    }

    @Test
    public void priceGranularityGivesAutoBucketAndBidTargetingCarriesIt() throws Exception {
        // (0,5] by 0.05, (5,10] by 0.10, (10,20] by 0.50, above 20 capped, at or below 0 unchanged.
        // A price on a step keeps its step; one between steps rounds down. A device whose locale
        // writes a decimal comma still gets a dot.
        Locale.setDefault(Locale.GERMANY);
        double[] prices = {3.12, 5.0, 7.37, 10.0, 15.7, 20.0, 25.3, 0.0, 0.65, 2.35, 5.70, 0.87, 12.74, 20.01};
        String[] buckets = {"3.10", "5.00", "7.30", "10.00", "15.50", "20.00", "20.00", "0.00",
                "0.65", "2.35", "5.70", "0.85", "12.50", "20.00"};
        // Worked cases: 7.37 lies in the 0.10 band and rounds down to 7.30, 12.74 lies in the 0.50
        // band and gives 12.50, 0.87 gives 0.85, and 25.3 is capped at 20.00. 20.01 checks that a
        // price just above the cap is capped too.
        for (int i = 0; i < prices.length; i++) {
            Map<String, String> info = manager.priceGranularityInfo(bid(prices[i]));
            // The failure message names the price, because the loop stops at the first mismatch
            // and would otherwise not say which case broke.
            assertEquals("price " + prices[i], Map.of("pwtpb", buckets[i]), info);
        }

        // Targeting only includes the bucket once this manager is the installed partner services.
        // tearDown uninstalls it again.
        POBInstanceProvider.setPartnerServices(manager);
        assertEquals(Map.of("pwtsid", "bid-1", "pwtpb", "7.30"), bid(7.37).getTargetingInfo());
    }

    /**
     * Builds a bid for partner FAN from minimal JSON: a fixed id "bid-1", which the targeting
     * reports as "pwtsid", plus the given price.
     */
    private static POBBid bid(double price) throws Exception {
        return POBBid.build("FAN", new JSONObject().put("id", "bid-1").put("price", price));
    }
}
