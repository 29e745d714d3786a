/*
 * Checks that changing the shape of an object already on the map leaves exactly one engine object
 * showing the new shape, rather than a second one beside the old. setUp starts a hosted map and
 * drains the main looper so the map is ready. Each test then counts the engine objects of one kind
 * with HostedMap.objects after every change. The ground overlay test also checks that an image set
 * later keeps a transparency set earlier, and that a change after remove does not bring the
 * overlay back.
 */
package com.nokia.android.gms.maps;

import static com.nokia.android.gms.maps.HostedMap.objects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.here.android.mapping.MapLocalModel;
import com.here.android.mapping.MapPolygon;
import com.here.android.mapping.MapPolyline;
import com.nokia.android.gms.maps.model.BitmapDescriptorFactory;
import com.nokia.android.gms.maps.model.GroundOverlay;
import com.nokia.android.gms.maps.model.GroundOverlayOptions;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.Polygon;
import com.nokia.android.gms.maps.model.PolygonOptions;
import com.nokia.android.gms.maps.model.Polyline;
import com.nokia.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeUpdateTest {

    /**
     * Three corners, so a count of four after setPoints with SQUARE shows the points were
     * replaced, not kept.
     */
    private static final List<LatLng> TRIANGLE = Arrays.asList(new LatLng(0, 0), new LatLng(0, 1), new LatLng(1, 0));
    private static final List<LatLng> SQUARE = Arrays.asList(new LatLng(10, 10), new LatLng(10, 11),
            new LatLng(11, 11), new LatLng(11, 10));

    private GoogleMap m_map;

    @Before
    public void setUp() {
        MapView mapView = HostedMap.start(new GoogleMapOptions());
        ShadowLooper.idleMainLooper();
        m_map = mapView.getMap();
    }

    @Test
    public void polygonSetPointsAndSetHolesLeaveOnlyTheNewShape() {
        Polygon polygon = m_map.addPolygon(new PolygonOptions().addAll(TRIANGLE));
        polygon.setPoints(SQUARE);
        assertEquals(1, objects(m_map, MapPolygon.class).size());
        assertEquals(4, objects(m_map, MapPolygon.class).get(0).getPolygon().getAllPoints().size());

        // The hole is a triangle inside the square; setHoles must keep a single engine polygon,
        // now with one hole.
        polygon.setHoles(Arrays.asList(Arrays.asList(new LatLng(10.2, 10.2), new LatLng(10.2, 10.8),
                new LatLng(10.8, 10.5))));
        assertEquals(1, objects(m_map, MapPolygon.class).size());
        assertEquals(1, objects(m_map, MapPolygon.class).get(0).getHoles().size());

        polygon.remove();
        assertEquals(0, objects(m_map, MapPolygon.class).size());
    }

    @Test
    public void polylineSetPointsLeavesOnlyTheNewShape() {
        Polyline polyline = m_map.addPolyline(new PolylineOptions().addAll(TRIANGLE));
        String id = polyline.getId();
        polyline.setPoints(SQUARE);
        // The id survives setPoints. After remove, a new polyline with the same points gets a
        // different id.
        assertEquals(id, polyline.getId());
        assertEquals(1, objects(m_map, MapPolyline.class).size());
        assertEquals(4, objects(m_map, MapPolyline.class).get(0).getPolyline().getAllPoints().size());

        polyline.remove();
        assertEquals(0, objects(m_map, MapPolyline.class).size());
        assertNotEquals(id, m_map.addPolyline(new PolylineOptions().addAll(TRIANGLE)).getId());
    }

    /**
     * Square bitmap of one colour; the texture width tells the old image (4) from the new one (8).
     */
    private static Bitmap filled(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void groundOverlaySetImageShowsTheNewImageWithTheTransparency() {
        GroundOverlay overlay = m_map.addGroundOverlay(new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(filled(4, Color.RED))).position(new LatLng(0, 0), 100));
        // Transparency is set before the new image, which must still carry it: 0.5 leaves alpha
        // near 255 × 0.5 = 127.5, checked as 128 within 2.
        overlay.setTransparency(0.5f);
        overlay.setImage(BitmapDescriptorFactory.fromBitmap(filled(8, Color.BLUE)));

        List<MapLocalModel> models = objects(m_map, MapLocalModel.class);
        assertEquals(1, models.size());
        Bitmap texture = models.get(0).getTexture().getBitmap();
        assertEquals(8, texture.getWidth());
        // (4, 4) lies inside the 8 by 8 image but outside the old 4 by 4 one, and must be blue,
        // not red.
        int pixel = texture.getPixel(4, 4);
        assertEquals(128, Color.alpha(pixel), 2);
        assertEquals(255, Color.blue(pixel), 2);
        assertEquals(0, Color.red(pixel), 2);

        // a change after remove leaves the overlay off the map
        overlay.remove();
        overlay.setVisible(false);
        assertEquals(0, objects(m_map, MapLocalModel.class).size());
    }
}
