/*
 * Single callback through which a video ad reports each POBVideoAdEventType it passes.
 */
package com.pubmatic.sdk.common.ui;

import com.pubmatic.sdk.common.POBDataType.POBVideoAdEventType;

/**
 * Receives the events of a video ad.
 */
public interface POBVideoAdEventListener {

    void onVideoAdEvent(POBVideoAdEventType eventType);
}
