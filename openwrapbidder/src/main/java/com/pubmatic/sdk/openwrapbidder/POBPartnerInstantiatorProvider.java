package com.pubmatic.sdk.openwrapbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.base.POBAdRequest;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.base.POBPartnerInstantiator;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.openwrap.core.POBBid;

/**
 * Supplies the partner instantiator, which gives the bidder, renderers and tracker handler, of one
 * partner. POBPartnerManager looks it up by partner id.
 */
public interface POBPartnerInstantiatorProvider {

    /**
     * Call for instantiating the partner instantiator for an ad request.
     *
     * @param context       to use for creating the partner's bidder and renderers.
     * @param adRequest     the ad request holding the impressions.
     * @param partnerInfo   the partner's information of the profile configuration.
     * @param partnerConfig the ad format and partner extras given by the app, may be null.
     * @return returns the partner instantiator, or null if it could not be created.
     */
    @Nullable
    POBPartnerInstantiator<POBBid> getPartnerInstantiator(@NonNull Context context,
                                                          @NonNull POBAdRequest adRequest,
                                                          @NonNull POBPartnerInfo partnerInfo,
                                                          @Nullable POBPartnerConfig partnerConfig);
}
