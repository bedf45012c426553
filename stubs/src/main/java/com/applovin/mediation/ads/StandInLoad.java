// Part of the stand-in for the ad-network SDK com.applovin.mediation, for running the library here; not the real SDK.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

import java.util.Map;

/**
 * Decides a load of the stand-in from its input, never from a canned answer. The input is the ad
 * unit id and the extra parameters the caller set before {@code loadAd()}:
 * <ul>
 * <li>"revenue": what the ad earns per impression, a decimal such as "0.0015" (a price of 1.5
 * per thousand). Missing, not a number, or not above 0 means no demand: the load fails with
 * 204 (no fill).</li>
 * <li>"reward_label" and "reward_amount" (whole number): the reward of a rewarded ad; "" and 0
 * when missing.</li>
 * </ul>
 * An empty ad unit id (or a banner without an ad format) fails with -5601.
 */
final class StandInLoad {

    static final int NO_FILL = 204;
    static final int INVALID_PARAMETERS = -5601;
    static final int NOT_READY = -24;

    /** The loaded ad, or null when the load failed. */
    final MaxAd ad;
    /** Why the load failed, or null when it succeeded. */
    final MaxError error;
    /** The reward the ad grants when watched to the end. */
    final MaxReward reward;

    private StandInLoad(MaxAd ad, MaxError error, MaxReward reward) {
        this.ad = ad;
        this.error = error;
        this.reward = reward;
    }

    static StandInLoad decide(String adUnitId, Map<String, String> extras, String description) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return failed(INVALID_PARAMETERS, "Ad unit id is empty.");
        }
        String revenueText = extras.get("revenue");
        double revenue = 0;
        if (revenueText != null) {
            try {
                revenue = Double.parseDouble(revenueText.trim());
            } catch (NumberFormatException notANumber) {
                revenue = 0;
            }
        }
        if (!(revenue > 0) || Double.isInfinite(revenue)) {
            return failed(NO_FILL, "No fill for ad unit " + adUnitId + ".");
        }
        final double adRevenue = revenue;
        // This ad reports only its revenue. The real MaxAd also gives its ad unit id, format and
        // network name.
        MaxAd ad = new MaxAd() {
            @Override
            public double getRevenue() {
                return adRevenue;
            }

            @Override
            public String toString() {
                return "MaxAd[" + description + ", revenue " + adRevenue + "]";
            }
        };
        return new StandInLoad(ad, null, reward(extras));
    }

    static StandInLoad failed(int code, String message) {
        return new StandInLoad(null, error(code, message), null);
    }

    static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String getAdLoadFailureInfo() {
                return "code " + code + ": " + message;
            }

            @Override
            public String toString() {
                return "MaxError[" + code + ", " + message + "]";
            }
        };
    }

    private static MaxReward reward(Map<String, String> extras) {
        String labelText = extras.get("reward_label");
        final String label = labelText == null ? "" : labelText;
        int parsedAmount = 0;
        String amountText = extras.get("reward_amount");
        if (amountText != null) {
            try {
                parsedAmount = Integer.parseInt(amountText.trim());
            } catch (NumberFormatException notANumber) {
                parsedAmount = 0;
            }
        }
        final int amount = parsedAmount;
        return new MaxReward() {
            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String toString() {
                return "MaxReward[" + label + ", " + amount + "]";
            }
        };
    }
}
