/*
 * Turns one bid object of an OpenRTB response into a value that renderers read through
 * POBAdDescriptor and ad servers read through getTargetingInfo. build fills every field from the
 * JSON and its ext object in one pass and fixes the expiry as an absolute wall-clock time.
 * POBBid.Builder then edits that same instance in place, so its changes show wherever the bid is
 * already held.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBBiddingPartnerService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One bid of a response, built from its OpenRTB JSON, which it keeps.
 * A bid without a price is a no-bid entry, of status 0.
 */
public class POBBid implements POBAdDescriptor {

    /**
     * The targeting key of the bid id, which tells an ad server that this SDK's bid is in play.
     */
    public static final String KEY_BID_ID = "pwtsid";
    /**
     * Used when the JSON has no exp: 1800 seconds, that is 30 minutes.
     */
    private static final int DEFAULT_EXPIRY_SECONDS = 1800;

    private String id;
    private String impressionId;
    private double price;
    private double netEcpm;
    private int width;
    private int height;
    private int status;
    @Nullable
    private String creative;
    @Nullable
    private String creativeType;
    @Nullable
    private String bidType;
    @Nullable
    private String partnerName;
    @Nullable
    private String partnerId;
    @Nullable
    private String nURL;
    @Nullable
    private String lURL;
    private int refreshInterval;
    /**
     * Epoch milliseconds at which the bid expires, fixed when build runs.
     */
    private long expiresAt;
    /**
     * False until setHasWon marks the bid as the auction winner.
     */
    private boolean hasWon;
    /**
     * The JSON passed to build, kept by reference.
     */
    @Nullable
    private JSONObject rawBid;

    private POBBid() {
    }

    /**
     * Reads a bid of the seat of the given partner from its JSON.
     */
    @NonNull
    public static POBBid build(@Nullable String partnerName, @NonNull JSONObject json) {
        POBBid bid = new POBBid();
        bid.rawBid = json;
        bid.partnerName = partnerName;
        // optString gives an empty string, never null, when id or impid is missing.
        bid.id = json.optString("id");
        bid.impressionId = json.optString("impid");
        bid.price = json.optDouble("price", 0);
        // A missing, zero or negative price gives status 0; a price of 1.25 gives status 1.
        bid.status = bid.price > 0 ? 1 : 0;
        bid.width = json.optInt("w");
        bid.height = json.optInt("h");
        // The null fallback keeps an absent adm, nurl or lurl as null rather than as an empty
        // string.
        bid.creative = json.optString("adm", null);
        bid.nURL = json.optString("nurl", null);
        bid.lURL = json.optString("lurl", null);
        JSONObject ext = json.optJSONObject("ext");
        // Net eCPM starts as the price and is replaced only by ext.netecpm; a price of 2.0 with no
        // netecpm keeps 2.0.
        bid.netEcpm = bid.price;
        if (ext != null) {
            // With no ext object or no refreshInterval key, the interval stays 0.
            bid.refreshInterval = ext.optInt("refreshInterval");
            bid.netEcpm = ext.optDouble("netecpm", bid.price);
            bid.creativeType = ext.optString("crtype", null);
            bid.partnerId = ext.optString("partnerid", null);
        }
        if (bid.creativeType == null && bid.creative != null) {
            // Only a creative whose trimmed text begins with the case-sensitive "<VAST" counts as
            // video; anything else is typed banner, including markup that opens with an XML
            // declaration.
            bid.creativeType = bid.creative.trim().startsWith("<VAST") ? "video" : "banner";
        }
        // The long literal keeps the millisecond product from overflowing int; an exp of 300 gives
        // now plus 300000 ms.
        bid.expiresAt = System.currentTimeMillis() + 1000L * json.optInt("exp", DEFAULT_EXPIRY_SECONDS);
        return bid;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getImpressionId() {
        return impressionId;
    }

    public double getPrice() {
        return price;
    }

    public double getNetEcpm() {
        return netEcpm;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStatus() {
        return status;
    }

    @Nullable
    public String getCreativeType() {
        return creativeType;
    }

    @Nullable
    public String getBidType() {
        return bidType;
    }

    @Nullable
    public String getPartnerName() {
        return partnerName;
    }

    @Nullable
    public String getPartnerId() {
        return partnerId;
    }

    @Nullable
    public String getnURL() {
        return nURL;
    }

    @Nullable
    public String getlURL() {
        return lURL;
    }

    @Nullable
    public JSONObject getRawBid() {
        return rawBid;
    }

    public boolean hasWon() {
        return hasWon;
    }

    public void setHasWon(boolean hasWon) {
        this.hasWon = hasWon;
    }

    /**
     * Milliseconds left before the bid expires; 0 or less once it has.
     */
    public long getRemainingExpirationTime() {
        return expiresAt - System.currentTimeMillis();
    }

    public boolean isExpired() {
        // The exact instant of expiry already counts as expired.
        return getRemainingExpirationTime() <= 0;
    }

    /**
     * The key-values for an ad server: the bid id, and the price bucket of the partner services
     * when the app registered them. A no-bid entry has none.
     */
    @NonNull
    public Map<String, String> getTargetingInfo() {
        Map<String, String> targeting = new HashMap<>();
        // Only status 1 gets keys, so a status set through Builder.setBidStatus decides this as
        // well as the price does.
        if (status == 1) {
            targeting.put(KEY_BID_ID, id);
            POBBiddingPartnerService<?> services = POBInstanceProvider.getPartnerServices();
            // With no registered partner services, the map holds only the bid id.
            if (services != null) {
                Map<String, String> priceInfo = services.priceGranularityInfo(this);
                if (priceInfo != null) {
                    targeting.putAll(priceInfo);
                }
            }
        }
        return targeting;
    }

    @Nullable
    @Override
    public String getRenderableContent() {
        return creative;
    }

    @Override
    public int getRefreshInterval() {
        return refreshInterval;
    }

    @Override
    public boolean isVideo() {
        // This is an exact match, so a creativeType of "VIDEO" set through the Builder does not
        // count as video.
        return "video".equals(creativeType);
    }

    @Override
    public int getContentWidth() {
        return width;
    }

    @Override
    public int getContentHeight() {
        return height;
    }

    /**
     * Changes the values that a partner's bidder knows better than the bid's JSON.
     */
    public static class Builder {
        /**
         * The bid being edited; build returns this same object, not a copy.
         */
        private final POBBid bid;

        public Builder(@NonNull POBBid bid) {
            this.bid = bid;
        }

        public Builder setPartnerId(@Nullable String partnerId) {
            bid.partnerId = partnerId;
            return this;
        }

        public Builder setPartnerName(@Nullable String partnerName) {
            bid.partnerName = partnerName;
            return this;
        }

        public Builder setCreativeType(@Nullable String creativeType) {
            bid.creativeType = creativeType;
            return this;
        }

        public Builder setWidth(int width) {
            bid.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            bid.height = height;
            return this;
        }

        public Builder setBidType(@Nullable String bidType) {
            bid.bidType = bidType;
            return this;
        }

        public Builder setBidStatus(int status) {
            bid.status = status;
            return this;
        }

        @NonNull
        public POBBid build() {
            return bid;
        }
    }
}
