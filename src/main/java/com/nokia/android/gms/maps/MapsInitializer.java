package com.nokia.android.gms.maps;

import android.content.Context;

import com.here.android.mapping.FactoryInitListener;
import com.here.android.mapping.InitError;
import com.here.android.mapping.MapFactory;
import com.nokia.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Initializes the underlying HERE map factory.
 *
 * @see com.nokia.android.gms.maps.MapView
 */

public final class MapsInitializer {

    /**
     * Initializes the map factory. If initialization fails, a
     * {@link GooglePlayServicesNotAvailableException} carrying the error ordinal
     * is thrown from the initialization callback.
     *
     * @param context the context.
     */
    public static void initialize(Context context) {
        // BitmapDescriptorFactory reads resources, assets and files through this context.
        GoogleMap.setApplicationContext(context);
        // NONE ends silently. Any other error becomes an exception raised inside the listener.
        // Callers see InitError's ordinal, so its value depends on the enum's declaration order.
        MapFactory.initFactory(context, new FactoryInitListener() {
            public void onFactoryInitializationCompleted(InitError error) {
                if (error == InitError.NONE) {
                    return;
                }
                throw new GooglePlayServicesNotAvailableException(error.ordinal());
            }
        });
    }

}
