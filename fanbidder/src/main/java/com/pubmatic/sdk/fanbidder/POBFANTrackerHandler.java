package com.pubmatic.sdk.fanbidder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.openwrap.core.POBBid;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class provides implementation to execute win/loss trackers for FAN partner.
 * <p>
 * When OpenWrapSDK is configured to call
 * {@link POBTrackerHandling#executeWinTrackers()} or
 * {@link POBTrackerHandling#executeLossTracker(POBError)}
 * for FAN, then it is done by {@code POBFANTrackerHandler}.
 * </p>
 */
public class POBFANTrackerHandler implements POBTrackerHandling {

    /**
     * Object of default tracker handler
     */
    @NonNull
    private POBTrackerHandler trackerHandler;

    /**
     * This method executes win trackers when
     * {@link POBTrackerHandling#executeWinTrackers()} is called.
     */
    public void executeWinTrackers() {
        //Send "nurl" call
        for(POBBid bid : bids) {
            // Only bids carrying a win URL are tracked. The list itself is iterated without a null
            // check.
            if (null != bid.getnURL()) {
                // With the UNKNOWN loss code the AUCTION_PRICE macro
                // is resolved with the bid price
                String url = resolveMacros(bid.getnURL(), bid,
                        LossReason.UNKNOWN.getCode(), null);

                trackerHandler.sendTracker(url);
            }
        }
    }

    /**
     * This method executes loss trackers when
     * {@link POBTrackerHandling#executeLossTracker(POBError)} is called.
     */
    public void executeLossTracker(@NonNull POBError error) {
        // Execute loss url
        LossReason lossReason = fromErrorCode(error.getErrorCode());
        //check if we have loss URL or not
        //If no, then call default V1 win/loss url
        if (lossReason == LossReason.BID_TIMEOUT || lossReason == LossReason.NO_BID
                || null == bids || bids.size() <= 0) {
            // Timeouts, no-bid errors and an empty or null bid list use the generic loss URL.
            // Unmapped errors (UNKNOWN) send nothing on this path.
            if (lossReason != LossReason.UNKNOWN) {
                // The generic URL gets no bid, so it never receives an AUCTION_PRICE; only the
                // partner, app, auction ID and loss code macros are filled.
                String fullURL = resolveMacros("https://www.facebook.com/audiencenetwork/nurl/?partner=${PARTNER_FBID}&app=${APP_FBID}&auction=${AUCTION_ID}&ortb_loss_code=${AUCTION_LOSS}",
                        null, lossReason.getCode(), error.getExtraInfo());
                trackerHandler.sendTracker(fullURL);
            }
        } else {
            // With bids present, each bid's own loss URL fires, even for UNKNOWN, which is
            // substituted as -1. Null bids and bids without a loss URL are skipped.
            for(POBBid bid : bids) {
                if (bid != null && null != bid.getlURL()) {
                    String url = resolveMacros(bid.getlURL(), bid,
                            lossReason.getCode(), error.getExtraInfo());
                    trackerHandler.sendTracker(url);
                }
            }
        }
    }

    /**
     * To resolve win/loss URL macros
     */
    String resolveMacros(@NonNull String url, @Nullable POBBid bid, int lossCode,
                         @Nullable Map<String, Object> extraInfo) {
        // 1. Resolve APP_FBID and PARTNER_FBID
        String actualAppFBID = config.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_APP_ID);
        // One app ID fills both APP_FBID and PARTNER_FBID. Without it, both macros stay literal in
        // the URL.
        if (null != actualAppFBID) {
            url = url.replace("${APP_FBID}",actualAppFBID);
            url = url.replace("${PARTNER_FBID}",actualAppFBID);
        }

        // 2. Resolve AUCTION_ID macro
        if (extraInfo != null) {
            // The AUCTION_ID value must be a String. If it is absent, the macro stays literal.
            String auctionID = (String) extraInfo.get("AUCTION_ID");
            if(null != auctionID) {
                url = url.replace("${AUCTION_ID}",auctionID);
            }
        }

        // 3. When a bid is passed then read & resolve AUCTION_PRICE
        if(null != bid) {
            // Formatted in Locale.US, so 1.5 gives "1.50" whatever the device's locale.
            Formatter formatter = new Formatter(Locale.US);
            // pick up AUCTION_PRICE from extra info for the LOW_RTB_BIDDER loss code
            if(lossCode == LossReason.LOW_RTB_BIDDER.getCode()
                    && extraInfo != null && extraInfo.containsKey("AUCTION_PRICE")) {
                // The AUCTION_PRICE value must be a boxed Double for this cast to succeed.
                double auctionPrice = (double) extraInfo.get("AUCTION_PRICE");
                formatter.format("%.2f", auctionPrice);
                url = url.replace("${AUCTION_PRICE}", formatter.toString());
            } else if(lossCode == LossReason.AD_SERVER_AUCTION_LOST.getCode()) {
                // increase bid price by 1 cent
                formatter.format("%.2f", (bid.getPrice() + .01));
                // The cent is added before rounding: a bid of 1.50 reports 1.51, and 1.234 reports
                // 1.24.
                url = url.replace("${AUCTION_PRICE}", formatter.toString());
            } else {
                // for all other this should be pick bid price
                formatter.format("%.2f", bid.getPrice());
                url = url.replace("${AUCTION_PRICE}", formatter.toString());
            }
            // Format calls append, so each value needs a fresh Formatter.
            formatter.flush();
            formatter.close();
        }

        // 4. Now Resolve AUCTION_LOSS
        Formatter formatter = new Formatter(Locale.US);
        // The loss code is written as an integer, for example 102 or -1.
        formatter.format("%d", lossCode);
        String fullURL = url.replace("${AUCTION_LOSS}", formatter.toString());
        formatter.flush();
        formatter.close();

        return fullURL;
    }

    /**
     * Mapping error code to loss reason code
     */
    LossReason fromErrorCode(int errorCode) {
        // Any code not listed maps to UNKNOWN.
        switch (errorCode) {
            case 1009:
                return LossReason.INTERNAL_ERROR;
            case 1005:
                return LossReason.BID_TIMEOUT;
            case 1002:
                return LossReason.NO_BID;
            case 1007:
                return LossReason.INVALID_RESPONSE;
            case 3001:
                return LossReason.LOW_RTB_BIDDER;
            case 3002:
                return LossReason.AD_SERVER_AUCTION_LOST;
            case 1010:
                return LossReason.AD_SERVER_FAILURE;
            case 1011:
            // Both 1011 and 3003 report AD_NOT_USED.
            case 3003:
                return LossReason.AD_NOT_USED;
            default:
                return LossReason.UNKNOWN;
        }
    }

    /**
     * Loss code as per protocol
     */
    enum LossReason {
        /**
         * These codes replace ${AUCTION_LOSS} in tracker URLs.
         */
        UNKNOWN(-1),
        INTERNAL_ERROR(1),
        BID_TIMEOUT(2),
        INVALID_RESPONSE(3),
        NO_BID(9),
        LOW_RTB_BIDDER(102),
        AD_SERVER_FAILURE(4900),
        AD_NOT_USED(4902),
        AD_SERVER_AUCTION_LOST(4903);

        private final int code;
        LossReason(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
    }

    /**
     * List of bids to track
     */
    private List<POBBid> bids;

    /**
     * Partner configuration which contains Facebook AppID
     */
    private Map<String, String> config;

    /**
     * Initialize {@code POBFANTrackerHandler}
     */
    POBFANTrackerHandler(POBNetworkHandler networkHandler,
                         List<POBBid> bids, @NonNull Map<String, String> config) {
        trackerHandler = POBInstanceProvider.getTrackerHandler(networkHandler);
        this.bids = bids;
        this.config = config;
    }
}
