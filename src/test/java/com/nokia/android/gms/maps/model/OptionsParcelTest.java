/*
 * Checks that the map option classes survive Android parceling. Each test builds options with
 * their builder methods and sends them through throughParcel, which writes them to a fresh Parcel,
 * rewinds it and reads them back with the class's CREATOR. The test then compares single fields or
 * whole objects. Robolectric's native graphics mode gives real Bitmap pixels, so icons and images
 * can be compared with sameAs after the round trip. Each test also covers a default or special
 * case: an empty marker, a hue-only icon and a ground overlay placed by bounds.
 */
package com.nokia.android.gms.maps.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsParcelTest {

    /**
     * Writes with flags 0, then setDataPosition(0) rewinds so the CREATOR reads from the start;
     * without the rewind it would read from the end of the written data. The size check catches a
     * writer and reader that disagree on the count or order of fields, even when the values read
     * happen to look right.
     */
    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Everything written is read back, no more and no less.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }

    private static Bitmap filled(int color) {
        // A 2 x 3 bitmap of one color; its 2:3 shape is what the ground overlay height check
        // relies on, 40 m wide giving 40 * 3 / 2 = 60 m high.
        Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void markerOptionsComeBackThroughAParcel() {
        Bitmap blue = filled(Color.BLUE);
        // The second anchor call has v = 1.2, which is out of range, so the first anchor (0.25,
        // 0.75) must be the one that comes back; visible(false) differs from the default visible
        // true seen in the empty case below, so a lost flag would show.
        MarkerOptions options = throughParcel(new MarkerOptions().position(new LatLng(1, 2)).title("t").snippet("s")
                .draggable(true).visible(false).icon(BitmapDescriptorFactory.fromBitmap(blue))
                .anchor(0.25f, 0.75f).anchor(0.5f, 1.2f), MarkerOptions.CREATOR);
        assertEquals(new LatLng(1, 2), options.getPosition());
        assertEquals("t", options.getTitle());
        assertTrue(options.isDraggable());
        assertFalse(options.isVisible());
        // sameAs compares size, config and pixels, so the icon must come back with the same blue 2
        // x 3 content, not merely some bitmap.
        assertTrue(blue.sameAs(options.getIcon().m_bitmap));
        // The anchor out of [0, 1] was ignored.
        assertEquals(0.25f, options.getAnchorU(), 0);
        assertEquals(0.75f, options.getAnchorV(), 0);

        // A default marker with a hue carries no bitmap; the default flag, the hue flag and the
        // hue value must come back, and the bitmap must stay null.
        BitmapDescriptor hue = throughParcel(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(
                BitmapDescriptorFactory.HUE_CYAN)), MarkerOptions.CREATOR).getIcon();
        assertTrue(hue.m_isDefault);
        assertTrue(hue.m_isHueEnabled);
        assertEquals(BitmapDescriptorFactory.HUE_CYAN, hue.m_hue, 0);
        assertNull(hue.m_bitmap);

        // Options with nothing set must also read back exactly: null icon, position and title,
        // visible true, and the anchor left at INVALID_ANCHOR.
        MarkerOptions empty = throughParcel(new MarkerOptions(), MarkerOptions.CREATOR);
        assertNull(empty.getIcon());
        assertNull(empty.getPosition());
        assertNull(empty.getTitle());
        assertTrue(empty.isVisible());
        assertEquals(MarkerOptions.INVALID_ANCHOR, empty.getAnchorU(), 0);
    }

    @Test
    public void shapeOptionsComeBackThroughAParcel() {
        // The two holes have different lengths, three and four points, so the reader must learn
        // each hole's length to split the points back correctly.
        PolygonOptions polygon = new PolygonOptions().add(new LatLng(0, 0), new LatLng(0, 5), new LatLng(5, 0))
                .addHole(Arrays.asList(new LatLng(1, 1), new LatLng(1, 2), new LatLng(2, 1)))
                .addHole(Arrays.asList(new LatLng(3, 1), new LatLng(3, 2), new LatLng(4, 1), new LatLng(4, 0)))
                .fillColor(Color.RED).strokeColor(Color.BLUE).strokeWidth(3).geodesic(true).visible(false)
                .zIndex(2);
        assertEquals(polygon, throughParcel(polygon, PolygonOptions.CREATOR));

        PolylineOptions polyline = new PolylineOptions().add(new LatLng(0, 0), new LatLng(1, 1)).color(Color.RED)
                .width(3).geodesic(true).visible(false).zIndex(2);
        assertEquals(polyline, throughParcel(polyline, PolylineOptions.CREATOR));

        // Circle options are compared field by field rather than with equals.
        CircleOptions circle = throughParcel(new CircleOptions().center(new LatLng(1, 2)).radius(30)
                .fillColor(Color.RED).strokeColor(Color.BLUE).strokeWidth(3).visible(false).zIndex(2),
                CircleOptions.CREATOR);
        assertEquals(new LatLng(1, 2), circle.getCenter());
        assertEquals(30, circle.getRadius(), 0);
        assertEquals(Color.RED, circle.getFillColor());
        assertFalse(circle.isVisible());
        assertEquals(2, circle.getZIndex(), 0);
    }

    @Test
    public void overlayOptionsComeBackThroughAParcel() {
        Bitmap red = filled(Color.RED);
        // Placed by location and width rather than by bounds; the bounds form is covered in the
        // next block.
        GroundOverlayOptions byPosition = throughParcel(new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(red)).position(new LatLng(1, 2), 40).anchor(0.25f, 0)
                .bearing(30).transparency(0.5f).zIndex(2).visible(false), GroundOverlayOptions.CREATOR);
        assertEquals(new LatLng(1, 2), byPosition.getLocation());
        // The height is still taken from the image's shape: 40 m wide on a 2 x 3 image.
        assertEquals(60, byPosition.getHeight(), 1e-4);
        assertEquals(30, byPosition.getBearing(), 0);
        assertFalse(byPosition.isVisible());
        assertTrue(red.sameAs(byPosition.getImage().m_bitmap));

        LatLngBounds bounds = new LatLngBounds(new LatLng(10, 20), new LatLng(11, 22));
        // positionFromBounds places the overlay by bounds; the copy must return equal bounds and
        // the same height as the original.
        GroundOverlayOptions original = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(red))
                .positionFromBounds(bounds);
        GroundOverlayOptions byBounds = throughParcel(original, GroundOverlayOptions.CREATOR);
        assertEquals(bounds, byBounds.getBounds());
        assertEquals(original.getHeight(), byBounds.getHeight(), 0);

        // No tile provider is set here; only z-index and visibility go through the parcel.
        TileOverlayOptions tiles = throughParcel(new TileOverlayOptions().zIndex(2).visible(false),
                TileOverlayOptions.CREATOR);
        assertEquals(2, tiles.getZIndex(), 0);
        assertFalse(tiles.isVisible());
    }
}
