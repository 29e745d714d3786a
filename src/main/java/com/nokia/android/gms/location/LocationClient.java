/*
 * Adapts the HERE map engine's positioning to a location-client interface. connect() initializes
 * the static map factory, then notifies connection callbacks and starts the positioning manager;
 * disconnect() notifies callbacks and stops it. Engine positions reach m_PositioningListener, are
 * converted to an android Location by getMyLocation, cached, and posted to each registered
 * listener through the Handler stored with it. A PendingIntent request is wrapped in a listener
 * that sends the location as an Intent extra. Connected state combines the static map engine with
 * the per-client disconnect flag.
 */
package com.nokia.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.GeoPosition;
import com.here.android.common.LocationMethod;
import com.here.android.common.LocationStatus;
import com.here.android.common.PositionListener;
import com.here.android.common.PositioningManager;
import com.here.android.mapping.FactoryInitListener;
import com.here.android.mapping.InitError;
import com.here.android.mapping.MapFactory;
import com.nokia.android.gms.common.ConnectionResult;
import com.nokia.android.gms.common.GooglePlayServicesClient;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;

import java.util.HashMap;
import java.util.Map;

public  class LocationClient {
	
	/**
	 * Each listener maps to the Handler its updates are posted on; registering the same listener
	 * again replaces its Handler.
	 */
	private final HashMap<LocationListener, Handler> m_locationListeners = new HashMap<LocationListener, Handler>();
	/**
	 * Handlers here come from new Handler() in the register methods, so callbacks run on the
	 * Looper of the thread that registered them.
	 */
	private final HashMap<GooglePlayServicesClient.ConnectionCallbacks, Handler> m_connectionCallbacks = new HashMap<GooglePlayServicesClient.ConnectionCallbacks, Handler>();
	private final HashMap<GooglePlayServicesClient.OnConnectionFailedListener, Handler> m_onConnectionFailedListeners = new HashMap<GooglePlayServicesClient.OnConnectionFailedListener, Handler>();
	// The listener wrapping each PendingIntent, so removeLocationUpdates(PendingIntent) can find it.
	private final HashMap<PendingIntent, LocationListener> m_pendingIntentListeners = new HashMap<PendingIntent, LocationListener>();
	private Context m_context;
	/**
	 * Extra key under which the PendingIntent wrapper puts the Location in the Intent it sends.
	 */
	public static final String KEY_LOCATION_CHANGED = "com.google.android.gms.location.LOCATION";

	/**
	 * Written by onMyLocationChanged under the m_locationListeners lock; getLastLocation returns
	 * it before querying the engine.
	 */
	private  Location m_lastLocation;
	// Set by disconnect and cleared by connect, so a client can connect again while the engine exists.
	private boolean m_disconnected;
			
	/**
	 * Receives engine positions while setPositionManagerEnabled(true) has it attached; fix-status
	 * changes are ignored.
	 */
	private PositionListener m_PositioningListener = new PositionListener() {

		@Override
		public void onPositionUpdated(LocationMethod lm, GeoPosition gp) {
			onMyLocationChanged(getMyLocation(gp, lm));
		}

		public void onPositionFixChanged(LocationMethod method, LocationStatus status) {

		}
	};
	
	/**
	 * Called on the engine's callback thread; holding the m_locationListeners lock keeps the cache
	 * update and the iteration consistent with concurrent register and remove calls.
	 */
	private void onMyLocationChanged(Location location) {
		
		synchronized (m_locationListeners) {
			
			m_lastLocation = location;
			
			for(final Map.Entry<LocationListener, Handler> entry : m_locationListeners.entrySet()) {
				// Each listener is called later on its own Handler's thread, not on the engine's
				// thread.
				entry.getValue().post(new Runnable(){

					@Override
					public void run() {
						entry.getKey().onLocationChanged(location);	
					}					
				});
			}
		}
	}

