package com.pubmatic.sdk.maxbidder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBBiddingPartnerService;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.models.POBPartnerExtra;
import com.pubmatic.sdk.common.network.POBNetworkResult;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrapbidder.POBPartnerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods for the MAX bidder.
 */
public class POBMAXHelper {

    /**
     * Bidder id of MAX.
     */
    static final String PARTNER_ID = POBMaxBidderConstants.MAX_PARTNER_ID;

    /**
     * Registers the MAX partner instantiator provider with the partner services.
     */
    public static void init() {
        // Register the partner instantiator for MAX.
        POBBiddingPartnerService partnerServices = POBInstanceProvider.getPartnerServices();
        // An existing manager is reused so partners already registered with it stay. Otherwise a
        // new manager holding only MAX replaces the current partner services.
        POBPartnerManager manager;
        if (partnerServices instanceof POBPartnerManager) {
            manager = (POBPartnerManager) partnerServices;
        } else {
            manager = new POBPartnerManager();
        }

        // Registered under PARTNER_ID, the same id used as the bid's partner id and as the key for
        // partner extras.
        manager.addPartnerInstantiatorProvider(PARTNER_ID, new MaxPartnerInstantiatorProvider());
        POBInstanceProvider.setPartnerServices(manager);
    }

    /**
     * Converts {@link MaxError} to {@link POBError}
     *
     * @param maxError A {@link MaxError} that indicates the error reason.
     * @return A {@link POBError} which has equivalent POB error code.
     */
    @NonNull
    public static POBError getPOBError(@NonNull MaxError maxError) {
        // Any MAX code not listed keeps this default; 204 and -5001 are listed but map to the same
        // value.
        int errorCode = 1002;
        switch (maxError.getCode()) {
            case -5602:
            case -5601:
                errorCode = 1009;
                break;
            case -5001:
            case 204:
                errorCode = 1002;
                break;
            case -1009:
            case -1000:
                errorCode = 1003;
                break;
            case -1001:
                errorCode = 1005;
                break;
            case -24:
                errorCode = 2002;
                break;
            case -23:
                errorCode = 2001;
                break;
            case -1:
                errorCode = 1006;
                break;
            default:
                break;
        }
        // The original MAX code is kept in the message because several MAX codes map to one POB
        // code.
        String message = "MAX errorcode:" + maxError.getCode() +
                ", errormessage:" + maxError.getMessage() +
                ", errorInfo:" + maxError.getAdLoadFailureInfo();

        return new POBError(errorCode, message);
    }

    /**
     * Use this method to get {@link MaxAdFormat}
     *
     * @param adSize A {@link POBAdSize} that indicates the ad format details.
     * @return A {@link MaxAdFormat} that is supported in MAX SDK.
     */
    @Nullable
    static MaxAdFormat getAdFormat(@NonNull POBAdSize adSize) {
        // Only these three sizes have a MAX format; any other size yields null.
        MaxAdFormat maxAdFormat = null;
        if (POBAdSize.BANNER_SIZE_320x50.equals(adSize)) {
            maxAdFormat = MaxAdFormat.BANNER;
        } else if (POBAdSize.BANNER_SIZE_300x250.equals(adSize)) {
            maxAdFormat = MaxAdFormat.MREC;
        } else if (POBAdSize.BANNER_SIZE_728x90.equals(adSize)) {
            maxAdFormat = MaxAdFormat.LEADER;
        }
        return maxAdFormat;
    }

    /**
     * Use this method to build bid
     *
     * @param bidId          Bid ID for a ad response.
     * @param netEcpm        Rendering price.
     * @param bidPrice       The price of the bid.
     * @param impressionId   Impression ID for a ad.
     * @param adSize         Requested ad size.
     * @param partnerName    Name of the partner of the bid.
     * @param bidType        The type of the bid.
     * @param creativeType   Creative type for the bid.
     * @param refreshInterval Refresh interval for the bid.
     * @return The constructed {@link POBBid} object.
     */
    @NonNull
    private static POBBid buildBid(@NonNull String bidId, double netEcpm, double bidPrice, @NonNull String impressionId,
                                   @NonNull POBAdSize adSize, @NonNull String partnerName, @NonNull String bidType,
                                   @NonNull String creativeType, int refreshInterval) throws JSONException {
        JSONObject bidObject = new JSONObject();
        bidObject.put("id", bidId);
        bidObject.put("impid", impressionId);
        // price holds the gross bid price, while the net ecpm after revenue share goes into ext.
        bidObject.put("price", bidPrice);

        JSONObject extObject = new JSONObject();
        extObject.put("refreshInterval", refreshInterval);
        extObject.put("netecpm", netEcpm);
        bidObject.put("ext", extObject);

        // The built JSON object is passed together with the partner name to POBBid.build.
        POBBid.Builder builder = new POBBid.Builder(POBBid.build(partnerName, bidObject));
        builder.setPartnerId(PARTNER_ID);
        builder.setCreativeType(creativeType);

        return builder.setWidth(adSize.getAdWidth())
                .setHeight(adSize.getAdHeight())
                .setBidType(bidType)
                .setBidStatus(1)
                .build();
    }

