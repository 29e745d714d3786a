// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

/**
 * Receives the positions of the PositioningManager.
 */
public interface PositionListener {

    void onPositionUpdated(LocationMethod method, GeoPosition position);

    void onPositionFixChanged(LocationMethod method, LocationStatus status);
}
