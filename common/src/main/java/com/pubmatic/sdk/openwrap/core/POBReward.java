/*
 * Immutable pair of reward currency type and amount, handed to onReceiveReward. toString prints
 * the amount and then the type, for example "5 coins".
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;

/**
 * A reward: its currency type and amount. It stands here, beside the renderer listener that hands
 * it on, so that the common module holds every type that its interfaces name.
 */
public class POBReward {

    @NonNull
    private final String currencyType;
    /**
     * Any int is kept; nothing here rejects a zero or negative amount.
     */
    private final int amount;

    public POBReward(@NonNull String currencyType, int amount) {
        this.currencyType = currencyType;
        this.amount = amount;
    }

    @NonNull
    public String getCurrencyType() {
        return currencyType;
    }

    public int getAmount() {
        return amount;
    }

    @NonNull
    @Override
    public String toString() {
        return amount + " " + currencyType;
    }
}
