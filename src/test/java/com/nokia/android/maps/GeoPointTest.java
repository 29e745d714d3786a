/*
 * Checks the value rules of GeoPoint and OverlayItem. GeoPoint keeps E6 values exactly, clamps
 * latitude to ±80 degrees and wraps longitude into (-180, 180], and equals and hashCode agree on
 * points that wrap to the same place. OverlayItem equality covers the point, the title and the
 * snippet, and it also changes once a marker is set. getMarker picks a drawable of a
 * StateListDrawable from an item state mask.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoPointTest {

    @Test
    public void geoPointValues() {
        // every E6 value comes back as given, also those that are inexact in binary
        GeoPoint point = new GeoPoint(64146605, 130000003);
        assertEquals(64146605, point.getLatitudeE6());
        assertEquals(130000003, point.getLongitudeE6());
        // Points one micro-degree apart must differ, so no rounding may merge neighbouring E6
        // values.
        assertNotEquals(new GeoPoint(1000001, 0), new GeoPoint(1000000, 0));

        // latitude stops at 80 degrees, longitude wraps into (-180, 180]
        assertEquals(80000000, new GeoPoint(85000000, 0).getLatitudeE6());
        assertEquals(-80000000, new GeoPoint(-90000000, 0).getLatitudeE6());
        // Wrapping adds or takes away 360 degrees: 190 becomes 190 - 360 = -170, -190 becomes 170,
        // and 540 becomes 180, which stays because the range includes +180.
        assertEquals(-170000000, new GeoPoint(0, 190000000).getLongitudeE6());
        assertEquals(170000000, new GeoPoint(0, -190000000).getLongitudeE6());
        assertEquals(180000000, new GeoPoint(0, 540000000).getLongitudeE6());

        // -180 wraps to +180, so these two points are equal and must hash alike.
        GeoPoint west = new GeoPoint(10000000, -180000000);
        GeoPoint east = new GeoPoint(10000000, 180000000);
        assertEquals(east, west);
        assertEquals(east.hashCode(), west.hashCode());
        assertNotEquals(east, new GeoPoint(10000001, 180000000));
    }

    @Test
    public void overlayItemValuesAndMarkerStates() {
        GeoPoint point = new GeoPoint(52520000, 13405000);
        OverlayItem item = new OverlayItem(point, "Berlin", "capital");
        assertEquals(item, new OverlayItem(new GeoPoint(52520000, 13405000), "Berlin", "capital"));
        assertEquals(item.hashCode(), new OverlayItem(point, "Berlin", "capital").hashCode());
        assertNotEquals(item, new OverlayItem(point, "Berlin", "city"));
        assertEquals("capital", item.getSnippet());
        assertEquals(point, item.getPoint());
        // With no marker set, getMarker returns null even for state 0.
        assertNull(item.getMarker(0));

        Drawable focused = new ColorDrawable(1);
        Drawable pressed = new ColorDrawable(2);
        Drawable normal = new ColorDrawable(3);
        StateListDrawable marker = new StateListDrawable();
        marker.addState(new int[] { android.R.attr.state_focused }, focused);
        marker.addState(new int[] { android.R.attr.state_pressed }, pressed);
        marker.addState(new int[0], normal);
        // After setMarker the item no longer equals an item with the same values and no marker, so
        // the marker takes part in equals.
        item.setMarker(marker);
        assertFalse(item.equals(new OverlayItem(point, "Berlin", "capital")));
        // getCurrent shows which child the StateListDrawable chose for the state set that
        // getMarker applied for the mask.
        assertSame(focused, item.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK).getCurrent());
        assertSame(pressed, item.getMarker(OverlayItem.ITEM_STATE_PRESSED_MASK).getCurrent());
        assertSame(normal, item.getMarker(0).getCurrent());
        // With both bits set the focused drawable wins, because a StateListDrawable takes the
        // first matching state and the focused state was added first.
        assertSame(focused, item.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK
                | OverlayItem.ITEM_STATE_PRESSED_MASK).getCurrent());
    }
}
