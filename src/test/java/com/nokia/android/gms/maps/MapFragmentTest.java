/*
 * Checks MapFragment in four areas: where it gets its options, how the camera returns after the
 * activity is recreated, and what happens to its GoogleMap when the view is rebuilt. The options
 * come from newInstance, from null, or from XML through onInflate. add commits synchronously with
 * commitNow and idles twice, so the map is ready and drawn before any assertion.
 * useViewLifecycleInFragment decides whether a detach and attach keeps the same GoogleMap and its
 * markers. With false the map is kept; with true it goes with the view. assertCenter reads the
 * engine map directly, so it checks what is actually shown.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Point;

import com.nokia.android.gms.R;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.here.android.mapping.MapMarker;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private Activity m_activity;
    private FragmentManager m_manager;

    @Before
    public void setUp() {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_manager = m_activity.getFragmentManager();
    }

    private MapFragment add(MapFragment fragment) {
        m_manager.beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper(); // the engine is ready
        ShadowLooper.idleMainLooper(); // the first frame
        return fragment;
    }

    /**
     * Centre and zoom come from the internal map with a 1e-4 tolerance, not from the GoogleMap
     * camera getter.
     */
    private static void assertCenter(GoogleMap map, double lat, double lng, double zoom) {
        com.nokia.maps.Map internal = (com.nokia.maps.Map) map.getInternalMap();
        assertEquals(lat, internal.getCenter().getLatitude(), 1e-4);
        assertEquals(lng, internal.getCenter().getLongitude(), 1e-4);
        assertEquals(zoom, internal.getZoomLevel(), 1e-4);
    }

    @Test
    public void newInstanceShowsAMapWithTheOptions() {
        MapFragment fragment = add(MapFragment.newInstance(new GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_HYBRID).camera(CameraPosition.fromLatLngZoom(new LatLng(52.5, 13.4), 10))));

        GoogleMap map = fragment.getMap();
        // The fragment's view is the MapView, and both must hand out the very same GoogleMap
        // instance.
        assertSame(((MapView) fragment.getView()).getMap(), map);
        assertCenter(map, 52.5, 13.4, 10);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals("hybrid.day", ((com.nokia.maps.Map) map.getInternalMap()).getMapScheme());

        // null options give the defaults
        fragment = add(MapFragment.newInstance(null));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, fragment.getMap().getMapType());
        m_manager.beginTransaction().remove(fragment).commitNow();
    }

    @Test
    public void onInflateReadsTheOptionsFromTheLayout() {
        MapFragment fragment = new MapFragment();
        // onInflate runs before the fragment is added, as for a fragment declared in a layout; the
        // null bundle means no saved state.
        fragment.onInflate(m_activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cameraTargetLat, "-33.9")
                .addAttribute(R.attr.cameraTargetLng, "151.2")
                .addAttribute(R.attr.cameraZoom, "9")
                .build(), null);
        add(fragment);
        assertCenter(fragment.getMap(), -33.9, 151.2, 9);
    }

    @Test
    public void cameraComesBackWhenTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The "map" tag is how the fragment is found again, because recreate builds a new activity
        // with a new fragment instance.
        controller.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, MapFragment.newInstance(), "map").commitNow();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        MapFragment fragment = (MapFragment) controller.get().getFragmentManager().findFragmentByTag("map");
        // The camera is moved after the first frame, so only saved state can carry it into the
        // recreated fragment.
        fragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7, -74.0), 11));

        // recreate tears down and rebuilds the activity; the two idles let the new map become
        // ready and draw.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        MapFragment restored = (MapFragment) controller.get().getFragmentManager().findFragmentByTag("map");
        assertNotSame(fragment, restored);
        assertCenter(restored.getMap(), 40.7, -74.0, 11);
    }

    @Test
    public void mapIsKeptAcrossANewViewUnlessItFollowsTheViewLifecycle() {
        // Runs once per setting, false first, each time with a newly added fragment.
        for (boolean followsView : new boolean[] { false, true }) {
            MapFragment fragment = add(MapFragment.newInstance(
                    new GoogleMapOptions().useViewLifecycleInFragment(followsView)));
            GoogleMap map = fragment.getMap();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7, -74.0), 11));

            m_manager.beginTransaction().detach(fragment).commitNow();
            // While detached, getMap is null only when the map follows the view; otherwise the
            // same map is still returned.
            assertSame(followsView ? null : map, fragment.getMap());
            m_manager.beginTransaction().attach(fragment).commitNow();
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper();

            GoogleMap after = fragment.getMap();
            assertSame(((MapView) fragment.getView()).getMap(), after);
            if (followsView) {
                assertNotSame(map, after);
                // A new map comes with the new view, so the moved camera is lost and the default
                // of 0,0 at zoom 2 is back.
                assertCenter(after, 0, 0, 2);
            } else {
                assertSame(map, after);
                assertCenter(after, 40.7, -74.0, 11);
            }
            m_manager.beginTransaction().remove(fragment).commitNow();
            // Once removed, the fragment returns null in both cases.
            assertNull(fragment.getMap());
        }
    }

    @Test
    public void objectsAddedBeforeANewViewKeepChangingTheKeptMap() {
        // Default options keep the map across a new view, which lets markers made earlier remain
        // live.
        MapFragment fragment = add(MapFragment.newInstance());
        GoogleMap map = fragment.getMap();
        Marker first = map.addMarker(new MarkerOptions().position(new LatLng(45.464, 9.19)));
        Marker second = map.addMarker(new MarkerOptions().position(new LatLng(45.45, 9.17)));

        m_manager.beginTransaction().detach(fragment).commitNow();
        m_manager.beginTransaction().attach(fragment).commitNow();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        // Markers made before the detach still act on the kept map. Moving one and removing the
        // other must leave one engine marker, at latitude 45.47.
        first.setPosition(new LatLng(45.47, 9.18));
        second.remove();

        List<MapMarker> markers = HostedMap.objects(map, MapMarker.class);
        assertEquals(1, markers.size());
        assertEquals(45.47, markers.get(0).getCoordinate().getLatitude(), 1e-6);

        MapView view = (MapView) fragment.getView();
        // Taps 10 pixels above the marker's projected screen position; the test expects this to
        // hit the marker.
        Point point = map.getProjection().toScreenLocation(first.getPosition());
        HostedMap.tap(view, new Point(point.x, point.y - 10));
        assertTrue(first.isInfoWindowShown());
        // The shown info window is expected as the one child of the internal map view.
        assertEquals(1, view.getMapViewInternalImpl().getChildCount());
    }
}
