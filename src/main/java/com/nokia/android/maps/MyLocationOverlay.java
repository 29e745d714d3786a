package com.nokia.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Draws a dot at the latest fix with an accuracy area around it, fed by the GPS and network
 * providers. Nothing here enables the compass, so the bearing stays Float.NaN.
 */
public class MyLocationOverlay extends Overlay implements
        SensorListener, LocationListener, Overlay.Snappable {

    /**
     * ARGB colors. The accuracy area (alpha 0x6A) is more transparent than the dot (0x8A), so the
     * dot stays visible beneath it.
     */
    private static final int MY_LOCATION_ACCURACY_COLOR = 0x6A0000FF;

    /**
     * Half-size of the dot in pixels. It also sets the tap tolerance and the off-screen drawing
     * margin.
     */
    private static final int MY_LOCATION_DOT_SIZE = 16;

    private static final int MY_LOCATION_DOT_COLOR = 0x8A0000FF;

    private boolean m_compassEnabled = false;

    private boolean m_locationEnabled = false;

    private Location m_lastFix = null;

    private GeoPoint m_myLocation = null;

    /**
     * NaN means no orientation. No code in this class ever assigns it.
     */
    private float m_bearing = Float.NaN;

    /**
     * Holds at most one pending callback, cleared once it has run.
     */
    private Runnable m_runOnFirstFix = null;

    /**
     * Radius in meters as reported by Location.getAccuracy.
     */
    private float m_accuracy = 0f;

    /**
     * The application context is kept so the overlay does not hold on to an activity.
     */
    private Context m_context = null;

    private WeakReference<MapView> m_mapViewRef = null;

    /**
     * Hit area of the location dot, relative to its center.
     */
    private Rect m_myLocationDot = new Rect(-MY_LOCATION_DOT_SIZE, -MY_LOCATION_DOT_SIZE, MY_LOCATION_DOT_SIZE, MY_LOCATION_DOT_SIZE);

    /**
     * Reused on every draw to avoid allocating in the drawing path.
     */
    private Point m_tempPoint = new Point();

    private RectF m_oval = new RectF();

    private Paint m_positionPaint = new Paint();

    private Paint m_accuracyPaint = new Paint();

    /**
     * mv must not be null. context must not be null either, since getApplicationContext is called
     * on it.
     */
    public MyLocationOverlay(Context context, MapView mv) {
        if (mv == null)
            throw new IllegalArgumentException();
        m_mapViewRef = new WeakReference<MapView>(mv);
        m_context = context.getApplicationContext();
        m_positionPaint.setColor(MY_LOCATION_DOT_COLOR);
        m_accuracyPaint.setColor(MY_LOCATION_ACCURACY_COLOR);
        m_accuracyPaint.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_OVER));
    }

    /**
     * Compass updates are not supported; the compass is never enabled by this call.
     * 
     * @return true if the compass is enabled, false otherwise.
     */
    public boolean enableCompass() {
        if (m_compassEnabled)
            return true;
        return false;
    }

    /**
     * Clears the compass flag.
     */
    public void disableCompass() {
        if (m_compassEnabled) {
            m_compassEnabled = false;
        }
    }

    /**
     * Returns if the compass flag is set.
     */
    public boolean isCompassEnabled() {
        return m_compassEnabled;
    }

    /**
     * Requests location updates from the GPS and network providers and redraws the map.
     * 
     * @return true if the location is currently being used.
     */
    public boolean enableMyLocation() {
        if (m_locationEnabled)
            return true;
        // Overwritten below with whether any provider actually accepted the request.
        m_locationEnabled = true;
        LocationManager lm = (LocationManager) m_context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        if (lm != null) {
            try {
                // Asks for updates at most every 1000 ms and after at least 100 m. Both providers
                // report to this same listener.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, this);
                enabled = true;
            }
            // this might fail if the provider wasn't available
            catch (IllegalArgumentException ex) {
                // nothing to do here
            }
            // Tried separately so a missing GPS provider does not stop the network one.
            try {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, this);
                enabled = true;
            }
            catch (IllegalArgumentException ex) {
                // nothing to do here
            }
        }
        // Stays false when no provider accepted or there is no LocationManager, so a later call
        // tries again.
        m_locationEnabled = enabled;
        if (m_mapViewRef.get() != null)
            m_mapViewRef.get().invalidate();
        return enabled;
        
    }

    /**
     * Clears out some state and removes the location updates, if location was enabled.
     */
    public void disableMyLocation() {
        // Clearing the fix and location makes the getters return null and lets the redraw remove
        // the dot.
        if (m_locationEnabled) {
            m_locationEnabled = false;
            m_myLocation = null;
            m_lastFix = null;
            if (m_mapViewRef.get() != null)
            	m_mapViewRef.get().invalidate();
            LocationManager lm = (LocationManager) m_context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(this);
            }
        }
    }

    /** Not used and ignored. */
    public void onSensorChanged(int sensor, float[] values) {
    }

    /** Registered to LocationManager and called with new location updates. */
    public void onLocationChanged(android.location.Location location) {
        if (location != null) {
            m_myLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
            m_accuracy = location.getAccuracy();
        }
        // The callback fires only on the first fix after registration. It runs on a new thread so
        // this listener call returns without waiting on it.
        if (m_lastFix == null) {
            if (m_runOnFirstFix != null) {
                // Set before the thread starts so getLastFix from the callback is not null.
                m_lastFix = location;
            	new Thread (m_runOnFirstFix).start();
                m_runOnFirstFix = null;
            }
        }
        // Stores a copy, so later changes to the provider's object do not change the stored fix.
        m_lastFix = new Location (location);
        if (m_mapViewRef.get() != null)
        	m_mapViewRef.get().invalidate();
    }

    /** Not used and ignored. */
    public void onAccuracyChanged(int sensor, int accuracy) {
    }

    /** Not used and ignored. */
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /** Not used and ignored. */
    public void onProviderEnabled(String provider) {
    }

    /** Not used and ignored. */
    public void onProviderDisabled(String provider) {
    }

    /**
     * Checks whether a point the user clicked is close enough to a snappable drawn item of the overlay (markers, for
     * example). Snappable overlays might be
     * included as "snapped" in other events (for example, item in tap event), but having this facility allows apps to
     * do more automatic snap details. For
     * instance, your app might allow users to drag a map position that should snap to some significant physical map
     * item (a building, station, etc) or logical item
     * (such as markers, POI, etc.) So in addition of calling onTap, the MapView will call each visible overlay
     * implementing this to check if any map item is at the
     * clicked point. The overlay should use the mapView.getProjection().fromPixels() before checking if the position
     * is close to some map item. Snapped should be
     * set to point to the new location of the item.
     * 
     * @param x  clicked position (use mapView.getProjection().fromPixels() to know where this is on the map).
     * @param y  clicked position (use mapView.getProjection().fromPixels() to know where this is on the map).
     * @param snapped  the new position corresponding to the snapped map item. You should initialize it to the event
     *            position and change it to the snapped item if any.
     * @param view  the MapView that supports snapping.
     * @return true if there is a map item near the clicked position.
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapped, MapView view) {
        // no map items
        return false;
    }

    /**
     * Hint whether a tap on the map landed on this item. If overlaid objects are available, the click is not passed on
     * to overlays further back in the Z
     * order.
     * 
     * @param tapPoint  the location the tap event occurred.
     * @param mapView  the MapView where this overlay is registered and where the tap occured.
     * @return true if the tap is considered on this item (prevents other items further back from being evaluated
     *         against click point).
     */
    @Override
    public boolean onTap(GeoPoint tapPoint, MapView mapView) {
        boolean result = false;
        if (m_locationEnabled && m_myLocation != null) {
            Projection proj = mapView.getProjection();
            // The tap counts only when its pixel offset from the location falls in the dot's
            // square, half-open like Rect.contains. E.g. location (100,200) and tap (110,190) give
            // offset (10,-10), a hit.
            Point tapPixel = proj.toPixels(tapPoint, null);
            Point mypos = proj.toPixels(m_myLocation, null);
            mypos.x = tapPixel.x - mypos.x;
            mypos.y = tapPixel.y - mypos.y;
            if (m_myLocationDot.contains(mypos.x, mypos.y))
                result = dispatchTap();
        }
        return result;
    }

    /**
     * If overlay contains any interface items that can take the tap, they are instructed. If any take it, they return
     * whether they want to consume the event. If an item
     * consumed the event, the event is cancelled and not passed to other overlays.
     * 
     * @return true if we consumed the event and don't want other overlays to consider it, false otherwise.
     */
    protected boolean dispatchTap() {
        // By default a tap on the dot is never consumed.
        return false;
    }

    /**
     * My location overlay paints if enableMyLocation was called. It doesn't paint the far shadow, only the actual
     * location, then calls drawCompass.
     */
    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        // Only the non-shadow pass draws, so the dot is painted once per frame.
        if (!shadow) {
            drawMyLocation(canvas, mapView, m_lastFix, m_myLocation, when);
            drawCompass(canvas, m_bearing);
        }
        return false;
    }

    /**
     * Override this method if you want to provide an alternative My Location rendering.
     * 
     * @param canvas  the canvas
     * @param mapView  the MapView
     * @param lastFix  the most recent Location
     * @param myLocation  the currently reported location
     * @param when  the system time (in ms) when the last draw happened.
     */
    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
        // Needs both the enabled flag and a fix. A disabled overlay draws nothing even if old data
        // remain.
        if (m_locationEnabled && lastFix != null) {
            Projection proj = mapView.getProjection();
            proj.toPixels(myLocation, m_tempPoint);
            // Skipped only when the center lies more than the dot size beyond an edge, so a partly
            // visible dot is still drawn.
            if (m_tempPoint.x > -MY_LOCATION_DOT_SIZE && m_tempPoint.y > -MY_LOCATION_DOT_SIZE
                    && m_tempPoint.x < mapView.getWidth() + MY_LOCATION_DOT_SIZE
                    && m_tempPoint.y < mapView.getHeight() + MY_LOCATION_DOT_SIZE) {
                m_oval.top = m_tempPoint.y - MY_LOCATION_DOT_SIZE;
                m_oval.bottom = m_tempPoint.y + MY_LOCATION_DOT_SIZE;
                m_oval.left = m_tempPoint.x - MY_LOCATION_DOT_SIZE;
                m_oval.right = m_tempPoint.x + MY_LOCATION_DOT_SIZE;
                canvas.drawOval(m_oval, m_positionPaint);
                // The accuracy is a radius in meters; at the equator's scale, e.g. 100 m at
                // 0.5 px/m gives a 50 px radius.
                float pixels = proj.metersToEquatorPixels(m_accuracy);
                m_oval.top = m_tempPoint.y - pixels;
                m_oval.bottom = m_tempPoint.y + pixels;
                m_oval.left = m_tempPoint.x - pixels;
                m_oval.right = m_tempPoint.x + pixels;
                // When the area overflows all four edges, a view-sized rectangle is drawn instead
                // of an oval far larger than the canvas.
                if (m_oval.top < 0f && m_oval.left < 0f && m_oval.right > mapView.getWidth()
                        && m_oval.bottom > mapView.getHeight()) {
                    // leave the accuracy almost covering the whole screen
                    m_oval.top = 0f;
                    m_oval.left = 0f;
                    m_oval.right = mapView.getWidth();
                    m_oval.bottom = mapView.getHeight();
                    canvas.drawRect(m_oval, m_accuracyPaint);
                } else
                    canvas.drawOval(m_oval, m_accuracyPaint);
            }
        }
    }

    /**
     * Override this method if you want to draw a custom compass rendering. The Canvas coordinate system is affine
     * aligned with the device screen (i.e. no map
     * rotation, 0,0 is the top left corner of the screen) .
     * 
     * @param canvas  the canvas
     * @param bearing  the latest compass orientation in degrees. This will be Float.NaN if the compass isn't enabled.
     */
    protected void drawCompass(Canvas canvas, float bearing) {
    }

    /**
     * Returns the currently reported location.
     * @return  the currently reported location. This value will be null if the location is not enabled or if there is
     *  no
     *          location data.
     * @see #enableMyLocation
     */
    public GeoPoint getMyLocation() {
        return m_myLocation;
    }

    /**
     * Returns the last reported location.
     *  
     * @return the last reported location. This value will be null if the location is not enabled or if there is no
     * location data. 
     */
    public Location getLastFix() {
        return m_lastFix;
    }

    /**
     * Returns the last reported orientation.
     * @return the last reported orientation. This value will be Float.NaN if we don't get orientation data. You should
     * check isCompassEnabled()
     * @see #enableCompass
     */
    public float getOrientation() {
        return m_bearing;
    }

    /**
     * Indicates if location data drawing is enabled or not.
     * @see #enableMyLocation
     */
    public boolean isMyLocationEnabled() {
        return m_locationEnabled;
    }

    /**
     * Registers a runnable to be run once, the first time we get a location update. If we already have location
     * updates, the runnable will be run right away.
     * 
     * @param r  the Runnable to execute. On the first fix it is run on a new thread, otherwise on the calling thread.
     * @return true if the runnable has already been executed and is no longer pending execution.
     */
    public boolean runOnFirstFix(Runnable r) {
        if (m_lastFix == null) {
            m_runOnFirstFix = r;
            return false;
        } else {
        	// With a fix already present the runnable runs synchronously on the caller's thread.
        	// Otherwise it replaces any runnable still pending.
        	r.run();
            return true;
        }
    }

}
