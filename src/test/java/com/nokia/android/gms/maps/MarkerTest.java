/*
 * Tests the marker side of the map wrapper against the engine objects it creates. Each test adds
 * markers through the wrapper, then either reads the engine's MapMarker objects back with
 * HostedMap.objects or sends taps and drags into the view with HostedMap.touch and tap. setUp runs
 * first: it starts a hosted map at (0, 0), zoom 6, and drains the main looper so the map is ready
 * before anything is added. Native graphics mode gives real bitmaps, so icons can be compared
 * pixel by pixel.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapMarker;
import com.nokia.android.gms.R;
import com.nokia.android.gms.maps.model.BitmapDescriptor;
import com.nokia.android.gms.maps.model.BitmapDescriptorFactory;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerTest {

    /**
     * One degree north and east of the camera target that setUp sets. onIcon computes its points
     * from this position, so any marker a touch is aimed at must be placed here.
     */
    private static final LatLng NEAR = new LatLng(1, 1);

    /**
     * JUnit creates this folder for each test and deletes it afterwards; it holds the asset pack
     * and the image read by path.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private MapView m_mapView;
    private GoogleMap m_map;
    private Context m_context;

    @Before
    public void setUp() {
        m_mapView = HostedMap.start(new GoogleMapOptions().camera(new CameraPosition(new LatLng(0, 0), 6, 0, 0)));
        ShadowLooper.idleMainLooper();
        m_map = m_mapView.getMap();
        // The library keeps the first application context it was given, also across the tests here.
        m_context = GoogleMap.getApplicationContext();
    }

    private List<MapMarker> markers() {
        return HostedMap.objects(m_map, MapMarker.class);
    }

    /**
     * Only the top-left pixel is read; the tests compare it with the single colour of a filled
     * bitmap or of a hued default icon.
     */
    private static int iconColor(MapMarker marker) {
        return marker.getIcon().getBitmap().getPixel(0, 0);
    }

    /**
     * The engine keeps the anchor in icon pixels, while the options take fractions. For example,
     * anchor(0.2, 0.5) on the 2 by 3 bitmap from filled gives 0.4 and 1.5.
     */
    private static void assertAnchor(float x, float y, MapMarker marker) {
        assertEquals(x, marker.getAnchorPoint().x, 1e-3);
        assertEquals(y, marker.getAnchorPoint().y, 1e-3);
    }

    private void touch(int action, Point point, long downTime) {
        HostedMap.touch(m_mapView, action, point, downTime);
    }

    private void tap(Point point) {
        HostedMap.tap(m_mapView, point);
    }

    /** A point on the icon of a marker at NEAR anchored at its bottom centre, dy pixels lower. */
    private Point onIcon(int dy) {
        Point point = m_map.getProjection().toScreenLocation(NEAR);
        // Ten pixels above the anchor is on the icon. onIcon(0) therefore hits the marker,
        // onIcon(30) is 20 pixels below the anchor, and onIcon(100) is 90 pixels below it, which
        // the tests use as a tap on the bare map.
        point.y += dy - 10;
        return point;
    }

    private View infoWindow() {
        com.here.android.mapping.MapView inner = m_mapView.getMapViewInternalImpl();
        // The shown info window is the first child of the engine's view; no child means no window.
        return inner.getChildCount() == 0 ? null : inner.getChildAt(0);
    }

    /** The icon the map shows for a marker added with this descriptor. */
    private Bitmap drawn(BitmapDescriptor icon) {
        m_map.addMarker(new MarkerOptions().position(NEAR).icon(icon));
        List<MapMarker> markers = markers();
        // The last engine marker is the one just added, since objects lists markers in the order
        // they were added.
        return markers.get(markers.size() - 1).getIcon().getBitmap();
    }

    private static Bitmap filled(int color) {
        // Two by three pixels, so width and height differ and each anchor fraction gives a
        // distinct pixel count per axis.
        Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so decoding these bytes gives back
        // exactly the filled pixels for sameAs.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(OutputStream out, byte[] data) throws Exception {
        out.write(data);
        // Closing finishes a zip entry and writes the archive's directory; the asset pack cannot
        // be read before that.
        out.close();
    }

    @Test
    public void addMarkerPutsTheOptionsOnTheMap() {
        m_map.addMarker(new MarkerOptions().position(new LatLng(1, 2)).title("t").snippet("s"));
        m_map.addMarker(new MarkerOptions().position(NEAR).icon(BitmapDescriptorFactory.fromBitmap(
                filled(Color.GREEN))).anchor(0.2f, 0.5f).draggable(true).visible(false));

        MapMarker plain = markers().get(0);
        assertEquals(1, plain.getCoordinate().getLatitude(), 1e-9);
        assertEquals(2, plain.getCoordinate().getLongitude(), 1e-9);
        assertEquals("t", plain.getTitle());
        assertEquals("s", plain.getDescription());
        // With no anchor set, the icon hangs from its bottom centre: half its width across and its
        // full height down.
        assertAnchor(plain.getIcon().getWidth() / 2f, plain.getIcon().getHeight(), plain);
        assertTrue(plain.isVisible());
        assertFalse(plain.isDraggable());

        MapMarker custom = markers().get(1);
        // 0.2 and 0.5 of the 2 by 3 green bitmap give 0.4 and 1.5 pixels.
        assertAnchor(0.4f, 1.5f, custom);
        assertTrue(custom.isDraggable());
        assertFalse(custom.isVisible());
    }

    @Test
    public void settersRemoveAndClearReachTheMap() {
        Marker marker = m_map.addMarker(new MarkerOptions().position(NEAR));
        String id = marker.getId();
        marker.setPosition(new LatLng(3, 4));
        // A null position is ignored; the engine marker keeps (3, 4), as the assertions below
        // show.
        marker.setPosition(null);
        marker.setTitle("a");
        marker.setSnippet("b");
        marker.setDraggable(true);
        marker.setVisible(false);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(filled(Color.GREEN)));
        // a new icon hangs from its own bottom centre, or from the anchor set
        assertAnchor(1, 3, markers().get(0));
        // The anchor fractions set here survive icon changes. On the 2 by 3 green icon they give 1
        // and 0.75. The blue default icon set further down gets the same fractions of its own
        // size.
        marker.setAnchor(0.5f, 0.25f);
        // A null icon leaves the current icon in place, so the marker stays green.
        marker.setIcon(null);

        MapMarker mapMarker = markers().get(0);
        assertEquals(3, mapMarker.getCoordinate().getLatitude(), 1e-9);
        assertEquals(4, mapMarker.getCoordinate().getLongitude(), 1e-9);
        assertEquals("a", mapMarker.getTitle());
        assertEquals("b", mapMarker.getDescription());
        assertTrue(mapMarker.isDraggable());
        assertFalse(mapMarker.isVisible());
        assertEquals(Color.GREEN, iconColor(mapMarker));
        assertAnchor(1, 0.75f, mapMarker);
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
        assertEquals(Color.BLUE, iconColor(mapMarker));
        assertAnchor(mapMarker.getIcon().getWidth() * 0.5f, mapMarker.getIcon().getHeight() * 0.25f, mapMarker);
        // the id stays, and another marker with the same options has its own
        assertEquals(id, marker.getId());
        Marker other = m_map.addMarker(new MarkerOptions().position(new LatLng(3, 4)));
        assertNotEquals(id, other.getId());
        other.remove();

        marker.remove();
        assertEquals(0, markers().size());
        // clear removes every marker, including one whose info window is open.
        m_map.addMarker(new MarkerOptions().position(NEAR)).showInfoWindow();
        m_map.addMarker(new MarkerOptions().position(new LatLng(2, 2)));
        m_map.clear();
        assertEquals(0, markers().size());
        // a tap on the map closes the info window of a marker added after clear
        Marker shown = m_map.addMarker(new MarkerOptions().position(new LatLng(2, 2)));
        shown.showInfoWindow();
        // This marker sits at (2, 2), while the tap lands 90 pixels below NEAR's anchor, so the
        // tap hits the map and not this marker.
        tap(onIcon(100));
        assertFalse(shown.isInfoWindowShown());
    }

    @Test
    public void changesAndRemovalMadeBeforeTheMapIsReadyFollowTheAdd() {
        // No idle has run yet, so the map is not ready when these markers are added.
        MapView view = HostedMap.start(new GoogleMapOptions());
        Marker marker = view.getMap().addMarker(new MarkerOptions().position(NEAR));
        Marker removed = view.getMap().addMarker(new MarkerOptions().position(new LatLng(2, 2)));
        ShadowLooper.idleMainLooper(); // the map is ready; the adds are still waiting
        marker.setTitle("t");
        removed.remove();
        // Advancing the clock 200 ms lets the waiting adds run. The title change and the removal
        // made in between must then apply to them, leaving one marker titled t.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        List<MapMarker> shown = HostedMap.objects(view.getMap(), MapMarker.class);
        assertEquals(1, shown.size());
        assertEquals("t", shown.get(0).getTitle());
    }

    @Test
    public void tapOnMarkerGoesToTheListenerOrShowsTheInfoWindow() {
        Marker marker = m_map.addMarker(new MarkerOptions().position(NEAR).title("Title"));
        final List<Marker> clicked = new ArrayList<Marker>();
        final boolean[] consume = { true };
        // clicked.add always returns true, so the listener's result is just consume[0], and true
        // means the click is consumed.
        m_map.setOnMarkerClickListener(m -> clicked.add(m) && consume[0]);
        m_map.setOnInfoWindowClickListener(clicked::add);

        tap(onIcon(0));
        assertEquals(Arrays.asList(marker), clicked);
        // A consumed click shows no info window and leaves the camera at its starting latitude, 0.
        assertFalse(marker.isInfoWindowShown());
        assertEquals(0, m_map.getCameraPosition().target.latitude, 1e-6);

        // When the click is not consumed, the info window opens with the title, and the camera
        // moves onto the marker once the looper runs.
        consume[0] = false;
        tap(onIcon(0));
        assertEquals(2, clicked.size());
        assertTrue(marker.isInfoWindowShown());
        assertEquals("Title", ((TextView) infoWindow()).getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(1, m_map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(1, m_map.getCameraPosition().target.longitude, 1e-6);

        View window = infoWindow();
        // A tap on the middle of the window reaches the info window click listener, which records
        // the same marker a third time.
        tap(new Point((window.getLeft() + window.getRight()) / 2, (window.getTop() + window.getBottom()) / 2));
        assertEquals(3, clicked.size());
        assertSame(marker, clicked.get(2));

        // A tap on the map elsewhere closes the info window.
        tap(onIcon(100));
        assertFalse(marker.isInfoWindowShown());
        assertNull(infoWindow());
    }

    @Test
    public void infoWindowShowsTheAdaptersViewUntilHidden() {
        final Marker marker = m_map.addMarker(new MarkerOptions().position(NEAR));
        final View window = new View(m_mapView.getContext());
        final View contents = new View(m_mapView.getContext());
        final boolean[] giveWindow = { true };
        m_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            public View getInfoWindow(Marker m) {
                assertSame(marker, m);
                return giveWindow[0] ? window : null;
            }

            public View getInfoContents(Marker m) {
                assertSame(marker, m);
                return contents;
            }
        });
        marker.showInfoWindow();
        assertSame(window, infoWindow());
        giveWindow[0] = false;
        // With getInfoWindow now returning null, getInfoContents is used instead. The second show
        // replaces the first window rather than adding a child, since child 0 becomes the contents
        // view.
        marker.showInfoWindow();
        assertSame(contents, infoWindow());
        // Hiding takes the view off the engine's view and clears the shown flag.
        marker.hideInfoWindow();
        assertFalse(marker.isInfoWindowShown());
        assertNull(infoWindow());
    }

    @Test
    public void draggingADraggableMarkerReachesTheDragListener() {
        final Marker marker = m_map.addMarker(new MarkerOptions().position(NEAR).draggable(true));
        final List<String> events = new ArrayList<String>();
        m_map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            public void onMarkerDragStart(Marker m) {
                events.add("start");
            }

            public void onMarkerDrag(Marker m) {
                events.add("drag");
            }

            public void onMarkerDragEnd(Marker m) {
                assertSame(marker, m);
                events.add("end");
            }
        });
        // The anchor's screen point before the drag, to compare with where the marker ends up.
        Point anchor = m_map.getProjection().toScreenLocation(NEAR);
        Point to = onIcon(30);
        // The finger goes from onIcon(0) to a point 50 pixels right and 30 down, because
        // onIcon(30) is 30 pixels below onIcon(0).
        to.x += 50;
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, onIcon(0), downTime);
        // Holding the press 600 ms before moving makes it a drag rather than a tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_MOVE, to, downTime);
        touch(MotionEvent.ACTION_UP, to, downTime);

        // A single move gives exactly one drag event, between start and end.
        assertEquals(Arrays.asList("start", "drag", "end"), events);
        // Within a pixel (about 0.02 degrees at zoom 6) of where the finger took the icon's anchor.
        LatLng dropped = m_map.getProjection().fromScreenLocation(new Point(anchor.x + 50, anchor.y + 30));
        // The marker keeps its offset from the finger, so its anchor moved the same 50 right and
        // 30 down.
        assertEquals(dropped.latitude, marker.getPosition().latitude, 0.03);
        assertEquals(dropped.longitude, marker.getPosition().longitude, 0.03);
        // The wrapper's position and the engine marker's coordinate must agree exactly after the
        // drop.
        assertEquals(marker.getPosition().latitude, markers().get(0).getCoordinate().getLatitude(), 1e-9);
    }

    @Test
    public void eachDescriptorIsDrawnAsTheMarkerIcon() throws Exception {
        Bitmap red = filled(Color.RED);
        Bitmap blue = filled(Color.BLUE);
        Bitmap yellow = filled(Color.YELLOW);

        // Robolectric loads assets only from the resource apk, so the asset comes in a small asset
        // pack given to the app's AssetManager.
        File pack = m_folder.newFile("assets.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        zip.putNextEntry(new ZipEntry("assets/icon.png"));
        write(zip, png(red));
        // addAssetPath is called through reflection to add the pack, so the context's assets
        // include assets/icon.png.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(m_context.getAssets(), pack.getPath());
        // fromFile below is given only the name; it reads from the app's files directory, where
        // openFileOutput writes.
        write(m_context.openFileOutput("icon.png", Context.MODE_PRIVATE), png(blue));

        assertTrue(red.sameAs(drawn(BitmapDescriptorFactory.fromAsset("icon.png"))));
        assertTrue(blue.sameAs(drawn(BitmapDescriptorFactory.fromFile("icon.png"))));
        assertTrue(yellow.sameAs(drawn(BitmapDescriptorFactory.fromBitmap(yellow))));
        // The resource is decoded directly to get the pixels fromResource should produce.
        Bitmap plus = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.ref_v2_zoom_plus);
        assertTrue(plus.sameAs(drawn(BitmapDescriptorFactory.fromResource(R.drawable.ref_v2_zoom_plus))));
        // Default icons are compared with the icons the engine gives new markers, plain and with
        // the green hue.
        assertTrue(MapFactory.createMapMarker().getIcon().getBitmap().sameAs(
                drawn(BitmapDescriptorFactory.defaultMarker())));
        assertTrue(MapFactory.createMapMarker(BitmapDescriptorFactory.HUE_GREEN).getIcon().getBitmap().sameAs(
                drawn(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
    }

    @Test
    public void unreadableImagesGiveNoDescriptorAndTheDefaultIcon() throws Exception {
        assertNull(BitmapDescriptorFactory.fromAsset("missing.png"));
        write(m_context.openFileOutput("icon.png", Context.MODE_PRIVATE), png(filled(Color.RED)));
        // fromFile takes a name in the files directory: a full path gives null even though the
        // file written just above exists there.
        assertNull(BitmapDescriptorFactory.fromFile(m_context.getFilesDir() + "/icon.png"));
        // A state list is a drawable but not a bitmap.
        assertNull(BitmapDescriptorFactory.fromResource(R.drawable.ref_v2_zoom_in_button_states));

        Bitmap defaultIcon = MapFactory.createMapMarker().getIcon().getBitmap();
        // A marker added with a null icon gets the engine's default icon.
        assertTrue(defaultIcon.sameAs(drawn(null)));
    }

    // BitmapFactory.decodeFile needs the JVM option --add-opens java.base/java.io=ALL-UNNAMED under
    // Robolectric.
    @Test
    public void aPathDescriptorIsDrawnAndAMissingFileGivesNone() throws Exception {
        Bitmap cyan = filled(Color.CYAN);
        File path = m_folder.newFile("icon.png");
        Files.write(path.toPath(), png(cyan));
        // fromPath takes an absolute file path, unlike fromFile.
        assertTrue(cyan.sameAs(drawn(BitmapDescriptorFactory.fromPath(path.getAbsolutePath()))));
        // A path to a file that was never written gives null.
        assertNull(BitmapDescriptorFactory.fromPath(new File(m_folder.getRoot(), "missing.png").getPath()));
    }
}
