/*
 * Checks the order in which MapView hands draw, touch, tap, key and trackball events to its
 * overlays, and how a two-finger pinch ends. Recorder overlays log every call into m_log. sendAll
 * pushes one event of each kind, so one log string shows the whole order: both draw passes go
 * bottom first, input goes topmost first and stops at an overlay that consumes it. The pinch tests
 * build multi-pointer MotionEvents around the view's centre. They check the zoom level reached
 * and, with a Snappable overlay, where the map comes to rest.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayEventsTest {

    /**
     * Shared by all Recorders, so the interleaving of calls across overlays is kept.
     */
    private final List<String> m_log = new ArrayList<String>();
    /**
     * A new activity and view is made for each test in setUp.
     */
    private MapView m_view;

    /** Logs every event it gets; consumes them when asked to. */
    private class Recorder extends Overlay {
        final String name;
        /**
         * The return value of every input handler; draw has none, so every overlay draws whatever
         * the others do.
         */
        boolean consume;

        Recorder(String name) {
            this.name = name;
        }

        /**
         * Called twice per frame, with shadow true and then false; the log marks which pass it is.
         */
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            m_log.add(name + (shadow ? " shadow" : " draw"));
        }

        public boolean onTap(GeoPoint point, MapView mapView) {
            m_log.add(name + " tap");
            return consume;
        }

        public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
            m_log.add(name + " key down");
            return consume;
        }

        public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
            m_log.add(name + " key up");
            return consume;
        }

        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
            m_log.add(name + " touch " + event.getActionMasked());
            return consume;
        }

        /**
         * Trackball events reach overlays through this method, as the "trackball" entries in the
         * expected log show.
         */
        public boolean onTracballEvent(MotionEvent event, MapView mapView) {
            m_log.add(name + " trackball");
            return consume;
        }
    }

    @Before
    public void setUp() {
        m_view = TestMapActivity.start().mapView;
    }

    /**
     * Sends one event of each kind, always in this order: a frame drawn onto an offscreen bitmap,
     * a tap at (100,100), DPAD_CENTER down and up, and a trackball move.
     */
    private void sendAll() {
        m_view.draw(new Canvas(Bitmap.createBitmap(m_view.getWidth(), m_view.getHeight(), Bitmap.Config.ARGB_8888)));
        TestMapActivity.tap(m_view, 100, 100);
        m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // A trackball move of 1 in x and 0 in y, with no meta state.
        m_view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 0, 0));
    }

    @Test
    public void eventsGoTopmostFirstUntilOneIsConsumed() {
        Recorder bottom = new Recorder("bottom");
        Recorder top = new Recorder("top");
        m_view.getOverlays().add(bottom);
        m_view.getOverlays().add(top);
        // The view is made focusable and given focus, and the looper is idled, before any event is
        // sent.
        m_view.invalidate();
        m_view.setFocusable(true);
        m_view.requestFocus();
        ShadowLooper.idleMainLooper();

        sendAll();
        // "touch 0" is ACTION_DOWN and "touch 1" is ACTION_UP, as getActionMasked gives them. The
        // tap comes from the view after both reach it unconsumed.
        assertEquals("[bottom shadow, top shadow, bottom draw, top draw, top touch 0, bottom touch 0, "
                + "top touch 1, bottom touch 1, top tap, bottom tap, top key down, bottom key down, "
                + "top key up, bottom key up, top trackball, bottom trackball]", m_log.toString());

        m_log.clear();
        // Only input is cut short: the bottom overlay still draws in both passes.
        top.consume = true;
        sendAll();
        // a consumed touch does not reach the map, so there is no tap
        assertEquals("[bottom shadow, top shadow, bottom draw, top draw, top touch 0, top touch 1, "
                + "top key down, top key up, top trackball]", m_log.toString());
    }

    /** Fingers on the view's vertical middle line, at the given heights. */
    private MotionEvent fingers(long down, int action, float... ys) {
        // One finger per offset, with ids 0, 1 and so on, all on the horizontal centre. On a view
        // 800 px high, the offsets -100 and 100 give y values of 300 and 500.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = m_view.getWidth() / 2f;
            coords[i].y = m_view.getHeight() / 2f + ys[i];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event of one gesture shares the same down time. The other arguments are meta state
        // and button state 0, precision 1 in x and y, and device, edge flags, source and flags all
        // 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, ys.length, properties, coords, 0, 0,
                1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchEndsOnAWholeLevelSnappedToAnItem() {
        // Microdegrees: latitude 1°, longitude 2°.
        final GeoPoint item = new GeoPoint(1000000, 2000000);
        final List<Point> asked = new ArrayList<Point>();
        m_view.getOverlays().add(new SnappingOverlay(item, asked));
        m_view.getController().setZoom(6);
        ShadowLooper.idleMainLooper();

        // two fingers 200 px apart spread to 400 px
        pinch(100, 200);
        // The fingers go from 200 px apart to 400 px, which doubles their distance, and the zoom
        // is expected to rise exactly one level, from 6 to 7.
        assertEquals(7, m_view.getZoomLevel());
        Point middle = new Point(m_view.getWidth() / 2, m_view.getHeight() / 2);
        // The overlay is asked once, with the view's centre.
        assertEquals(middle, asked.get(0));
        // the item is now in the middle, to the pixel
        assertEquals(middle, m_view.getProjection().toPixels(item, null));
    }

    /** Two fingers, from and to the given distances from the middle, in five moves. */
    private void pinch(int from, int to) {
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP name the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long down = SystemClock.uptimeMillis();
        m_view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, -from));
        m_view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | second, -from, from));
        for (int step = 1; step <= 5; step++) {
            // Linear steps toward the final spread: pinch(100, 200) moves each finger to 120, 140,
            // 160, 180 and 200 px from the middle.
            float half = from + (to - from) * step / 5f;
            m_view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, -half, half));
        }
        // The second finger lifts first, then the first, both at the final spread.
        m_view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | second, -to, to));
        m_view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, -to));
        // Runs the work the gesture posted before the caller reads the zoom level.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSqueezeGoesDownOneWholeLevelFromAnyLevel() {
        // The same view is reused: each pass sets the level, then squeezes. Going from 320 px
        // apart to 240 px is a factor of 0.75, yet exactly one whole level down is expected from
        // both 11 and 10.
        for (int level : new int[] { 11, 10 }) {
            m_view.getController().setZoom(level);
            ShadowLooper.idleMainLooper();
            pinch(160, 120);
            assertEquals(level - 1, m_view.getZoomLevel());
        }
    }

    /** Snaps the map to one item wherever the pinch ends. */
    private static class SnappingOverlay extends Overlay implements Overlay.Snappable {
        private final GeoPoint m_item;
        private final List<Point> m_asked;

        SnappingOverlay(GeoPoint item, List<Point> asked) {
            m_item = item;
            m_asked = asked;
        }

        /**
         * Records where it was asked, moves snapPoint to the item's current pixel and returns
         * true. The pinch test then expects the item at the view's centre to the pixel.
         */
        public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
            m_asked.add(new Point(x, y));
            snapPoint.set(mapView.getProjection().toPixels(m_item, null).x,
                    mapView.getProjection().toPixels(m_item, null).y);
            return true;
        }
    }
}
