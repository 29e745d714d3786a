/*
 * Shared helpers for the map tests in this package. They host a MapView in a Robolectric Activity
 * the way an app does, and read back the objects placed on the internal map. They also supply a
 * location source with a fixed position and send single-finger touches. start leaves the main
 * looper unrun, so callers must idle before the map exists; tap idles by itself after sending its
 * events.
 */
package com.nokia.android.gms.maps;

import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.here.android.mapping.MapObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a gms MapView hosted as an app hosts it, and the objects its stand-in map holds.
 */
final class HostedMap {

    /**
     * A MapView built in code with the options, shown by an Activity, through onCreate and
     * onResume. The main thread's queue has not run yet.
     */
    static MapView start(GoogleMapOptions options) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity, options);
        // The view is attached to the activity before onCreate and onResume are forwarded, the
        // order an app uses for a MapView in its layout.
        activity.setContentView(mapView);
        mapView.onCreate(null);
        mapView.onResume();
        return mapView;
    }

    /**
     * The objects of the given type on the map, in the order they were added.
     */
    static <T extends MapObject> List<T> objects(GoogleMap map, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Casts to the engine's Map to list everything on it. type.isInstance keeps only the
        // requested kind, so markers can be counted apart from other objects. If none match, the
        // list is empty.
        for (MapObject object : ((com.nokia.maps.Map) map.getInternalMap()).getMapObjects()) {
            if (type.isInstance(object)) {
                found.add(type.cast(object));
            }
        }
        return found;
    }

    /** A location source that gives one fix at the point as soon as it is activated. */
    static LocationSource fixAt(final double latitude, final double longitude) {
        return new LocationSource() {
            public void activate(OnLocationChangedListener listener) {
                Location fix = new Location("test");
                fix.setLatitude(latitude);
                fix.setLongitude(longitude);
                // Reports synchronously inside activate, so enabling my-location with this source
                // has a fix at once; deactivate has nothing running to stop.
                listener.onLocationChanged(fix);
            }

            public void deactivate() {
            }
        };
    }

    /** One finger's event at the point of the view. */
    static void touch(MapView view, int action, Point point, long downTime) {
        // The event time is now, while both events share downTime, which marks them as one
        // gesture. The last argument is a meta state of 0. The event is recycled after dispatch
        // because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at the point of the view, and the time for it to count as a single tap. */
    static void tap(MapView view, Point point) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, point, downTime);
        touch(view, MotionEvent.ACTION_UP, point, downTime);
        // Advancing the looper by 400 ms runs the delayed work that lets the two events be
        // reported as a single tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
