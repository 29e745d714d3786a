package com.nokia.android.gms.maps;

public abstract class CameraUpdate {
    /**
     * Limits the given zoom level to the supported range.
     */
    static public final double clampZoom(double value) {
        // Keeps the zoom within [GoogleMap.sMinZoomLevel, 21]. For example, 25 becomes 21.
        return Math.max(GoogleMap.sMinZoomLevel, Math.min(GoogleMap.MAX_ZOOM_LEVEL, value));
    }

    abstract void update(MapView mapView, boolean animate);
}
