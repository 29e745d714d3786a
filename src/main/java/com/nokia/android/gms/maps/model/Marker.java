/*
 * Wraps a HERE MapMarker behind a Google-Maps-style Marker API. Each public setter records the new
 * value in m_options at once and posts a MapEvent to the shared MapEventQueue. When that event
 * runs, it calls the matching do* method, which applies the value to the native m_mapMarker.
 * Getters read m_options or m_isInfoShown, so they report a change before it reaches the map.
 * doAddMarker builds the native marker from m_options, and every later event except addMarker's
 * carries the m_markerAdded condition. equals and hashCode compare option values, not the id or
 * the native marker.
 */
package com.nokia.android.gms.maps.model;

import android.graphics.PointF;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.Image;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapMarker;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;
import com.nokia.android.gms.maps.GoogleMap;

import java.util.ArrayList;

/**
 * Marker.java 
 * MapMarker implementation of Marker
 */
public class Marker {

	/**
	 * Null until doAddMarker runs inside the add event; m_markerAdded tests this field.
	 */
	protected MapMarker m_mapMarker;
	/**
	 * Holds the requested state. Getters, equals and hashCode read it, so it changes immediately
	 * even while the native update is still waiting in the queue.
	 */
	protected MarkerOptions m_options;
	protected MapView m_mapView;
	protected GoogleMap mGoogleMap;
	
	/**
	 * Set by showInfoWindow and hideInfoWindow before their events run, so it reports the last
	 * request rather than the bubble's current state.
	 */
	private boolean m_isInfoShown;
	private MapEventQueue mQueue = MapEventQueue.getInstance();
	/**
	 * The add event can still be waiting for the map when the map is ready for a later event, so
	 * the changes and the removal wait for the native marker.
	 */
	private final MapEvent.Condition m_markerAdded = new MapEvent.Condition() {
		public boolean test() { return m_mapMarker != null; }
	};
	// Set once and kept, so it neither changes with the options nor repeats between markers.
	private final String m_id = "Marker-" + s_count++;
	/**
	 * The instance initializer of m_id increments this static counter for each Marker built, so
	 * the first marker gets "Marker-0" and the next "Marker-1".
	 */
	private static int s_count = 0;

	/**
	 * Posted with no condition, because this event is the one that creates m_mapMarker for the
	 * others to wait on.
	 */
	protected void addMarker()
	{
		mQueue.post(new MapEvent(m_mapView) {
			
			@Override
			public void run(Object param, Map map) {
				doAddMarker();
			}
		});
	}
	
	/**
	 * Cast to the restricted Map type, which provides the addMapObject and removeMapObject calls
	 * used here.
	 */
	private Map map()
	{
		return (Map)m_mapView.getMap();
	}

	/**
	 * Builds the native marker in one of three ways: no descriptor gives the default pin, a
	 * default descriptor gives the pin tinted by hue when hue is enabled, and any other descriptor
	 * gives an image made from its bitmap.
	 */
	private void doAddMarker()
	{
		LatLng position = m_options.getPosition();
		GeoCoordinate coordinate = MapFactory.createGeoCoordinate(position.latitude,
		    position.longitude);
		BitmapDescriptor bitmapDescriptor = m_options.getIcon();
		if(bitmapDescriptor == null) //Default icon
		{
			m_mapMarker = MapFactory.createMapMarker();
			m_mapMarker.setCoordinate(coordinate);
		}
		else
		{
			if(bitmapDescriptor.m_isDefault) // Default icon with colour
			{
				if(bitmapDescriptor.m_isHueEnabled)
					m_mapMarker = MapFactory.createMapMarker(bitmapDescriptor.m_hue);
				else
					m_mapMarker = MapFactory.createMapMarker();
				m_mapMarker.setCoordinate(coordinate);
			}
			else // Custom icon
			{
				Image image = MapFactory.createImage();
				image.setBitmap(bitmapDescriptor.m_bitmap);
				m_mapMarker = MapFactory.createMapMarker(coordinate, image);
			}
		}
		// applyAnchor reads m_mapMarker.getIcon() for pixel sizes, so it must run after the marker
		// exists and has its final icon.
		applyAnchor();
		m_mapMarker.setDescription(m_options.getSnippet());
		m_mapMarker.setTitle(m_options.getTitle());
		m_mapMarker.setVisible(m_options.isVisible());
		m_mapMarker.setDraggable(m_options.isDraggable());
		
		// Added to the map last, so the marker first appears with all of its properties already
		// set.
		map().addMapObject(m_mapMarker);
	}

