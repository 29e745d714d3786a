/*
 * Checks MapView used directly in four ways: options set in code, options read from XML, saved
 * state restored in a new view, and a view destroyed before it is ever shown. Options from code or
 * XML must reach the engine map and its gestures. Saved state must come back after a Parcel round
 * trip. show attaches the view, forwards onCreate with the given state, then onResume, and idles
 * twice; saved state reaches the view only through that onCreate. assertShows checks one camera
 * both on the engine map and through getCameraPosition, so the two must agree.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import com.here.android.mapping.MapGesture;
import com.nokia.android.gms.R;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    private Activity m_activity;

    @Before
    public void setUp() {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MapView show(MapView view, Bundle savedState) {
        m_activity.setContentView(view);
        view.onCreate(savedState);
        view.onResume();
        ShadowLooper.idleMainLooper(); // the engine is ready
        ShadowLooper.idleMainLooper(); // the first frame
        return view;
    }

    private static com.nokia.maps.Map internal(MapView view) {
        return (com.nokia.maps.Map) view.getMap().getInternalMap();
    }

    /**
     * Bearing is checked only against the engine's orientation; the GoogleMap camera check covers
     * latitude and zoom only.
     */
    private static void assertShows(MapView view, double lat, double lng, double zoom, float bearing) {
        com.nokia.maps.Map map = internal(view);
        assertEquals(lat, map.getCenter().getLatitude(), 1e-4);
        assertEquals(lng, map.getCenter().getLongitude(), 1e-4);
        assertEquals(zoom, map.getZoomLevel(), 1e-4);
        assertEquals(bearing, map.getOrientation(), 1e-4);
        CameraPosition camera = view.getMap().getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-4);
        assertEquals(zoom, camera.zoom, 1e-4);
    }

    @Test
    public void mapViewInCodeShowsItsOptionsThroughItsLifecycle() {
        // Bearing 30 is the last CameraPosition argument; tilt is 0.
        GoogleMapOptions options = new GoogleMapOptions().mapType(GoogleMap.MAP_TYPE_SATELLITE)
                .camera(new CameraPosition(new LatLng(52.5, 13.4), 10, 0, 30))
                .zoomGesturesEnabled(false).rotateGesturesEnabled(false);
        MapView view = show(new MapView(m_activity, options), null);

        assertTrue(view.getWidth() > 0);
        assertShows(view, 52.5, 13.4, 10, 30);
        assertEquals("satellite.day", internal(view).getMapScheme());
        MapGesture gesture = view.getMapViewInternalImpl().getMapGesture();
        // Turning zoom gestures off is expected to disable both pinch and double tap. Rotation has
        // its own switch, and panning stays on.
        assertFalse(gesture.isPinchEnabled());
        assertFalse(gesture.isDoubleTapEnabled());
        assertFalse(gesture.isRotateEnabled());
        assertTrue(gesture.isPanningEnabled());

        // The pause, save and destroy sequence must not throw, and after onDestroy the view no
        // longer hands out a map.
        view.onPause();
        view.onSaveInstanceState(new Bundle());
        view.onDestroy();
        assertNull(view.getMap());
    }

    @Test
    public void mapViewFromXmlTakesItsOptionsFromTheAttributes() {
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mapType, "terrain")
                .addAttribute(R.attr.cameraTargetLat, "-33.9")
                .addAttribute(R.attr.cameraTargetLng, "151.2")
                .addAttribute(R.attr.cameraZoom, "9")
                .addAttribute(R.attr.uiScrollGestures, "false")
                .build();
        MapView view = show(new MapView(m_activity, attrs), null);

        // Bearing is 0 because no cameraBearing attribute is given.
        assertShows(view, -33.9, 151.2, 9, 0);
        assertEquals("terrain.day", internal(view).getMapScheme());
        MapGesture gesture = view.getMapViewInternalImpl().getMapGesture();
        // uiScrollGestures false turns off panning only; pinch keeps its default of on.
        assertFalse(gesture.isPanningEnabled());
        assertTrue(gesture.isPinchEnabled());
    }

    @Test
    public void savedCameraAndMyLocationComeBackInANewView() {
        MapView first = show(new MapView(m_activity), null);
        // Zoom 12 and bearing 90 differ from the defaults, so a restore that failed would show.
        first.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(48.85, 2.35), 12, 0, 90)));
        first.getMap().setMyLocationEnabled(true);
        Bundle saved = new Bundle();
        // State is saved before pause and destroy; the Bundle must hold both the camera and the
        // my-location flag.
        first.onSaveInstanceState(saved);
        first.onPause();
        first.onDestroy();

        // The activity's state goes through a Parcel, as when the process is restarted.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // MapView's class loader lets readBundle rebuild the Parcelable values the view stored.
        Bundle restored = parcel.readBundle(MapView.class.getClassLoader());
        parcel.recycle();

        MapView second = show(new MapView(m_activity), restored);
        assertShows(second, 48.85, 2.35, 12, 90);
        assertTrue(second.getMap().isMyLocationEnabled());
        // My-location must return both as the GoogleMap flag and as a visible position indicator
        // on the engine map.
        assertTrue(internal(second).getPositionIndicator().isVisible());
    }

    @Test
    public void viewDestroyedBeforeTheEngineIsReadyMakesNoMap() {
        // As in an activity that finishes in onCreate: the view is never shown.
        MapView view = new MapView(m_activity);
        view.onCreate(null);
        view.onResume();
        view.onPause();
        view.onDestroy();
        // The looper runs only after onDestroy, so engine readiness arrives for a destroyed view
        // and must not create a map.
        ShadowLooper.idleMainLooper();
        assertNull(view.getMapViewInternalImpl().getMap());
    }
}
