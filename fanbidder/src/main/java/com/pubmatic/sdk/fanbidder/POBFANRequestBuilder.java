/*
 * Builds the OpenRTB bid request sent to the FAN endpoint. build first checks the slot parameters
 * and the bidder token. It then assembles the JSON body from user, impression, device and
 * extension sections built here, and from currency, app and regulation sections supplied by a
 * POBRequestBuilder delegate. setDeviceInfo must be called before build, or the device section is
 * sent empty. tmax is the request's network timeout times 1000, so a timeout of 5 gives 5000.
 */
package com.pubmatic.sdk.fanbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBRequestBuilding;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBAppInfo;
import com.pubmatic.sdk.common.models.POBDeviceInfo;
import com.pubmatic.sdk.common.network.POBHttpRequest;
import com.pubmatic.sdk.common.utility.POBLocationDetector;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;
import com.pubmatic.sdk.openwrap.core.POBRequestBuilder;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POBFANRequestBuilder implements POBRequestBuilding {

    @NonNull
    private Context context;

    @NonNull
    private String bidderToken;

    @NonNull
    private POBRequest request;

    @NonNull
    private String endpointUrl;

    @NonNull
    private Map<String, String> slotParams;

    /**
     * The delegate is created over the same request, endpoint and context, and it also prepares
     * the final HTTP request.
     */
    @NonNull
    private POBRequestBuilder requestBuilder;

    /**
     * Kept here as well as on the delegate because buildDeviceJson reads it directly.
     */
    @Nullable
    private POBDeviceInfo deviceInfo;

    POBFANRequestBuilder(@NonNull POBRequest request,
                         @NonNull String endpointUrl,
                         @NonNull Context context,
                         @NonNull Map<String, String> slotParams,
                         @NonNull String bidderToken) {
        this.context = context;
        this.request = request;
        this.endpointUrl = endpointUrl;
        this.slotParams = slotParams;
        this.bidderToken = bidderToken;

        this.requestBuilder = new POBRequestBuilder(request, endpointUrl, context);
    }

    /**
     * Method to get user information.
     *
     * @return user info object
     */
    private JSONObject buildUserJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // build rejects an empty token before this runs, so buyeruid always carries a value.
            jsonObject.put(POBFANBidderConstants.FB_TOKEN_ID, bidderToken);

            // The ext object holding consent is added only when a GDPR consent string is set;
            // otherwise user carries only the token.
            String consent = POBInstanceProvider.getSdkConfig().getGdprConsent();
            if (!POBUtils.isNullOrEmpty(consent)) {
                JSONObject consentObject =  new JSONObject();
                consentObject.put("consent", POBInstanceProvider.getSdkConfig().getGdprConsent());
                jsonObject.put("ext", consentObject);
            }

        } catch (JSONException e) {
            POBLog.error(POBFANRequestBuilder.class.getSimpleName(),
                    "Exception occurred in getUserJson() : " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Method to create impression data
     *
     * @param id     placement id
     * @param adSize ad size
     * @return impression array
     */
    @NonNull
    private JSONArray buildImpressionArray(String id, com.facebook.ads.AdSize adSize) {
        JSONArray imArray = new JSONArray();
        try {
            JSONObject imObject = new JSONObject();
            // Adding secure parameter
            imObject.put("secure", 1);
            // Adding tagid parameter.
            imObject.put("tagid", id);
            // Click browser: 0 for the internal browser, 1 otherwise.
            if (POBInstanceProvider.getSdkConfig().isUseInternalBrowser()) {
                imObject.put("clickbrowser", 0);
            } else {
                imObject.put("clickbrowser", 1);
            }

            // Only the first OpenWrap impression is mirrored. Without one, the impression is sent
            // with no id, instl or banner fields.
            POBImpression[] impressions = request.getImpressions();
            if (impressions != null && impressions.length > 0) {
                POBImpression impression = impressions[0];
                boolean isInterstitial = impression.isInterstitial();
                // Add imp id
                imObject.put("id", impression.getId());
                // Adding instl parameter.
                imObject.put("instl", (isInterstitial) ? 1 : 0);

                // Ad position
                JSONObject bannerObj = new JSONObject();
                // If this or any other step in the block throws, the impression object is never
                // added and an empty array is returned.
                bannerObj.put("pos", impression.getAdPosition().getValue());

                // Adding adview information
                if (isInterstitial) {
                    // Interstitial impressions always send w and h as 0, so a slot configured at
                    // 300 by 250 but marked interstitial sends 0 by 0.
                    adSize = new com.facebook.ads.AdSize(0, 0);
                }
                bannerObj.put("w", adSize.getWidth());
                bannerObj.put("h", adSize.getHeight());

                imObject.put("banner", bannerObj);
            } else {
                POBLog.warn(POBFANRequestBuilder.class.getSimpleName(), "Invalid impression.");
            }

            imArray.put(imObject);
        } catch (JSONException | NullPointerException exception) {
            POBLog.error(POBFANRequestBuilder.class.getSimpleName(), exception.getLocalizedMessage());
        }

        return imArray;
    }

    /**
     * Method to get device information.
     *
     * @return device object
     */
    private JSONObject buildDeviceJson() {
        JSONObject jsonObject = new JSONObject();
        if (null != deviceInfo) {
            try {
                jsonObject.put("pxratio", deviceInfo.getPxratio());
                jsonObject.put("mccmnc", deviceInfo.getMccmnc());
                // lmt is sent only when the limit-ad-tracking flag is known, as 1 for true and 0
                // for false.
                if (deviceInfo.getLmtEnabled() != null) {
                    jsonObject.put("lmt", (deviceInfo.getLmtEnabled() ? 1 : 0));
                }
                String advertisingID = deviceInfo.getAdvertisingID();
                // The advertising id goes out only when the SDK configuration allows it and an id
                // exists.
                if (POBInstanceProvider.getSdkConfig().isAllowAdvertisingId() && advertisingID != null) {
                    jsonObject.put("ifa", advertisingID);
                }
                jsonObject.put("connectiontype", POBInstanceProvider.getNetworkMonitor(context).getConnectionType().getValue());
                requestBuilder.addParamToJson(jsonObject, "carrier", deviceInfo.getCarrierName());
                jsonObject.put("js", 1);
                jsonObject.put("ua", deviceInfo.getUserAgent());
                jsonObject.put("make", deviceInfo.getMake());
                jsonObject.put("model", deviceInfo.getModel());
                jsonObject.put("os", deviceInfo.getOsName());
                jsonObject.put("osv", deviceInfo.getOsVersion());
                jsonObject.put("h", deviceInfo.getScreenHeight());
                jsonObject.put("w", deviceInfo.getScreenWidth());
                jsonObject.put("language", deviceInfo.getAcceptLanguage());
                // devicetype is 5 on tablets and 4 on other devices.
                if (POBUtils.isTablet(context)) {
                    jsonObject.put("devicetype", 5);
                } else {
                    jsonObject.put("devicetype", 4);
                }

            } catch (Exception exception) {
                // A failure partway through leaves a partly filled device object, which is still
                // returned and sent.
                POBLog.error(POBFANRequestBuilder.class.getSimpleName(),
                        "Exception occurred in getDeviceJson() : " + exception.getMessage());
            }
        }
        return jsonObject;
    }

    /**
     * Method to get extended params.
     *
     * @param platformID PlatformId
     * @return extended object
     */
    private JSONObject buildExtJson(String platformID) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Platform id
            jsonObject.put(POBFANBidderConstants.FB_PLATFORM_ID, platformID);

        } catch (JSONException exception) {
            POBLog.error(POBFANRequestBuilder.class.getSimpleName(),
                    "Exception occurred in getExtObject() : " + exception.getMessage());
        }
        return jsonObject;
    }

    @Override
    public POBHttpRequest build() {
        POBHttpRequest request = null;

        try {
            // The app id is sent both as the app id and as ext.platformid.
            String platformID = slotParams.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_APP_ID);
            String placementID = slotParams.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_PLACEMENT_ID);
            String adSizeStr = slotParams.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_BANNER_AD_SIZE);

            // All four values must be non-empty. For example, a slot without facebookAppID makes
            // build log an error and return null before any JSON is made.
            if (POBUtils.isNullOrEmpty(adSizeStr)
                    || POBUtils.isNullOrEmpty(platformID)
                    || POBUtils.isNullOrEmpty(placementID)
                    || bidderToken.isEmpty()) {
                POBLog.error(POBFANRequestBuilder.class.getSimpleName(), "Invalid tag information.");
                return null;
            }

            // Uses the same size conversion as the banner renderer, so for non-interstitial slots
            // the requested size matches the view that will render the bid.
            com.facebook.ads.AdSize adSize = POBFANHelper.getAdSize(POBUtils.getOWAdSize(adSizeStr));

            // Create request body
            JSONObject jsonBody = new JSONObject();
            // A fresh random UUID is used on each build call, so repeated calls yield distinct
            // request ids.
            jsonBody.put("id", UUID.randomUUID().toString());
            // Adding at parameter.
            jsonBody.put("at", 1);
            // Ad user information
            jsonBody.put("user", buildUserJson());
            // Adding currency
            jsonBody.put("cur", requestBuilder.getCurrencyJson());
            // Ad impression array
            jsonBody.put("imp", buildImpressionArray(placementID, adSize));
            // Ad app
            jsonBody.put("app", requestBuilder.getAppJson(platformID));
            // Ad device
            jsonBody.put("device", buildDeviceJson());
            // Check for test mode
            if (this.request.getTestMode() != null && this.request.getTestMode()) {
                // Reached only when test mode is explicitly true; a null setting counts as off.
                jsonBody.put("test", 1);
            }
            // Adding tmax parameter.
            jsonBody.put(POBFANBidderConstants.FB_TMAX_KEY, this.request.getNetworkTimeout() * 1000);

            // Regulations json
            JSONObject regsJson = requestBuilder.getRegsJson();
            // regs is left out entirely when the delegate returns null or an empty object.
            if (regsJson != null && regsJson.length() > 0) {
                jsonBody.put("regs", regsJson);
            }
            // Appending extension parameters.
            jsonBody.put("ext", buildExtJson(platformID));

            // Preparing http request
            request = requestBuilder.prepareHttpRequest(
                    endpointUrl,
                    jsonBody.toString(),
                    null);

        } catch (JSONException | ClassCastException | NullPointerException exception) {
            // JSON, cast or null-pointer failures are logged and leave the request null.
            POBLog.error(POBFANRequestBuilder.class.getSimpleName(), exception.getLocalizedMessage());
        }

        // Null means either the tag information was invalid or building the body failed.
        return request;
    }

    public void setDeviceInfo(POBDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        // Device info goes both to this builder's device section and to the delegate for the
        // sections the delegate builds.
        requestBuilder.setDeviceInfo(deviceInfo);
    }

    public void setAppInfo(POBAppInfo appInfo) {
        // App info goes only to the delegate, which builds the app section from it together with
        // the platform id passed in build.
        requestBuilder.setAppInfo(appInfo);
    }

    public void setLocationDetector(POBLocationDetector locationDetector) {
        // Location is not used by this request builder.
    }
}
