/*
 * Read-only view of a bid that renderers use: its creative content, refresh interval, whether it
 * is video, and its size.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.Nullable;

/**
 * What a renderer needs to know of an ad: its creative and how to show it.
 */
public interface POBAdDescriptor {

    @Nullable
    String getRenderableContent();

    int getRefreshInterval();

    boolean isVideo();

    int getContentWidth();

    int getContentHeight();
}
