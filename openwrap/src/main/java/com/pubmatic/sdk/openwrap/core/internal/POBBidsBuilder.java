/*
 * Turns a parsed bid response into a POBAdResponse: it builds a POBBid from every entry of every
 * seatbid and chooses a winning bid. Optional partner values set beforehand through the setters
 * override what each bid carries, and the same values apply to every bid of one build() call. A
 * top-level "nbr" code is passed on to the response.
 */
package com.pubmatic.sdk.openwrap.core.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.openwrap.core.POBBid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the bids of a parsed response, with the values its partner's bidder sets, and picks the
 * winner: the highest price; a response of no-bid entries only has its first as winner.
 */
public class POBBidsBuilder {

    @Nullable
    private String partnerName;
    @Nullable
    private String partnerId;
    @Nullable
    private String creativeType;
    /**
     * Used only when both width and height are above zero. Otherwise each bid keeps its own size.
     */
    private int width;
    private int height;

    public void setPartnerName(@Nullable String partnerName) {
        this.partnerName = partnerName;
    }

    public void setPartnerId(@Nullable String partnerId) {
        this.partnerId = partnerId;
    }

    public void setCreativeType(@Nullable String creativeType) {
        this.creativeType = creativeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @NonNull
    public POBAdResponse<POBBid> build(@NonNull JSONObject response) {
        List<POBBid> bids = new ArrayList<>();
        POBBid winner = null;
        // A missing seatbid array, a non-object seat, or a seat without a "bid" array is skipped.
        // Such a response yields no bids and a null winner.
        JSONArray seats = response.optJSONArray("seatbid");
        for (int i = 0; seats != null && i < seats.length(); i++) {
            JSONObject seat = seats.optJSONObject(i);
            JSONArray seatBids = seat == null ? null : seat.optJSONArray("bid");
            for (int j = 0; seatBids != null && j < seatBids.length(); j++) {
                POBBid bid = buildBid(seat.optString("seat", null), seatBids.optJSONObject(j));
                bids.add(bid);
                // The first bid becomes the winner whatever its status. A later bid replaces it
                // only if its status is 1 and its price is strictly higher. For example, prices 0,
                // 2.0, 1.0: bid-0 wins first, bid-1 (2.0 > 0) replaces it, and bid-2 (1.0 < 2.0)
                // does not. On equal prices the earlier bid stays.
                if (winner == null || (bid.getStatus() == 1 && bid.getPrice() > winner.getPrice())) {
                    winner = bid;
                }
            }
        }
        POBAdResponse.Builder<POBBid> builder = new POBAdResponse.Builder<>(bids).setWinningBid(winner);
        // has() is checked first so that a missing nbr is not recorded as code 0.
        if (response.has("nbr")) {
            builder.setNbrCode(response.optInt("nbr"));
        }
        return builder.build();
    }

    private POBBid buildBid(@Nullable String seat, @NonNull JSONObject json) {
        // A set partner name takes precedence over the seat name for every bid.
        POBBid bid = POBBid.build(partnerName != null ? partnerName : seat, json);
        POBBid.Builder builder = new POBBid.Builder(bid);
        if (partnerId != null) {
            builder.setPartnerId(partnerId);
        }
        if (creativeType != null) {
            builder.setCreativeType(creativeType);
        }
        if (width > 0 && height > 0) {
            builder.setWidth(width).setHeight(height);
        }
        return builder.build();
    }
}
