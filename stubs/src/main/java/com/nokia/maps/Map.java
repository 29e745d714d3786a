// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.nokia.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapMarker;
import com.here.android.mapping.MapObject;
import com.here.android.mapping.MapState;
import com.here.android.mapping.MapView;
import com.here.android.mapping.PositionIndicator;
import com.here.android.restricted.mapping.MapRasterTileSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map. It holds its camera, layers and content and answers from them; it renders nothing.
 *
 * Pixels and coordinates convert by the Web Mercator projection with 256-pixel tiles: at zoom level z
 * the world is 256 * 2^z pixels wide, the center sits in the middle of the view, and the map is
 * turned so that the orientation (degrees clockwise from north) points up. Tilt is kept but does not
 * bend the projection. Latitudes are kept within the projection's +-85.0511 degrees.
 *
 * Each camera change tells the MapTransformListeners onMapTransformStart and then
 * onMapTransformEnd: at once without animation, on the next turn of the main thread's queue with BOW
 * or LINEAR. The camera itself changes at once either way.
 */
public class Map implements com.here.android.restricted.mapping.Map {

    private static final double TILE_SIZE = 256.0;
    private static final double MAX_LATITUDE = 85.0511287798066;
    private static final double MIN_ZOOM_LEVEL = 0.0;
    private static final double MAX_ZOOM_LEVEL = 20.0;
    // In setCenter's zoom, orientation and tilt, and zoomTo's orientation: keep the current value.
    private static final double KEEP = -1.0;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final List<MapTransformListener> m_transformListeners = new CopyOnWriteArrayList<MapTransformListener>();
    private final List<MapObject> m_mapObjects = new ArrayList<MapObject>();
    private final List<MapRasterTileSource> m_rasterTileSources = new ArrayList<MapRasterTileSource>();
    private final PositionIndicator m_positionIndicator = new PositionIndicator();
    private MapView m_mapView;

    private GeoCoordinate m_center = new GeoCoordinate(0.0, 0.0);
    private double m_zoomLevel = MIN_ZOOM_LEVEL;
    private float m_tilt = 0.0f;
    private float m_orientation = 0.0f;

    private String m_mapScheme = "normal.day";
    private boolean m_trafficInfoVisible = false;
    private boolean m_streetLevelCoverageVisible = false;
    private boolean m_landmarksVisible = false;
    private boolean m_venueMapTilesVisible = false;
    private int m_venueMapHiddenMinZoomLevel = 0;
    private int m_venueMapHiddenMaxZoomLevel = 0;
    private int m_venueMapFloor = 0;
    private InfoBubbleAdapter m_infoBubbleAdapter;

    // ---- the view ----

    /**
     * Called by MapView.setMap: the view this map is shown in, or null.
     */
    public void setMapView(MapView mapView) {
        m_mapView = mapView;
    }

    public MapView getMapView() {
        return m_mapView;
    }

    @Override
    public int getWidth() {
        return m_mapView != null ? m_mapView.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return m_mapView != null ? m_mapView.getHeight() : 0;
    }

    /**
     * A change the map shows: its view makes a new frame.
     */
    private void changed() {
        if (m_mapView != null) {
            m_mapView.invalidate();
        }
    }

    // ---- the camera ----

    @Override
    public GeoCoordinate getCenter() {
        return m_center;
    }

    @Override
    public void setCenter(GeoCoordinate center, MapAnimation animation) {
        setCenter(center, animation, KEEP, (float) KEEP, (float) KEEP);
    }

    @Override
    public void setCenter(GeoCoordinate center, MapAnimation animation, double zoomLevel, float orientation,
            float tilt) {
        m_center = new GeoCoordinate(clampLatitude(center.getLatitude()), wrapLongitude(center.getLongitude()));
        if (zoomLevel != KEEP) {
            m_zoomLevel = clampZoomLevel(zoomLevel);
        }
        if (orientation != KEEP) {
            m_orientation = normalizeOrientation(orientation);
        }
        if (tilt != KEEP) {
            m_tilt = tilt;
        }
        transformed(animation);
    }

    @Override
    public double getZoomLevel() {
        return m_zoomLevel;
    }

