// Stand-in for the ad SDK's RewardItem, for running the library here; not the real SDK.
package com.google.android.gms.ads.rewarded;

/** A reward: type and amount. {@link #DEFAULT_REWARD} stands for "no reward set". */
public final class RewardItem {

    /** Given by an ad whose request set no reward. */
    public static final RewardItem DEFAULT_REWARD = new RewardItem("", 0);

    private final String type;
    private final int amount;

    /**
     * This is a public constructor, whereas the real RewardItem is an interface that the SDK
     * implements.
     */
    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "RewardItem{type=" + type + ", amount=" + amount + "}";
    }
}
