/*
 * Checks how the map reports the device's own location, either from Robolectric's simulated
 * positioning or from a LocationSource the test supplies. setUp grants both location permissions
 * and enables the GPS provider on the shadow LocationManager. It then creates, attaches and
 * resumes a MapView by hand and registers a listener that appends every reported location to
 * m_changes. engineFix feeds one GPS location through the shadow and drains the main looper so it
 * is delivered before the test asserts. The LocationSource in the second test stores its listener
 * in m_sourceListener and counts deactivate calls in m_deactivations.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.here.android.mapping.PositionIndicator;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

    private MapView m_mapView;
    private GoogleMap m_map;
    private ShadowLocationManager m_locationManager;
    private final List<Location> m_changes = new ArrayList<Location>();
    private LocationSource.OnLocationChangedListener m_sourceListener;
    private int m_deactivations;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow is kept so engineFix can push locations into the same LocationManager the map
        // listens to.
        m_locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        m_locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        m_mapView = new MapView(activity, new GoogleMapOptions().camera(new CameraPosition(new LatLng(0, 0), 5, 0, 0)));
        activity.setContentView(m_mapView);
        m_mapView.onCreate(null);
        m_mapView.onResume();
        m_map = m_mapView.getMap();
        m_map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            public void onMyLocationChange(Location location) {
                m_changes.add(location);
            }
        });
    }

    private void engineFix(double latitude) {
        // Only the latitude varies between calls. The fixed longitude, accuracy and provider let
        // the test check that every field is passed through.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setAccuracy(6);
        location.setTime(System.currentTimeMillis());
        m_locationManager.simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private PositionIndicator indicator() {
        return m_map.getInternalMap().getPositionIndicator();
    }

    @Test
    public void myLocationFromThePositioningEngine() {
        // Asked for before the map is ready, as in an Activity's onCreate; applied once it is.
        m_map.setMyLocationEnabled(true);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertTrue(m_map.isMyLocationEnabled());
        assertTrue(indicator().isVisible());
        // The MapView's fifth child turns visible while my location is on.
        assertEquals(View.VISIBLE, m_mapView.getChildAt(4).getVisibility());
        // No location has arrived yet, so there is none to report.
        assertNull(m_map.getMyLocation());

        engineFix(52.5);
        assertEquals(1, m_changes.size());
        Location change = m_changes.get(0);
        assertEquals(52.5, change.getLatitude(), 1e-9);
        assertEquals(13.4, change.getLongitude(), 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, change.getProvider());
        assertEquals(6, change.getAccuracy(), 1e-6);
        assertEquals(52.5, m_map.getMyLocation().getLatitude(), 1e-9);

        // Turning it off hides the indicator and stops reports: the location at 53.5 adds nothing
        // to m_changes.
        m_map.setMyLocationEnabled(false);
        assertFalse(indicator().isVisible());
        engineFix(53.5);
        assertEquals(1, m_changes.size());
    }

    @Test
    public void locationSourceStandsInForTheEngineUntilRemoved() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        m_map.setLocationSource(new LocationSource() {
            public void activate(OnLocationChangedListener listener) {
                m_sourceListener = listener;
            }

            public void deactivate() {
                m_deactivations++;
            }
        });
        // Enabling my location with a source set activates that source, which hands over its
        // listener; the indicator shows before any location arrives.
        m_map.setMyLocationEnabled(true);
        assertTrue(indicator().isVisible());
        assertNull(m_map.getMyLocation());

        Location pushed = new Location("source");
        pushed.setLatitude(40);
        pushed.setLongitude(-3);
        m_sourceListener.onLocationChanged(pushed);
        ShadowLooper.idleMainLooper();
        assertEquals(1, m_changes.size());
        // The pushed Location reaches the listener and getMyLocation as the same object.
        assertSame(pushed, m_changes.get(0));
        assertSame(pushed, m_map.getMyLocation());
        // While a source is set, locations from the positioning engine are ignored.
        engineFix(52.5);
        assertEquals(1, m_changes.size());

        // Without a source, my location goes back to the positioning engine.
        m_map.setLocationSource(null);
        // Removing the source deactivates it once and leaves my location enabled.
        assertEquals(1, m_deactivations);
        assertTrue(m_map.isMyLocationEnabled());
        engineFix(52.5);
        assertEquals(2, m_changes.size());
        assertEquals(52.5, m_map.getMyLocation().getLatitude(), 1e-9);

        // null clears the listener: later fixes reach nobody
        m_map.setOnMyLocationChangeListener(null);
        engineFix(54.5);
        assertEquals(2, m_changes.size());
        // getMyLocation keeps following the engine with no listener set.
        assertEquals(54.5, m_map.getMyLocation().getLatitude(), 1e-9);
    }
}