    @Override
    public double getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    @Override
    public void setZoomLevel(double level) {
        setZoomLevel(level, MapAnimation.NONE);
    }

    @Override
    public void setZoomLevel(double level, MapAnimation animation) {
        m_zoomLevel = clampZoomLevel(level);
        transformed(animation);
    }

    @Override
    public void setZoomLevel(double level, PointF point, MapAnimation animation) {
        double newZoomLevel = clampZoomLevel(level);
        // The point's offset from the view's middle, unturned, in pixels.
        double[] offset = unturn(point.x - getWidth() / 2.0, point.y - getHeight() / 2.0);
        double oldScale = Math.pow(2.0, m_zoomLevel);
        double newScale = Math.pow(2.0, newZoomLevel);
        // The point in world pixels at zoom 0 stays; the center moves so that it stays under the point.
        double pointX = worldX(m_center.getLongitude()) + offset[0] / oldScale;
        double pointY = worldY(m_center.getLatitude()) + offset[1] / oldScale;
        double centerX = pointX - offset[0] / newScale;
        double centerY = pointY - offset[1] / newScale;
        m_center = new GeoCoordinate(latitude(centerY), longitude(centerX));
        m_zoomLevel = newZoomLevel;
        transformed(animation);
    }

    @Override
    public float getTilt() {
        return m_tilt;
    }

    @Override
    public void setTilt(float tilt) {
        setTilt(tilt, MapAnimation.NONE);
    }

    @Override
    public void setTilt(float tilt, MapAnimation animation) {
        m_tilt = tilt;
        transformed(animation);
    }

    @Override
    public float getOrientation() {
        return m_orientation;
    }

    @Override
    public void zoomTo(GeoBoundingBox box, int width, int height, MapAnimation animation, float orientation) {
        GeoCoordinate topLeft = box.getTopLeft();
        GeoCoordinate bottomRight = box.getBottomRight();
        double left = worldX(topLeft.getLongitude());
        double right = worldX(bottomRight.getLongitude());
        if (right < left) {
            // the box crosses the 180 degree meridian
            right += TILE_SIZE;
        }
        double top = worldY(topLeft.getLatitude());
        double bottom = worldY(bottomRight.getLatitude());
        if (orientation != KEEP) {
            m_orientation = normalizeOrientation(orientation);
        }
        // The box's extent on the turned screen, in world pixels at zoom 0.
        double angle = Math.toRadians(m_orientation);
        double cos = Math.abs(Math.cos(angle));
        double sin = Math.abs(Math.sin(angle));
        double boxWidth = right - left;
        double boxHeight = Math.abs(bottom - top);
        double turnedWidth = boxWidth * cos + boxHeight * sin;
        double turnedHeight = boxWidth * sin + boxHeight * cos;
        double scale = Math.min(width / turnedWidth, height / turnedHeight);
        m_zoomLevel = clampZoomLevel(Math.log(scale) / Math.log(2.0));
        m_center = new GeoCoordinate(latitude((top + bottom) / 2.0), longitude((left + right) / 2.0));
        transformed(animation);
    }

    @Override
    public MapState getMapState() {
        return new MapState(m_center, m_zoomLevel, m_tilt, m_orientation);
    }

    @Override
    public void addMapTransformListener(MapTransformListener listener) {
        if (listener != null && !m_transformListeners.contains(listener)) {
            m_transformListeners.add(listener);
        }
    }

    @Override
    public void removeMapTransformListener(MapTransformListener listener) {
        m_transformListeners.remove(listener);
    }

