package com.pubmatic.sdk.openwrapbidder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Price Bucket implementation, used to divide the price buckets by providing
 * range for the prices.
 */

public class POBPriceBucket {

    /**
     * Minimum price the range should contain
     */
    private float minPrice;

    /**
     * maximum price the range should contain
     */
    private float maxPrice;

    /**
     * Number of decimal places to be used for the price string
     */
    private int decimalPlaces;

    /**
     * increment to be used for adjusting intermediate price when given bid price.
     */
    private float increment;

    /**
     * Constructor for initializing the price bucket
     */
    POBPriceBucket(float minPrice, float maxPrice, int decimalPlaces, float increment) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.decimalPlaces = decimalPlaces;
        this.increment = increment;
    }

    /**
     * Method to find if the passed price matches with the current bucket range.
     */
    public boolean matches(float price) {
        // The lower bound is exclusive and the upper inclusive, so adjacent buckets never overlap.
        // For example, 5.0 falls in (0,5] and not in (5,10].
        return ((price > minPrice) && (price <= maxPrice));
    }

    /**
     * Used adjust the price to become intermediate price within the range allowed
     * by the current price bucket based on the increment value that has been defined.
     *
     * @return formatted string of same
     */
    public String adjustedPrice(float price) {
        // Round down to increment, dividing the decimal values as written so that a price on a
        // step keeps its step (0.65 with 0.05 gives 13, not 12.99...).
        BigDecimal increments = new BigDecimal(Float.toString(price))
                .divide(new BigDecimal(Float.toString(this.increment)), 0, RoundingMode.FLOOR);
        // This floors to a whole number of increments. For example, 7.37 with 0.10 gives 73.7,
        // then 73, then "7.30". The increment must be non-zero.
        double finalIncrements = increments.doubleValue();
        double roundedPrice = finalIncrements * this.increment;
        // Formatted in Locale.US, so the price keeps a dot and Latin digits whatever the device's
        // locale.
        return String.format(Locale.US, "%." + decimalPlaces + "f", roundedPrice);
    }


}
