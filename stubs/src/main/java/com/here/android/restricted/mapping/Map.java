// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.mapping;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapObject;
import com.here.android.mapping.MapState;
import com.here.android.mapping.PositionIndicator;

import java.util.List;

/**
 * The whole map: camera, size, layers, venue tiles, map objects, raster tile sources, info bubbles
 * and the position indicator. RestrictedMapFactory.createMap makes one.
 */
public interface Map extends com.here.android.mapping.Map {

    /**
     * Zoom, orientation or tilt of -1 keeps the current value.
     */
    void setCenter(GeoCoordinate center, MapAnimation animation, double zoomLevel, float orientation,
            float tilt);

    /**
     * Centers the box and zooms so that it fits width by height pixels, turned by the orientation
     * (-1 keeps the current one).
     */
    void zoomTo(GeoBoundingBox box, int width, int height, MapAnimation animation, float orientation);

    float getTilt();

    void setTilt(float tilt);

    void setTilt(float tilt, MapAnimation animation);

    /** Degrees clockwise from north that point up. */
    float getOrientation();

    /** The width of the map's view in pixels, 0 without a view. */
    int getWidth();

    /** The height of the map's view in pixels, 0 without a view. */
    int getHeight();

    MapState getMapState();

    boolean isTrafficInfoVisible();

    void setTrafficInfoVisible(boolean visible);

    void setStreetLevelCoverageVisible(boolean visible);

    void setLandmarksVisible(boolean visible);

    boolean isVenueMapTilesVisible();

    void setVenueMapTilesVisible(boolean visible);

    void setVenueMapHiddenZoomRange(int minZoomLevel, int maxZoomLevel);

    int getVenueMapFloor();

    void setVenueMapFloor(int floor);

    void addMapObject(MapObject object);

    void removeMapObject(MapObject object);

    void removeMapObjects(List<MapObject> objects);

    void addRasterTileSource(MapRasterTileSource source);

    void removeRasterTileSource(MapRasterTileSource source);

    void setInfoBubbleAdapter(InfoBubbleAdapter adapter);

    PositionIndicator getPositionIndicator();
}
