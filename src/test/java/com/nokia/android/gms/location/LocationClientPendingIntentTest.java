/*
 * Checks that a PendingIntent registered with LocationClient receives a broadcast for each fix and
 * stops once it is removed. The test connects a client with no-op callbacks and idles the main
 * looper after every step. It then counts the broadcasts Robolectric recorded for the application.
 */
package com.nokia.android.gms.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.nokia.android.gms.common.ConnectionResult;
import com.nokia.android.gms.common.GooglePlayServicesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationClientPendingIntentTest {

    /**
     * Makes a GPS fix with the given latitude, a fixed longitude and the current time.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.4);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void removeLocationUpdatesStopsThePendingIntent() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        LocationClient client = new LocationClient(app, new GooglePlayServicesClient.ConnectionCallbacks() {
            public void onConnected(Bundle connectionHint) {
            }

            public void onDisconnected() {
            }
        }, new GooglePlayServicesClient.OnConnectionFailedListener() {
            public void onConnectionFailed(ConnectionResult result) {
            }
        });
        client.connect();
        // Idling lets the queued connection work run before updates are requested.
        ShadowLooper.idleMainLooper();

        // The intent is mutable, so the location can be added to it as an extra when it is sent.
        PendingIntent intent = PendingIntent.getBroadcast(app, 0, new Intent("test.LOCATION"),
                PendingIntent.FLAG_MUTABLE);
        client.requestLocationUpdates(LocationRequest.create(), intent);
        locationManager.simulateLocation(fix(52.5));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // The fix arrives as a Location extra under KEY_LOCATION_CHANGED and carries the simulated
        // latitude.
        Location sent = shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra(LocationClient.KEY_LOCATION_CHANGED);
        assertEquals(52.5, sent.getLatitude(), 1e-6);

        client.removeLocationUpdates(intent);
        locationManager.simulateLocation(fix(53.5));
        ShadowLooper.idleMainLooper();
        // The count stays at 1: the 53.5 fix sent after removal produced no broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
