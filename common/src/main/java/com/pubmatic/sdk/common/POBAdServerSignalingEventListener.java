/*
 * Callback that an ad server event handler uses to report the auction outcome, plus a source of
 * bid targeting it may query, which can be null.
 */
package com.pubmatic.sdk.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.base.POBBidsProvider;

/**
 * Hears from an ad server event handler who won: the SDK's partner (by bid id) or the ad server.
 */
public interface POBAdServerSignalingEventListener {

    @Nullable
    POBBidsProvider getBidsProvider();

    void onOpenWrapPartnerWin(@NonNull String bidId);

    void onAdServerWin();

    void onFailed(@NonNull POBError error);
}