	/**
	 * Because m_disconnected starts false, a client built while the engine already exists counts
	 * as connected, so registerConnectionCallbacks posts onConnected without any connect() call.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener){
		registerConnectionCallbacks(connectionCallbacks);
		registerConnectionFailedListener(connectionFailedListener);
		m_context = context;
	}
	
	public void requestLocationUpdates(LocationRequest locationRequest, final PendingIntent callbackIntent) {

		// A CanceledException from send is caught and ignored, so the wrapper stays registered
		// until removeLocationUpdates(PendingIntent).
		LocationListener listener = new LocationListener() {

			public void onLocationChanged(Location location) {
				final Intent intent = new Intent();
				intent.putExtra(KEY_LOCATION_CHANGED, location);
				try {
					callbackIntent.send(m_context, 0, intent);
				} catch (PendingIntent.CanceledException e) {					
				}
			}

		};
		// This map is guarded by the m_locationListeners lock, which
		// removeLocationUpdates(PendingIntent) also holds while removing from both maps.
		synchronized (m_locationListeners) {
			m_pendingIntentListeners.put(callbackIntent, listener);
		}
		requestLocationUpdates(locationRequest, listener);
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one.
	 */
	public void requestLocationUpdates(final LocationRequest locationRequest, LocationListener locationListener) {
		requestLocationUpdates(locationRequest, locationListener, new Handler());
	}	
	
	
	/**
	 * Starting positioning is posted to MapEventQueue rather than done here, so it happens when
	 * the queue runs the event.
	 */
	private void requestLocationUpdates(final LocationRequest locationRequest, LocationListener locationListener, Handler handler) {
		
		synchronized (m_locationListeners) {
			m_locationListeners.put(locationListener, handler);
		}
		
		MapEventQueue.getInstance().post(new MapEvent() {
			@Override
			public void run(Object container,
					com.here.android.restricted.mapping.Map map) {
				setPositionManagerEnabled(true);									
			}
		});		
	}	
	
	/**
	 * Same as the Handler variant, but updates are delivered on the given Looper.
	 */
	public void requestLocationUpdates(final LocationRequest locationRequest, LocationListener listener, Looper looper) {
		requestLocationUpdates(locationRequest, listener, new Handler(looper));
	}	
	
	/**
	 * If the client is already connected, onConnected is posted at once, because connect() returns
	 * early in that case and would never call it.
	 */
	public void registerConnectionCallbacks(final GooglePlayServicesClient.ConnectionCallbacks listener) {
		synchronized (m_connectionCallbacks) {
			m_connectionCallbacks.put(listener, new Handler());			
		}
		if(isConnected()){
			m_connectionCallbacks.get(listener).post(new Runnable() {				
				@Override
				public void run() {
					listener.onConnected(null);
				}
			});				
		}
	}
	
	public void registerConnectionFailedListener(GooglePlayServicesClient.OnConnectionFailedListener listener) {
		synchronized (m_onConnectionFailedListeners) {
			m_onConnectionFailedListeners.put(listener, new Handler());
		}
	}
	
	/**
	 * Only removes the listener; the positioning manager keeps running until disconnect, even with
	 * no listeners left.
	 */
	public void removeLocationUpdates(LocationListener listener) {
		synchronized (m_locationListeners) {
			m_locationListeners.remove(listener);			
		}
	}
	
	/**
	 * Removes the wrapper from m_pendingIntentListeners, then the listener map; an unknown intent
	 * yields null, which removes nothing.
	 */
	public void removeLocationUpdates(PendingIntent intent) {
		synchronized (m_locationListeners) {
			m_locationListeners.remove(m_pendingIntentListeners.remove(intent));
		}
	}
	
