// Stand-in for the ad server SDK's reward, for running the library here; not the real SDK.
package com.mopub.common;

import androidx.annotation.NonNull;

/** A reward the user earned: a label (currency) and an amount. */
public final class MoPubReward {

    @NonNull
    private final String label;
    private final int amount;

    private MoPubReward(@NonNull String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    /** A reward of {@code amount} of {@code label}; a null label becomes "". */
    @NonNull
    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label == null ? "" : label, amount);
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    @NonNull
    @Override
    public String toString() {
        return amount + " " + label;
    }
}
