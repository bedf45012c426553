package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.nativead.POBNativeAdEvent;
import com.pubmatic.sdk.nativead.POBNativeAdEventBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects GAM native settings and hands them to a new event bridge each time one is created.
 */
public class GAMNativeEventHandler extends POBNativeAdEvent implements GAMNativeConfiguration {

    // Native ad unit id
    @NonNull
    private final String adUnitId;

    private final Context context;
    private final String formatId;
    private GAMConfigListener configListener;
    /**
     * Maps a custom-format template identifier to its click listener. It stays null until the
     * first addNativeCustomFormatAd call.
     */
    private Map<String, NativeCustomFormatAd.OnCustomClickListener> customFormatAds;
    private final GAMAdTypes[] adTypes;
    private NativeAdOptions nativeAdOptions;
    private NativeAdRendererListener nativeAdRendererListener;
    private NativeCustomFormatAdRendererListener customFormatRendererListener;

    /** Initializes the native for the given type of parameters.
     *
     * @param context Context instance
     * @param adUnitId Native Adunit id
     * @param formatId Format id passed to the native event bridge
     * @param types ad types to request
     */
    public GAMNativeEventHandler(@NonNull Context context, @NonNull String adUnitId, @NonNull String formatId,
                                 @NonNull GAMNativeConfiguration.GAMAdTypes... types) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adTypes = types;
        this.formatId = formatId;
    }

    //static initializer block
    static {
        POBLog.debug("GAMNativeEventHandler", "%s version is %s", GAMNativeEventHandler.class.getSimpleName(), "5.0.1");
    }

    //creates and returns the NativeAdEventBridge
    @NonNull
    @Override
    public POBNativeAdEventBridge createNativeAdEventBridge() {
        // Each call builds a new bridge from the values held at that moment, so settings should be
        // made before the bridge is created.
        final GAMNativeEventBridge eventBridge = new GAMNativeEventBridge(context, adUnitId, formatId, adTypes);
        //init native ad listeners
        eventBridge.setNativeAdRendererListener(nativeAdRendererListener);
        eventBridge.setNativeCustomFormatAdRendererListener(customFormatRendererListener);

        eventBridge.setNativeAdOptions(nativeAdOptions);
        eventBridge.setCustomFormatAds(customFormatAds);
        eventBridge.setConfigListener(configListener);
        return eventBridge;
    }

    /**
     * Native ad options to be passed in AdLoader.Builder while forming request to GAM
     *
     * @param nativeAdOptions
     */
    @Override
    public void setNativeAdOptions(@Nullable NativeAdOptions nativeAdOptions) {
        this.nativeAdOptions = nativeAdOptions;
    }

    @Override
    public void setConfigListener(@Nullable GAMConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * @param nativeAdRendererListener {@link com.pubmatic.sdk.openwrap.eventhandler.dfp.GAMNativeConfiguration.NativeAdRendererListener} nativeAdListener
     */
    @Override
    public void setNativeAdRendererListener(@Nullable NativeAdRendererListener nativeAdRendererListener) {
        this.nativeAdRendererListener = nativeAdRendererListener;
    }

    /**
     * {@link com.pubmatic.sdk.openwrap.eventhandler.dfp.GAMNativeConfiguration.NativeCustomFormatAdRendererListener} nativeCustomFormatAdlistlener
     *
     * @param nativeCustomFormatAdRendererListener
     */
    @Override
    public void setNativeCustomFormatAdRendererListener(@Nullable NativeCustomFormatAdRendererListener nativeCustomFormatAdRendererListener) {
        this.customFormatRendererListener = nativeCustomFormatAdRendererListener;
    }

    @Override
    public void addNativeCustomFormatAd(@NonNull final String identifier, @Nullable NativeCustomFormatAd.OnCustomClickListener onCustomClickListener) {
        // The map is created lazily; until the first add, bridges receive null for custom-format
        // ads.
        if (customFormatAds == null) {
            customFormatAds = new HashMap<>();
        }

        // Adding the same identifier again replaces its earlier click listener, and a null click
        // listener is stored as is.
        customFormatAds.put(identifier, onCustomClickListener);
    }
}
