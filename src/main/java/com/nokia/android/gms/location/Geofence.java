/*
 * Constants for geofence transitions and expiry, plus the request id each geofence exposes.
 */
package com.nokia.android.gms.location;

public interface Geofence {
	
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final int GEOFENCE_TRANSITION_DWELL = 4;
	public static final int NEVER_EXPIRE = -1;

	public String getRequestId();

}
