/*
 * Checks the wrapper's Projection against the map it was taken from. setUp starts a hosted map
 * with its camera at (10, 20), zoom 6. Each test drains the main looper first so the map is ready,
 * except the one that checks what a projection gives without a map. Screen points and LatLng
 * convert both ways, and the visible region's corners are the view's corners run through
 * fromScreenLocation.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.VisibleRegion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProjectionTest {

    private MapView m_mapView;
    private GoogleMap m_map;

    @Before
    public void setUp() {
        m_mapView = HostedMap.start(new GoogleMapOptions().camera(new CameraPosition(new LatLng(10, 20), 6, 0, 0)));
        m_map = m_mapView.getMap();
    }

    private static void assertLatLng(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    @Test
    public void screenLocationsAndVisibleRegionMatchTheMap() {
        ShadowLooper.idleMainLooper();
        Projection projection = m_map.getProjection();
        int w = m_mapView.getWidth();
        int h = m_mapView.getHeight();
        // The camera target lies at the view's centre, taken as integer halves of its size.
        assertEquals(new Point(w / 2, h / 2), projection.toScreenLocation(new LatLng(10, 20)));
        // (50, 60) is up and left of the centre when the view is larger than 100 by 120, hence
        // north and west of the target.
        LatLng place = projection.fromScreenLocation(new Point(50, 60));
        assertTrue(place.latitude > 10 && place.longitude < 20);
        Point back = projection.toScreenLocation(place);
        // The round trip may be off by one pixel from rounding.
        assertEquals(50, back.x, 1);
        assertEquals(60, back.y, 1);

        VisibleRegion region = projection.getVisibleRegion();
        assertLatLng(projection.fromScreenLocation(new Point(0, 0)), region.farLeft);
        assertLatLng(projection.fromScreenLocation(new Point(w, 0)), region.farRight);
        assertLatLng(projection.fromScreenLocation(new Point(0, h)), region.nearLeft);
        assertLatLng(projection.fromScreenLocation(new Point(w, h)), region.nearRight);
        // The bounds take their south-west corner from nearLeft and their north-east corner from
        // farRight.
        assertLatLng(region.nearLeft, region.latLngBounds.southwest);
        assertLatLng(region.farRight, region.latLngBounds.northeast);
    }

    @Test
    public void visibleRegionAcrossThe180thMeridian() {
        ShadowLooper.idleMainLooper();
        m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 180), 4));
        VisibleRegion region = m_map.getProjection().getVisibleRegion();
        // Centred on 180 degrees, the left edge has a positive longitude and the right edge a
        // negative one. The bounds wrap across the meridian, holding 179 and -179 but not 0.
        assertTrue(region.farLeft.longitude > 0 && region.farRight.longitude < 0);
        assertTrue(region.latLngBounds.contains(new LatLng(0, 179)));
        assertTrue(region.latLngBounds.contains(new LatLng(0, -179)));
        assertFalse(region.latLngBounds.contains(new LatLng(0, 0)));
    }

    @Test
    public void withoutAMapThereIsNoProjection() {
        // No idle has run, so the map is not ready: toScreenLocation gives Integer.MAX_VALUE on
        // both axes, and the other calls give null.
        Projection projection = m_map.getProjection();
        assertEquals(new Point(Integer.MAX_VALUE, Integer.MAX_VALUE), projection.toScreenLocation(new LatLng(10, 20)));
        assertNull(projection.fromScreenLocation(new Point(0, 0)));
        assertNull(projection.getVisibleRegion());
    }
}
