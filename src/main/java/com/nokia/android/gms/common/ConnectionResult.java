/*
 * Wraps the integer error code given to OnConnectionFailedListener, which getErrorCode returns
 * unchanged.
 */
package com.nokia.android.gms.common;

import android.app.PendingIntent;

/**
 * The result of a failed connection, handed to OnConnectionFailedListener.
 */
public final class ConnectionResult {

    private final int m_errorCode;

    /**
     * No resolution is offered, so the PendingIntent is not kept.
     */
    public ConnectionResult(int errorCode, PendingIntent resolution) {
        m_errorCode = errorCode;
    }

    /**
     * Returns the error code, for example 3 when LocationClient's engine failed to start.
     */
    public int getErrorCode() {
        return m_errorCode;
    }
}
