/*
 * Checks the Projection and the view's span figures at zoom 10, where the world is WORLD pixels
 * wide and each degree of longitude is an equal share of it. It then checks the fixed figures
 * MapView gives before the map exists. Points are compared with a few E6 units of slack because
 * each conversion rounds.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapViewProjectionTest {

    /** World pixels at API zoom level 10: 256 * 2^9. */
    private static final double WORLD = 256 * 512;

    @Test
    public void projectionAndFiguresFollowTheMap() {
        MapView view = TestMapActivity.start().mapView;
        GeoPoint center = new GeoPoint(52500000, 13400000);
        view.getController().setCenter(center);
        view.getController().setZoom(10);
        ShadowLooper.idleMainLooper();
        int width = view.getWidth();
        int height = view.getHeight();
        Projection projection = view.getProjection();

        // The center maps to the middle pixel, found by integer division of the view size.
        assertEquals(new Point(width / 2, height / 2), projection.toPixels(center, null));
        // 100 px east is 100 / WORLD of the world's 360 degrees
        GeoPoint east = projection.fromPixels(width / 2 + 100, height / 2);
        // 100 / 131072 * 360e6 is about 274658 E6 units, so the longitude is near 13674658, and
        // moving along a pixel row leaves the latitude unchanged.
        assertEquals(13400000 + 100 / WORLD * 360e6, east.getLongitudeE6(), 3);
        assertEquals(52500000, east.getLatitudeE6(), 3);
        assertEquals(new Point(width / 2 + 100, height / 2), projection.toPixels(east, new Point()));
        // One thousand metres at the equator is 1000 * 131072 / 40075017, about 3.271 px.
        assertEquals(1000 * WORLD / 40075017, projection.metersToEquatorPixels(1000), 1e-4);

        assertEquals(center, view.getMapCenter());
        assertEquals(10, view.getZoomLevel());
        assertEquals(21, view.getMaxZoomLevel());
        // The longitude span is the view width as a share of 360 degrees, while the latitude span
        // is checked against the latitudes of the top and bottom edges, read back through the
        // projection.
        assertEquals(width / WORLD * 360e6, view.getLongitudeSpan(), 10);
        int latitudeSpan = projection.fromPixels(0, 0).getLatitudeE6()
                - projection.fromPixels(0, height).getLatitudeE6();
        assertEquals(latitudeSpan, view.getLatitudeSpan(), 10);
    }

    @Test
    public void figuresBeforeTheMapExists() {
        MapView view = Robolectric.buildActivity(TestMapActivity.class).create().get().mapView;
        Projection projection = view.getProjection();
        // Before the map exists, toPixels gives Integer.MAX_VALUE in both coordinates, fromPixels
        // gives (80, 0) degrees and metres map to 0 px; center, zoom and spans read as zero or the
        // lowest level, while the maximum level is already 21.
        assertEquals(new Point(Integer.MAX_VALUE, Integer.MAX_VALUE), projection.toPixels(new GeoPoint(0, 0), null));
        assertEquals(new GeoPoint(80000000, 0), projection.fromPixels(10, 10));
        assertEquals(0, projection.metersToEquatorPixels(1000), 0);
        assertEquals(new GeoPoint(0, 0), view.getMapCenter());
        assertEquals(1, view.getZoomLevel());
        assertEquals(21, view.getMaxZoomLevel());
        assertEquals(0, view.getLatitudeSpan());
        assertEquals(0, view.getLongitudeSpan());
    }
}
