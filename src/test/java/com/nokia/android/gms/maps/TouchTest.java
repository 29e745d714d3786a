/*
 * Sends synthetic touch events to a MapView and checks which map callbacks they trigger and how
 * the camera changes. Events go straight to dispatchTouchEvent, and between them the main looper
 * clock is advanced, so the timeouts that tell a tap, long press and double tap apart really pass.
 * The click and long-click listeners only record the LatLng they receive. Expected points come
 * from the map's projection before any touch, so they match the camera at the moment of the
 * gesture.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    private MapView m_mapView;
    private GoogleMap m_map;
    private LatLng m_clicked;
    private LatLng m_longClicked;

    @Before
    public void setUp() {
        // The camera starts at 0,0, zoom 5, with no tilt or bearing; doubleTapZoomsInOneLevel and
        // the zoom-out button in the header test count from this zoom.
        m_mapView = HostedMap.start(new GoogleMapOptions().camera(new CameraPosition(new LatLng(0, 0), 5, 0, 0)));
        // Must run after the view is started; the header test calls it again after replacing
        // m_mapView, so listeners sit on the new map.
        listen();
    }

    private void listen() {
        // Two looper passes let the map become ready before getMap() is read.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        m_map = m_mapView.getMap();
        m_map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                m_clicked = latLng;
            }
        });
        m_map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            public void onMapLongClick(LatLng latLng) {
                m_longClicked = latLng;
            }
        });
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * xy holds x,y pairs, one pair per finger, so count is half its length, for example four
     * floats give two pointers; an odd trailing value is ignored.
     */
    private void touch(long downTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the first finger keeps id 0 for the whole gesture
            // and the second keeps id 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event in a gesture shares the downTime given by the caller, while the event time
        // is the current looper clock; the remaining arguments are meta state, button state, x and
        // y precision of 1, device id, edge flags, source and flags, all zero.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties,
                coords, 0, 0, 1, 1, 0, 0, 0, 0);
        m_mapView.dispatchTouchEvent(event);
        // The event is recycled as soon as dispatch returns, so the view has to take what it needs
        // during the call.
        event.recycle();
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Holding for only 20 ms keeps the touch far below the long-press timeout, so it counts as
        // a tap.
        idle(20);
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    private LatLng at(int x, int y) {
        return m_map.getProjection().fromScreenLocation(new Point(x, y));
    }

    @Test
    public void clickAndLongClickGetTheTouchedLatLng() {
        LatLng expected = at(100, 150);
        tap(100, 150);
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        // The click is only reported after the double-tap timeout passes, since until then a
        // second tap could still turn it into a double tap.
        assertEquals(expected, m_clicked);
        assertNull(m_longClicked);

        m_clicked = null;
        expected = at(200, 80);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 200, 80);
        // Holding past the long-press timeout makes the same kind of down and up a long click, and
        // the assertion that follows checks that no plain click is reported as well.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(down, MotionEvent.ACTION_UP, 200, 80);
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertEquals(expected, m_longClicked);
        assertNull(m_clicked);
    }

    @Test
    public void doubleTapZoomsInOneLevel() {
        tap(100, 150);
        // The second tap starts 100 ms after the first, inside the double-tap timeout, so the pair
        // zooms from 5 to 6 and neither tap is reported as a click.
        idle(100);
        tap(100, 150);
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertEquals(6, m_map.getCameraPosition().zoom, 1e-4);
        assertNull(m_clicked);
    }

    @Test
    public void pinchCannotZoomOutBelowTheMinZoom() {
        // Only 0.2 zoom levels are left above the minimum, so any real pinch-out has to be stopped
        // at the limit.
        m_map.moveCamera(CameraUpdateFactory.zoomTo(m_map.getMinZoomLevel() + 0.2f));
        float x = m_mapView.getWidth() / 2f;
        float y = m_mapView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The first finger goes down 150 px left of the centre and the second 150 px right of it,
        // a span of 300 px.
        touch(down, MotionEvent.ACTION_DOWN, x - 150, y);
        // The pointer index 1 in the action's index bits marks the second finger as the one going
        // down.
        touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 150, y, x + 150, y);
        // the detector scales while the fingers are at least 170 px apart
        for (int half = 140; half >= 90; half -= 10) {
            idle(10);
            touch(down, MotionEvent.ACTION_MOVE, x - half, y, x + half, y);
        }
        // The second finger lifts first, again marked by pointer index 1, and then ACTION_UP ends
        // the gesture with only the first finger.
        touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 90, y, x + 90, y);
        touch(down, MotionEvent.ACTION_UP, x - 90, y);
        // the map's own zoom: a CameraPosition never reports less than the min zoom
        assertEquals(m_map.getMinZoomLevel(), m_map.getInternalMap().getZoomLevel(), 1e-4);
    }

    @Test
    public void mapBelowAHeaderGetsTapsAndItsControlsFromItsOwnOrigin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A 100 px view above the map moves the map's origin 100 px down the screen.
        layout.addView(new View(activity), LinearLayout.LayoutParams.MATCH_PARENT, 100);
        m_mapView = new MapView(activity,
                new GoogleMapOptions().camera(new CameraPosition(new LatLng(64.1466, -21.9426), 7, 0, 0)));
        layout.addView(m_mapView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        activity.setContentView(layout);
        // This map is built here instead of through HostedMap.start, so its lifecycle calls must
        // run by hand before listen().
        m_mapView.onCreate(null);
        m_mapView.onResume();
        listen();

        // Touch coordinates are in the map view's own frame, so the click must resolve to the
        // projected point at 160,150 and not to one shifted by the header.
        LatLng expected = at(160, 150);
        tap(160, 150);
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        assertEquals(expected, m_clicked);

        m_clicked = null;
        View zoomOut = m_mapView.getChildAt(3);
        // The button must lie within the map's height, so the controls are not pushed below the
        // map's visible bottom by the header.
        assertTrue(zoomOut.getBottom() <= m_mapView.getHeight());
        tap((zoomOut.getLeft() + zoomOut.getRight()) / 2f, (zoomOut.getTop() + zoomOut.getBottom()) / 2f);
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        // The tap hit the zoom-out button, which zooms from 7 to 6 and is not passed to the map as
        // a click.
        assertEquals(6, m_map.getCameraPosition().zoom, 1e-4);
        assertNull(m_clicked);
    }
}
