/*
 * Wraps a RemoteException or a RuntimeException as the cause of one unchecked exception, so
 * callers need not declare checked remote failures.
 */
package com.nokia.android.gms.maps.model;

import android.os.RemoteException;

/**
 * Unchecked exception wrapping a failed remote call.
 */
public class RuntimeRemoteException extends RuntimeException{

	private static final long serialVersionUID = 1;

    public RuntimeRemoteException(RemoteException ex)
    {
        super(ex);
    }
    
    public RuntimeRemoteException(RuntimeException ex)
    {
        super(ex);
    }
}
