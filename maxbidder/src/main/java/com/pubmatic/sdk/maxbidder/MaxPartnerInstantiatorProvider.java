package com.pubmatic.sdk.maxbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.base.POBAdRequest;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.base.POBPartnerInstantiator;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrapbidder.POBPartnerInstantiatorProvider;

/**
 * Provides the MaxPartnerInstantiator which creates the AppLovin MAX bidders and renderers.
 */
class MaxPartnerInstantiatorProvider implements POBPartnerInstantiatorProvider {

    /**
     * @param context       The context used to create the partner bidders.
     * @param adRequest     The {@link POBAdRequest} holding the impressions of the request.
     * @param partnerInfo   The partner info from which the instantiator for the partner is
     *                      created.
     * @param partnerConfig The partner config, may be null.
     * @return Returns {@link POBPartnerInstantiator} for the Max partner, or null if it could
     * not be created.
     */
    @Nullable
    public POBPartnerInstantiator<POBBid> getPartnerInstantiator(@NonNull Context context,
                                                                 @NonNull POBAdRequest adRequest,
                                                                 @NonNull POBPartnerInfo partnerInfo,
                                                                 @Nullable POBPartnerConfig partnerConfig
    ) {
        // Returns null when the partner info or config fails validation, so callers must handle a
        // null instantiator. The reasons are logged by createInstantiator.
        return MaxPartnerInstantiator.createInstantiator(context, adRequest, partnerInfo, partnerConfig);
    }
}
