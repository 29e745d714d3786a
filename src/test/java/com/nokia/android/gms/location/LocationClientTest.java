/*
 * Follows one LocationClient through connecting, updates on the main thread and on a
 * HandlerThread, a second client made while the engine runs, removing a listener, disconnecting
 * and reconnecting. A second test checks that a LocationRequest survives a Parcel round trip.
 * Every Recorder appends to the shared m_events, naming itself and the thread it ran on. Each step
 * clears the list, simulates a fix, idles the loopers that deliver callbacks and compares the
 * list.
 */
package com.nokia.android.gms.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;

import com.nokia.android.gms.common.ConnectionResult;
import com.nokia.android.gms.common.GooglePlayServicesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The map engine outlives a test, so the whole life of a client is one test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {

    /**
     * Shared by all Recorders, so the order and count of callbacks across listeners can be checked
     * in one list.
     */
    private final List<String> m_events = new ArrayList<String>();

    private class Recorder implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
        private final String m_name;

        Recorder(String name) {
            m_name = name;
        }

        public void onConnected(Bundle connectionHint) {
            m_events.add(m_name + " connected");
        }

        public void onDisconnected() {
            m_events.add(m_name + " disconnected");
        }

        public void onConnectionFailed(ConnectionResult result) {
            m_events.add(m_name + " failed");
        }

        public void onLocationChanged(Location location) {
            // Comparing loopers tells whether the callback ran on the main thread or on the
            // HandlerThread that the request named.
            String thread = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
            m_events.add(m_name + " " + location.getLatitude() + " " + thread);
        }
    }

    /**
     * When full is false, accuracy, bearing and speed are never set, and the test later expects
     * them to stay unset on the client's last location.
     */
    private static Location fix(double latitude, boolean full) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setTime(System.currentTimeMillis());
        if (full) {
            location.setAccuracy(8);
            location.setBearing(90);
            location.setSpeed(3);
        }
        return location;
    }

    @Test
    public void connectUpdatesLastLocationAndDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HandlerThread thread = new HandlerThread("updates");
        thread.start();

        Recorder first = new Recorder("first");
        LocationClient client = new LocationClient(app, first, first);
        assertFalse(client.isConnected());
        // Before connect there is no fix yet, so getLastLocation gives null.
        assertNull(client.getLastLocation());
        client.connect();
        ShadowLooper.idleMainLooper();
        assertEquals("[first connected]", m_events.toString());

        Recorder onMain = new Recorder("main");
        Recorder onThread = new Recorder("thread");
        client.requestLocationUpdates(LocationRequest.create(), onMain);
        // This listener names the HandlerThread's looper; onMain names none and is called on the
        // main thread.
        client.requestLocationUpdates(LocationRequest.create(), onThread, thread.getLooper());
        m_events.clear();
        locationManager.simulateLocation(fix(52.5, true));
        ShadowLooper.idleMainLooper();
        // Idling the thread's looper waits until that thread has handled its queued callback.
        shadowOf(thread.getLooper()).idle();
        assertTrue(m_events.contains("main 52.5 main"));
        assertTrue(m_events.contains("thread 52.5 other"));
        // Exactly two entries, one delivery per listener for the single fix.
        assertEquals(2, m_events.size());
        assertEquals(52.5, client.getLastLocation().getLatitude(), 1e-9);

        // A client made once the engine runs is told at once that it is connected, and its last
        // location is the positioning engine's last fix.
        m_events.clear();
        Recorder second = new Recorder("second");
        LocationClient late = new LocationClient(app, second, second);
        ShadowLooper.idleMainLooper();
        assertEquals("[second connected]", m_events.toString());
        Location last = late.getLastLocation();
        assertEquals(52.5, last.getLatitude(), 1e-9);
        assertEquals(13.4, last.getLongitude(), 1e-9);
        // The earlier full 52.5 fix comes back with its provider, accuracy 8, bearing 90 and speed
        // 3 intact.
        assertEquals(LocationManager.GPS_PROVIDER, last.getProvider());
        assertEquals(8, last.getAccuracy(), 1e-6);
        assertEquals(90, last.getBearing(), 1e-6);
        assertEquals(3, last.getSpeed(), 1e-6);

        // Unknown accuracy, bearing and speed stay unset.
        client.removeLocationUpdates(onMain);
        m_events.clear();
        // With onMain removed, only the thread recorder gets the 53.5 fix.
        locationManager.simulateLocation(fix(53.5, false));
        ShadowLooper.idleMainLooper();
        shadowOf(thread.getLooper()).idle();
        assertEquals("[thread 53.5 other]", m_events.toString());
        Location bare = client.getLastLocation();
        assertEquals(53.5, bare.getLatitude(), 1e-9);
        assertFalse(bare.hasAccuracy());
        assertFalse(bare.hasBearing());
        assertFalse(bare.hasSpeed());

        m_events.clear();
        client.disconnect();
        ShadowLooper.idleMainLooper();
        // Only the first client's recorder hears the disconnect; the late client made with second
        // is left as it was.
        assertEquals("[first disconnected]", m_events.toString());
        assertFalse(client.isConnected());
        m_events.clear();
        // While disconnected no listener hears a fix, even though onThread is still registered.
        locationManager.simulateLocation(fix(54.5, true));
        ShadowLooper.idleMainLooper();
        shadowOf(thread.getLooper()).idle();
        assertTrue(m_events.isEmpty());

        // Connecting again (twice in a row makes one connection) resumes the updates.
        client.connect();
        client.connect();
        ShadowLooper.idleMainLooper();
        assertTrue(client.isConnected());
        locationManager.simulateLocation(fix(55.5, true));
        ShadowLooper.idleMainLooper();
        shadowOf(thread.getLooper()).idle();
        // Two connect calls give one connected callback. onThread, registered before the
        // disconnect, gets the fix again without a new request.
        assertEquals("[first connected, thread 55.5 other]", m_events.toString());
        // Quitting ends the HandlerThread's looper, so the thread does not outlive the test.
        thread.quit();
    }

    @Test
    public void requestComesBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(5000)
                .setFastestInterval(1000).setNumUpdates(3).setExpirationTime(7).setExpirationDuration(9)
                .setSmallestDisplacement(2.5f).writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from where writeToParcel began.
        parcel.setDataPosition(0);
        LocationRequest request = LocationRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, request.getPriority());
        assertEquals(5000, request.getInterval());
        assertEquals(1000, request.getFastestInterval());
        assertEquals(3, request.getNumUpdates());
        assertEquals(7, request.getExpirationTime());
        // The expiration duration is read straight from the field; it and the expiration time each
        // come back with their own value.
        assertEquals(9, request.m_expirationDuration);
        assertEquals(2.5f, request.getSmallestDisplacement(), 0);
    }
}
