/*
 * Wraps an internal map and its view behind a camera, marker, overlay and listener API. Shapes are
 * built through private subclasses that add themselves to the map as they are constructed. Markers
 * are also kept in a list so that taps, drags, info windows and clear() can map library markers
 * back to them. Traffic, indoor and my-location settings may be set before the internal map
 * exists; they are stored and then replayed by onInitializationComplete once the map is ready.
 * Camera moves share one pending CancelableCallback that any new move or gesture cancels and a
 * finished transform completes, while location comes either from an application LocationSource or
 * from the positioning manager.
 */
package com.nokia.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.GeoPosition;
import com.here.android.common.LocationMethod;
import com.here.android.common.LocationStatus;
import com.here.android.common.PositionListener;
import com.here.android.common.PositioningManager;
import com.here.android.common.ViewObject;
import com.here.android.mapping.Map;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapEventListener;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapMarker;
import com.here.android.mapping.MapMarkerDragListener;
import com.here.android.mapping.MapObject;
import com.here.android.mapping.MapObjectType;
import com.here.android.mapping.MapState;
import com.here.android.mapping.PositionIndicator;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.Circle;
import com.nokia.android.gms.maps.model.CircleOptions;
import com.nokia.android.gms.maps.model.GroundOverlay;
import com.nokia.android.gms.maps.model.GroundOverlayOptions;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;
import com.nokia.android.gms.maps.model.Polygon;
import com.nokia.android.gms.maps.model.PolygonOptions;
import com.nokia.android.gms.maps.model.Polyline;
import com.nokia.android.gms.maps.model.PolylineOptions;
import com.nokia.android.gms.maps.model.RuntimeRemoteException;
import com.nokia.android.gms.maps.model.TileOverlay;
import com.nokia.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleMap {

    /**
     * The view this map belongs to; creating shapes, converting screen points, the map type and
     * the my-location layer all go through it, so it must be set before these are used.
     */
    private MapView m_mapView;
    /**
     * Stays null until onInitializationComplete runs, so setters test it and either apply a change
     * at once or leave it in a field for initialization to replay.
     */
    private com.here.android.restricted.mapping.Map m_internalMap;

    /**
     * Detaches the library event and drag listeners from the old view before attaching them to the
     * new one, so only one view delivers events; passing null only detaches.
     */
    void setMapView(MapView mapView) {
        if ( m_mapView != null) {
            m_mapView.removeMapEventListener(m_mapEventListener);
            m_mapView.setMapMarkerDragListener(null);
        }

        m_mapView = mapView;

        if ( m_mapView != null) {
            m_mapView.addMapEventListener(m_mapEventListener);
            // The drag listener is attached only if an application drag listener is already set;
            // see setDragEventListener.
            setDragEventListener();
        }

    }

    @Override
    protected void finalize() throws Throwable {
      // Detaches from the view and stops receiving transform callbacks before the object is
      // collected.
      setMapView(null);
      m_internalMap.removeMapTransformListener(m_mapTransformListener);
      super.finalize();
    }

    com.here.android.restricted.mapping.Map getInternalMap() {
        return m_internalMap;
    }

    /**
     * Returns the options held by the view; this may be null, which is why callers test it before
     * reading the camera.
     */
    private GoogleMapOptions getMapOptions() {
        return m_mapView.getMapOptions();
    }

    /**
     * Signals that internal map is ready.
     */
    void onInitializationComplete(
            com.here.android.restricted.mapping.Map map) {
        m_internalMap = map;
        // Uses the camera from the options when it has one; otherwise it falls back to
        // getCameraPosition, which reads the now-available map state.
        if (getMapOptions() != null) {
            m_cameraPosition = getMapOptions().getCamera();
            if (m_cameraPosition == null) {
                m_cameraPosition = getCameraPosition();
            }
        }
        // Replays settings made before the map existed. A pending my-location request is cleared
        // before setMyLocationEnabled is called, because that call would otherwise store it as
        // pending again.
        synchronized (this) {
            if (m_pendingMyLocationEnabled != null) {
                boolean enabled = m_pendingMyLocationEnabled;
                m_pendingMyLocationEnabled = null;
                setMyLocationEnabled(enabled);
            }
            // Traffic and indoor values are written to the map only when they differ from what the
            // map already shows.
            if (m_trafficEnabled != m_internalMap.isTrafficInfoVisible()) {
                m_internalMap.setTrafficInfoVisible(m_trafficEnabled);
            }
            if (m_indoorEnabled != m_internalMap.isVenueMapTilesVisible()) {
                m_mapView.setVenueState(m_indoorEnabled);
            }
        }

        // Runs after the replay so that the layer and button reflect the final my-location state.
        m_mapView.myLocationLayerEnabled(isMyLocationEnabled());
        m_mapView.myLocationButtonEnabled(getUiSettings().isMyLocationButtonEnabled());
        // From here on, each finished transform reports camera changes and completes animation
        // callbacks.
        m_internalMap.addMapTransformListener(m_mapTransformListener);

    }

    private static final boolean INDOOR_MAP_ENABLED_DEFAULT_VALUE = true;

    /**
     * Package-visible so that other classes in this package can share the default.
     */
    static final boolean MY_LOCATION_ENABLED_DEFAULT_VALUE = false;

    private static final boolean TRAFFIC_ENABLED_DEFAULT_VALUE = false;

    private static final boolean BUILDINGS_ENABLED_DEFAULT_VALUE = false;

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;


    /**
     * Used by getMaxZoomLevel only while there is no internal map to ask.
     */
    static final float MAX_ZOOM_LEVEL = 21;

    /**
     * Static, so every GoogleMap instance shares one minimum; adjustMinZoomLevel on any map
     * changes what getMinZoomLevel returns for all of them.
     */
    static float sMinZoomLevel = 2.f;

    private static synchronized void setMinZoomLevel(float level){
        sMinZoomLevel = level;
    }

    private boolean m_indoorEnabled = INDOOR_MAP_ENABLED_DEFAULT_VALUE;
    private boolean m_trafficEnabled = TRAFFIC_ENABLED_DEFAULT_VALUE;
    private boolean m_myLocationEnabled = MY_LOCATION_ENABLED_DEFAULT_VALUE;
    private boolean m_buildingsEnabled = BUILDINGS_ENABLED_DEFAULT_VALUE;

    private CameraPosition m_cameraPosition;

    GoogleMap(MapView mapView) {
        setMapView(mapView);
    }

    /**
     * Picks the minimum zoom from the view size in dp, then clamps the current zoom to it.
     * Example: density 2.0 and a 1080 x 1920 px view give 540 + 960 = 1500 dp, which is at least
     * 769 but below 1793, so the minimum becomes 3.
     */
    void adjustMinZoomLevel(int width, int height) {
        // Google API does not allow to draw tiles across two zoom-levels. This means
        // minZoomLevel should be increased by 1 every time when map size is doubled.

        float deviceDensity = m_mapView.getResources().getDisplayMetrics().density;
        float widthDp = width / deviceDensity;
        float heightDp = height / deviceDensity;
        float widthHeightSumDp = widthDp + heightDp;

        float minZoomLevel = SMALL_MAP_SIZE_MIN_ZOOM_LEVEL;


        // minZoomLevel should be increased also in case both sides were increased to the same size
        // - accounting also for the one which is not mentioned above in case different size.
        if (widthHeightSumDp >= LARGE_MAP_SIZE_THRESHOLD_DP) {
            minZoomLevel = LARGE_MAP_SIZE_MIN_ZOOM_LEVEL;
        } else if (widthHeightSumDp >= MEDIUM_MAP_SIZE_THRESHOLD_DP) {
            minZoomLevel = MEDIUM_MAP_SIZE_MIN_ZOOM_LEVEL;
        }

        setMinZoomLevel(minZoomLevel);

        // Posted through the event queue so that the check runs against the internal map as the
        // queue hands it over, instead of reading m_internalMap here, where it may still be null.
        MapEventQueue.getInstance().post(new MapEvent(m_mapView.getMapViewInternalImpl()) {

            @Override
            public void run(Object obj, com.here.android.restricted.mapping.Map map) {
                CameraPosition cp = getCameraPosition();
                // The map's own zoom: cp.zoom is already clamped to sMinZoomLevel.
                if (map.getZoomLevel() < sMinZoomLevel) {
                    CameraPosition newCameraPosition = CameraPosition.builder(cp).
                    zoom(sMinZoomLevel).build();
                    // Moves without animation, so any pending animation callback receives
                    // onCancel.
                    moveCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                }
            }
        });
    }

    /**
     * The returned object adds itself to the map in its constructor; it is not tracked here,
     * unlike markers.
     */
    public final Circle addCircle(CircleOptions options)
    {
        return new CircleImpl(options, m_mapView.getMapViewInternalImpl());
    }

    private static class CircleImpl extends Circle {
        private CircleImpl(CircleOptions options, com.here.android.mapping.MapView mapView)
        {
            m_mapView = mapView;
            m_options = options;
            addCircle();
        }
    }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options)
    {
        return new GroundOverlayImpl(options, m_mapView.getMapViewInternalImpl());
    }

    private static class GroundOverlayImpl extends GroundOverlay {
        private GroundOverlayImpl(GroundOverlayOptions options,
                com.here.android.mapping.MapView mapView) {
            m_mapView = mapView;
            m_options = options;
            addOverlay();
        }
    }

    /**
     * Each marker is also kept in m_markerList so that taps, drags, info bubbles and clear() can
     * find the Marker wrapping a library MapMarker.
     */
    public final Marker addMarker(MarkerOptions options)
    {
        MarkerImpl markerImpl = new MarkerImpl(options, m_mapView.getMapViewInternalImpl(), this); 
        m_markerList.add(markerImpl);
        return markerImpl;
    }

    /**
     * Holds markers in the order they were added; lookups return the first match, and entries are
     * removed through removeMarker or clear().
     */
    private List<MarkerImpl> m_markerList = new ArrayList<MarkerImpl>();

    /**
     * Called from MarkerImpl.doRemoveMarker once the marker has left the map, so the list never
     * holds removed markers.
     */
    void removeMarker(Marker marker) {
        m_markerList.remove(marker);
    }

    private static class MarkerImpl extends Marker {
        private MarkerImpl(MarkerOptions options, com.here.android.mapping.MapView mapView, GoogleMap googleMap)
        {
            m_mapView = mapView;
            m_options = options;
            mGoogleMap = googleMap;
            addMarker();
        }

        public MapMarker getMapMarker() {
            return m_mapMarker;
        }

        /**
         * Removes the marker from the map through the base class first, then drops it from this
         * map's list.
         */
        @Override
        protected void doRemoveMarker() {
            super.doRemoveMarker();
            mGoogleMap.removeMarker(this);
        }

    }

    public final Polygon addPolygon(PolygonOptions options)
    {
        return new PolygonImpl(options, m_mapView.getMapViewInternalImpl());
    }

    private class PolygonImpl extends Polygon {
        PolygonImpl(PolygonOptions options,
                com.here.android.mapping.MapView mapView) {
            m_mapView = mapView;
            m_options = options;
            addPolygon();
        }
    }

    public final Polyline addPolyline(PolylineOptions options)
    {
        return new PolylineImpl(options, m_mapView.getMapViewInternalImpl());
    }

    private class PolylineImpl extends Polyline {
        PolylineImpl(PolylineOptions options,
                com.here.android.mapping.MapView mapView) {
            m_mapView = mapView;
            m_options = options;
            addPolyline();
        }
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions option)
    {
        return new TileOverlayImpl(option, m_mapView.getMapViewInternalImpl());
    }

    public class TileOverlayImpl extends TileOverlay {
        TileOverlayImpl(TileOverlayOptions option, com.here.android.mapping.MapView mapView) {
            m_mapView = mapView;
            m_option = option;
            addTileOverlay();
        }
    }

    private CancelableCallback m_cancelableCallback;

    /**
     * durationMs is ignored. An earlier pending callback receives onCancel before the new one is
     * stored, and the new one receives onFinish when the next transform ends.
     */
    public final void animateCamera (CameraUpdate update, int durationMs, CancelableCallback cb) {
        // Animation duration is not supported
        notifyCancelableCallback(true);
        // A null cb is not stored, so after the cancel above there is no pending callback at all.
        setCancelableCallback(cb);
        // The second argument asks the update to animate, which moveCamera sets to false.
        update.update(m_mapView, true);
    }

    public final void animateCamera (CameraUpdate update, CancelableCallback cb) {
        animateCamera(update, -1, cb);
    }

    public final void animateCamera (CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Ignores null so that a call without a callback never replaces one; notifyCancelableCallback
     * is what clears it.
     */
    private void setCancelableCallback(CancelableCallback cb) {
        if (cb != null) {
            m_cancelableCallback = cb;
        }
    }

    /**
     * Fires the pending callback at most once, as onCancel or onFinish, then clears it, so a later
     * transform end or gesture does not report it again.
     */
    private void notifyCancelableCallback(boolean cancel) {
        if (m_cancelableCallback != null) {
            if (cancel) {
                m_cancelableCallback.onCancel();
            } else {
                m_cancelableCallback.onFinish();
            }

            m_cancelableCallback = null;
        }
    }

    /**
     * Collects the library markers of all tracked markers, empties the list and removes them in
     * one call; with no internal map yet, only the list is emptied.
     */
    public final void clear() {
        List<MapObject> mapObjectList = new ArrayList<MapObject>();
        for (MarkerImpl marker : m_markerList) {
            mapObjectList.add(marker.getMapMarker());
        }
        m_markerList.clear();
        if (m_internalMap != null) {
            m_internalMap.removeMapObjects(mapObjectList);
        }
    }

    /**
     * Reads the live map state only when the map exists and is laid out with both sides above 0.
     * Before that it uses the camera from the options, and with no options it returns the last
     * cached value, which may be null.
     */
    public final CameraPosition getCameraPosition() {
        if (getInternalMap() != null 
                && getInternalMap().getWidth() > 0
                && getInternalMap().getHeight() > 0) {
            m_cameraPosition = createCameraPositionFromMapState(getInternalMap().getMapState());
        } else if (getMapOptions() != null ) {
            m_cameraPosition = getMapOptions().getCamera();
        }
        return m_cameraPosition;
    }

    public final int getMapType() {
        return m_mapView.getMapType();
    }

    public final float getMaxZoomLevel() {
        // Once the internal map exists its own maximum is used; before that the maximum is 21.
        return getInternalMap() != null ? (float) getInternalMap().getMaxZoomLevel() : MAX_ZOOM_LEVEL;
    }

    public final float getMinZoomLevel() {
        return sMinZoomLevel;
    }

    /**
     * Converts a library position into an android Location; values marked undefined are left
     * unset, so the Location reports them as absent.
     */
    private Location getMyLocation(GeoPosition geoPos, LocationMethod locMethod) {
        String provider = "";
        // GPS and NETWORK map to the android provider names; any other method, such as GPS_NETWORK
        // or NONE, keeps the initial provider value.
        switch (locMethod) {
        case GPS:
            provider = "gps";
            break;
        case NETWORK:
            provider = "network";
            break;
        default:
            break;
        }

        Location loc = new Location(provider);
        GeoCoordinate geoCoord = geoPos.getCoordinate();
        loc.setLatitude(geoCoord.getLatitude());
        loc.setLongitude(geoCoord.getLongitude());
        loc.setAltitude(geoCoord.getAltitude());
        // 1.073741824E9 marks an undefined value
        float heading = (float) geoPos.getHeading();
        if (heading != 1.0737418E9f) {
            loc.setBearing(heading);
        }
        float speed = (float) geoPos.getSpeed();
        if (speed != 1.0737418E9f) {
            loc.setSpeed(speed);
        }

        double latAccuracy = geoPos.getLatitudeAccuracy();
        double lngAccuracy = geoPos.getLongitudeAccuracy();

        // Accuracy is the mean of the two axes and is set only when both are defined; for example
        // 10 and 20 give 15.
        if (latAccuracy != 1.073741824E9 && lngAccuracy != 1.073741824E9) {
            loc.setAccuracy((float) (latAccuracy + lngAccuracy) / 2);
        }

        return loc;
    }

    /**
     * With an application LocationSource the last location it pushed is returned, which is null
     * until the first push. Otherwise the positioning manager is asked, but only when a map engine
     * exists, and null is returned when there is no valid fix.
     */
    public final Location getMyLocation() {
        if (m_locationSource != null) {
            return m_lastLocation;
        }
        PositioningManager positionManager = null;
        GeoPosition geoPos = null;
        if (MapFactory.getMapEngine() != null) {
            positionManager = MapFactory.getPositioningManager();
            geoPos = positionManager.getPosition();
        }
        if (geoPos != null && geoPos.isValid()) {
            return getMyLocation(geoPos, positionManager.getLocationMethod());
        }

        return null;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        // padding is not supported
    }
    
    public final Projection getProjection() {
        return new Projection(m_mapView.getMapViewInternalImpl());
    }

    /**
     * Built lazily under the object lock, so concurrent first calls share one instance.
     */
    public final UiSettings getUiSettings() {
    	synchronized (this){
            if (m_uiSettings == null){
                m_uiSettings = new UiSettings(m_mapView);
            }
            return m_uiSettings;        	    
    	}
    }

    public final void setBuildingsEnabled(boolean enabled) {
		// buildings layer is not supported
	}

    public final boolean isIndoorEnabled() {
        return m_indoorEnabled;
    }

    public final boolean isMyLocationEnabled() {
        return m_myLocationEnabled;
    }

    public final boolean isTrafficEnabled() {
        return m_trafficEnabled;
    }

    public final boolean isBuildingsEnabled() {
        return m_buildingsEnabled;
    }

    /**
     * Moves without animation; a pending animation callback receives onCancel first.
     */
    public final void moveCamera(CameraUpdate update) {
        notifyCancelableCallback(true);
        update.update(m_mapView, false);
    }

    /**
     * Always returns true. Without an internal map the value is only stored and
     * onInitializationComplete applies it; a value equal to the current one does nothing.
     */
    public final boolean setIndoorEnabled(boolean enabled) {
        synchronized (this) {
            if (m_indoorEnabled != enabled) {
                m_indoorEnabled = enabled;
                if (m_internalMap != null) {
                    m_mapView.setVenueState(m_indoorEnabled);
                }
            }
        }
        return true;
    }

    /**
     * Finds the first tracked marker whose library marker has the same hash code; returns null
     * when none matches.
     */
    private Marker getMarker(MapMarker mapMarker) {
        Marker ret = null;
        for (MarkerImpl marker : m_markerList) {
            if (marker.getMapMarker().hashCode() == mapMarker.hashCode()) {
                ret = marker;
                break;
            }
        }
        return ret;
    }

    private InfoWindowAdapter m_infoWindowAdapter;
    private InfoBubbleAdapterImpl m_infoBubbleAdapter;

    /**
     * Bridges the library bubble adapter to the application InfoWindowAdapter; it returns null
     * when no adapter is set or the library marker is not one of the tracked markers.
     */
    private class InfoBubbleAdapterImpl implements Map.InfoBubbleAdapter {
        @Override
        public View getInfoBubbleContents(MapMarker mapMarker) {
            View view = null;
            if (m_infoWindowAdapter != null) {
                Marker marker = getMarker(mapMarker);
                if (marker != null) {
                    view = m_infoWindowAdapter.getInfoContents(marker);
                }
            }
            return view;
        }

        @Override
        public View getInfoBubble(MapMarker mapMarker) {
            View view = null;
            if (m_infoWindowAdapter != null) {
                Marker marker = getMarker(mapMarker);
                if (marker != null) {
                    view = m_infoWindowAdapter.getInfoWindow(marker);
                }
            }
            return view;
        }

    }

    /**
     * Null removes both adapters, so the library gets null on the next posted event.
     */
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        if (adapter == null) {
            m_infoBubbleAdapter = null;
        } else {
            m_infoBubbleAdapter = new InfoBubbleAdapterImpl();
        }
        m_infoWindowAdapter = adapter;

        // run reads the m_infoBubbleAdapter field when the event executes, not when it is posted,
        // so after several quick calls each run installs the latest adapter.
        MapEventQueue.getInstance().post(new MapEvent(m_mapView.getMapViewInternalImpl()) {

            @Override
            public void run(Object obj, com.here.android.restricted.mapping.Map map) {
                map.setInfoBubbleAdapter(m_infoBubbleAdapter);

            }
        });

    }

    private LocationSource m_locationSource;

    /**
     * Turns my-location off with the old source and on again with the new one, because
     * setMyLocationEnabled acts only on a change; this deactivates the old source before the new
     * one is activated.
     */
    public final void setLocationSource(LocationSource source) {
        boolean isMyLocEnabled = isMyLocationEnabled();
        if (isMyLocEnabled) {
            setMyLocationEnabled(false);
        }
        m_locationSource = source;
        if (isMyLocEnabled) {
            setMyLocationEnabled(true);
        }
    }

    public final void setMapType(int type) {
        m_mapView.setMapType(type);
    }

    /**
     * The map's position indicator, held only while a LocationSource feeds it; it must also be a
     * PositionListener for setPositionListener.
     */
    private PositionIndicator m_positionIndicator;
    /**
     * The latest location passed to onMyLocationChanged; getMyLocation returns it while a
     * LocationSource is set.
     */
    private Location m_lastLocation;
    /**
     * Holds a setMyLocationEnabled request made before the map engine or internal map existed;
     * null means no request is waiting.
     */
    private Boolean m_pendingMyLocationEnabled = null;

    /**
     * Stores the location and posts it to each listener on that listener's Handler; this runs
     * under the listener map's lock so that setOnMyLocationChangeListener cannot change the map
     * during the loop.
     */
    private void onMyLocationChanged(final Location location) {
        synchronized (m_OnMyLocationChangeListeners) {
            m_lastLocation = location;
            for (final java.util.Map.Entry<OnMyLocationChangeListener, Handler> entry : m_OnMyLocationChangeListeners
                .entrySet()) {
                entry.getValue().post(new Runnable() {

                    @Override
                        public void run() {
                            try {
                                entry.getKey().onMyLocationChange(location);
                            } catch (RuntimeException e) {
                                // Thrown on the Handler's thread, not to the caller of
                                // onMyLocationChanged.
                                throw new RuntimeRemoteException(e);
                            }
                        }
                    });
            }
        }
        // Feeds the same location to the position indicator as a position with method NONE; the
        // indicator only gets coordinates, no accuracy, heading or speed.
        if (m_positionIndicator instanceof PositionListener) {
            PositionListener l = (PositionListener) m_positionIndicator;
            GeoCoordinate coord = MapFactory.createGeoCoordinate(location.getLatitude(), location.getLongitude());
            GeoPosition pos = MapFactory.createGeoPosition(coord);
            if (pos != null) {
                // notify the position indicator
                l.onPositionUpdated(LocationMethod.NONE, pos);
            }
        }
    }

    /**
     * Does nothing when there is no indicator, and throws AssertionError when the indicator is not
     * also a PositionListener.
     */
    private void setPositionListener(boolean enabled) {
        if (m_positionIndicator != null) {
            if (m_positionIndicator instanceof PositionListener) {
                PositionListener l = (PositionListener) m_positionIndicator;
                PositioningManager pm = MapFactory.getPositioningManager();
                if (enabled) {
                    pm.addPositionListener(l);
                } else {
                    pm.removePositionListener(l);
                }
            } else {
                throw new AssertionError(
                        "PositionIndicator does not derive from PositionListener and must do for this implementation");
            }

        }
    }
    
    public final void setMyLocationEnabled(boolean enabled) {
        synchronized (this) {
            // Before the engine and internal map exist the request is only stored and the method
            // returns, so isMyLocationEnabled keeps its old value until onInitializationComplete
            // replays it.
            if (MapFactory.getMapEngine() == null || getInternalMap() == null) {
                m_pendingMyLocationEnabled = Boolean.valueOf(enabled);
                return;
            }
            if (enabled != m_myLocationEnabled) {
                m_myLocationEnabled = enabled;
                if (m_locationSource != null) {
                    if (m_myLocationEnabled) {
                        // With a LocationSource the indicator is detached from the positioning
                        // manager, so it is moved only by locations the source sends through
                        // onMyLocationChanged.
                        m_positionIndicator = getInternalMap().getPositionIndicator();
                        setPositionListener(false);
                        m_locationSource.activate( new LocationSource.OnLocationChangedListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    GoogleMap.this.onMyLocationChanged(location);
                                }
                            });
                    } else {
                        m_locationSource.deactivate();
                        setPositionListener(false);
                        m_positionIndicator = null;
                    }

                } else {

                    // Without a LocationSource, positions come from the positioning manager via
                    // m_PositioningListener.
                    setPositionManagerEnabled(enabled);

                    if (!enabled) {
                        setPositionListener(false);
                    }
                }
            }
            // Called even when the state did not change, so the layer always matches the requested
            // value.
            m_mapView.myLocationLayerEnabled(enabled);
        } 
    }

    /**
     * Enabling attaches the listener before starting GPS and network positioning; disabling
     * detaches it and stops the manager.
     */
    private void setPositionManagerEnabled(boolean enabled) {
        PositioningManager positionManager = MapFactory.getPositioningManager();

        if (enabled) {
            positionManager.addPositionListener(m_PositioningListener);
            positionManager.start(LocationMethod.GPS_NETWORK);
        } else {
            positionManager.removePositionListener(m_PositioningListener);
            positionManager.stop();
        }
    }

    /**
     * Converts each positioning update to a Location and sends it through onMyLocationChanged, the
     * same path a LocationSource uses; fix changes are ignored.
     */
    private PositionListener m_PositioningListener = new PositionListener() {
        @Override
        public void onPositionUpdated(LocationMethod locMethod, GeoPosition geoPos) {
            onMyLocationChanged(getMyLocation(geoPos, locMethod));
        }

        @Override
        public void onPositionFixChanged(LocationMethod locationMethod, LocationStatus locationStatus) {

        }
    };

    private OnCameraChangeListener m_onCameraChangeListener;

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        synchronized (this){
            m_onCameraChangeListener = listener;
        }
    }

    /**
     * A null map state, as sent by onTilt, makes it report getCameraPosition instead.
     */
    private void notifyOnCameraChanged(MapState mapState) {
        if (m_onCameraChangeListener != null) {
            if (mapState != null) {
                m_onCameraChangeListener.onCameraChange(createCameraPositionFromMapState(mapState));
            } else {
                m_onCameraChangeListener.onCameraChange(getCameraPosition());
            }
        }
    }

    /**
     * Builds a camera from centre, zoom, tilt and orientation; a null state gives null.
     */
    private CameraPosition createCameraPositionFromMapState(MapState mapState) {
        CameraPosition ret = null;
        if (mapState != null) {
            ret = CameraPosition.builder().
                target(new LatLng(mapState.getCenter().getLatitude(), mapState.getCenter().getLongitude()))
                .zoom((float) mapState.getZoomLevel())
                .tilt(mapState.getTilt())
                .bearing(mapState.getOrientation())
                .build();
        }
        return ret;
    }

    private OnInfoWindowClickListener m_onInfoWindowClickListener;

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        synchronized (this){
            m_onInfoWindowClickListener = listener;
        }
    }

    private OnMapClickListener m_onMapClickListener;

    public final void setOnMapClickListener(OnMapClickListener listener) {
        synchronized (this){
            m_onMapClickListener = listener;
        }
    }

    private OnMapLoadedCallback m_onMapLoadedCallback;
    private boolean m_mapLoaded = false;

    public void setOnMapLoadedCallback(OnMapLoadedCallback listener) {
        synchronized (this){
            m_onMapLoadedCallback = listener;
        }
        // A map that has already drawn its first frame reports at once.
        if (m_mapLoaded) {
            onMapLoaded();
        }
    }

    /**
     * Called by MapView after the map's first frame is drawn.
     */
    void onMapLoaded() {
        // Marks the map loaded even when no callback is set, so a callback set later is called at
        // once by setOnMapLoadedCallback.
        synchronized (this){
            m_mapLoaded = true;
            if (m_onMapLoadedCallback != null) {
                m_onMapLoadedCallback.onMapLoaded();
            }
        }
    }

    private OnMapLongClickListener m_onMapLongClickListener;

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        synchronized (this){
            m_onMapLongClickListener = listener;
        }
    }

    private OnMarkerClickListener m_onMarkerClickListener;

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        synchronized (this){
            m_onMarkerClickListener = listener;
        }
    }

    private OnMarkerDragListener m_OnMarkerDragListener;

    /**
     * Each method finds the tracked marker equal to the dragged library marker, copies the library
     * coordinate into it and then notifies the application, so the Marker passed on already has
     * the new position.
     */
    private MapMarkerDragListener m_dragListener = new MapMarkerDragListener() {

        @Override
        public void onMarkerDrag(MapMarker draggedMarker) {
            if (m_OnMarkerDragListener != null && null != draggedMarker) {
                for (MarkerImpl marker : m_markerList) {
                    if (null != marker) {
                        MapMarker mapMarker = marker.getMapMarker();
                        if (null != mapMarker && mapMarker.equals(draggedMarker)) {
                            marker.setPosition(new LatLng(draggedMarker.getCoordinate()
                                    .getLatitude(), draggedMarker.getCoordinate()
                                    .getLongitude()));
                            m_OnMarkerDragListener.onMarkerDrag(marker);
                        }
                    }
                }
            }
        }

        @Override
        public void onMarkerDragEnd(MapMarker draggedMarker) {
            if (m_OnMarkerDragListener != null && null != draggedMarker) {
                for (MarkerImpl marker : m_markerList) {
                    if (null != marker) {
                        MapMarker mapMarker = marker.getMapMarker();
                        if (null != mapMarker && mapMarker.equals(draggedMarker)) {
                            marker.setPosition(new LatLng(draggedMarker.getCoordinate()
                                    .getLatitude(), draggedMarker.getCoordinate()
                                    .getLongitude()));
                            m_OnMarkerDragListener.onMarkerDragEnd(marker);
                        }
                    }
                }
            }
        }

        @Override
        public void onMarkerDragStart(MapMarker draggedMarker) {
            if (m_OnMarkerDragListener != null && null != draggedMarker) {
                for (MarkerImpl marker : m_markerList) {
                    if (null != marker) {
                        MapMarker mapMarker = marker.getMapMarker();
                        if (null != mapMarker && mapMarker.equals(draggedMarker)) {
                            marker.setPosition(new LatLng(draggedMarker.getCoordinate()
                                    .getLatitude(), draggedMarker.getCoordinate()
                                    .getLongitude()));
                            m_OnMarkerDragListener.onMarkerDragStart(marker);
                        }
                    }
                }
            }
        }
    };

    /**
     * The library drag listener is attached only while an application drag listener exists and is
     * detached when it is set to null.
     */
    private void setDragEventListener() {
        if (m_OnMarkerDragListener == null) {
            m_mapView.setMapMarkerDragListener(null);
        } else {
            m_mapView.setMapMarkerDragListener(m_dragListener);
        }
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        synchronized (this){
            m_OnMarkerDragListener = listener;
            setDragEventListener();
        }
    }

    /**
     * Maps each listener to the Handler it is notified on; this object also serves as the lock for
     * location delivery.
     */
    private final HashMap<OnMyLocationChangeListener, Handler> m_OnMyLocationChangeListeners = new HashMap<OnMyLocationChangeListener, Handler>();

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        // Only one listener is kept; a new call replaces the previous one and null clears it. The
        // Handler binds to the calling thread's Looper, so the calling thread must have one.
        synchronized (m_OnMyLocationChangeListeners){
            {
                m_OnMyLocationChangeListeners.clear();
                if (listener != null)
                    m_OnMyLocationChangeListeners.put(listener, new Handler());
            }
        }
    }

    private OnMyLocationButtonClickListener m_onMyLocationButtonClickListener;

    public final synchronized void setOnMyLocationButtonClickListener(
            OnMyLocationButtonClickListener listener) {
        m_onMyLocationButtonClickListener = listener;
    }

    /**
     * Asked by MapView's my-location button first; true means the click is consumed.
     */
    synchronized boolean onMyLocationButtonClick() {
        return m_onMyLocationButtonClickListener != null
                && m_onMyLocationButtonClickListener.onMyLocationButtonClick();
    }

    /**
     * Without an internal map the value is only stored; onInitializationComplete writes it to the
     * map later.
     */
    public final void setTrafficEnabled(boolean enabled) {
        synchronized (this){
            if (enabled != m_trafficEnabled) {
                m_trafficEnabled = enabled;
                if (m_internalMap != null) {
                    m_internalMap.setTrafficInfoVisible(enabled);
                }
            }
        }

    }

    public final void stopAnimation() {
        // Any pending animation callback receives onCancel, before the move below can finish it.
        notifyCancelableCallback(true);
        // To stop animation, the current center is set again without animation.
        getInternalMap().setCenter(getInternalMap().getCenter(), MapAnimation.NONE);
    }

    /** The application context as given via setApplicationContext.
     */
    private static Context s_context = null;

    /** Stores the application context of the given context.
     *
     *  @param context if s_context is null and the parameter context is given, s_context will get
     *                 a new assignment. Otherwise a call with null or with any value will leave
     *                 the data member untouched
     */
    static void setApplicationContext(Context context) {
        if(s_context == null && context != null) {
            s_context = context.getApplicationContext();
        }
    }

    /** Returns the application context as given via setApplicationContext.
     *  This returns null if no context has been set yet.
     *  @see #setApplicationContext
     *
     *  @return application Context or null
     */
    public static Context getApplicationContext() {
        return s_context;
    }

    public final void snapshot(
            SnapshotReadyCallback callback,
            android.graphics.Bitmap bitmap) {
        // The internal map view is drawn, without the UI controls, into the given bitmap or into
        // a new one of the view's size.
        View view = m_mapView.getMapViewInternalImpl();
        if (bitmap == null) {
            // A view not yet laid out has a width or height of 0, for which Bitmap.createBitmap
            // throws IllegalArgumentException.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }
        view.draw(new Canvas(bitmap));
        // The callback runs on the calling thread before snapshot returns.
        callback.onSnapshotReady(bitmap);
    }

    public final void snapshot(SnapshotReadyCallback callback) {
        snapshot(callback, null);
    }
    
    /**
     * At most one is pending at a time; onFinish comes when the map transform ends and onCancel
     * comes when another camera move, a gesture or stopAnimation comes first.
     */
    public static interface CancelableCallback {
        public void onCancel();

        public void onFinish();
    }

    /**
     * A null from either method is passed back to the map as the bubble view.
     */
    public interface InfoWindowAdapter {
        public android.view.View getInfoWindow(Marker marker);

        public android.view.View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        public void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        public void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        public void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        public void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        public void onMapLongClick(LatLng latLng);
    }

    /**
     * Returning true stops the default action in onMapObjectsSelected, which would otherwise show
     * the info window and centre the map on the marker.
     */
    public interface OnMarkerClickListener {
        public boolean onMarkerClick(Marker marker);
    }

    /**
     * Returning true marks the click as handled; see onMyLocationButtonClick.
     */
    public interface OnMyLocationButtonClickListener {
        public boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        public void onMyLocationChange(Location location);
    }

    public interface OnMarkerDragListener {
        public void onMarkerDrag(Marker marker);

        public void onMarkerDragEnd(Marker marker);

        public void onMarkerDragStart(Marker marker);
    }

    public interface SnapshotReadyCallback {
        public void onSnapshotReady(android.graphics.Bitmap snapshot);
    }

    private UiSettings m_uiSettings = null;

    /**
     * Minimum zoom levels for small, medium and large maps, chosen in adjustMinZoomLevel from the
     * sum of width and height in dp.
     */
    private static final float SMALL_MAP_SIZE_MIN_ZOOM_LEVEL = 2.f;
    private static final float MEDIUM_MAP_SIZE_MIN_ZOOM_LEVEL = 3.f;
    private static final float LARGE_MAP_SIZE_MIN_ZOOM_LEVEL = 4.f;
    /**
     * A sum of 769 dp or more selects the medium minimum.
     */
    static private final float MEDIUM_MAP_SIZE_THRESHOLD_DP = 256f + 256f + 257f;
    // 256px is the basic map tile size
    static private final float LARGE_MAP_SIZE_THRESHOLD_DP = 1793f;

    /**
     * At the end of each transform the pending animation callback receives onFinish and the camera
     * listener receives the new camera.
     */
    private Map.MapTransformListener m_mapTransformListener =
            new Map.MapTransformListener() {

                public void onMapTransformEnd(MapState mapState) {
                    notifyCancelableCallback(false);
                    notifyOnCameraChanged(mapState);
                }

                public void onMapTransformStart() {

                }

            };

    // map event listener to handle event actions
    private MapEventListener m_mapEventListener = new MapEventListener() {
        // Reports the tapped coordinate if a click listener is set, then hides the first open info
        // window it finds; the tap is always reported as handled.
        public boolean onTap(PointF point) {
            synchronized (GoogleMap.this){
                if (m_onMapClickListener != null) {
                    LatLng latLng = pixelToLatLng(point);
                    if (latLng != null) {
                        m_onMapClickListener.onMapClick(latLng);
                    }
                }
            }
            for (MarkerImpl marker : m_markerList) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    break;
                }
            }
            return true;
        }

        // The float point is truncated to whole pixels before it is converted, so 10.9 becomes 10.
        private LatLng pixelToLatLng(PointF point) {
            Point localPoint = new Point((int) point.x, (int) point.y);
            return new Projection(m_mapView.getMapViewInternalImpl()).fromScreenLocation(localPoint);
        }

        // Zooms in by one level around the tapped point with animation, after cancelling any
        // pending animation callback.
        public boolean onDoubleTap(PointF point) {

            notifyCancelableCallback(true);

            Point localPoint = new Point((int) point.x, (int) point.y);
            final float ZOOM_BY = 1.0f;
            animateCamera(CameraUpdateFactory.zoomBy(ZOOM_BY, localPoint));

            return true;
        }

        // Consumes the long press only when a long-click listener exists, even if no coordinate
        // could be computed; otherwise the map handles it.
        public boolean onLongPressed(PointF point) {
            synchronized (GoogleMap.this){
                if (null != m_onMapLongClickListener) {
                    LatLng latLng = pixelToLatLng(point);
                    if (latLng != null) {
                        m_onMapLongClickListener.onMapLongClick(latLng);
                    }
                    return true;
                }
            }
            return false;
        }

        public void onLongPressReleased() {

        }

        // Only user marker objects are examined, and the search stops at the first match. An
        // object matches either a tracked marker or that marker's info bubble, compared by hash
        // code.
        public boolean onMapObjectsSelected(List<ViewObject> objects) {
            boolean ret = false;
            for (ViewObject viewObject : objects) {
                if (viewObject.getBaseType() == ViewObject.ViewObjectType.USER_OBJECT) {
                    MapObject mapObject = (MapObject) viewObject;
                    if (mapObject.getType() == MapObjectType.MARKER) {
                        MapMarker returnedMapMarker = (MapMarker) mapObject;
                        for (MarkerImpl marker : m_markerList) {
                            MapMarker mapMarker = marker.getMapMarker();
                            if (mapMarker.hashCode() == returnedMapMarker.hashCode()) {
                                boolean result = false;
                                if (m_onMarkerClickListener != null) {
                                    result = m_onMarkerClickListener.onMarkerClick(marker);
                                }
                                // No listener counts the same as a listener returning false, so by
                                // default the info window opens and the map centres on the marker
                                // with the BOW animation.
                                if (result == false) {
                                    marker.showInfoWindow();
                                    m_internalMap.setCenter(mapMarker.getCoordinate(), MapAnimation.BOW);
                                }
                                ret = true;
                            } else if (mapMarker.getInfoBubbleHashCode() == returnedMapMarker.hashCode()) {
                                // the info window of this marker was tapped
                                if (m_onInfoWindowClickListener != null) {
                                    m_onInfoWindowClickListener.onInfoWindowClick(marker);
                                }
                                ret = true;
                            }
                            if (ret) {
                                break;
                            }
                        }
                        if (ret) {
                            break;
                        }
                    }
                }
            }
            return ret;
        }

        public void onMapAnimatingStart() {

        }

        public void onMapAnimatingEnd() {

        }

        public void onMapSchemeSet() {

        }

        // A user starting to move the map cancels any pending animation callback.
        public void onMapMoveStart() {
            notifyCancelableCallback(true);
        }

        public void onMapMoveEnd(GeoCoordinate geoCoordinate) {

        }

        public boolean onPinchZoom(float factor, PointF point) {
            // Keeps zooming out from going below sMinZoomLevel, which may be
            // a non-integer value.

            notifyCancelableCallback(true);

            if(factor < 1f) {
                double currentZoomLevel = getInternalMap().getZoomLevel();
                if(!(currentZoomLevel > sMinZoomLevel)) {
                    // already at the minimum zoom level: block any further zooming out
                    return true;
                }

                // extrapolate the zoom level this pinch would lead to
                final double summaryIncreaseFactor = 4.f;
                double factorsOverOneSum = factor - 1.f;
                // Example: factor 0.8 gives 0.8 + (0.8 - 1) / 4 = 0.75, so from zoom 3.0 the
                // estimate is 2.25, above a minimum of 2, and the map is left to zoom normally.
                double fiddledFactor = factor + factorsOverOneSum / summaryIncreaseFactor;

                double potentialZoomLevel = fiddledFactor * currentZoomLevel;

                // From zoom 2.5 the same pinch estimates 1.875, so the zoom is set to exactly the
                // minimum and the gesture is consumed.
                if(potentialZoomLevel <= sMinZoomLevel) {
                    // clamp to the minimum zoom level
                    getInternalMap().setZoomLevel(sMinZoomLevel);
                    return true;

                }
            }

            // rest of cases: zooming in or zooming out above the minimum
            return false;
        }

        // Rotation and tilt gestures cancel any pending animation callback but are left to the map
        // by returning false.
        public boolean onRotate(float angle) {
            notifyCancelableCallback(true);
            return false;
        }

        public boolean onTilt(float angle) {
            notifyCancelableCallback(true);
            // Reports the camera before the tilt is applied; passing null makes
            // notifyOnCameraChanged read getCameraPosition.
            notifyOnCameraChanged(null);
            return false;
        }

        public boolean onTwoFingerTap(PointF point) {
            // ignored
            return false;
        }
    };

}
