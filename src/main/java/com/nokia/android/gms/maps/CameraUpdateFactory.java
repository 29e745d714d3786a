package com.nokia.android.gms.maps;

import android.graphics.Point;

import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;

/**
 * <p>
 * Class CameraUpdateFactory implements factory methods to instantiate CameraUpdate
 * objects.
 * </p>
 */
public class CameraUpdateFactory {
    /**
     * <p>
     * Creates object to update the camera position.
     * </p>
     * @param CameraPosition CameraPosition to update to
     * @return CameraUpdate
     */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // The position is used as given. A null target only fails when the update runs.
        return new CameraPositionUpdate(position);
    }

    /**
     * <p>
     * Creates object to pan the map camera to give position.
     * </p>
     * @param LatLng Position to set
     * @return CameraUpdate
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        // Moves the centre and keeps the current zoom.
        return new CameraLatLngUpdate(latLng);
    }

    /**
     * <p>
     * Creates object to center the map camera to give bounds.
     * </p>
     * @param LatLngBounds Bounds to fit in viewport
     * @param int Padding to add to each side of the given bounds
     * @return CameraUpdate
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds latLngBounds, int padding) {
        // Fits the bounds to the live map size minus twice the padding, once the map has a
        // non-zero size.
        return new CameraLatLngUpdate(latLngBounds, padding);
    }

    /**
     * <p>
     * Creates object to fit camera to the given bounds.
     * </p>
     * @param LatLngBounds Bounds to fit in viewport
     * @param int Width of map view
     * @param int Height of map view
     * @param int Padding to add to each side of the given bounds
     * @return CameraUpdate
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds latLngBounds,
                                               int width,
                                               int height,
                                               int padding
    ) {
        // Uses width and height instead of the map size, still minus the padding on both sides.
        // For example, 300x200 with padding 10 gives 280x180.
        return new CameraLatLngUpdate(latLngBounds, width, height, padding);
    }

    /**
     * <p>
     * Creates object to update camera position and zoom level.
     * </p>
     * @param LatLng Position
     * @param float Zoom level
     * @return CameraUpdate
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // The zoom is clamped here, when the update is created.
        return new CameraLatLngUpdate(latLng, zoom);
    }

    /**
     * <p>
     * Creates camera update object to move camera view.
     * </p>
     * @param float Amount to move camera view in pixels on x-axis
     * @param float Amount to move camera view in pixels on y-axis
     * @return CameraUpdate
     */
    public static CameraUpdate scrollBy(float x, float y) {
        // Offsets are in screen pixels and are added to the centre pixel. A positive x moves the
        // new centre to the right.
        return new CameraScrollUpdate(x, y);
    }

    /**
     * <p>
     * Creates camera update object to change camera zoom.
     * </p>
     * @param float Zoom change
     * @param Point Focus to zoom to
     * @return CameraUpdate
     */
    public static CameraUpdate zoomBy(float delta, Point focus) {
        // The delta is added to the current zoom and clamped. The map zooms around the given
        // screen point.
        return new CameraZoomUpdate(delta, focus);
    }

    /**
     * <p>
     * Creates camera update object to change camera zoom.
     * </p>
     * @param float Zoom change
     * @return CameraUpdate
     */
    public static CameraUpdate zoomBy(float delta) {
        // Same as the focus variant, but the zoom centres on the map.
        return new CameraZoomUpdate(CameraZoomUpdate.ZoomUpdateType.BY, delta);
    }

    /**
     * <p>
     * Creates camera update object to increase zoom level by one step.
     * </p>
     * @return CameraUpdate
     */
    public static CameraUpdate zoomIn() {
        // One level up, clamped to the maximum.
        return new CameraZoomUpdate(CameraZoomUpdate.ZoomUpdateType.IN);
    }

    /**
     * <p>
     * Creates camera update object to decrease zoom level by one step.
     * </p>
     * @return CameraUpdate
     */
    public static CameraUpdate zoomOut() {
        // One level down, clamped to the minimum.
        return new CameraZoomUpdate(CameraZoomUpdate.ZoomUpdateType.OUT);
    }

    public static CameraUpdate zoomTo(float value) {
        // The value is clamped, so out-of-range requests stop at the limits.
        return new CameraZoomUpdate(CameraZoomUpdate.ZoomUpdateType.TO, value);
    }
}
