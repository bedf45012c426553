/*
 * Lets a partner's handler fire its win trackers, or its loss tracker with the error behind the
 * loss.
 */
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBError;

/**
 * A partner's win and loss trackers.
 */
public interface POBTrackerHandling {

    void executeWinTrackers();

    void executeLossTracker(@NonNull POBError error);
}
