package com.pubmatic.sdk.openwrapbidder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.base.POBAdRequest;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.openwrap.core.POBBid;

/**
 * This interface provides all the registered bidding partner within the SDK.
 *
 * For supporting any custom bidding partner within SDK provide implementation for this.
 */

public interface POBBidderInstanstiator<T extends POBBid> {

    /**
     * Call for instantiating required bidding partner.
     *
     * @param context to use for creating bidding instance.
     * @param adRequest used fetching different information like size, bid etc.
     * @param partnerInfo will contain the parameters which will be required by the registered partners for bidding
     */
    POBBidding<T> getBidderInstance(@NonNull Context context, @NonNull POBAdRequest adRequest, @NonNull POBPartnerInfo partnerInfo);
}