    /**
     * Use this method to build {@link POBAdResponse} with {@link POBBid}
     *
     * @param bidId           Bid id for a ad response.
     * @param netEcpm         Rendering price.
     * @param bidPrice        The price of the bid.
     * @param impressionId    Impression ID for a ad.
     * @param adSize          Requested ad size.
     * @param partnerName     Name of the partner of the bid.
     * @param bidType         The type of the bid.
     * @param creativeType    Creative type for the bid.
     * @param refreshInterval Refresh interval for the bid.
     * @return The constructed {@link POBAdResponse} object with the {@link POBBid} as winning bid.
     */
    static POBAdResponse<POBBid> buildAdResponse(@NonNull String bidId, double netEcpm, double bidPrice,
                                        @NonNull String impressionId, @NonNull POBAdSize adSize,
                                        @NonNull String partnerName, @NonNull String bidType,
                                        @NonNull String creativeType, int refreshInterval) throws JSONException {
        POBBid bid = buildBid(bidId, netEcpm, bidPrice, impressionId, adSize, partnerName, bidType, creativeType, refreshInterval);
        List<POBBid> bids = new ArrayList<>();
        bids.add(bid);
        // The response holds exactly one bid, which is also the winning bid; the refresh interval
        // is set on both bid and response.
        return new POBAdResponse.Builder(bids).setWinningBid(bid).setRefreshInterval(refreshInterval).build();
    }

    /**
     * Use this method to get a net ecpm.
     *
     * @param revenue      revenue amount.
     * @param revenueShare revenue share.
     * @return A net ecpm in double.
     */
    public static double getNetEcpm(double revenue, double revenueShare) {
        // revenueShare is a percent. For example, 2.0 with 20 gives 1.6; 0 leaves the price
        // unchanged, 100 gives 0, and values above 100 give a negative result.
        return revenue * (1 - (revenueShare / 100));
    }

    /**
     * Use this method to get a bid price.
     *
     * @param revenue A revenue amount.
     * @return A bid price.
     */
    public static double getBidPrice(double revenue) {
        // Converts a per-impression amount to a per-thousand price: 0.0015 becomes 1.5.
        return revenue * 1000;
    }

    /**
     * Use this method to get a {@link POBNetworkResult} object.
     *
     * @param requestStartTime Start time of the request.
     * @param requestEndTime Finish time of the request.
     *
     * @return A {@link POBNetworkResult} which has the duration of the request.
     */
    public static POBNetworkResult getNetworkResult(long requestStartTime, long requestEndTime) {
        // The duration is end minus start in the callers' clock, with an empty header map.
        return new POBNetworkResult(new HashMap<>(), requestEndTime - requestStartTime);
    }

    /**
     * Use this method to get the {@link POBMAXPartnerExtra} from a {@link POBPartnerConfig}.
     *
     * @param partnerConfig A {@link POBPartnerConfig} that handle partner extra objects
     * @return A {@link POBMAXPartnerExtra} which has partner extra objects.
     */
    @Nullable
    static POBMAXPartnerExtra getPartnerExtra(@Nullable POBPartnerConfig partnerConfig) {
        POBMAXPartnerExtra partnerExtra = null;
        POBPartnerExtra extra;
        // Null when the config is null, has no extra for PARTNER_ID, or holds an extra of another
        // type.
        if (partnerConfig != null && (extra = partnerConfig.getPartnerExtra(PARTNER_ID)) instanceof POBMAXPartnerExtra) {
            partnerExtra = (POBMAXPartnerExtra) extra;
            POBLog.info("POBMAXHelper", "%s", extra.toString());
        }
        return partnerExtra;
    }
}
