// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.venuemaps;

/**
 * Answers of VenueMaps, delivered on the main thread.
 */
public interface VenueMapListener {

    void onCoverageDownloaded(boolean success);

    void onVenueDataDownloaded(VenueInfo venueInfo, boolean success);

    void onVenueGet(Venue venue);
}
