/*
 * Exercises three GoogleMap callbacks on a map hosted at zoom 5 over 0,0: the map-loaded callback,
 * the my-location button listener and snapshots. HostedMap.start returns before the main looper
 * has run, so the first idleMainLooper is what lets the map load. The tests that need a loaded map
 * idle before anything else. m_calls starts at zero in every test because JUnit builds a new
 * instance for each one.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapCallbacksTest {

    private MapView m_mapView;
    private GoogleMap m_map;
    /**
     * Counts callback runs; the loaded test adds 1 and then 10, so a total of 11 shows that each
     * callback ran exactly once.
     */
    private int m_calls;

    @Before
    public void setUp() {
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), 5, 0, 0);
        m_mapView = HostedMap.start(new GoogleMapOptions().camera(camera));
        m_map = m_mapView.getMap();
    }

    @Test
    public void mapLoadedCallbackRunsAfterTheFirstFrame() {
        m_map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            public void onMapLoaded() {
                m_calls++;
            }
        });
        // The queue has not run yet, so registering the callback must not fire it by itself.
        assertEquals(0, m_calls);
        ShadowLooper.idleMainLooper();
        assertEquals(1, m_calls);
        // A callback set once the map has loaded hears at once.
        m_map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            public void onMapLoaded() {
                m_calls += 10;
            }
        });
        assertEquals(11, m_calls);
    }

    @Test
    public void myLocationButtonAsksTheListenerFirst() {
        ShadowLooper.idleMainLooper();
        m_map.setLocationSource(HostedMap.fixAt(52.5, 13.4));
        m_map.setMyLocationEnabled(true);
        // Holds the listener's return value so the test can flip it between clicks: true consumes
        // the click, and false lets the button move the camera to the fix at 52.5, 13.4.
        final boolean[] consume = { true };
        m_map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            public boolean onMyLocationButtonClick() {
                m_calls++;
                return consume[0];
            }
        });
        // The my-location button is the fifth child: after the map, the compass and two zoom buttons.
        m_mapView.getChildAt(4).performClick();
        assertEquals(1, m_calls);
        // The camera still targets latitude 0 from setUp, which shows that a consumed click skips
        // moving to the fix.
        assertEquals(0, m_map.getCameraPosition().target.latitude, 1e-6);

        consume[0] = false;
        m_mapView.getChildAt(4).performClick();
        assertEquals(2, m_calls);
        assertEquals(52.5, m_map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(13.4, m_map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void snapshotDrawsTheMapView() {
        ShadowLooper.idleMainLooper();
        // A solid red background gives a known colour to find at the snapshot's centre pixel.
        m_mapView.getMapViewInternalImpl().setBackgroundColor(Color.RED);
        final Bitmap[] shot = new Bitmap[1];
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            public void onSnapshotReady(Bitmap snapshot) {
                shot[0] = snapshot;
            }
        };

        m_map.snapshot(callback);
        assertEquals(m_mapView.getWidth(), shot[0].getWidth());
        assertEquals(m_mapView.getHeight(), shot[0].getHeight());
        assertEquals(Color.RED, shot[0].getPixel(shot[0].getWidth() / 2, shot[0].getHeight() / 2));

        // With a caller-given 10 by 10 bitmap, the callback must receive that same object, and its
        // middle pixel at 5,5 must be red.
        Bitmap given = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        m_map.snapshot(callback, given);
        assertSame(given, shot[0]);
        assertEquals(Color.RED, given.getPixel(5, 5));
    }
}
