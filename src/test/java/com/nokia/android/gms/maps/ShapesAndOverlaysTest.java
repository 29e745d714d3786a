/*
 * Checks how circles, polygons, polylines, ground overlays and tile overlays added through the map
 * wrapper become engine objects. They are read back with HostedMap.objects or, for tiles, from the
 * engine map's raster tile sources. setUp starts a hosted map and drains the main looper so the
 * map is ready before anything is added. A ground overlay becomes a single MapLocalModel whose
 * mesh is measured in metres around an anchor coordinate; corners() reads the mesh and
 * METRES_PER_DEGREE converts it back into degrees. A tile overlay becomes a MapRasterTileSource
 * that calls the test's provider.
 */
package com.nokia.android.gms.maps;

import static com.nokia.android.gms.maps.HostedMap.objects;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapCircle;
import com.here.android.mapping.MapLocalModel;
import com.here.android.mapping.MapPolygon;
import com.here.android.mapping.MapPolyline;
import com.here.android.restricted.mapping.MapRasterTileSource;
import com.nokia.android.gms.maps.model.BitmapDescriptor;
import com.nokia.android.gms.maps.model.BitmapDescriptorFactory;
import com.nokia.android.gms.maps.model.Circle;
import com.nokia.android.gms.maps.model.CircleOptions;
import com.nokia.android.gms.maps.model.GroundOverlay;
import com.nokia.android.gms.maps.model.GroundOverlayOptions;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;
import com.nokia.android.gms.maps.model.Polygon;
import com.nokia.android.gms.maps.model.PolygonOptions;
import com.nokia.android.gms.maps.model.Polyline;
import com.nokia.android.gms.maps.model.PolylineOptions;
import com.nokia.android.gms.maps.model.Tile;
import com.nokia.android.gms.maps.model.TileOverlay;
import com.nokia.android.gms.maps.model.TileOverlayOptions;
import com.nokia.android.gms.maps.model.TileProvider;
import com.nokia.android.gms.maps.model.UrlTileProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesAndOverlaysTest {

    /**
     * Corners in order, so index 2 is (10, 10) in the checks below.
     */
    private static final List<LatLng> SQUARE = Arrays.asList(new LatLng(0, 0), new LatLng(0, 10),
            new LatLng(10, 10), new LatLng(10, 0));
    /**
     * A triangle well inside SQUARE, used as the polygon's one real hole.
     */
    private static final List<LatLng> HOLE = Arrays.asList(new LatLng(2, 2), new LatLng(2, 4), new LatLng(4, 2));

    /**
     * Length of one degree of arc on a sphere of radius 6,371,000 m, about 111,195 m.
     */
    private static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private GoogleMap m_map;

    @Before
    public void setUp() {
        MapView mapView = HostedMap.start(new GoogleMapOptions());
        ShadowLooper.idleMainLooper();
        m_map = mapView.getMap();
    }

    private static void assertAt(double latitude, double longitude, GeoCoordinate coordinate) {
        assertEquals(latitude, coordinate.getLatitude(), 1e-9);
        assertEquals(longitude, coordinate.getLongitude(), 1e-9);
    }

    @Test
    public void circleIsAddedChangedAndRemoved() {
        Circle circle = m_map.addCircle(new CircleOptions().center(new LatLng(1, 2)).radius(100)
                .fillColor(Color.RED).strokeColor(Color.BLUE).strokeWidth(3).visible(false));
        // The same engine circle is read again after the setters below, so they must change it in
        // place rather than replace it.
        MapCircle mapCircle = objects(m_map, MapCircle.class).get(0);
        assertAt(1, 2, mapCircle.getCenter());
        assertEquals(100, mapCircle.getRadius(), 1e-9);
        assertEquals(Color.RED, mapCircle.getFillColor());
        assertEquals(Color.BLUE, mapCircle.getLineColor());
        assertEquals(3, mapCircle.getLineWidth());
        assertFalse(mapCircle.isVisible());

        circle.setCenter(new LatLng(3, 4));
        circle.setRadius(50);
        circle.setFillColor(Color.GREEN);
        circle.setStrokeColor(Color.CYAN);
        circle.setStrokeWidth(5);
        circle.setVisible(true);
        assertAt(3, 4, mapCircle.getCenter());
        assertEquals(50, mapCircle.getRadius(), 1e-9);
        assertEquals(Color.GREEN, mapCircle.getFillColor());
        assertEquals(Color.CYAN, mapCircle.getLineColor());
        assertEquals(5, mapCircle.getLineWidth());
        assertTrue(mapCircle.isVisible());

        circle.remove();
        assertEquals(0, objects(m_map, MapCircle.class).size());
    }

    // Polygon and Polyline apply their options through their own setters, so adding one tests those.
    @Test
    public void polygonWithHolesIsAddedAndRemoved() {
        // The empty hole is dropped: only HOLE reaches the engine.
        Polygon polygon = m_map.addPolygon(new PolygonOptions().addAll(SQUARE).addHole(HOLE)
                .addHole(new ArrayList<LatLng>()).fillColor(Color.RED).strokeColor(Color.BLUE).strokeWidth(3)
                .geodesic(true).visible(false));
        MapPolygon mapPolygon = objects(m_map, MapPolygon.class).get(0);
        assertEquals(4, mapPolygon.getPolygon().getAllPoints().size());
        assertAt(10, 10, mapPolygon.getPolygon().getAllPoints().get(2));
        assertEquals(1, mapPolygon.getHoles().size());
        assertAt(2, 4, mapPolygon.getHoles().get(0).getAllPoints().get(1));
        assertEquals(Color.RED, mapPolygon.getFillColor());
        assertEquals(Color.BLUE, mapPolygon.getLineColor());
        assertEquals(3, mapPolygon.getLineWidth());
        assertTrue(mapPolygon.isGeodesicEnabled());
        assertFalse(mapPolygon.isVisible());

        polygon.remove();
        assertEquals(0, objects(m_map, MapPolygon.class).size());
    }

    @Test
    public void polylineIsAddedAndRemoved() {
        Polyline polyline = m_map.addPolyline(new PolylineOptions().addAll(SQUARE).color(Color.RED).width(3)
                .geodesic(true).visible(false));
        MapPolyline mapPolyline = objects(m_map, MapPolyline.class).get(0);
        assertEquals(4, mapPolyline.getPolyline().getAllPoints().size());
        assertAt(10, 10, mapPolyline.getPolyline().getAllPoints().get(2));
        assertEquals(Color.RED, mapPolyline.getLineColor());
        assertEquals(3, mapPolyline.getLineWidth());
        assertTrue(mapPolyline.isGeodesicEnabled());
        assertFalse(mapPolyline.isVisible());

        polyline.remove();
        assertEquals(0, objects(m_map, MapPolyline.class).size());
    }

    @Test
    public void shapesStackByTheirZIndexAcrossKinds() {
        // The z-indexes 2, 1.5 and 1 must keep their order across the three kinds even though the
        // engine returns integers. Moving the circle to 1.2 must then place it between the polygon
        // and the polyline.
        Circle circle = m_map.addCircle(new CircleOptions().center(new LatLng(1, 1)).zIndex(2));
        m_map.addPolygon(new PolygonOptions().addAll(SQUARE).zIndex(1.5f));
        m_map.addPolyline(new PolylineOptions().addAll(SQUARE).zIndex(1));
        MapCircle mapCircle = objects(m_map, MapCircle.class).get(0);
        int polygonZ = objects(m_map, MapPolygon.class).get(0).getZIndex();
        int polylineZ = objects(m_map, MapPolyline.class).get(0).getZIndex();
        assertTrue(mapCircle.getZIndex() > polygonZ);
        assertTrue(polygonZ > polylineZ);

        circle.setZIndex(1.2f);
        assertTrue(mapCircle.getZIndex() < polygonZ);
        assertTrue(mapCircle.getZIndex() > polylineZ);
    }

    /** The one overlay model on the map, or null. */
    private MapLocalModel model() {
        List<MapLocalModel> models = objects(m_map, MapLocalModel.class);
        // More than one model would mean an earlier overlay was left on the map.
        assertTrue(models.size() < 2);
        return models.isEmpty() ? null : models.get(0);
    }

    /** The top-right and bottom-left corners of the model's mesh, in metres east and north of its anchor. */
    private float[] corners() {
        FloatBuffer vertices = model().getMesh().getVertices();
        // Taking three floats per vertex, indices 3 and 4 are the second vertex's east and north,
        // and 6 and 7 are the third vertex's.
        return new float[] { vertices.get(3), vertices.get(4), vertices.get(6), vertices.get(7) };
    }

    private static BitmapDescriptor image(int width, int height) {
        // Only the width-to-height ratio shapes the mesh; the solid red fill lets transparency be
        // read as alpha.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Test
    public void overlayByPositionIsAddedChangedAndRemoved() {
        GroundOverlay overlay = m_map.addGroundOverlay(new GroundOverlayOptions().image(image(4, 2))
                .position(new LatLng(1, 2), 200).bearing(30).zIndex(2).visible(false));
        MapLocalModel model = model();
        assertEquals(1, model.getAnchor().getLatitude(), 1e-9);
        assertEquals(2, model.getAnchor().getLongitude(), 1e-9);
        // The bearing becomes the model's yaw in degrees.
        assertEquals(30, model.getYaw(), 1e-6);
        // 200 m wide and, from the image's shape, 100 m high, centred on the position.
        assertEquals(100, corners()[0], 1e-3);
        assertEquals(50, corners()[1], 1e-3);
        assertEquals(-50, corners()[3], 1e-3);
        assertFalse(model.isVisible());
        // Kept so later checks can tell that resizing keeps the z-index and setZIndex raises it.
        int zIndex = model.getZIndex();

        overlay.setBearing(90);
        overlay.setPosition(new LatLng(3, 4));
        assertEquals(90, model().getYaw(), 1e-6);
        assertEquals(3, model().getAnchor().getLatitude(), 1e-9);
        assertEquals(4, model().getAnchor().getLongitude(), 1e-9);

        // Giving one dimension keeps the image's ratio: 400 wide on a 4 by 2 image gives 200 high,
        // so the corners are at 200 east and 100 north. Giving two dimensions sets both, so 300
        // high gives 150.
        overlay.setDimensions(400);
        assertEquals(200, corners()[0], 1e-3);
        assertEquals(100, corners()[1], 1e-3);
        overlay.setDimensions(400, 300);
        assertEquals(150, corners()[1], 1e-3);
        // Resizing keeps the visibility and the z-index.
        assertFalse(model().isVisible());
        assertEquals(zIndex, model().getZIndex());

        overlay.setTransparency(0.75f);
        // Transparency 0.75 leaves a quarter of the opacity: 255 × 0.25 ≈ 64 alpha in the texture.
        assertEquals(64, Color.alpha(model().getTexture().getBitmap().getPixel(1, 1)), 2);
        overlay.setZIndex(3);
        assertTrue(model().getZIndex() > zIndex);
        overlay.setVisible(true);
        assertTrue(model().isVisible());

        overlay.remove();
        assertNull(model());
    }

    @Test
    public void overlayByBoundsCoversTheBounds() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(10, 20), new LatLng(11, 22));
        // Anchored at the image's top-left corner, the overlay hangs south and east from the
        // bounds' north-west corner.
        m_map.addGroundOverlay(new GroundOverlayOptions().image(image(2, 2)).anchor(0, 0).positionFromBounds(bounds));
        // The anchor is the bounds' north-west corner, (11, 20).
        assertEquals(11, model().getAnchor().getLatitude(), 1e-9);
        assertEquals(20, model().getAnchor().getLongitude(), 1e-9);
        float[] corners = corners();
        // The top-right corner has north 0 and the bottom-left corner has east 0. The bottom-left
        // corner lies one degree south, the bounds' height of 11 minus 10, converted to metres.
        assertEquals(0, corners[1], 1e-3);
        assertEquals(0, corners[2], 1e-3);
        assertEquals(-1, corners[3] / METRES_PER_DEGREE, 1e-3);
        // The width, two degrees of longitude at this latitude, is only checked to be positive.
        assertTrue(corners[0] > 0);
    }

    @Test
    public void groundOverlayOptionsRefuseBadArguments() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(10, 20), new LatLng(11, 22));
        LatLng at = new LatLng(0, 0);
        // A position and bounds exclude each other, in either order, with IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> new GroundOverlayOptions().positionFromBounds(bounds).position(at, 1));
        assertThrows(IllegalStateException.class,
                () -> new GroundOverlayOptions().position(at, 1, 1).positionFromBounds(bounds));
        // A null position, a negative width or height, and a transparency above 1 are refused.
        assertThrows(IllegalArgumentException.class, () -> new GroundOverlayOptions().position(null, 1));
        assertThrows(IllegalArgumentException.class, () -> new GroundOverlayOptions().position(at, -1));
        assertThrows(IllegalArgumentException.class, () -> new GroundOverlayOptions().position(at, 1, -1));
        assertThrows(IllegalArgumentException.class, () -> new GroundOverlayOptions().transparency(1.5f));
        // Bearings are brought into 0 up to 360: -90 becomes 270, and 720 becomes 0.
        assertEquals(270, new GroundOverlayOptions().bearing(-90).getBearing(), 1e-6);
        assertEquals(0, new GroundOverlayOptions().bearing(720).getBearing(), 1e-6);
    }

    private List<MapRasterTileSource> sources() {
        // Reaches the engine's raster tile sources by casting the internal map to its engine
        // class.
        return ((com.nokia.maps.Map) m_map.getInternalMap()).getRasterTileSources();
    }

    /** Tiles only at zoom 3, each holding its own x, y and zoom. */
    private static final TileProvider PROVIDER = new TileProvider() {
        public Tile getTile(int x, int y, int zoom) {
            // x, y and zoom are small enough to survive the byte cast. NO_TILE at other zooms
            // comes back from the source as null.
            return zoom != 3 ? NO_TILE : new Tile(256, 256, new byte[] { (byte) x, (byte) y, (byte) zoom });
        }
    };

    @Test
    public void tileProviderTilesReachTheMapWhileTheOverlayIsOn() {
        TileOverlay overlay = m_map.addTileOverlay(new TileOverlayOptions().tileProvider(PROVIDER).zIndex(2)
                .visible(false));
        // Calls to this source are answered by PROVIDER.
        MapRasterTileSource source = sources().get(0);
        assertArrayEquals(new byte[] { 1, 2, 3 }, source.getTile(1, 2, 3));
        assertNull(source.getTile(1, 2, 4));
        // While the overlay is invisible the source shows at no zoom; after setVisible(true), zoom
        // 5 is shown.
        assertFalse(source.isShownAtZoomLevel(5));
        int zIndex = source.getZIndex();

        overlay.setVisible(true);
        assertTrue(source.isShownAtZoomLevel(5));
        overlay.setZIndex(3);
        assertTrue(source.getZIndex() > zIndex);

        // Clearing the cache keeps the same single source rather than adding or replacing one.
        overlay.clearTileCache();
        assertEquals(1, sources().size());
        assertSame(source, sources().get(0));

        overlay.remove();
        assertEquals(0, sources().size());
    }

    @Test
    public void urlTileProviderTilesAreReadFromTheirUrl() throws Exception {
        File file = m_folder.newFile("tile.png");
        Files.write(file.toPath(), new byte[] { 7, 8, 9 });
        final URL url = file.toURI().toURL();
        // The source reads each tile's bytes from the URL the provider returns, here a local file
        // URL.
        m_map.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
            public URL getTileUrl(int x, int y, int zoom) {
                return x == 1 && y == 2 && zoom == 3 ? url : null;
            }
        }));
        MapRasterTileSource source = sources().get(0);
        assertArrayEquals(new byte[] { 7, 8, 9 }, source.getTile(1, 2, 3));
        // A null URL gives no tile.
        assertNull(source.getTile(0, 0, 3));
    }
}
