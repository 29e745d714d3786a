/*
 * Checks that SupportMapFragment shows the map it was given options for, whether from newInstance
 * or from layout attributes read in onInflate, and whether its GoogleMap outlives a detach and
 * attach. Each test adds the fragment through add(), which commits synchronously and then runs the
 * main looper twice so getMap() is ready. The same GoogleMap must also be the one held by the
 * MapView inside the fragment's view.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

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
public class SupportMapFragmentTest {

    private FragmentActivity m_activity;
    private FragmentManager m_manager;

    @Before
    public void setUp() {
        // A fresh activity per test gives each test an empty content container to add fragments
        // to.
        m_activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        m_manager = m_activity.getSupportFragmentManager();
    }

    /**
     * Returns the fragment it was given, so a test can build, add and keep it in one expression.
     */
    private SupportMapFragment add(SupportMapFragment fragment) {
        commit(m_manager.beginTransaction().add(android.R.id.content, fragment));
        ShadowLooper.idleMainLooper(); // the engine is ready
        ShadowLooper.idleMainLooper(); // the first frame
        return fragment;
    }

    private void commit(FragmentTransaction transaction) {
        transaction.commit();
        // Runs the transaction now rather than on a later looper pass, so the fragment's view
        // exists before add() idles the looper.
        m_manager.executePendingTransactions();
    }

    // The support library wraps the fragment's view in a layout of its own.
    private static GoogleMap viewMap(SupportMapFragment fragment) {
        return ((MapView) ((ViewGroup) fragment.getView()).getChildAt(0)).getMap();
    }

    private static void assertCenter(GoogleMap map, double lat, double lng, double zoom) {
        // The camera is read from the underlying engine map rather than from GoogleMap, so the
        // test checks what the engine shows, not what the wrapper remembers.
        com.nokia.maps.Map internal = (com.nokia.maps.Map) map.getInternalMap();
        assertEquals(lat, internal.getCenter().getLatitude(), 1e-4);
        assertEquals(lng, internal.getCenter().getLongitude(), 1e-4);
        assertEquals(zoom, internal.getZoomLevel(), 1e-4);
    }

    @Test
    public void newInstanceShowsAMapWithTheOptions() {
        SupportMapFragment fragment = add(SupportMapFragment.newInstance(new GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_HYBRID).camera(CameraPosition.fromLatLngZoom(new LatLng(52.5, 13.4), 10))));

        GoogleMap map = fragment.getMap();
        // The fragment and its view must hand out one shared GoogleMap, not two maps for the same
        // screen.
        assertSame(viewMap(fragment), map);
        assertCenter(map, 52.5, 13.4, 10);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // Besides the public map type, the engine map must have been switched to the scheme that
        // matches the hybrid type.
        assertEquals("hybrid.day", ((com.nokia.maps.Map) map.getInternalMap()).getMapScheme());
    }

    @Test
    public void onInflateReadsTheOptionsFromTheLayout() {
        SupportMapFragment fragment = new SupportMapFragment();
        // onInflate must run before add(), because the attributes are read into the options the
        // map is created with; the values are strings, as they would be in a layout, and are
        // parsed to numbers.
        fragment.onInflate(m_activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cameraTargetLat, "-33.9")
                .addAttribute(R.attr.cameraTargetLng, "151.2")
                .addAttribute(R.attr.cameraZoom, "9")
                .build(), null);
        add(fragment);
        assertCenter(fragment.getMap(), -33.9, 151.2, 9);
    }

    @Test
    public void mapIsKeptAcrossANewViewUnlessItFollowsTheViewLifecycle() {
        // Each pass adds a new fragment and removes it at the end, so the second pass starts with
        // an empty container.
        for (boolean followsView : new boolean[] { false, true }) {
            SupportMapFragment fragment = add(SupportMapFragment.newInstance(
                    new GoogleMapOptions().useViewLifecycleInFragment(followsView)));
            GoogleMap map = fragment.getMap();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7, -74.0), 11));

            commit(m_manager.beginTransaction().detach(fragment));
            // While detached, a map tied to the view lifecycle is gone and getMap() returns null;
            // otherwise the same map is still returned.
            assertSame(followsView ? null : map, fragment.getMap());
            commit(m_manager.beginTransaction().attach(fragment));
            // Re-attaching makes a new view, which needs the same two looper passes as add()
            // before its map is ready.
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper();

            GoogleMap after = fragment.getMap();
            assertSame(viewMap(fragment), after);
            if (followsView) {
                assertNotSame(map, after);
                // A map that follows the view is rebuilt from the options, which give no camera,
                // so it is expected back at 0,0 with zoom 2 and the move to 40.7,-74.0 is lost.
                assertCenter(after, 0, 0, 2);
            } else {
                assertSame(map, after);
                assertCenter(after, 40.7, -74.0, 11);
            }
            commit(m_manager.beginTransaction().remove(fragment));
            // Removing the fragment drops the map in both modes.
            assertNull(fragment.getMap());
        }
    }
}
