// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

/**
 * The source a position comes from.
 */
public enum LocationMethod {
    NONE,
    GPS,
    NETWORK,
    GPS_NETWORK
}
