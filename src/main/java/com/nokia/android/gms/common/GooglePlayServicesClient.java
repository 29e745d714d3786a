/*
 * Declares the two callback interfaces a client reports to. ConnectionCallbacks covers connecting
 * and disconnecting, and OnConnectionFailedListener covers a failure that carries a
 * ConnectionResult.
 */
package com.nokia.android.gms.common;

import android.os.Bundle;

/**
 * Holds the callbacks a client such as LocationClient reports its connection state to.
 */
public interface GooglePlayServicesClient {

    /**
     * Called when the client connects or disconnects.
     */
    public interface ConnectionCallbacks {
        /**
         * The client is connected. LocationClient passes null for the hint bundle.
         */
        void onConnected(Bundle connectionHint);

        /**
         * The client has disconnected.
         */
        void onDisconnected();
    }

    /**
     * Called when the client cannot connect.
     */
    public interface OnConnectionFailedListener {
        /**
         * Receives the result whose getErrorCode tells why the client could not connect.
         */
        void onConnectionFailed(ConnectionResult result);
    }
}
