/*
 * Checks GoogleMapOptions in two ways: built from XML attributes through createFromAttributes, and
 * carried through an Android Parcel. The eight boolean switches are handled as one row. flags
 * reads them, DEFAULTS and FLAG_ATTRS line up with it by index, and defaultsWithFlipped gives the
 * expected row with one switch inverted. Each loop pass therefore proves that one switch changes
 * its own getter and no other. Camera values are compared field by field with a 1e-5 tolerance
 * through assertCamera.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Parcel;

import com.nokia.android.gms.R;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapOptionsTest {

    // The eight switches, in the order flags() reads them, with their attributes and defaults.
    private static final int[] FLAG_ATTRS = { R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures,
            R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle,
            R.attr.zOrderOnTop };
    /**
     * Index 6, useViewLifecycle, is the only switch that defaults to false, so flipping it gives a
     * row of all true.
     */
    private static final boolean[] DEFAULTS = { true, true, true, true, true, true, false, true };

    /**
     * Builds a new array on each call, which assertArrayEquals compares position by position
     * against an expected row.
     */
    static boolean[] flags(GoogleMapOptions o) {
        return new boolean[] { o.getCompassEnabled(), o.getRotateGesturesEnabled(), o.getScrollGesturesEnabled(),
                o.getTiltGesturesEnabled(), o.getZoomControlsEnabled(), o.getZoomGesturesEnabled(),
                o.getUseViewLifecycleInFragment(), o.getZOrderOnTop() };
    }

    /**
     * Clones DEFAULTS before inverting entry i, so the shared constant is never changed between
     * loop passes.
     */
    private static boolean[] defaultsWithFlipped(int i) {
        boolean[] expected = DEFAULTS.clone();
        expected[i] = !expected[i];
        return expected;
    }

    private static void assertCamera(CameraPosition camera, double lat, double lng, float zoom, float tilt,
            float bearing) {
        assertEquals(lat, camera.target.latitude, 1e-5);
        assertEquals(lng, camera.target.longitude, 1e-5);
        assertEquals(zoom, camera.zoom, 1e-5);
        assertEquals(tilt, camera.tilt, 1e-5);
        assertEquals(bearing, camera.bearing, 1e-5);
    }

    @Test
    public void eachXmlAttributeLandsInItsOwnField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mapType, "hybrid")
                .addAttribute(R.attr.cameraBearing, "30")
                .addAttribute(R.attr.cameraTargetLat, "52.5")
                .addAttribute(R.attr.cameraTargetLng, "13.4")
                .addAttribute(R.attr.cameraTilt, "20")
                .addAttribute(R.attr.cameraZoom, "11")
                .build();
        GoogleMapOptions options = GoogleMapOptions.createFromAttributes(activity, attrs);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, options.getMapType());
        assertCamera(options.getCamera(), 52.5, 13.4, 11, 20, 30);
        // CameraPosition.createFromAttributes on the same attributes must give an equal camera, so
        // both read the camera attributes alike.
        assertEquals(options.getCamera(), CameraPosition.createFromAttributes(activity, attrs));
        assertArrayEquals(DEFAULTS, flags(options));

        // Each switch set alone against its default changes its own field and no other.
        for (int i = 0; i < FLAG_ATTRS.length; i++) {
            boolean[] expected = defaultsWithFlipped(i);
            // Each attribute is given its inverted default as text, for example "false" for
            // uiCompass at i = 0, so a field that ignored its attribute would still show its
            // default and fail.
            attrs = Robolectric.buildAttributeSet()
                    .addAttribute(FLAG_ATTRS[i], String.valueOf(expected[i]))
                    .build();
            options = GoogleMapOptions.createFromAttributes(activity, attrs);
            assertArrayEquals("attribute " + i, expected, flags(options));
            assertEquals(GoogleMap.MAP_TYPE_NORMAL, options.getMapType());
            // With no camera or type attributes, the camera is expected at 0,0 with zoom 2, tilt 0
            // and bearing 0, and the type normal.
            assertCamera(options.getCamera(), 0, 0, 2, 0, 0);
        }
    }

    @Test
    public void everyOptionSurvivesAParcel() {
        for (int i = 0; i < DEFAULTS.length; i++) {
            boolean[] f = defaultsWithFlipped(i);
            // Every switch is set explicitly, along with a non-default type and a camera away from
            // the origin, so the copy must carry each field rather than fall back to a default.
            GoogleMapOptions options = new GoogleMapOptions().compassEnabled(f[0]).rotateGesturesEnabled(f[1])
                    .scrollGesturesEnabled(f[2]).tiltGesturesEnabled(f[3]).zoomControlsEnabled(f[4])
                    .zoomGesturesEnabled(f[5]).useViewLifecycleInFragment(f[6]).zOrderOnTop(f[7])
                    .mapType(GoogleMap.MAP_TYPE_TERRAIN)
                    .camera(new CameraPosition(new LatLng(-33.9, 151.2), 9, 30, 45));
            assertArrayEquals("set in code " + i, f, flags(options));

            Parcel parcel = Parcel.obtain();
            // writeParcelable records the class so readParcelable can rebuild it;
            // setDataPosition(0) rewinds, because reading starts at the current position.
            parcel.writeParcelable(options, 0);
            parcel.setDataPosition(0);
            GoogleMapOptions copy = parcel.readParcelable(GoogleMapOptions.class.getClassLoader());
            parcel.recycle();

            // Same row as before parcelling, with the index in the message so a failure names the
            // flipped switch.
            assertArrayEquals("parcelled " + i, f, flags(copy));
            assertEquals(GoogleMap.MAP_TYPE_TERRAIN, copy.getMapType());
            assertCamera(copy.getCamera(), -33.9, 151.2, 9, 30, 45);
        }
    }
}
