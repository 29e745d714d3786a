/*
 * Shows one clickable MapView and gives the tests two helpers. start builds the activity and takes
 * it through its lifecycle, then runs the main looper's queue. tap sends a down and an up at one
 * point and runs the queue again, so whatever the touches posted is done when it returns.
 */
package com.nokia.android.maps;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The smallest app activity of this API: it shows one MapView that takes touches.
 */
public class TestMapActivity extends MapActivity {

    MapView mapView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mapView = new MapView(this, "key");
        mapView.setClickable(true);
        setContentView(mapView);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // No route is shown by this activity.
        return false;
    }

    /** An activity whose map is made and shown. */
    static TestMapActivity start() {
        // setup runs create, start, resume and visible. The idle then runs anything the view
        // posted while it was being made and shown.
        TestMapActivity activity = Robolectric.buildActivity(TestMapActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A finger down and up at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, at the same point, so the view gets a short press
        // with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
