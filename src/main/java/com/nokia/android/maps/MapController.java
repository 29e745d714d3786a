package com.nokia.android.maps;

import android.graphics.PointF;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.Map;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapState;

import java.lang.ref.WeakReference;

/**
 * Gives an older-style controller API over the newer map. Both views are held only through weak
 * references, so this class never keeps them alive. Requests made before the map exists are stored
 * and replayed by initController.
 */
public final class MapController implements View.OnKeyListener {

    private WeakReference<MapView> m_mapViewRef = null;

    private WeakReference<com.here.android.mapping.MapView> m_internalMapViewRef = null;

    private Message m_msg = null;

    private Runnable m_runnable = null;

    private boolean m_animating = false;

    private GeoPoint m_endPoint = null;

    /**
     * Target zoom in internal zero-based units. Below zero means no zoom has been requested yet.
     */
    private double m_endLevel = -1.0;

    private boolean m_initDone = false;

    /**
     * Registered only while one of this class's animations runs. When the transform ends,
     * endAnimation delivers the pending message or runnable.
     */
    private Map.MapTransformListener m_transformListener = new Map.MapTransformListener() {

        @Override
        public void onMapTransformEnd(MapState state) {
            endAnimation();
        }

        @Override
        public void onMapTransformStart() {
            m_animating = true;
        }
    };

    /*
     * Do the controller init lazyly, on need. Wait till we have a MapView.
     */
    private boolean initController() {
        // Without the wrapping view nothing can start. mapViewInitialized calls this again later.
        if (m_mapViewRef == null || m_mapViewRef.get() == null)
            return false;
        if (!m_initDone) {
            // Check if the map object is still there or not.
            if (map() != null) {
            	m_initDone = true;
	            // A zoom stored before init is applied now. Going back through setZoom re-clamps
	            // it to the view's real maximum, e.g. stored 20.0 gives level 21, then the clamp.
	            if (m_endLevel >= 0.0) {
	                setZoom(internalToZoom(m_endLevel));
	            } else {
	                // Start zoom
	                m_endLevel = map().getZoomLevel();
	            }
	            // A pending message or runnable means animateTo ran before init. Replaying it
	            // makes the callback fire after a real animation.
	            if (m_runnable != null || m_msg != null) {
	                // we got a pending animation task
	                animateTo(m_endPoint);
	            } else if (m_endPoint != null) {
	                // We have a start center set, honor this but don't animate to it.
	                setCenter(m_endPoint);
	            } else {
	                // no animation, just set the map center in the API version.
	                GeoCoordinate center = map().getCenter();
	                m_endPoint = new GeoPoint(center.getLatitude(), center.getLongitude());
	            }
            }
        }
        return m_initDone;
    }

    /*
     * convert an API 1 geopoint to an API 3 geocoordinate
     */
    private GeoCoordinate convertGeoPoint(GeoPoint point) {
        // E6 integers are millionths of a degree, e.g. 52520000 becomes 52.52.
        return MapFactory.createGeoCoordinate(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
    }
    /*
     * Convert API 1 zoom level (1...N) to internal zoom level (0...N-1).
     */
    static double zoomToInternal(int z) {
        // Level 1 becomes 0.0 and level 21 becomes 20.0.
        return z - 1;
    }

    /*
     * Convert internal zoom level to API 1 zoom level, rounding to the nearest level.
     */
    static int internalToZoom(double z) {
      // Rounds before shifting, e.g. 4.6 rounds to 5, giving level 6.
      return ((int) Math.round(z) + 1);
    }

    /*
     * Start the mapexact API2 animation.
     */
    private void setupAnimation() {
        // Guards against adding the listener twice when animations are chained before the first
        // one ends.
        if (!m_animating) {
            map().addMapTransformListener(m_transformListener);
            m_animating = true;
        }
    }

    /*
     * Finish a started animation. 
     */
    private void endAnimation() {
        // The listener is removed and the flag cleared before callbacks run, so a callback sees no
        // animation in progress.
        map().removeMapTransformListener(m_transformListener);
        m_animating = false;
        // Was there an (old API) message? Send it.
        if (m_msg != null) {
            // dispatchMessage runs the handler at once on this thread instead of queueing the
            // message.
            m_msg.getTarget().dispatchMessage(m_msg);
            m_msg = null;
        }
        // Was there a runnable? If so, send it using the UI queue.
        if (m_runnable != null) {
            if (m_mapViewRef != null && m_mapViewRef.get() != null) {
            	m_mapViewRef.get().post(m_runnable);
            }
            // Cleared even when the view is gone, so the runnable is dropped, not kept for later.
            m_runnable = null;
        }
    }

    /*
     * Clamps a value between lower and upper end.
     */
    private int clamp(int val, int lower, int upper) {
        return Math.max(lower, Math.min(val, upper));
    }

    /*
        Freeze the mapcontroller when map panning ends
     */
    public void stopPanning() {
        // Re-setting the current center with no animation halts an ongoing pan.
        if (map() != null)
            map().setCenter(map().getCenter(), MapAnimation.NONE);
    }

    /*
     * Ignore key events.
     */
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false leaves every key to the view.
        return false;
    }