    private void transformed(MapAnimation animation) {
        changed();
        if (animation == MapAnimation.BOW || animation == MapAnimation.LINEAR) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyTransform();
                }
            });
        } else {
            notifyTransform();
        }
    }

    /**
     * Listeners added or removed inside a callback take effect from the next transform.
     */
    private void notifyTransform() {
        List<MapTransformListener> listeners = new ArrayList<MapTransformListener>(m_transformListeners);
        for (MapTransformListener listener : listeners) {
            listener.onMapTransformStart();
        }
        MapState state = getMapState();
        for (MapTransformListener listener : listeners) {
            listener.onMapTransformEnd(state);
        }
    }

    // ---- projection ----

    @Override
    public PointF geoToPixel(GeoCoordinate coordinate) {
        double scale = Math.pow(2.0, m_zoomLevel);
        double dx = worldX(coordinate.getLongitude()) - worldX(m_center.getLongitude());
        // the nearer of the coordinate's copies east and west of the center
        if (dx > TILE_SIZE / 2.0) {
            dx -= TILE_SIZE;
        } else if (dx < -TILE_SIZE / 2.0) {
            dx += TILE_SIZE;
        }
        double dy = worldY(coordinate.getLatitude()) - worldY(m_center.getLatitude());
        double[] turned = turn(dx * scale, dy * scale);
        return new PointF((float) (turned[0] + getWidth() / 2.0), (float) (turned[1] + getHeight() / 2.0));
    }

    /**
     * Gives what geoToPixel gives (the com.nokia.android.maps MapView reaches it by reflection).
     */
    public PointF geoToPixelNonRestricted(double latitude, double longitude) {
        return geoToPixel(new GeoCoordinate(latitude, longitude));
    }

    /**
     * A pixel north or south of the world gives the projection's northmost or southmost latitude.
     */
    @Override
    public GeoCoordinate pixelToGeo(PointF point) {
        double scale = Math.pow(2.0, m_zoomLevel);
        double[] offset = unturn(point.x - getWidth() / 2.0, point.y - getHeight() / 2.0);
        double x = worldX(m_center.getLongitude()) + offset[0] / scale;
        double y = worldY(m_center.getLatitude()) + offset[1] / scale;
        return new GeoCoordinate(latitude(y), longitude(x));
    }

    /**
     * The box around the view's corners. It spans all longitudes when the view is as wide as the
     * world or wider, and crosses the 180 degree meridian when its west edge is east of its east edge.
     */
    @Override
    public GeoBoundingBox getBoundingBox() {
        double scale = Math.pow(2.0, m_zoomLevel);
        double halfWidth = getWidth() / 2.0;
        double halfHeight = getHeight() / 2.0;
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double[][] corners = { { -halfWidth, -halfHeight }, { halfWidth, -halfHeight },
                { -halfWidth, halfHeight }, { halfWidth, halfHeight } };
        for (double[] corner : corners) {
            double[] offset = unturn(corner[0], corner[1]);
            minX = Math.min(minX, offset[0] / scale);
            maxX = Math.max(maxX, offset[0] / scale);
            minY = Math.min(minY, offset[1] / scale);
            maxY = Math.max(maxY, offset[1] / scale);
        }
        double centerX = worldX(m_center.getLongitude());
        double centerY = worldY(m_center.getLatitude());
        double west;
        double east;
        if (maxX - minX >= TILE_SIZE) {
            west = -180.0;
            east = 180.0;
        } else {
            west = longitude(centerX + minX);
            east = longitude(centerX + maxX);
        }
        return new GeoBoundingBox(new GeoCoordinate(latitude(centerY + minY), west),
                new GeoCoordinate(latitude(centerY + maxY), east));
    }

    /**
     * Turns an unturned offset (x east, y south) into the screen's: the map turns against the
     * orientation.
     */
    private double[] turn(double x, double y) {
        double angle = Math.toRadians(m_orientation);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new double[] { x * cos + y * sin, -x * sin + y * cos };
    }

    /**
     * The inverse of turn.
     */
    private double[] unturn(double x, double y) {
        double angle = Math.toRadians(m_orientation);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new double[] { x * cos - y * sin, x * sin + y * cos };
    }

    /** World pixels at zoom 0 from the west edge (-180 degrees). */
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * TILE_SIZE;
    }

    /** World pixels at zoom 0 from the north edge. */
    private static double worldY(double latitude) {
        double radians = Math.toRadians(clampLatitude(latitude));
        return (1.0 - Math.log(Math.tan(radians) + 1.0 / Math.cos(radians)) / Math.PI) / 2.0 * TILE_SIZE;
    }

    private static double longitude(double worldX) {
        return wrapLongitude(worldX / TILE_SIZE * 360.0 - 180.0);
    }

    private static double latitude(double worldY) {
        double n = Math.PI * (1.0 - 2.0 * worldY / TILE_SIZE);
        return clampLatitude(Math.toDegrees(Math.atan(Math.sinh(n))));
    }

    private static double clampLatitude(double latitude) {
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
    }

    /** Longitudes within -180..180 stay as they are; others are brought into that range. */
    private static double wrapLongitude(double longitude) {
        if (longitude >= -180.0 && longitude <= 180.0) {
            return longitude;
        }
        return ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    /** NaN (a box fitted into no pixels) gives the lowest level. */
    private static double clampZoomLevel(double level) {
        if (Double.isNaN(level)) {
            return MIN_ZOOM_LEVEL;
        }
        return Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, level));
    }

    private static float normalizeOrientation(float orientation) {
        return ((orientation % 360f) + 360f) % 360f;
    }

    // ---- layers ----

    @Override
    public void setMapScheme(String scheme) {
        m_mapScheme = scheme;
        changed();
    }

    public String getMapScheme() {
        return m_mapScheme;
    }

    @Override
    public boolean isTrafficInfoVisible() {
        return m_trafficInfoVisible;
    }

    @Override
    public void setTrafficInfoVisible(boolean visible) {
        m_trafficInfoVisible = visible;
        changed();
    }

    public boolean isStreetLevelCoverageVisible() {
        return m_streetLevelCoverageVisible;
    }

    @Override
    public void setStreetLevelCoverageVisible(boolean visible) {
        m_streetLevelCoverageVisible = visible;
        changed();
    }

    @Override
    public void setLandmarksVisible(boolean visible) {
        m_landmarksVisible = visible;
        changed();
    }

    @Override
    public boolean isVenueMapTilesVisible() {
        return m_venueMapTilesVisible;
    }

    @Override
    public void setVenueMapTilesVisible(boolean visible) {
        m_venueMapTilesVisible = visible;
        changed();
    }

    /**
     * Venue tiles are hidden from minZoomLevel to maxZoomLevel.
     */
    @Override
    public void setVenueMapHiddenZoomRange(int minZoomLevel, int maxZoomLevel) {
        m_venueMapHiddenMinZoomLevel = minZoomLevel;
        m_venueMapHiddenMaxZoomLevel = maxZoomLevel;
        changed();
    }

    public int getVenueMapHiddenMaxZoomLevel() {
        return m_venueMapHiddenMaxZoomLevel;
    }

    @Override
    public int getVenueMapFloor() {
        return m_venueMapFloor;
    }

    @Override
    public void setVenueMapFloor(int floor) {
        m_venueMapFloor = floor;
        changed();
    }

    // ---- content ----

    @Override
    public void addMapObject(MapObject object) {
        if (!m_mapObjects.contains(object)) {
            m_mapObjects.add(object);
            object.setMap(this);
            changed();
        }
    }

    /**
     * A marker's info bubble goes with it.
     */
    @Override
    public void removeMapObject(MapObject object) {
        if (m_mapObjects.remove(object)) {
            if (object instanceof MapMarker) {
                ((MapMarker) object).hideInfoBubble();
            }
            object.setMap(null);
            changed();
        }
    }

    @Override
    public void removeMapObjects(List<MapObject> objects) {
        for (MapObject object : objects) {
            removeMapObject(object);
        }
    }

    /**
     * The map objects in the order they were added.
     */
    public List<MapObject> getMapObjects() {
        return new ArrayList<MapObject>(m_mapObjects);
    }

    @Override
    public void addRasterTileSource(MapRasterTileSource source) {
        if (!m_rasterTileSources.contains(source)) {
            m_rasterTileSources.add(source);
            changed();
        }
    }

    @Override
    public void removeRasterTileSource(MapRasterTileSource source) {
        if (m_rasterTileSources.remove(source)) {
            changed();
        }
    }

    /**
     * The raster tile sources in the order they were added.
     */
    public List<MapRasterTileSource> getRasterTileSources() {
        return new ArrayList<MapRasterTileSource>(m_rasterTileSources);
    }

    @Override
    public void setInfoBubbleAdapter(InfoBubbleAdapter adapter) {
        m_infoBubbleAdapter = adapter;
    }

    public InfoBubbleAdapter getInfoBubbleAdapter() {
        return m_infoBubbleAdapter;
    }

    @Override
    public PositionIndicator getPositionIndicator() {
        return m_positionIndicator;
    }
}
