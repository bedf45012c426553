/*
 * Runs ExampleActivity through about fifteen seconds of simulated main-thread time. After each
 * slice it checks whether an app-open ad activity was started; if so, it builds that activity,
 * clicks the second child of its root view and destroys it.
 */
package com.pubmatic.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pubmatic.sdk.appopenad.POBAppOpenAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the example under Robolectric, runs its main thread for a while, and plays the system's
 * part: it starts the full-screen activity that an ad asks for, and the user closes it. It tests nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // 300 rounds of 50 ms move the simulated clock 15 s in total, and every round runs even
        // after an ad has been handled.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once and intents for other components are dropped.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(POBAppOpenAdActivity.class.getName())) {
                ActivityController<POBAppOpenAdActivity> shown = Robolectric.buildActivity(POBAppOpenAdActivity.class, intent).setup();
                FrameLayout content = (FrameLayout) ((FrameLayout) shown.get().findViewById(android.R.id.content)).getChildAt(0);
                ((Button) content.getChildAt(1)).performClick();
                shown.destroy();
            }
            // The real sleep gives background threads time between simulated slices.
            Thread.sleep(10);
        }
    }
}
