/*
 * Turns a POBRequest into an OpenRTB JSON body and a POBHttpRequest aimed at the given URL.
 * Device, app and profile info are optional and come from setters, so they must be set before
 * build(); whatever is still null is left out of the JSON. build() also reads the shared SDK
 * config from POBInstanceProvider for consent, COPPA, GDPR and advertising-id permission, so
 * changes there affect the next build. The public helpers produce the app, regs and currency parts
 * and the HTTP request, so other request builders emit the same fields. A JSONException is logged
 * and turns into a null result.
 */
package com.pubmatic.sdk.openwrap.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.POBSDKConfig;
import com.pubmatic.sdk.common.base.POBRequestBuilding;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBAppInfo;
import com.pubmatic.sdk.common.models.POBDeviceInfo;
import com.pubmatic.sdk.common.models.POBProfileInfo;
import com.pubmatic.sdk.common.network.POBHttpRequest;
import com.pubmatic.sdk.common.utility.POBExtensionsKt;
import com.pubmatic.sdk.common.utility.POBUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Turns a {@link POBRequest} into an OpenRTB 2.5 bid request for the bid server, and gives the
 * parts of it that a partner's own request builder reuses.
 */
public class POBRequestBuilder implements POBRequestBuilding {

    private static final String TAG = "POBRequestBuilder";

    @NonNull
    private final POBRequest request;
    @NonNull
    private final String url;
    @NonNull
    private final Context context;
    @Nullable
    private POBDeviceInfo deviceInfo;
    @Nullable
    private POBAppInfo appInfo;
    @Nullable
    private POBProfileInfo profileInfo;

    public POBRequestBuilder(@NonNull POBRequest request, @NonNull String url, @NonNull Context context) {
        this.request = request;
        this.url = url;
        // Keeps only the application context. It is used for the tablet check and the network
        // monitor in getDeviceJson.
        this.context = context.getApplicationContext();
    }

