// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * The layer a map object or raster tile source is drawn in.
 */
public enum MapOverlayType {
    ROAD_OVERLAY,
    FOREGROUND_OVERLAY
}
