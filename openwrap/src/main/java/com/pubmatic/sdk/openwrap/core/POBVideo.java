/*
 * Describes the video object of an impression: placement, plcmt, linearity and size, fixed at
 * construction. POBRequestBuilder writes each enum's getValue() number into the impression's video
 * JSON, along with the width and height and the impression's position.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBAdSize;

/**
 * The video object of an impression, with its OpenRTB placement values.
 */
public class POBVideo {

    /**
     * Written as "placement". For example, INTERSTITIAL is sent as 5.
     */
    public enum Placement {
        IN_STREAM(1),
        IN_BANNER(2),
        IN_ARTICLE(3),
        IN_FEED(4),
        INTERSTITIAL(5);

        private final int value;

        Placement(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Written as "plcmt". Its INTERSTITIAL is 3, unlike Placement.INTERSTITIAL which is 5, so the
     * two enums are not interchangeable.
     */
    public enum Plcmt {
        INSTREAM(1),
        ACCOMPANYING_CONTENT(2),
        INTERSTITIAL(3),
        NO_CONTENT_STANDALONE(4);

        private final int value;

        Plcmt(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Written as "linearity": 1 for linear, 2 for non-linear.
     */
    public enum Linearity {
        LINEAR(1),
        NON_LINEAR(2);

        private final int value;

        Linearity(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @NonNull
    private final Placement placement;
    @NonNull
    private final Plcmt plcmt;
    @NonNull
    private final Linearity linearity;
    @NonNull
    private final POBAdSize adSize;

    public POBVideo(@NonNull Placement placement, @NonNull Plcmt plcmt, @NonNull Linearity linearity,
                    @NonNull POBAdSize adSize) {
        this.placement = placement;
        this.plcmt = plcmt;
        this.linearity = linearity;
        this.adSize = adSize;
    }

    @NonNull
    public Placement getPlacement() {
        return placement;
    }

    @NonNull
    public Plcmt getPlcmt() {
        return plcmt;
    }

    @NonNull
    public Linearity getLinearity() {
        return linearity;
    }

    @NonNull
    public POBAdSize getAdSize() {
        return adSize;
    }
}