	/**
	 * Sets the anchor point in pixels of the current icon from m_options' anchor, or the bottom
	 * centre when none is set.
	 */
	private void applyAnchor()
	{
		// anchor() stores both values or neither, so both are either set or unset.
		if((m_options.getAnchorU() != MarkerOptions.INVALID_ANCHOR) && (m_options.getAnchorV() != MarkerOptions.INVALID_ANCHOR)) //anchor set by user
		{
		    // The stored anchor is a fraction of the icon size; for example, a 40x60 icon with
		    // anchor (0.5, 1) gets the pixel point (20, 60).
		    float x = m_mapMarker.getIcon().getWidth() * m_options.getAnchorU();
		    float y = m_mapMarker.getIcon().getHeight() * m_options.getAnchorV();
			PointF p = new PointF(x, y);
			m_mapMarker.setAnchorPoint(p);
		}
		else //default bottom-centre anchor
		{
			// With no user anchor, the point is half the width and the full height, so the bottom
			// centre of the icon sits on the coordinate.
			Image image = m_mapMarker.getIcon();
			m_mapMarker.setAnchorPoint(new PointF(image.getWidth()/2, image.getHeight()));
		}
	}
	
	/**
	 * These setters ignore their argument, and the matching getters return fixed values of 1, 0
	 * and false.
	 */
	public void setAlpha(float alpha) {}

	public float getAlpha() {return 1;}

	public void setRotation(float rotation) {}

	public float getRotation() {return 0;}

	public void setFlat(boolean flat) {}

	public boolean isFlat() {return false;}

	public void setInfoWindowAnchor(float u, float v) {}

	/**
	 * Only the native object leaves the map; m_mapMarker and m_options keep their values.
	 */
	public void remove()
	{
		mQueue.post(new MapEvent(m_mapView) {
			
			@Override
			public void run(Object param, Map map) {
				doRemoveMarker();
			}
		}, m_markerAdded);
	}
	
	protected void doRemoveMarker()
	{
		map().removeMapObject(m_mapMarker);
	}

	/**
	 * The options are updated first so that getters and later icon changes see the new anchor.
	 */
	public void setAnchor(float u, float v)
	{
		m_options.anchor(u, v);
		
		// Both values travel in one list because a MapEvent carries a single parameter;
		// doSetAnchor reads index 0 as u and index 1 as v.
		ArrayList<Float> array = new ArrayList<Float>();
		array.add(u);
		array.add(v);
		
		mQueue.post(new MapEvent(m_mapView, array) {
			
			@Override
			public void run(Object param, Map map) {
				doSetAnchor((ArrayList<Float>)param);				
			}
		}, m_markerAdded);
	}
	
	private void doSetAnchor(ArrayList<Float> array)
	{
		Image image = m_mapMarker.getIcon();
		// The fractions are scaled by the current icon's pixel size; for example, (0.5, 1) on a
		// 40x60 icon gives (20, 60).
		PointF p = new PointF(array.get(0) * image.getWidth(), array.get(1) * image.getHeight());
		m_mapMarker.setAnchorPoint(p);
	}
	
	public void setIcon(BitmapDescriptor icon)
	{
		// A null icon is ignored, so both the options and the native marker keep their current
		// icon.
		if(icon != null)
		{
			m_options.icon(icon);
			mQueue.post(new MapEvent(m_mapView, icon) {
				
				@Override
				public void run(Object param, Map map) {
					doSetIcon((BitmapDescriptor)param);
				}
			}, m_markerAdded);
		}
	}
	