    /**
     * Centers the map to given point by animating the panning transition.
     * 
     * @param p the point to center the map on.
     */
    public void animateTo(GeoPoint p) {
        if (p == null)
            return;
        // Before init only m_endPoint is stored. initController animates to it only if a message
        // or runnable is pending, otherwise it just centers there.
        if (initController()) { // make sure we use the right center/zoomlevel.
            setupAnimation();
            map().setCenter(convertGeoPoint(p), MapAnimation.BOW);
        }
        // Make sure we have a private copy of the local state.
        m_endPoint = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
    }

    /**
     * Centers the map to given point by animating the panning transition.
     * 
     * @param p the point to center the map on.
     * @param message a Message to be sent to its target Handler after the animation completes, otherwise null
     */
    public void animateTo(GeoPoint p, Message message) {
        // Stored before animateTo so the init replay finds it pending. A null message clears an
        // earlier one.
        m_msg = message;
        animateTo(p);
    }

    /**
     * Centers the map to given point by animating the panning transition.
     * 
     * @param p the point to center the map on.
     * @param r a Runnable to be invoked through the View object after the animation completes, otherwise null
     */
    public void animateTo(GeoPoint p, Runnable r) {
        // Same as the Message variant. A null runnable clears an earlier one.
        m_runnable = r;
        animateTo(p);
    }

    /**
     * Scrolls the view to the given point.
     * 
     * @param x  the amount to scroll in the x direction
     * @param y  the amount to scroll in the y direction
     */
    public void scrollBy(int x, int y) {
        if (initController()) {
            // The scroll is done in screen pixels: the center is shifted by (x, y) and converted
            // back to a coordinate. Before init the call is dropped, not stored.
            PointF center = map().geoToPixel(map().getCenter());
            center.x += x;
            center.y += y;
            map().setCenter(map().pixelToGeo(center), MapAnimation.NONE);
        }
    }

    /**
     * Set the map view to the given point immediately.
     * 
     * @param p the point to center the map on.
     */
    public void setCenter(GeoPoint p) {
        if (p == null)
            return;
        // Kept even before init so initController can use it as the start center.
        m_endPoint = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
        if (initController()) {
            map().setCenter(convertGeoPoint(m_endPoint), MapAnimation.NONE);
        }
    }

    /**
     * Stops the currently running zoom or panning animation, if any.
     * 
     * @param jumpToFinish if true, the map is immediately positioned at the animation's end point, otherwise it
     *            stays at its current center.
     */
    public void stopAnimation(boolean jumpToFinish) {
        // Only acts while animating. The pending message and runnable are discarded and never
        // delivered.
        if (m_animating) {
            // Dropped before the map moves, since the move may end the animation at once.
            m_msg = null;
            m_runnable = null;
            if (jumpToFinish) {
                map().setCenter(convertGeoPoint(m_endPoint), MapAnimation.NONE);
            } else {
                map().setCenter(map().getCenter(), MapAnimation.NONE);
            }
            map().removeMapTransformListener(m_transformListener);
            m_animating = false;
        }
    }

    /**
     * Sets the map view's zoom level in the range 1-21, where 1 means the full view of map
     * (i.e. zoomed out as much as possible) and 21 means the closest zoom possible.
     * 
     * @param zoomLevel an integer in the range 1 ~ 21 inclusive.
     * @return the actual zoomLevel set, in case a bounds violation occured
     */
    public int setZoom(int zoomLevel) {
        if (initController()) {
            // Clamps to the view's maximum once known, else to 1..21, e.g. setZoom(30) before init
            // stores 20.0 and returns 21.
            m_endLevel = zoomToInternal(clamp(zoomLevel, 1, mapView().getMaxZoomLevel()));
            map().setZoomLevel(m_endLevel);
        } else {
            m_endLevel = zoomToInternal(clamp(zoomLevel, MapView.DEFAULT_MIN_ZOOM_LEVEL, MapView.DEFAULT_MAX_ZOOM_LEVEL));
        }
        return internalToZoom(m_endLevel);
    }

