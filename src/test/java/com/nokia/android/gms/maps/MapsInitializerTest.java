/*
 * Checks the library's start-up path under Robolectric. A resumed activity makes the availability
 * check report 0, and MapsInitializer.initialize creates the map engine that MapFactory hands out.
 * Bitmap descriptors built from resources work before any map view exists. The engine is asserted
 * absent just before initialize and present just after, so initialize is the call that creates it.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.here.android.mapping.MapFactory;
import com.nokia.android.gms.R;
import com.nokia.android.gms.maps.model.BitmapDescriptorFactory;
import com.nokia.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapsInitializerTest {

    @Test
    public void initializeStartsTheMapEngineAndServicesAreAvailable() {
        // setup() takes the activity through create, start and resume, so the checks below get a
        // live context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity));

        // This class runs in its own JVM, so no engine exists before the call.
        assertNull(MapFactory.getMapEngine());
        MapsInitializer.initialize(activity);
        assertNotNull(MapFactory.getMapEngine());
        // The engine reports success on the main thread's queue, which must not throw.
        ShadowLooper.idleMainLooper();
        // Descriptors from resources work before any map exists.
        assertNotNull(BitmapDescriptorFactory.fromResource(R.drawable.ref_v2_up));
    }
}