	private void doSetIcon(BitmapDescriptor icon)
	{
		if(icon.m_isDefault) 
		{
			// This temporary marker is built only to take its default, possibly tinted, icon
			// image; it is never added to the map.
			MapMarker mapMarker = null;
			if(icon.m_isHueEnabled)
				mapMarker = MapFactory.createMapMarker(icon.m_hue);
			else
				mapMarker = MapFactory.createMapMarker();
			
			m_mapMarker.setIcon(mapMarker.getIcon());
		}
		else 
		{
			// A new image is set, so the marker takes the change.
			Image image = MapFactory.createImage();
			image.setBitmap(icon.m_bitmap);
			m_mapMarker.setIcon(image);
		}
		// The pixel anchor depends on the icon size, so it is recomputed for the new image from
		// the stored fractions, or set to the bottom centre.
		applyAnchor();
	}

	public String getId()
	{
		return m_id;
	}

	/**
	 * A null position is ignored, so neither the options nor the map change.
	 */
	public void setPosition(LatLng latLng)
	{
		if(latLng != null)
		{
			m_options.position(latLng);
			mQueue.post(new MapEvent(m_mapView, latLng) {
				
				@Override
				public void run(Object param, Map map) {
					doSetPosition((LatLng)param);
				}
			}, m_markerAdded);
		}
	}
	
	private void doSetPosition(LatLng latLng)
	{
		 m_mapMarker.setCoordinate(MapFactory.createGeoCoordinate(latLng.latitude, latLng.longitude));
	}

	public LatLng getPosition()
	{
		return m_options.getPosition();
	}

	public void setTitle(String title)
	{
		// Unlike the position and icon setters, a null title is stored and passed on to the native
		// marker.
		m_options.title(title);
		mQueue.post(new MapEvent(m_mapView, title) {
			
			@Override
			public void run(Object param, Map map) {
				doSetTitle((String)param);
			}
		}, m_markerAdded);
	}
	
	private void doSetTitle(String title)
	{
		m_mapMarker.setTitle(title);
	}

	public String getTitle()
	{
		return m_options.getTitle();
	}

	public void setSnippet(String snippet)
	{
		m_options.snippet(snippet);
		mQueue.post(new MapEvent(m_mapView, snippet) {
			
			@Override
			public void run(Object param, Map map) {
				doSetSnippet((String)param);
			}
		}, m_markerAdded);
	}

	private void doSetSnippet(String snippet)
	{
		m_mapMarker.setDescription(snippet);
	}

	public String getSnippet()
	{
		return m_options.getSnippet();
	}

	public void setDraggable(boolean draggable)
	{
		m_options.draggable(draggable);
		// The boolean is boxed to become the event parameter and is cast back to Boolean in run.
		mQueue.post(new MapEvent(m_mapView, draggable) {
			
			@Override
			public void run(Object param, Map map) {
				doSetDraggable((Boolean)param);
			}
		}, m_markerAdded);
	}
	
	private void doSetDraggable(boolean draggable)
	{
		m_mapMarker.setDraggable(draggable);
	}
	
	public boolean isDraggable() {
		return m_options.isDraggable();
	}

	public void showInfoWindow()
	{
		m_isInfoShown = true;
		// The event captures the value at post time, so show followed by hide posts true and then
		// false, and each is applied in turn.
		mQueue.post(new MapEvent(m_mapView, m_isInfoShown) {
			
			@Override
			public void run(Object param, Map map) {
				doShowInfoWindow((Boolean)param);
			}
		}, m_markerAdded);
	}
	
	public void hideInfoWindow()
	{
		m_isInfoShown = false;
		mQueue.post(new MapEvent(m_mapView, m_isInfoShown) {
			
			@Override
			public void run(Object param, Map map) {
				doShowInfoWindow((Boolean)param);
			}
		}, m_markerAdded);
	}
	
