/*
 * Drives ItemizedOverlay on a live map view from TestMapActivity at zoom 5. Pins builds its items
 * from a list and populates them, and each Marker logs its name to m_log when drawn. tapOn taps
 * just above an item's point. draw() clears the log and renders the whole view to a bitmap, so the
 * log shows the drawing order, the shadow pass and focus. The tests check spans, center,
 * south-to-north drawing, tap handling, focus kept across populate, and the skipping of null items
 * and of items with no marker.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemizedOverlayTest {

    /**
     * Shared by the markers, onTap and the tests; draw() clears it, while the tap checks clear it
     * by hand first.
     */
    private final List<String> m_log = new ArrayList<String>();
    private MapView m_view;

    /** A 20x30 marker that logs its name when drawn: "~" in the shadow pass, "*" when focused. */
    private class Marker extends Drawable {
        private final String m_name;
        private ColorFilter m_filter;

        Marker(String name) {
            m_name = name;
        }

        @Override
        public void draw(Canvas canvas) {
            // The focused flag comes from the state the overlay set on the drawable before
            // drawing, so the log shows which item was drawn as focused.
            boolean focused = StateSet.stateSetMatches(new int[] { android.R.attr.state_focused }, getState());
            // The shadow pass is recognized by a set color filter; the plain names logged in the
            // second pass show that the filter is cleared again, since the same drawables draw
            // both passes.
            m_log.add((m_filter != null ? "~" : "") + m_name + (focused ? "*" : ""));
        }

        public int getIntrinsicWidth() {
            return 20;
        }

        public int getIntrinsicHeight() {
            return 30;
        }

        public void setColorFilter(ColorFilter filter) {
            m_filter = filter;
        }

        public ColorFilter getColorFilter() {
            return m_filter;
        }

        /**
         * Alpha is ignored; the log records only the name, the shadow and the focus.
         */
        public void setAlpha(int alpha) {
        }

        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    private class Pins extends ItemizedOverlay<OverlayItem> {
        final List<OverlayItem> items;

        Pins(OverlayItem... items) {
            // The default marker, bound center-bottom, is drawn for items that have no marker of
            // their own, such as c.
            super(boundCenterBottom(new Marker("default")));
            this.items = new ArrayList<OverlayItem>(Arrays.asList(items));
            // populate must run after items is filled, because it calls size and createItem, and
            // both read the list.
            populate();
        }

        /**
         * Lets a test run populate again after it changes items.
         */
        void update() {
            populate();
        }

        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        public int size() {
            return items.size();
        }

        protected boolean onTap(int index) {
            m_log.add("tap " + index);
            // Returning true marks the tap as handled; the index is the item's position in
            // creation order, not in drawing order.
            return true;
        }
    }

    /** An item without a snippet; "c" has no marker of its own. */
    private OverlayItem item(String name, int latitudeE6, int longitudeE6) {
        OverlayItem item = new OverlayItem(new GeoPoint(latitudeE6, longitudeE6), name, null);
        // The other markers are bound center-bottom like the default, so their 20x30 box rises
        // above the point and a tap 10 px up lands on it.
        if (!name.equals("c"))
            item.setMarker(ItemizedOverlay.boundCenterBottom(new Marker(name)));
        return item;
    }

    /** A tap just above an item's point, on its marker. */
    private void tapOn(OverlayItem item) {
        // The tap is 10 px above the point's pixel, inside the 30 px tall marker that rises from
        // the point.
        Point p = m_view.getProjection().toPixels(item.getPoint(), null);
        TestMapActivity.tap(m_view, p.x, p.y - 10);
    }

    private void draw() {
        m_log.clear();
        // A fresh bitmap the size of the view; the markers log in the order the view draws them.
        m_view.draw(new Canvas(Bitmap.createBitmap(m_view.getWidth(), m_view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Before
    public void setUp() {
        m_view = TestMapActivity.start().mapView;
        m_view.getController().setZoom(5);
    }

    @Test
    public void itemsAreDrawnSouthToNorthAndTapsFocusThem() {
        OverlayItem a = item("a", 10000000, -5000000);
        OverlayItem b = item("b", -10000000, 0);
        OverlayItem c = item("c", 0, 5000000);
        Pins pins = new Pins(a, b, c);
        final List<OverlayItem> focus = new ArrayList<OverlayItem>();
        pins.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
            public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
                focus.add(newFocus);
            }
        });
        m_view.getOverlays().add(pins);
        m_view.invalidate();
        // Idling the main looper lets the map get ready and the invalidate run before spans and
        // drawing are checked.
        ShadowLooper.idleMainLooper();

        // Latitudes run from -10 to 10 degrees, which is 20000000 in E6; longitudes run from -5 to
        // 5, which is 10000000.
        assertEquals(20000000, pins.getLatSpanE6());
        assertEquals(10000000, pins.getLonSpanE6());
        // getCenter gives b's point, and b is the southernmost item and the first one drawn.
        assertEquals(b.getPoint(), pins.getCenter());
        draw();
        // All shadows are drawn before any normal marker, and each pass goes south to north: b at
        // -10, then c at 0 with the default marker, then a at 10.
        assertEquals("[~b, ~default, ~a, b, default, a]", m_log.toString());

        m_log.clear();
        // b is index 1 in creation order, although it is drawn first.
        tapOn(b);
        assertEquals("[tap 1]", m_log.toString());
        assertSame(b, pins.getFocus());
        assertEquals(Arrays.asList(b), focus);
        draw();
        // The focused item is drawn last in both passes, so it ends up on top, while the others
        // keep their south-to-north order.
        assertEquals("[~default, ~a, ~b*, default, a, b*]", m_log.toString());
        // From the focused b, the next item in drawing order is c and the previous one is a.
        assertSame(c, pins.nextFocus(true));
        assertSame(a, pins.nextFocus(false));

        // the focus stays on its item through a new populate
        pins.items.add(0, item("d", 20000000, 0));
        // d is put at the front of the list, so b moves from index 1 to index 2, and the focus
        // must follow the item rather than stay at the old index.
        pins.update();
        assertSame(b, pins.getFocus());
        assertEquals(2, pins.getLastFocusedIndex());
    }

    @Test
    public void anOverlayWithoutItemsTakesNoTaps() {
        Pins below = new Pins(item("a", 0, 0));
        // The empty overlay is added above the one with items, yet the tap must reach the overlay
        // below.
        Pins empty = new Pins();
        m_view.getOverlays().add(below);
        m_view.getOverlays().add(empty);
        m_view.invalidate();
        ShadowLooper.idleMainLooper();

        assertNull(empty.getCenter());
        assertNull(empty.nextFocus(true));
        assertEquals(0, empty.getLatSpanE6());
        tapOn(below.getItem(0));
        assertEquals("[tap 0]", m_log.toString());
        draw();
        // The tap focused a, so both passes log it with the focus mark.
        assertEquals("[~a*, a*]", m_log.toString());
    }

    @Test
    public void itemsNotMadeAndItemsWithoutAMarkerAreSkipped() {
        final OverlayItem a = item("a", 10000000, 0);
        final OverlayItem c = item("c", 5000000, 0);
        // No default marker; createItem returns null for index 0, a for 1 and c for 2.
        ItemizedOverlay<OverlayItem> pins = new ItemizedOverlay<OverlayItem>(null) {
            { populate(); }
            protected OverlayItem createItem(int i) { return i == 0 ? null : i == 1 ? a : c; }
            public int size() { return 3; }
        };
        // Only a at 10 degrees and c at 5 degrees count, so the span is 5000000; the null item
        // takes no part.
        assertEquals(5000000, pins.getLatSpanE6());
        assertSame(c, pins.nextFocus(false));
        pins.setFocus(c);
        assertNull(pins.nextFocus(true));
        // c has no marker and the overlay no default one
        m_view.getOverlays().add(pins);
        ShadowLooper.idleMainLooper();
        draw();
        // Only a is drawn, in the shadow pass and in the normal pass; the null item and the
        // marker-less c draw nothing.
        assertEquals("[~a, a]", m_log.toString());
    }
}
