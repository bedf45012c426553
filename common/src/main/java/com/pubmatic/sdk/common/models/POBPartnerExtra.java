/*
 * Per-partner extra settings, identified by the partner id they belong to.
 */
package com.pubmatic.sdk.common.models;

import androidx.annotation.NonNull;

/**
 * Extra settings that the app gives for one partner.
 */
public interface POBPartnerExtra {

    @NonNull
    String getPartnerId();
}