	private void doShowInfoWindow(Boolean showInfo)
	{
		if(showInfo)
			m_mapMarker.showInfoBubble();
		else
			m_mapMarker.hideInfoBubble();
	}
	
	public boolean isInfoWindowShown()
	{
		return m_isInfoShown;
	}

	public void setVisible(boolean visible)
	{
		m_options.visible(visible);
		mQueue.post(new MapEvent(m_mapView, visible) {
			
			@Override
			public void run(Object param, Map map) {
				doSetVisible((Boolean)param);
			}
		}, m_markerAdded);
	}

	/**
	 * Unlike the other do* methods, this one also writes m_options and skips the native call when
	 * the marker does not exist yet.
	 */
	public void doSetVisible(Boolean visible)
	{
		m_options.visible(visible);
		if(m_mapMarker != null)
			m_mapMarker.setVisible(visible);
	}
	
	public boolean isVisible() {
		return m_options.isVisible();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		
		if (this == obj) {
			equal = true;
		}
		else if (obj == null) {
			equal = false;
		}
		else if (!(obj instanceof Marker)) {
			equal = false;
		}
		
		else {
			final Marker other = (Marker) obj;
			
			// If exactly one of the two markers has null options, they are unequal.
			if ((this.m_options == null || other.m_options == null) &&
				other.m_options != this.m_options) {
					equal = false;
				}
			else {
				BitmapDescriptor thisIcon = m_options.getIcon();
				BitmapDescriptor otherIcon = other.m_options.getIcon();
				boolean eq = false;
				if (thisIcon == null) {
					eq = other.m_options.getIcon() == null;
				}
				else if (otherIcon == null) {
					eq = false;
				}
				else {
					// Icons are compared field by field, with the bitmaps compared through equals.
					eq = (thisIcon.m_isDefault == otherIcon.m_isDefault) &&
						(thisIcon.m_isHueEnabled == otherIcon.m_isHueEnabled) &&
						(thisIcon.m_hue == otherIcon.m_hue) &&
						(thisIcon.m_bitmap == null ? otherIcon.m_bitmap == null :
							thisIcon.m_bitmap.equals(otherIcon.m_bitmap));
				}
				
				equal = (this.isVisible() == other.isVisible()) &&
					(this.isDraggable() == other.isDraggable()) && 
					(m_options.getAnchorU() == other.m_options.getAnchorU()) &&
					(m_options.getAnchorV() == other.m_options.getAnchorV()) &&
					eq &&
					(this.getPosition() == null ? other.getPosition() == null:
					this.getPosition().equals(other.getPosition())) &&
					(this.getSnippet() == null ? other.getSnippet() == null:
					this.getSnippet().equals(other.getSnippet())) &&
					(this.getTitle() == null ? other.getTitle() == null:
					this.getTitle().equals(other.getTitle()));
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		// A marker with null options hashes to 1.
		if (this.m_options != null) {
			BitmapDescriptor icon = m_options.getIcon();
			result = prime * result + (this.isVisible() ? 1231 : 1237);
			result = prime * result + (this.isDraggable() ? 1231 : 1237);
			result = prime * result + Float.floatToIntBits(m_options.getAnchorU());
			result = prime * result + Float.floatToIntBits(m_options.getAnchorV());
			result = prime * result + ((icon == null || icon.m_bitmap == null) ? 0: icon.m_bitmap.hashCode());
			result = prime * result + (icon != null ? icon.m_isDefault ? 1231 : 1237 : 0);
			result = prime * result + (icon != null ? icon.m_isHueEnabled ? 1231 : 1237 : 0);
			result = prime * result + (icon != null ? Float.floatToIntBits(icon.m_hue) : 0);
			result = prime * result + ((m_options.getPosition() == null) ? 0: m_options.getPosition().hashCode());
			result = prime * result + ((m_options.getSnippet() == null) ? 0: m_options.getSnippet().hashCode());
			result = prime * result + ((m_options.getTitle() == null) ? 0: m_options.getTitle().hashCode());
			
		}
		return result;
	}
}
