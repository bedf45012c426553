package com.pubmatic.sdk.openwrapbidder;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class provides handles price adjustment based on granularity
 * which has been set on the configuration for an ad unit.
 */

public class POBPriceGranularityManager {

    /**
     * Used creating default "Auto" buckets to be used for adjusting the price of the bid
     * as required.
     */
    @NonNull
    private List<POBPriceBucket> createPriceBuckets() {
        List<POBPriceBucket> priceBuckets = new ArrayList<>();
        priceBuckets.add(new POBPriceBucket(0f, 5f, 2, 0.05f));
        priceBuckets.add(new POBPriceBucket(5f, 10f, 2, 0.10f));
        priceBuckets.add(new POBPriceBucket(10f, 20f, 2, 0.50f));
        return priceBuckets;
    }

    /**
     * Returns price adjustment information based on the original price provided.
     *
     * @param originalPrice to substitute in case of no buckets are available.
     * @return adjusted price
     */
    public String adjustedPriceWithAuto(float originalPrice) {
        // No bucket covers prices above 20, so those are capped to "20.00" here. Exactly 20 still
        // passes through the (10,20] bucket.
        if(originalPrice > 20f) {
            return String.format(Locale.US, "%.2f", 20f);
        }

        // default buckets available for the granularity method auto
        List<POBPriceBucket> defaultPriceBuckets = createPriceBuckets();

        // The first matching bucket wins. The ranges do not overlap, so at most one can match.
        for(POBPriceBucket priceBucket:defaultPriceBuckets) {
            if (priceBucket.matches(originalPrice)) {
                return priceBucket.adjustedPrice(originalPrice);
            }
        }

        // Only prices at or below zero, or NaN, reach this line. They are formatted unchanged with
        // two decimals.
        return String.format(Locale.US,"%.2f", originalPrice);
    }
}
