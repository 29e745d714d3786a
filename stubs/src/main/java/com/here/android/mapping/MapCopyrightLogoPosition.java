// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * Where the map view puts its copyright logo.
 */
public enum MapCopyrightLogoPosition {
    BOTTOM_LEFT
}
