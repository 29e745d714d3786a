package com.nokia.android.gms.maps;

import android.location.Location;

/**
 * Used to provide current location of maps.
 */
public interface LocationSource 
{	
	/**
	 * Activates location source.
	 * */
	public void activate(OnLocationChangedListener listener);
	
	/**
	 * Deactivates location source
	 * */
	public void deactivate();
	/**
	 * An interface for receiving location updates.
	 * */
	public interface OnLocationChangedListener 
	{	
		/**
		* Called with the new location.
		*/
		void onLocationChanged(Location location);
	}
}
