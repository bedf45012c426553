/*
 * Shares one scheduled executor, built once when the class loads, so every caller queues work on
 * the same pool.
 */
package com.pubmatic.sdk.common.utility;

import java.util.concurrent.ScheduledThreadPoolExecutor;

class Background {
    private static final ScheduledThreadPoolExecutor executor;

    static {
        // A core size of one makes queued tasks run one at a time.
        executor = new ScheduledThreadPoolExecutor(1);
    }

    public static ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }
}
