/*
 * Exercises MapController against a live map. It covers animateTo with a Message, with a Runnable
 * and with no callback, stopAnimation, zoom steps and zooms that fix a pixel, zoomToSpan and
 * scrollBy. It also covers clamping to levels 1 to 21 and calls made before the map exists.
 * Callbacks land in m_calls, through m_handler for messages and through record for runnables.
 * After the main looper is idled, the log shows which callbacks fired and in what order.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {

    private final List<String> m_calls = new ArrayList<String>();

    /**
     * Bound to the main looper, so messages arrive only when a test idles it, which lets the test
     * see that animateTo does not call back at once.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            m_calls.add("message " + message.what);
        }
    };

    private Runnable record(final String name) {
        return new Runnable() {
            public void run() {
                m_calls.add(name);
            }
        };
    }

    /**
     * Two E6 units of slack absorb the rounding of a point that passes through pixel and degree
     * conversions.
     */
    private static void assertNear(GeoPoint expected, GeoPoint actual) {
        assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6(), 2);
        assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6(), 2);
    }

    @Test
    public void animateToCallsBackWhenTheAnimationEnds() {
        MapView view = TestMapActivity.start().mapView;
        MapController controller = view.getController();
        GeoPoint berlin = new GeoPoint(52520000, 13405000);
        GeoPoint paris = new GeoPoint(48856000, 2352000);
        GeoPoint rome = new GeoPoint(41902000, 12496000);

        controller.animateTo(berlin, Message.obtain(m_handler, 7));
        // Nothing is called back until the main looper runs; then the animation ends and the
        // message with what 7 is delivered.
        assertEquals("[]", m_calls.toString());
        ShadowLooper.idleMainLooper();
        assertEquals("[message 7]", m_calls.toString());
        assertEquals(berlin, view.getMapCenter());
        controller.animateTo(paris, record("runnable"));
        ShadowLooper.idleMainLooper();
        assertEquals("[message 7, runnable]", m_calls.toString());
        assertEquals(paris, view.getMapCenter());

        controller.animateTo(rome);
        ShadowLooper.idleMainLooper();
        assertEquals(rome, view.getMapCenter());

        // stopped animations call nothing back; jumpToFinish puts the map at the end point
        controller.animateTo(berlin, Message.obtain(m_handler, 8));
        controller.stopAnimation(true);
        controller.animateTo(paris, record("stopped"));
        controller.stopAnimation(false);
        ShadowLooper.idleMainLooper();
        // The log still holds only the two earlier callbacks, so a stopped animation sends nothing
        // later either, with jumpToFinish true or false.
        assertEquals("[message 7, runnable]", m_calls.toString());
        assertEquals(paris, view.getMapCenter());

        // an E6 value whose degrees are inexact in binary comes back unchanged
        GeoPoint reykjavik = new GeoPoint(64146605, -21942000);
        controller.setCenter(reykjavik);
        // stopPanning right after setCenter must leave the center where it was set.
        controller.stopPanning();
        assertEquals(reykjavik, view.getMapCenter());
    }

    @Test
    public void zoomAndScroll() {
        MapView view = TestMapActivity.start().mapView;
        MapController controller = view.getController();
        controller.setCenter(new GeoPoint(52520000, 13405000));
        // setZoom returns the level it actually applied, here 10 as asked.
        assertEquals(10, controller.setZoom(10));
        assertTrue(controller.zoomIn());
        assertEquals(11, view.getZoomLevel());
        assertTrue(controller.zoomOut());
        assertEquals(10, view.getZoomLevel());

        Projection projection = view.getProjection();
        GeoPoint fixed = projection.fromPixels(40, 60);
        // Zooming with pixel (40, 60) fixed shifts the center so that the same point stays under
        // that pixel, within the two-unit slack.
        assertTrue(controller.zoomInFixing(40, 60));
        assertEquals(11, view.getZoomLevel());
        assertNear(fixed, view.getProjection().fromPixels(40, 60));
        assertTrue(controller.zoomOutFixing(40, 60));
        assertEquals(10, view.getZoomLevel());
        assertNear(fixed, view.getProjection().fromPixels(40, 60));

        // a quarter of the spans is two levels in
        controller.zoomToSpan(view.getLatitudeSpan() / 4, view.getLongitudeSpan() / 4);
        // Each level halves the spans, so a quarter of them is 10 + 2 = 12.
        assertEquals(12, view.getZoomLevel());
        // the span that needs the lower level sets it
        controller.zoomToSpan(view.getLatitudeSpan(), view.getLongitudeSpan() / 8);
        // The full latitude span already fits level 12, while an eighth of the longitude span
        // alone would need 15; the lower level, 12, is the one that fits both spans.
        assertEquals(12, view.getZoomLevel());

        Point middle = view.getProjection().toPixels(view.getMapCenter(), null);
        // The target is read from the projection before the scroll, and scrollBy must move the
        // center by the same 30 px right and 40 px up.
        GeoPoint target = view.getProjection().fromPixels(middle.x + 30, middle.y - 40);
        controller.scrollBy(30, -40);
        assertNear(target, view.getMapCenter());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void zoomIsKeptWithinTheMapsLevels() {
        MapView view = TestMapActivity.start().mapView;
        MapController controller = view.getController();
        // Levels run from 1 to 21: setZoom returns the clamped value, and zoom steps past either
        // end return false and leave the level as it was.
        assertEquals(21, controller.setZoom(30));
        assertEquals(21, view.getZoomLevel());
        assertFalse(controller.zoomIn());
        assertFalse(controller.zoomInFixing(10, 10));
        assertEquals(1, controller.setZoom(-2));
        assertEquals(1, view.getZoomLevel());
        assertFalse(controller.zoomOut());
        assertFalse(controller.zoomOutFixing(10, 10));
        // one item's span: the deepest level
        controller.setZoom(9);
        // A zero span, as for a single item, clamps to the deepest level, 21.
        controller.zoomToSpan(0, 0);
        assertEquals(21, view.getZoomLevel());
    }

    @Test
    public void callsBeforeTheMapExistsAreAppliedWhenItComes() {
        ActivityController<TestMapActivity> activity = Robolectric.buildActivity(TestMapActivity.class).create();
        MapView view = activity.get().mapView;
        MapController controller = view.getController();
        GeoPoint oslo = new GeoPoint(59913000, 10752000);
        // Before the map exists, setZoom still clamps and returns the level, 21 and then 8; the
        // last level and the animation with its runnable are kept and applied once the map is
        // ready, while zoomIn reports false.
        assertEquals(21, controller.setZoom(25));
        assertEquals(8, controller.setZoom(8));
        controller.animateTo(oslo, record("runnable"));
        assertFalse(controller.zoomIn());

        activity.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(8, view.getZoomLevel());
        assertEquals(oslo, view.getMapCenter());
        // The runnable runs once, after the map is made and the pending animation has ended.
        assertEquals("[runnable]", m_calls.toString());
    }
}