    /**
     * Zooms the map in or out so that both of the given spans are visible.
     * 
     * @param spanLatitudeE6  latitude span expressed in 1E6
     * @param spanLongitudeE6  longitude span expressed in 1E6
     */
    public void zoomToSpan(int spanLatitudeE6, int spanLongitudeE6) {
        if (initController()) {
            double latspan = spanLatitudeE6 / 1e6;
            double lonspan = spanLongitudeE6 / 1e6;
            GeoBoundingBox  box = map().getBoundingBox();
            double curlatspan = box.getHeight();
            double curlngspan = box.getWidth();

            // Ratio of current to requested span on each axis; the smaller is taken, so both spans
            // fit. Each doubling adds one level, e.g. 0.4° shown and 0.1° requested gives scale 4
            // and +2 levels.
            double scale_lat = curlatspan / latspan;
            double scale_lng = curlngspan / lonspan;
            double scale = Math.min(scale_lat, scale_lng);

            // A span too small for the deepest level (a zero span gives an infinite scale) gets that level.
            double new_level = Math.min(map().getZoomLevel() + (Math.log(scale) / Math.log(2.0)),
                    zoomToInternal(mapView().getMaxZoomLevel()));
            setZoom(internalToZoom(new_level));
        }
    }

    /**
     * Increases the zoom level, animating the transition.
     * 
     * @return true if the zoom was changed, false otherwise
     */
    public boolean zoomIn() {
        if (initController()) {
            // The current level is rounded to a whole level first, so internal 4.6 (level 6) steps
            // to level 7, internal 6.0.
            int zlevel = internalToZoom(map().getZoomLevel());
            if (zlevel < mapView().getMaxZoomLevel()) {
                m_endLevel = zoomToInternal(zlevel + 1);
                setupAnimation();
                map().setZoomLevel(m_endLevel, MapAnimation.LINEAR);
                mapView().displayZoomControls(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Decreases the zoom level, animating the transition.
     * 
     * @return true if the zoom was changed, false otherwise
     */
    public boolean zoomOut() {
        if (initController()) {
            int zlevel = internalToZoom(map().getZoomLevel());
            if (zlevel > 1) {
                m_endLevel = zoomToInternal(zlevel - 1);
                setupAnimation();
                map().setZoomLevel(m_endLevel, MapAnimation.LINEAR);
                mapView().displayZoomControls(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Zooms in and keep the given pixel location fixed.
     * 
     * @param xPixel  pixel x coordinate position to stay fixed
     * @param yPixel  pixel y coordinate position to stay fixed
     * @return true if the zoom was changed, false otherwise
     */
    public boolean zoomInFixing(int xPixel, int yPixel) {
        if (initController()) {
            int zlevel = internalToZoom(map().getZoomLevel());
            if (zlevel < mapView().getMaxZoomLevel()) {
                m_endLevel = zoomToInternal(zlevel + 1);
                setupAnimation();
                // This pixel stays fixed on screen while the zoom animates around it.
                PointF center = new PointF(xPixel, yPixel);
                map().setZoomLevel(m_endLevel, center, MapAnimation.LINEAR);
                mapView().displayZoomControls(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Zooms out and keep the given pixel location fixed.
     * 
     * @param xPixel  pixel x coordinate position to stay fixed
     * @param yPixel  pixel y coordinate position to stay fixed
     * @return true if the zoom was changed, false otherwise
     */
    public boolean zoomOutFixing(int xPixel, int yPixel) {
        if (initController()) {
            int zlevel = internalToZoom(map().getZoomLevel());
            if (zlevel > 1) {
                m_endLevel = zoomToInternal(zlevel - 1);
                setupAnimation();
                PointF center = new PointF(xPixel, yPixel);
                map().setZoomLevel(m_endLevel, center, MapAnimation.LINEAR);
                mapView().displayZoomControls(false);
                return true;
            }
        }
        return false;
    }


    /*
     * ctor, stores map and view, trigger init
     */
    MapController(MapView mapView, com.here.android.mapping.MapView internalMapView) {
    	m_internalMapViewRef = new WeakReference<com.here.android.mapping.MapView>(internalMapView);
    	m_mapViewRef = new WeakReference<MapView>(mapView);
    	// May fail here. The controller stays uninitialized until mapViewInitialized retries.
    	initController();
    }

    /*
     * report "dependent" MapView init done.
     */
    void mapViewInitialized() {
    	initController();
    }

    /**
     * Null once the internal view has been collected.
     */
    private Map map() {
    	if (m_internalMapViewRef == null ||	m_internalMapViewRef.get() == null)  {
    		return null;
    	}
        return m_internalMapViewRef.get().getMap();
    }

    private MapView mapView() {
    	if (m_mapViewRef == null ||	m_mapViewRef.get() == null)  {
    		return null;
    	}
        return m_mapViewRef.get();
    }
}
