/*
 * waitFor polls a condition, running queued main-looper tasks between checks, and fails the test
 * if the condition never holds. startShownActivity takes the next intent the application was asked
 * to start and takes the activity through its setup lifecycle. find then searches that activity's
 * content view for the first view of a given type.
 */
package com.pubmatic.sdk.appopenad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * What the tests of both app open ads share: waiting on the main looper, and starting the
 * activity that showAd() asked for, as the system would.
 */
public final class AppOpenAdTestSupport {

    private AppOpenAdTestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idling plus a 10 ms sleep, about five seconds in all, give
        // background network threads time to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static ActivityController<POBAppOpenAdActivity> startShownActivity() {
        // Robolectric records startActivity calls instead of launching anything, so the intent
        // that showAd produced is taken from that record here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(POBAppOpenAdActivity.class, intent).setup();
    }

    public static <T extends View> T find(ActivityController<POBAppOpenAdActivity> controller, Class<T> type) {
        return find(controller.get().findViewById(android.R.id.content), type);
    }

    /**
     * Searches depth first in child order and returns the first match, or null when no view of
     * that type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
