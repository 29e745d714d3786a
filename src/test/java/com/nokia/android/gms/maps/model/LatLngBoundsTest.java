/*
 * Checks LatLngBounds built from a builder, from two corners, by including a point, and after a
 * Parcel round trip, comparing corners, containment and the centre, including boxes that cross the
 * 180th meridian. The LatLng clamping and wrapping that these boxes rely on is tested on its own.
 */
package com.nokia.android.gms.maps.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.here.android.mapping.MapFactory;
import com.nokia.android.gms.maps.MapsInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without a map engine LatLngBounds works out its corners itself; with one it takes them from the
 * engine's box. Only sameWithTheMapEngine starts the engine, so it sees both; the others pass on
 * either path.
 */
@RunWith(RobolectricTestRunner.class)
public class LatLngBoundsTest {

    private static LatLngBounds crossing() {
        // Longitudes 170 and -170 are 20° apart across the 180th meridian and 340° apart the other
        // way, and the expected corners show the builder keeps the narrower box.
        return LatLngBounds.builder().include(new LatLng(0, 170)).include(new LatLng(10, -170)).build();
    }

    private static LatLngBounds parcelled(LatLngBounds bounds) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(bounds, 0);
        // The read must start from the beginning of the data just written, so the position is
        // reset to 0 first.
        parcel.setDataPosition(0);
        LatLngBounds read = parcel.readParcelable(LatLngBounds.class.getClassLoader());
        parcel.recycle();
        return read;
    }

    @Test
    public void builderContainsAndIncluding() {
        LatLngBounds bounds = LatLngBounds.builder().include(new LatLng(10, 20)).include(new LatLng(-5, 30))
                .include(new LatLng(3, 25)).build();
        // The corners take the lowest and highest latitude and longitude of the three points:
        // latitude -5 to 10 and longitude 20 to 30.
        assertEquals(new LatLng(-5, 20), bounds.southwest);
        assertEquals(new LatLng(10, 30), bounds.northeast);
        assertTrue(bounds.contains(new LatLng(0, 25)));
        // Containment includes the edges, so the northeast corner itself is inside.
        assertTrue(bounds.contains(new LatLng(10, 30)));
        assertFalse(bounds.contains(new LatLng(0, 31)));
        assertFalse(bounds.contains(new LatLng(11, 25)));

        LatLngBounds larger = bounds.including(new LatLng(20, 40));
        assertEquals(new LatLng(-5, 20), larger.southwest);
        assertEquals(new LatLng(20, 40), larger.northeast);
        // including returns a new box and leaves the original one as it was.
        assertFalse(bounds.contains(new LatLng(15, 35)));
        assertTrue(larger.contains(new LatLng(15, 35)));
    }

    @Test
    public void boxAcrossTheDateLine() {
        LatLngBounds bounds = crossing();
        assertEquals(new LatLng(0, 170), bounds.southwest);
        assertEquals(new LatLng(10, -170), bounds.northeast);
        assertTrue(bounds.contains(new LatLng(5, 175)));
        assertTrue(bounds.contains(new LatLng(5, -175)));
        assertFalse(bounds.contains(new LatLng(5, 0)));
        assertFalse(bounds.contains(new LatLng(5, 165)));
        // The centre longitude is the midpoint of 170 and 190, which is 180, and the centre
        // latitude is the midpoint of 0 and 10.
        assertEquals(new LatLng(5, 180), bounds.getCenter());

        // The same box from its two corners, with the east corner given past 180° (LatLng wraps
        // 190 to -170), and back from a Parcel.
        assertEquals(bounds, new LatLngBounds(new LatLng(0, 170), new LatLng(10, 190)));
        assertEquals(bounds, parcelled(bounds));
    }

    @Test
    public void latLngClampsLatitudeAndWrapsLongitude() {
        assertEquals(90, new LatLng(100, 0).latitude, 0);
        assertEquals(-90, new LatLng(-100, 0).latitude, 0);
        // Longitude wraps by 360: -190 becomes 170, and 540 - 720 gives -180, while 180 itself is
        // kept as 180.
        assertEquals(170, new LatLng(0, -190).longitude, 1e-9);
        assertEquals(-180, new LatLng(0, 540).longitude, 1e-9);
        assertEquals(180, new LatLng(0, 180).longitude, 0);
    }

    @Test
    public void emptyBuilderAndInvertedCornersAreRefused() {
        try {
            LatLngBounds.builder().build();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // The southwest corner's latitude of 10 is north of the northeast corner's 0, which is
            // refused; longitudes in that order would not be, since a box may cross the 180th
            // meridian.
            new LatLngBounds(new LatLng(10, 0), new LatLng(0, 10));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sameWithTheMapEngine() {
        // The test relies on no engine running yet, so the first box is built without one.
        assertNull(MapFactory.getMapEngine());
        LatLngBounds before = crossing();
        // The parcel is made before the engine starts, so the comparison below crosses both paths.
        LatLngBounds parcelledBefore = parcelled(before);
        MapsInitializer.initialize(RuntimeEnvironment.getApplication());
        LatLngBounds after = crossing();
        assertEquals(before, after);
        assertEquals(parcelledBefore, parcelled(after));
        assertTrue(after.contains(new LatLng(5, 175)));
        assertFalse(after.contains(new LatLng(5, 0)));
    }
}
