/*
 * Drives both example activities inside Robolectric and prints what their maps report. main runs
 * the single @Test through JUnitCore. showMaps takes each activity through setup and lets the main
 * looper run. It then prints the camera or centre, the marker or overlay items, sends a synthetic
 * tap, prints which listeners recorded it and tears the activity down. Every input is followed by
 * a one-second idle of the main looper, so results are read only after delayed work has run.
 */
package com.nokia.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nokia.android.gms.maps.GoogleMap;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.maps.GeoPoint;
import com.nokia.android.maps.MapView;
import com.nokia.android.maps.OverlayItem;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the two example activities with Robolectric as their host and prints what their maps show.
 * main() runs the @Test method below through JUnit, so that Robolectric sets up Android first.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(MapsExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits 0 only when every test passed and exactly one ran, so an empty or filtered run
        // also counts as a failure.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void showMaps() {
        // setup() creates, starts, resumes and shows the activity. runQueue then lets the camera
        // animation it started run its course.
        ActivityController<GmsMapActivity> gms = Robolectric.buildActivity(GmsMapActivity.class).setup();
        runQueue();
        GmsMapActivity gmsActivity = gms.get();
        GoogleMap map = gmsActivity.getMapView().getMap();
        Marker marker = gmsActivity.getMarker();
        System.out.println("com.nokia.android.gms MapView in " + GmsMapActivity.class.getSimpleName());
        System.out.println("  camera: " + camera(map.getCameraPosition()));
        System.out.println("  marker: \"" + marker.getTitle() + "\" (" + marker.getSnippet() + ") at "
                + marker.getPosition());
        System.out.println("  listeners so far: " + gmsActivity.getEvents());
        // Clearing the list leaves only what the tap itself reaches.
        gmsActivity.getEvents().clear();
        // A tap a few pixels above the marker's position, on its icon.
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        tap(gmsActivity.getMapView(), p.x, p.y - 5);
        System.out.println("    reached: " + gmsActivity.getEvents());
        System.out.println("  info window shown: " + marker.isInfoWindowShown());
        System.out.println("  camera after the tap: " + camera(map.getCameraPosition()));
        // Ends the first activity before the second is built, so the two never run at the same
        // time.
        gms.pause().stop().destroy();

        ActivityController<PlacesMapActivity> maps = Robolectric.buildActivity(PlacesMapActivity.class).setup();
        runQueue();
        PlacesMapActivity mapsActivity = maps.get();
        MapView mapView = mapsActivity.getMapView();
        PlacesMapActivity.Places places = mapsActivity.getPlaces();
        System.out.println("com.nokia.android.maps MapView in " + PlacesMapActivity.class.getSimpleName());
        System.out.println("  center: " + mapView.getMapCenter() + " zoom " + mapView.getZoomLevel() + " of "
                + mapView.getMaxZoomLevel() + ", span " + mapView.getLatitudeSpan() + " x "
                + mapView.getLongitudeSpan() + " E6");
        for (int i = 0; i < places.size(); i++) {
            OverlayItem item = places.getItem(i);
            Point pixel = mapView.getProjection().toPixels(item.getPoint(), null);
            System.out.println("  overlay item " + i + ": \"" + item.getTitle() + "\" at " + item.getPoint()
                    + ", pixel " + pixel.x + "," + pixel.y);
        }
        // A tap on the pin of the second item (the pin stands above its point).
        GeoPoint kiasma = places.getItem(1).getPoint();
        Point q = mapView.getProjection().toPixels(kiasma, null);
        // The pin is 30 px tall and stands with its bottom centre on the point, so 10 px above the
        // point lies on it.
        tap(mapView, q.x, q.y - 10);
        System.out.println("    reached: " + mapsActivity.getEvents());
        // getFocus is null when no item holds the focus, so it is tested before getTitle is
        // called.
        System.out.println("  focused item: " + (places.getFocus() == null ? null : places.getFocus().getTitle()));
        maps.pause().stop().destroy();
    }

    private static String camera(CameraPosition camera) {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
        return String.format(Locale.ROOT, "target %.5f,%.5f zoom %.1f tilt %.1f bearing %.1f",
                camera.target.latitude, camera.target.longitude, camera.zoom, camera.tilt, camera.bearing);
    }

    /** Sends a finger down and up at (x, y) of the view, then lets the main thread's queue run. */
    private static void tap(View view, int x, int y) {
        System.out.println("  tap at " + x + "," + y);
        // Both events share one down time and the up comes 50 ms later, so the view sees one short
        // press at a single spot.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The events go back to the pool only after both dispatches have finished with them.
        down.recycle();
        up.recycle();
        runQueue();
    }

    /** Runs the main thread's queue, including what is due within a second (the double-tap timeout, animations). */
    private static void runQueue() {
        // idleFor advances the looper's clock by one second and runs each task as it comes due, so
        // callers read results only after posted and delayed work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
