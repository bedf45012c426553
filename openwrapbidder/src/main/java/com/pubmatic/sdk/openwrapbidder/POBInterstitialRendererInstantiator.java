package com.pubmatic.sdk.openwrapbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;

/**
 * Supplies interstitial renderers for one partner. POBPartnerManager looks it up by partner id and
 * passes a null result straight back.
 */
public interface POBInterstitialRendererInstantiator {

    /**
     * Call for instantiating required interstitial renderer partner.
     *
     * @param context to use for creating interstitial rendering instance.
     * @param partnerInfo will contain the parameters which will be required by the registered partners
     * @return returns concrete instance of the Interstitial rendering partner.
     */
    @Nullable
    POBInterstitialRendering getInterstitialRenderer(@NonNull Context context, @NonNull POBPartnerInfo partnerInfo);
}
