/*
 * Callbacks through which a partner's full-screen ad reports its impression, click, show,
 * dismissal and failure.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBError;

/**
 * Tells an ad server's full-screen ad what happened to the partner's ad that it stands for.
 */
public interface POBFullScreenAdInteractionListener {

    void trackImpression();

    void trackClick();

    void trackAdShown();

    void trackAdDismissed();

    void trackAdFailed(@NonNull POBError error);
}
