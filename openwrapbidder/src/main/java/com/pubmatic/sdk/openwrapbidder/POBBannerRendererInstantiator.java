package com.pubmatic.sdk.openwrapbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.ui.POBBannerRendering;

/**
 * This interface provides all the registered banner rendering partner within the SDK.
 *
 * For supporting any custom banner rendering partner within SDK provide implementation for this.
 */

public interface POBBannerRendererInstantiator {

    /**
     * Call for instantiating required banner rendering partner.
     *
     * @param context to use for creating banner rendering instance.
     * @param partnerInfo will contain the parameters which will be required by the registered partners
     * @return returns concrete instance of the banner rendering partner.
     */
    @Nullable
    POBBannerRendering getBannerRenderer(@NonNull Context context, @NonNull POBPartnerInfo partnerInfo);
}
