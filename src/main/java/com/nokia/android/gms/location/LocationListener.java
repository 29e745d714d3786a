/*
 * Callback receiving each new Location posted by LocationClient.
 */
package com.nokia.android.gms.location;

import android.location.Location;

public interface LocationListener
{
    public void onLocationChanged(Location location);
}
