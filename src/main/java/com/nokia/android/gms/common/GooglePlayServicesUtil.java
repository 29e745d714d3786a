package com.nokia.android.gms.common;

import android.content.Context;

/**
 * Static helpers only; being final, the class cannot be subclassed.
 */
public final class GooglePlayServicesUtil{
/**
 * Always reports the services as available.
 * @param context
 * @return 0
 */	
	public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
	
	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return  "";
	}
}
