/*
 * Snapshot of device facts taken in the constructor: telephony operator, screen metrics and the
 * HTTP user agent are read once and kept, so later rotation or network changes are not reflected.
 * Make, model, OS version and language, by contrast, are read from Build and Locale on every call.
 * The advertising id and its tracking flag always come back null.
 */
package com.pubmatic.sdk.common.models;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * What a request tells of the device, read from the system once.
 */
public class POBDeviceInfo {

    @Nullable
    private final String carrierName;
    @Nullable
    private final String mccmnc;
    private final int screenWidth;
    private final int screenHeight;
    private final float pxratio;
    @Nullable
    private final String userAgent;

    public POBDeviceInfo(@NonNull Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        // Needs at least 4 characters; the first three and the rest are joined by a dash, so
        // "12345" becomes "123-45", and a shorter or missing value gives null.
        mccmnc = operator == null || operator.length() < 4 ? null
                : operator.substring(0, 3) + "-" + operator.substring(3);
        carrierName = telephony == null ? null : telephony.getNetworkOperatorName();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes as the display reported them at construction, in the orientation of that
        // moment.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        pxratio = metrics.density;
        // A system property that may be absent, which gives null.
        userAgent = System.getProperty("http.agent");
    }

    @Nullable
    public String getCarrierName() {
        return carrierName;
    }

    @Nullable
    public String getMccmnc() {
        return mccmnc;
    }

    /**
     * The advertising id needs the ad services of the device, which this SDK doesn't read: null.
     */
    @Nullable
    public String getAdvertisingID() {
        return null;
    }

    /**
     * Limited ad tracking comes with the advertising id: null while that is unknown.
     */
    @Nullable
    public Boolean getLmtEnabled() {
        return null;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getPxratio() {
        return pxratio;
    }

    @Nullable
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    public String getMake() {
        return Build.MANUFACTURER;
    }

    @NonNull
    public String getModel() {
        return Build.MODEL;
    }

    @NonNull
    public String getOsName() {
        return "Android";
    }

    @NonNull
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @NonNull
    public String getAcceptLanguage() {
        // Only the language code of the current default locale, without the country.
        return Locale.getDefault().getLanguage();
    }
}
