// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * The outcome of MapFactory.initFactory. The stand-in always reports NONE.
 */
public enum InitError {
    NONE,
    USAGE_EXPIRED,
    MODEL_NOT_SUPPORTED,
    DEVICE_NOT_SUPPORTED,
    MISSING_APP_CREDENTIAL,
    DISK_CACHE_LOCKED,
    FILE_RW_ERROR,
    BUSY
}
