package com.nokia.android.gms.common;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class GooglePlayServicesNotAvailableException extends RuntimeException{ 
	
	private static final long serialVersionUID = 1L; //default value

	/** The code the exception was made with; MapsInitializer passes the InitError ordinal. */
	public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode){
    	this.errorCode = errorCode;
    }
}
