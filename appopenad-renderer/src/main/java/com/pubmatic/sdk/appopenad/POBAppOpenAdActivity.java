/*
 * Takes the ad view from the renderer whose id arrives in the intent and lays it full screen on
 * black, with a close button over it. It reports the close back to that renderer.
 * POBAppOpenAdRenderer.show starts it with the id and an orientation, onCreate calls onShown, and
 * onDestroy calls onClosed only when the activity really ends.
 */
package com.pubmatic.sdk.appopenad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows a rendered app open ad full screen, by its renderer id, with a close control.
 */
public class POBAppOpenAdActivity extends Activity {

    private POBAppOpenAdRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Renderer ids start at 1, so a missing extra, which reads as 0, finds no renderer and the
        // activity finishes at once.
        renderer = POBAppOpenAdRenderer.getRenderer(getIntent().getIntExtra(POBAppOpenAdRenderer.EXTRA_RENDERER_ID, 0));
        View adView = renderer == null ? null : renderer.onShown();
        if (adView == null) {
            finish();
            return;
        }
        // Lock only for a known orientation; with none given the activity stays unlocked.
        int orientation = getIntent().getIntExtra(POBAppOpenAdRenderer.EXTRA_ORIENTATION, 0);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // After a recreate, the same view still sits in the old activity's layout. addView throws
        // for a view that already has a parent, so it is detached first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(view -> finish());
        // Added after the ad view so it draws on top of it, in the top end corner.
        layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false on a configuration recreate, so the close is reported once, when
        // the activity really ends.
        if (renderer != null && isFinishing()) {
            renderer.onClosed();
        }
    }
}