	public void unregisterConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks listener) {
		
		synchronized (m_connectionCallbacks) {			 
			m_connectionCallbacks.remove(listener);			
		}
		
	}
	
	public void unregisterConnectionFailedListener(GooglePlayServicesClient.OnConnectionFailedListener listener) {
	
		synchronized (m_onConnectionFailedListeners) {
			m_onConnectionFailedListeners.remove(listener);			
		}		
	}
		
	/**
	 * This is a no-op while connected. On success, every registered callback gets
	 * onConnected and positioning starts. On failure, every failure listener gets a
	 * ConnectionResult with code 3.
	 */
	public void connect() {
		
		if (isConnected()) {
			return;			
		}
		// Clearing the flag first means that if the engine still exists from an earlier
		// connection, isConnected turns true before initialization completes.
		m_disconnected = false;
		
		// On InitError.NONE, onConnected is posted to every callback registered at completion time
		// and positioning is enabled directly, not through MapEventQueue.
		MapFactory.initFactory(m_context, new FactoryInitListener() {
			
			public void onFactoryInitializationCompleted(InitError error) {
				
				if(error == InitError.NONE) {
					for (final Map.Entry<GooglePlayServicesClient.ConnectionCallbacks, Handler> entry : m_connectionCallbacks.entrySet()){
						
						entry.getValue().post(new Runnable() {							
							@Override
							public void run() {
								entry.getKey().onConnected(null);	
							}
						});									
					}
					
					setPositionManagerEnabled(true);
				} else {
					// The specific InitError is not passed on; every failure listener gets the
					// same ConnectionResult.
					for (final Map.Entry<GooglePlayServicesClient.OnConnectionFailedListener, Handler> entry : m_onConnectionFailedListeners.entrySet()) {
						
						entry.getValue().post(new Runnable() {							
							@Override
							public void run() {								
								entry.getKey().onConnectionFailed(new ConnectionResult(3, null));
							}
						});									
					}					
				}		
			}
		});		
	}
	
	/**
	 * Posts onDisconnected to each callback whatever the current state, then sets the flag and
	 * detaches and stops positioning.
	 */
	public void disconnect() {
		
		for (final Map.Entry<GooglePlayServicesClient.ConnectionCallbacks, Handler> entry : m_connectionCallbacks.entrySet()){
			
			entry.getValue().post(new Runnable() {
				@Override
				public void run() {
				entry.getKey().onDisconnected();	
				}
			});
		}
		
		// The static engine stays alive, so this flag alone is what makes isConnected false for
		// this client.
		m_disconnected = true;
		setPositionManagerEnabled(false);
	}
	
	/**
	 * A client is connected while the static map engine exists, from its creation or its connect
	 * until its disconnect.
	 */
	public boolean isConnected() {
		// With the engine created and no disconnect, this is true; after disconnect() it is false
		// until connect() clears the flag.
		return !m_disconnected && MapFactory.getMapEngine() != null;
	}
	

	/**
	 * The cached location persists after disconnect; without it, the engine's current position is
	 * used only if the engine exists and the position is valid, otherwise null.
	 */
	public Location getLastLocation() {
		
		if(m_lastLocation != null) {
			return m_lastLocation;
		}
		
		GeoPosition gp = null;
		PositioningManager pM = null;
		if(MapFactory.getMapEngine() != null) {
			pM = MapFactory.getPositioningManager();
			gp = pM.getPosition();
		}
		
        return (gp != null && gp.isValid()) ? getMyLocation(gp, pM.getLocationMethod()) : null;
	}
	
	/**
	 * Enabling attaches m_PositioningListener and starts with GPS_NETWORK; disabling reverses both
	 * steps.
	 */
	private void setPositionManagerEnabled(boolean isEnabled) {
		
		PositioningManager pM = MapFactory.getPositioningManager();
		if(isEnabled) {
			pM.addPositionListener(m_PositioningListener);						
			pM.start(LocationMethod.GPS_NETWORK);
		} else {		
			pM.removePositionListener(m_PositioningListener);
			pM.stop();
		}
	}
		
	/**
	 * GPS and NETWORK map to the matching LocationManager providers; any other method keeps the
	 * initial provider string.
	 */
	private Location getMyLocation(GeoPosition geoPos, LocationMethod lm) {
		
		String provider ="";
		switch(lm) {
		case GPS:
			provider = LocationManager.GPS_PROVIDER;
			break;
		case NETWORK:
			provider = LocationManager.NETWORK_PROVIDER;
			break;
		default:
			break;
		}
		
      Location loc = new Location(provider);
      GeoCoordinate gC = geoPos.getCoordinate();
      
      loc.setLatitude(gC.getLatitude());
      loc.setLongitude(gC.getLongitude());
      loc.setAltitude(gC.getAltitude());    
      
      // Heading and speed are cast to float and compared with the float marker; when unknown, the
      // setter is skipped, so hasBearing and hasSpeed stay false.
      float norm = (float)geoPos.getHeading();
      
      // 1.0737418E09 marks a value as unknown
      if(norm != 1.0737418E09F) {
    	  loc.setBearing(norm);	  
      }    
      
      norm = (float) geoPos.getSpeed();
      
      if(norm != 1.0737418E09F) {
    	  loc.setSpeed(norm);  
      }
      
      // The cast applies to the sum before halving: latitude accuracy 10 and longitude accuracy 20
      // give (float)30 / 2 = 15.0.
      double latAccuracy = geoPos.getLatitudeAccuracy();
      double lngAccuracy = geoPos.getLongitudeAccuracy();
      
      // accuracy is the mean of latitude and longitude accuracy
      if((latAccuracy != 1.073741824E09) && (lngAccuracy != 1.073741824E09)) {
    	  loc.setAccuracy((float)(latAccuracy+lngAccuracy)/2);
      }
      
      return loc;
    }

}
