// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Positioning handed on to Android's LocationManager. start(method) requests updates from the GPS
 * and/or network provider that the method names, on the main thread's looper; every fix becomes a
 * GeoPosition for the PositionListeners, with the method of the provider it came from.
 */
public class PositioningManager {

    private final LocationManager m_locationManager;
    private final List<PositionListener> m_listeners = new CopyOnWriteArrayList<PositionListener>();
    private final ProviderListener m_gpsListener = new ProviderListener(LocationMethod.GPS);
    private final ProviderListener m_networkListener = new ProviderListener(LocationMethod.NETWORK);

    // The last fix and the method it came by; invalid and NONE before any.
    private volatile GeoPosition m_position = new GeoPosition(null);
    private volatile LocationMethod m_method = LocationMethod.NONE;

    public PositioningManager(Context context) {
        m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Replaces any running request by one for the providers of the method: GPS, NETWORK or both.
     * NONE requests nothing.
     */
    public boolean start(LocationMethod method) {
        stop();
        if (method == LocationMethod.GPS || method == LocationMethod.GPS_NETWORK) {
            m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, m_gpsListener,
                    Looper.getMainLooper());
        }
        if (method == LocationMethod.NETWORK || method == LocationMethod.GPS_NETWORK) {
            m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                    m_networkListener, Looper.getMainLooper());
        }
        return method != LocationMethod.NONE;
    }

    /**
     * Ends the requests; the last position stays.
     */
    public void stop() {
        m_locationManager.removeUpdates(m_gpsListener);
        m_locationManager.removeUpdates(m_networkListener);
    }

    public void addPositionListener(PositionListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removePositionListener(PositionListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * The last fix; not valid before the first one.
     */
    public GeoPosition getPosition() {
        return m_position;
    }

    /**
     * The method of the last fix; NONE before the first one.
     */
    public LocationMethod getLocationMethod() {
        return m_method;
    }

    private static double known(boolean has, double value) {
        return has ? value : GeoPosition.UNKNOWN_VALUE;
    }

    private class ProviderListener implements LocationListener {
        private final LocationMethod m_providerMethod;

        ProviderListener(LocationMethod method) {
            m_providerMethod = method;
        }

        @Override
        public void onLocationChanged(Location location) {
            GeoCoordinate coordinate = new GeoCoordinate(location.getLatitude(), location.getLongitude(),
                    location.getAltitude());
            double accuracy = known(location.hasAccuracy(), location.getAccuracy());
            GeoPosition position = new GeoPosition(coordinate, known(location.hasBearing(), location.getBearing()),
                    known(location.hasSpeed(), location.getSpeed()), accuracy, accuracy);
            m_position = position;
            m_method = m_providerMethod;
            for (PositionListener listener : m_listeners) {
                listener.onPositionUpdated(m_providerMethod, position);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            for (PositionListener listener : m_listeners) {
                listener.onPositionFixChanged(m_providerMethod, LocationStatus.AVAILABLE);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (PositionListener listener : m_listeners) {
                listener.onPositionFixChanged(m_providerMethod, LocationStatus.OUT_OF_SERVICE);
            }
        }
    }
}
