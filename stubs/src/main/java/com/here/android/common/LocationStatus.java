// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

/**
 * The state of a positioning source, as reported by onPositionFixChanged.
 */
public enum LocationStatus {
    AVAILABLE,
    OUT_OF_SERVICE
}