    public void setDeviceInfo(@Nullable POBDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAppInfo(@Nullable POBAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setProfileInfo(@Nullable POBProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    @Nullable
    @Override
    public POBHttpRequest build() {
        try {
            JSONObject json = new JSONObject();
            // A new UUID on every call, so building the same request twice gives two different
            // request ids.
            json.put("id", UUID.randomUUID().toString());
            // OpenRTB auction type 1, a first-price auction.
            json.put("at", 1);
            json.put("cur", getCurrencyJson());
            JSONArray imps = new JSONArray();
            for (POBImpression impression : request.getImpressions()) {
                imps.put(getImpressionJson(impression));
            }
            json.put("imp", imps);
            // No app id is passed, so the app object carries only the bundle, name and version
            // from appInfo, plus the publisher added just below.
            JSONObject app = getAppJson(null);
            JSONObject publisher = new JSONObject();
            publisher.put("id", request.getPublisherId());
            app.put("publisher", publisher);
            json.put("app", app);
            json.put("device", getDeviceJson());
            // regs and user are added only when they have content. With no COPPA, GDPR or consent
            // set, both are absent.
            POBExtensionsKt.putIfNotEmpty(json, "regs", getRegsJson());
            POBExtensionsKt.putIfNotEmpty(json, "user", getUserJson());
            if (Boolean.TRUE.equals(request.getTestMode())) {
                json.put("test", 1);
            }
            // A positive profile timeout wins over the request's own timeout. For example, profile
            // timeout 2 gives 2000 ms, while a profile timeout of 0, or no profile, falls back to
            // the request value (5 s by default, giving 5000 ms).
            int timeout = profileInfo != null && profileInfo.getTimeout() > 0 ? profileInfo.getTimeout() : request.getNetworkTimeout();
            json.put("tmax", timeout * 1000);
            JSONObject wrapper = new JSONObject();
            wrapper.put("profile", request.getProfileId());
            if (profileInfo != null) {
                // The version is sent only when profile info was set, while the profile id always
                // comes from the request.
                wrapper.put("version", profileInfo.getVersionId());
            }
            json.put("ext", new JSONObject().put("wrapper", wrapper));
            POBHttpRequest httpRequest = prepareHttpRequest(url, json.toString(), null);
            // prepareHttpRequest has already set the request's own network timeout. This
            // overwrites it so that the HTTP timeout matches the chosen tmax.
            httpRequest.setTimeoutMs(timeout * 1000);
            return httpRequest;
        } catch (JSONException e) {
            POBLog.error(TAG, "Unable to build the request: %s", e.getMessage());
            return null;
        }
    }

    @NonNull
    private JSONObject getImpressionJson(@NonNull POBImpression impression) throws JSONException {
        JSONObject imp = new JSONObject();
        imp.put("id", impression.getId());
        imp.put("tagid", impression.getAdUnitId());
        imp.put("secure", 1);
        // OpenRTB uses 1/0 for interstitial. The same position value goes into both banner and
        // video below.
        imp.put("instl", impression.isInterstitial() ? 1 : 0);
        int position = impression.getAdPosition().getValue();
        POBBanner banner = impression.getBanner();
        if (banner != null) {
            JSONArray formats = new JSONArray();
            // Each ad size becomes one {w, h} entry in the banner's format list, in array order.
            for (POBAdSize size : banner.getAdSizes()) {
                formats.put(new JSONObject().put("w", size.getAdWidth()).put("h", size.getAdHeight()));
            }
            imp.put("banner", new JSONObject().put("format", formats).put("pos", position));
        }
        POBVideo video = impression.getVideo();
        if (video != null) {
            JSONObject videoJson = new JSONObject();
            // Only MP4 is offered as a video MIME type.
            videoJson.put("mimes", new JSONArray().put("video/mp4"));
            videoJson.put("w", video.getAdSize().getAdWidth());
            videoJson.put("h", video.getAdSize().getAdHeight());
            videoJson.put("placement", video.getPlacement().getValue());
            videoJson.put("plcmt", video.getPlcmt().getValue());
            videoJson.put("linearity", video.getLinearity().getValue());
            videoJson.put("pos", position);
            imp.put("video", videoJson);
        }
        JSONObject ext = new JSONObject();
        if (impression.isAppOpenAd()) {
            ext.put("appopen", 1);
        }
        if (impression.isCtaOverlayEnabled()) {
            ext.put("ctaoverlay", 1);
        }
        if (impression.isMRAIDAppStatusEnabled()) {
            ext.put("mraidappstatus", 1);
        }
        POBAdFormat format = request.getAdFormat();
        // The depth depends only on the request's ad format, so every impression of one request
        // gets the same impdepth.
        ext.put("impdepth", POBAdsHelper.getImpressionDepth(format));
        // A null install status leaves the key out. Any other value is copied as is.
        if (impression.getAppInstallStatus() != null) {
            ext.put("installstatus", impression.getAppInstallStatus());
        }
        POBExtensionsKt.putIfNotEmpty(imp, "ext", ext);
        return imp;
    }

    @NonNull
    private JSONObject getDeviceJson() throws JSONException {
        JSONObject device = new JSONObject();
        // With no device info, an empty device object is still sent.
        if (deviceInfo != null) {
            addParamToJson(device, "ua", deviceInfo.getUserAgent());
            device.put("make", deviceInfo.getMake());
            device.put("model", deviceInfo.getModel());
            device.put("os", deviceInfo.getOsName());
            device.put("osv", deviceInfo.getOsVersion());
            device.put("w", deviceInfo.getScreenWidth());
            device.put("h", deviceInfo.getScreenHeight());
            device.put("pxratio", deviceInfo.getPxratio());
            device.put("js", 1);
            device.put("language", deviceInfo.getAcceptLanguage());
            addParamToJson(device, "carrier", deviceInfo.getCarrierName());
            addParamToJson(device, "mccmnc", deviceInfo.getMccmnc());
            // OpenRTB device type 5 means tablet and 4 means phone.
            device.put("devicetype", POBUtils.isTablet(context) ? 5 : 4);
            device.put("connectiontype", POBInstanceProvider.getNetworkMonitor(context).getConnectionType().getValue());
            // The advertising id is added only when the SDK config allows it, and even then only
            // if it is non-empty.
            if (POBInstanceProvider.getSdkConfig().isAllowAdvertisingId()) {
                addParamToJson(device, "ifa", deviceInfo.getAdvertisingID());
            }
        }
        return device;
    }

    @NonNull
    private JSONObject getUserJson() throws JSONException {
        JSONObject ext = new JSONObject();
        // With no consent string, ext stays empty, the user object stays empty, and build() drops
        // it.
        addParamToJson(ext, "consent", POBInstanceProvider.getSdkConfig().getGdprConsent());
        return POBExtensionsKt.putIfNotEmpty(new JSONObject(), "ext", ext);
    }

    /**
     * Writes a text value unless it is null or empty.
     */
    public void addParamToJson(@NonNull JSONObject json, @NonNull String key, @Nullable String value) {
        POBExtensionsKt.putIfNotNullOrEmpty(json, key, value);
    }

    @NonNull
    public JSONArray getCurrencyJson() {
        // The currency is always USD.
        return new JSONArray().put("USD");
    }

    /**
     * The app object: the given app id, when there is one, and the app's bundle, name and version.
     */
    @NonNull
    public JSONObject getAppJson(@Nullable String appId) throws JSONException {
        JSONObject app = new JSONObject();
        // A null or empty appId leaves "id" out.
        addParamToJson(app, "id", appId);
        if (appInfo != null) {
            app.put("bundle", appInfo.getPackageName());
            addParamToJson(app, "name", appInfo.getAppName());
            addParamToJson(app, "ver", appInfo.getAppVersion());
        }
        return app;
    }

    /**
     * The regulations object: COPPA and GDPR as the app set them.
     */
    @NonNull
    public JSONObject getRegsJson() throws JSONException {
        POBSDKConfig config = POBInstanceProvider.getSdkConfig();
        JSONObject regs = new JSONObject();
        // COPPA is tri-state: null omits it, and true/false become 1/0.
        if (config.getCoppa() != null) {
            regs.put("coppa", config.getCoppa() ? 1 : 0);
        }
        JSONObject ext = new JSONObject();
        if (config.getGdprApplies() != null) {
            ext.put("gdpr", config.getGdprApplies() ? 1 : 0);
        }
        // The regs ext is attached only when GDPR applicability is set.
        return POBExtensionsKt.putIfNotEmpty(regs, "ext", ext);
    }

    @NonNull
    public POBHttpRequest prepareHttpRequest(@NonNull String url, @Nullable String body,
                                             @Nullable Map<String, String> headers) {
        POBHttpRequest httpRequest = new POBHttpRequest(url, body);
        if (headers != null) {
            // The given headers are copied into the HTTP request's header map. Null adds none.
            httpRequest.getHeaders().putAll(headers);
        }
        // The default HTTP timeout is the request's network timeout in seconds, times 1000.
        // build() overwrites it when profile info gives a positive timeout.
        httpRequest.setTimeoutMs(request.getNetworkTimeout() * 1000);
        return httpRequest;
    }
}
