package com.nokia.android.gms.common;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class GooglePlayServicesNotAvailableException extends RuntimeException{ 
	
	private static final long serialVersionUID = 1L; //default value

    public GooglePlayServicesNotAvailableException(int errorCode){
    }
}
