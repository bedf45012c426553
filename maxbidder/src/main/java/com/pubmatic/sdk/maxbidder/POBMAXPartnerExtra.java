package com.pubmatic.sdk.maxbidder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBPartnerExtra;

import java.util.Map;

/**
 * Model class which defines POBMAXPartnerExtra
 */

public class POBMAXPartnerExtra implements POBPartnerExtra {

    /**
     * This property allows publisher to specify the ad placements id for the ad units.
     */
    private @Nullable String adPlacement;

    /**
     * Custom data for particular DSP
     */
    private @Nullable Map<String, String> customData;

    /**
     * Method used to set ad placement id
     *
     * @param adPlacement String ad placement id.
     */
    public void setMaxAdPlacement(@Nullable String adPlacement) {
        // Passing null makes show fall back to showAd without a placement.
        this.adPlacement = adPlacement;
    }

    /**
     * Properties customData add support to POB to publisher to pass custom data or DSP specific data
     *
     * @param customData Map containing key value set.
     */
    public void setCustomData(@Nullable Map<String, String> customData) {
        // The map is stored as given, not copied. Entries are applied as MAX extra parameters at
        // the next requestBid.
        this.customData = customData;
    }

    /**
     * Returns the String representing the ad placement id.
     *
     * @return adPlacement {@link String} placement id
     */
    @Nullable
    public String getAdPlacements() {
        return adPlacement;
    }

    /**
     * Returns the map containing the extra custom data
     *
     * @return customData {@link Map} containing additional information, or null.
     */
    @Nullable
    public Map<String, String> getCustomData() {
        return customData;
    }

    /**
     * Retrieves the identifier used for the bidder.
     *
     * @return partner id registered with OpenWrap backend.
     */
    @Override
    @NonNull
    public String getPartnerId() {
        // Always the MAX partner id constant, the same key that the bidders use in
        // getBidderResults.
        return POBMaxBidderConstants.MAX_PARTNER_ID;
    }

    /**
     * Returns a string representation of the object.
     *
     * @return {@link String} with partner id, placement id and extra parameters
     */
    @Override
    @NonNull
    public String toString() {
        // A null placement or null custom data prints as "null".
        return "Partner Id :"+"  "+ getPartnerId()+"\n"+
        "Placement Id"+" : "+ adPlacement +"\n"+
        "Extra parameters"+" : "+ (customData == null ? null : customData.toString());
    }
}
