/*
 * Checks that layer settings made through GoogleMap reach the internal engine map. These are map
 * type, traffic, and indoor venues with their floor buttons. Each test starts with the map hosted
 * at 0,0 and zoom 5 and the looper not yet run. Settings made before idle must still apply once
 * the map exists. Venues are added to the activity's venue store before idling so that the map
 * sees them.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.restricted.venuemaps.VenueMaps;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    private Activity m_activity;
    private MapView m_mapView;
    private GoogleMap m_map;

    @Before
    public void setUp() {
        m_mapView = HostedMap.start(new GoogleMapOptions().camera(new CameraPosition(new LatLng(0, 0), 5, 0, 0)));
        m_activity = (Activity) m_mapView.getContext();
        m_map = m_mapView.getMap();
    }

    /**
     * Two passes: the first lets the engine get ready, and the second draws the first frame and
     * runs what that frame posts.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Cast so the tests can read the engine's own state, such as its scheme name and venue floor.
     */
    private com.nokia.maps.Map internalMap() {
        return (com.nokia.maps.Map) m_map.getInternalMap();
    }

    @Test
    public void mapTypeAndTrafficReachTheMap() {
        // set before the map is made
        m_map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        m_map.setTrafficEnabled(true);
        idle();
        // Each type maps to a scheme ending in ".day". The later checks run without idling, so
        // once the map exists, changes reach it at once.
        assertEquals("satellite.day", internalMap().getMapScheme());
        assertTrue(internalMap().isTrafficInfoVisible());

        m_map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        assertEquals("terrain.day", internalMap().getMapScheme());
        m_map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        assertEquals("hybrid.day", internalMap().getMapScheme());
        m_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        assertEquals("normal.day", internalMap().getMapScheme());
        // getMapType gives back the GoogleMap constant, not the scheme name.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, m_map.getMapType());
        m_map.setTrafficEnabled(false);
        assertFalse(internalMap().isTrafficInfoVisible());
    }

    @Test
    public void floorButtonsOverAVenueChangeTheFloorWithinItsLevels() {
        // The box spans about 0.0011 degrees each way from 52.5, 13.4. With ground index 1 in the
        // levels B1, G, 1, 2, the test expects floors -1 to 2, with G shown as 0.
        VenueMaps.getVenueMaps(m_activity).addVenue("Mall",
                new GeoBoundingBox(new GeoCoordinate(52.5011, 13.4), new GeoCoordinate(52.5, 13.4011)), 1,
                Arrays.asList("B1", "G", "1", "2"));
        idle();
        // indoor maps are on by default: venue tiles shown from zoom 15, no floor buttons away from a venue
        assertTrue(internalMap().isVenueMapTilesVisible());
        assertEquals(14, internalMap().getVenueMapHiddenMaxZoomLevel());
        // Children 5 to 7 follow the map, the compass, the two zoom buttons and the my-location
        // button: floor up, the floor label, then floor down.
        View up = m_mapView.getChildAt(5);
        TextView floor = (TextView) m_mapView.getChildAt(6);
        View down = m_mapView.getChildAt(7);
        assertEquals(View.INVISIBLE, up.getVisibility());

        // 52.50055, 13.40055 is the middle of the venue box, and zoom 17 is above the hidden
        // maximum of 14.
        m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.50055, 13.40055), 17));
        idle();
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(View.VISIBLE, down.getVisibility());
        assertEquals("0", floor.getText().toString());
        assertEquals(0, internalMap().getVenueMapFloor());

        // Three presses from 0 would reach 3, but the top level is 2, so the floor stops there;
        // four presses down from 2 stop at -1 rather than -2.
        for (int i = 0; i < 3; i++) {
            up.performClick();
        }
        assertEquals(2, internalMap().getVenueMapFloor());
        assertEquals("2", floor.getText().toString());
        for (int i = 0; i < 4; i++) {
            down.performClick();
        }
        assertEquals(-1, internalMap().getVenueMapFloor());
        assertEquals("-1", floor.getText().toString());

        // away from the venue the buttons go
        m_map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.6, 13.4)));
        idle();
        assertEquals(View.INVISIBLE, up.getVisibility());

        m_map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.50055, 13.40055)));
        idle();
        assertEquals(View.VISIBLE, up.getVisibility());
        // Turning indoor off hides the venue tiles and all floor controls, even with the camera
        // over the venue.
        m_map.setIndoorEnabled(false);
        idle();
        assertFalse(internalMap().isVenueMapTilesVisible());
        assertEquals(View.INVISIBLE, up.getVisibility());
        assertEquals(View.INVISIBLE, floor.getVisibility());
    }

    @Test
    public void aVenueThatArrivesAfterOnDestroyIsLeft() {
        // A venue with a single level at ground index 0.
        VenueMaps.getVenueMaps(m_activity).addVenue("Mall",
                new GeoBoundingBox(new GeoCoordinate(52.5011, 13.4), new GeoCoordinate(52.5, 13.4011)), 0,
                Arrays.asList("G"));
        idle();
        m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.50055, 13.40055), 17));
        // onDestroy runs before the idle that would deliver the venue and the frame. That pending
        // work then meets a destroyed view, and the test passes only if nothing throws.
        m_mapView.onDestroy();
        idle();
    }
}
