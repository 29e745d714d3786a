// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.venuemaps;

/**
 * What VenueMaps.getVenue did: the venue is on the device and goes to onVenueGet, or it must be
 * downloaded first.
 */
public enum VenueRetrievalResult {
    AVAILABLE,
    REQUIRES_DOWNLOAD
}
