/*
 * Checks that a location overlay on a MapView follows simulated GPS fixes, draws a dot and an
 * accuracy circle there, and takes taps only on the dot. The test grants the location permissions,
 * sends a fix through the shadow LocationManager and idles the main looper so the fix is delivered
 * before anything is checked. The Circles canvas and the overridden dispatchTap both write into
 * m_log, so one list shows what was drawn and what was tapped. The end of the test checks that
 * disableMyLocation drops the position and stops drawing, taps and further fixes.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyLocationOverlayTest {

    /**
     * Written by Circles.drawOval and by the overlay's dispatchTap; cleared before each phase so
     * an assertion sees only that phase's entries.
     */
    private final List<String> m_log = new ArrayList<String>();

    /** Logs the circles drawn on it as "x,y r". */
    private class Circles extends Canvas {
        /**
         * Backed by a real bitmap of the view's size, so the view can draw on it as on a screen.
         */
        Circles(int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        /**
         * Records only ovals, so other drawing never shows in the log. An oval from (84,84) to
         * (116,116) logs "100,100 16": its rounded centre and half its width.
         */
        @Override
        public void drawOval(RectF oval, Paint paint) {
            m_log.add(Math.round(oval.centerX()) + "," + Math.round(oval.centerY()) + " "
                    + Math.round(oval.width() / 2));
        }
    }

    /**
     * Every fix claims 500 m accuracy, which is the radius the accuracy circle is checked against.
     * It also carries both the wall clock and the elapsed-realtime clock of the moment it is made.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(500);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theDotShowsTheFixAndTakesTaps() throws InterruptedException {
        // The permissions are granted before enableMyLocation is called further down.
        TestMapActivity activity = TestMapActivity.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        MapView view = activity.mapView;
        // A fixed centre and zoom fix the projection, so the pixel positions and the 52 px radius
        // asserted below hold.
        view.getController().setCenter(new GeoPoint(52500000, 13400000));
        view.getController().setZoom(15);
        // Logs "tap" and consumes it, so the log shows how many taps the overlay judged to be on
        // the dot.
        MyLocationOverlay overlay = new MyLocationOverlay(activity, view) {
            protected boolean dispatchTap() {
                m_log.add("tap");
                return true;
            }
        };
        view.getOverlays().add(overlay);
        final CountDownLatch firstFix = new CountDownLatch(1);
        // Before any fix, runOnFirstFix returns false and keeps the runnable; it counts the latch
        // down when the first fix arrives.
        assertFalse(overlay.runOnFirstFix(new Runnable() {
            public void run() {
                firstFix.countDown();
            }
        }));
        assertTrue(overlay.enableMyLocation());

        shadowOf(manager).simulateLocation(fix(52.501, 13.401));
        // The fix reaches the overlay only once the main looper runs its queue; the latch then
        // waits up to 5 s.
        ShadowLooper.idleMainLooper();
        assertTrue(firstFix.await(5, TimeUnit.SECONDS));
        // Microdegrees: 52.501° becomes 52501000 and 13.401° becomes 13401000.
        GeoPoint here = new GeoPoint(52501000, 13401000);
        assertEquals(here, overlay.getMyLocation());

        // the dot (16 px) and the accuracy circle (a 500 m radius) at the fix
        Point p = view.getProjection().toPixels(here, null);
        view.draw(new Circles(view.getWidth(), view.getHeight()));
        // 500 m in pixels at this zoom, rounded; the log lists the dot first and the accuracy
        // circle second.
        int radius = Math.round(view.getProjection().metersToEquatorPixels(500));
        assertEquals("[" + p.x + "," + p.y + " 16, " + p.x + "," + p.y + " " + radius + "]", m_log.toString());
        assertEquals(52, radius);

        m_log.clear();
        // The first tap is 40 px from the fix, past the dot's 16 px radius but inside the accuracy
        // circle. The second is about 14.1 px away (the square root of 10² + 10²), which is on the
        // dot. Only one "tap" is expected.
        TestMapActivity.tap(view, p.x + 40, p.y);
        TestMapActivity.tap(view, p.x + 10, p.y - 10);
        assertEquals("[tap]", m_log.toString());
        final boolean[] ran = { false };
        // Once a fix exists, runOnFirstFix runs the runnable at once and returns true.
        assertTrue(overlay.runOnFirstFix(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        }));
        assertTrue(ran[0]);

        overlay.disableMyLocation();
        assertNull(overlay.getMyLocation());
        // A fix sent after disabling must not bring the position back. Drawing and a tap on the
        // old dot must then leave the log empty.
        shadowOf(manager).simulateLocation(fix(48.0, 2.0));
        ShadowLooper.idleMainLooper();
        assertNull(overlay.getMyLocation());
        m_log.clear();
        view.draw(new Circles(view.getWidth(), view.getHeight()));
        TestMapActivity.tap(view, p.x, p.y);
        assertEquals("[]", m_log.toString());
    }
}
