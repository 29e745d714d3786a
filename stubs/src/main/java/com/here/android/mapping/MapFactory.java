// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.common.GeoPolygon;
import com.here.android.common.GeoPolyline;
import com.here.android.common.GeoPosition;
import com.here.android.common.Image;
import com.here.android.common.PositioningManager;

import java.util.List;

/**
 * Starts the SDK and makes its objects. initFactory keeps the application context, makes the one map
 * engine and the positioning manager, and reports InitError.NONE on the main thread's queue.
 */
public class MapFactory {

    private static Context s_context;
    private static MapEngine s_mapEngine;
    private static PositioningManager s_positioningManager;

    /**
     * The engine exists from this call on; the listener is told later, on the main thread's queue.
     * A new application context (a device has only one; a test may bring another) gets a new
     * positioning manager on it.
     */
    public static synchronized void initFactory(Context context, final FactoryInitListener listener) {
        Context applicationContext = context.getApplicationContext();
        if (s_mapEngine == null) {
            s_mapEngine = new MapEngine();
        }
        if (s_context != applicationContext) {
            s_context = applicationContext;
            s_positioningManager = new PositioningManager(applicationContext);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFactoryInitializationCompleted(InitError.NONE);
            }
        });
    }

    /**
     * Null before initFactory.
     */
    public static synchronized MapEngine getMapEngine() {
        return s_mapEngine;
    }

    /**
     * Null before initFactory.
     */
    public static synchronized PositioningManager getPositioningManager() {
        return s_positioningManager;
    }

    public static GeoCoordinate createGeoCoordinate(double latitude, double longitude) {
        return new GeoCoordinate(latitude, longitude);
    }

    public static GeoBoundingBox createGeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        return new GeoBoundingBox(topLeft, bottomRight);
    }

    public static GeoPosition createGeoPosition(GeoCoordinate coordinate) {
        return new GeoPosition(coordinate);
    }

    public static GeoPolygon createGeoPolygon(List<GeoCoordinate> points) {
        return new GeoPolygon(points);
    }

    public static GeoPolyline createGeoPolyline(List<GeoCoordinate> points) {
        return new GeoPolyline(points);
    }

    public static Image createImage() {
        return new Image();
    }

    /**
     * A marker with the default icon and no coordinate yet.
     */
    public static MapMarker createMapMarker() {
        return new MapMarker();
    }

    /**
     * A marker with the default icon in the colour of the hue (degrees) and no coordinate yet.
     */
    public static MapMarker createMapMarker(float hue) {
        return new MapMarker(hue);
    }

    public static MapMarker createMapMarker(GeoCoordinate coordinate, Image icon) {
        return new MapMarker(coordinate, icon);
    }

    public static MapCircle createMapCircle(double radius, GeoCoordinate center) {
        return new MapCircle(radius, center);
    }

    public static MapPolygon createMapPolygon(GeoPolygon polygon, List<GeoPolygon> holes) {
        return new MapPolygon(polygon, holes);
    }

    public static MapPolyline createMapPolyline(GeoPolyline polyline) {
        return new MapPolyline(polyline);
    }

    public static MapLocalModel createMapLocalModel() {
        return new MapLocalModel();
    }

    public static LocalMesh createLocalMesh() {
        return new LocalMesh();
    }
}
