package com.nokia.android.gms.maps.model;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.GeoPolyline;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapOverlayType;
import com.here.android.mapping.MapPolyline;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Polyline. Defines a vector of points.
 */
public class Polyline {
	protected MapView        		m_mapView           = null;
	protected PolylineOptions 		m_options;
	/**
	 * Wraps one map polyline. Property values live in m_polylineOptions, and map changes are
	 * posted to MapEventQueue. m_mapPolyline is null before doAdd succeeds and after remove runs.
	 */
	private MapEventQueue    		m_queue             = MapEventQueue.getInstance();
	// Set once and kept, so it neither changes with the options nor repeats between polylines.
	private final String    		m_id                = "Polyline-" + s_count++;
	private static int      		s_count             = 0;
	private MapPolyline       		m_mapPolyline;
	private PolylineOptions   		m_polylineOptions;

	protected void addPolyline()
	{
		// This works on a copy, so later edits to m_options do not affect this polyline. Only the
		// points list is new.
		m_polylineOptions = new PolylineOptions(m_options);
		m_queue.post(new MapEvent(m_mapView) {
			public void run(Object arg, Map map) {
				doAdd();
			}
		});
	}
	private Map map()
	{
		return (Map)m_mapView.getMap();
	}
	private void doAdd() {
		// This call is outside the try and createGeoPolyline catches nothing, so an exception
		// while converting leaves the event. Null or empty points give a null geometry.
		GeoPolyline geoPolyline = createGeoPolyline(m_polylineOptions.getPoints());
		try {
			m_mapPolyline = MapFactory.createMapPolyline(geoPolyline);
			m_mapPolyline.setOverlayType(MapOverlayType.ROAD_OVERLAY);
			// m_mapPolyline is already set, so each setter posts its own event. Each event reads
			// the value from the options when it runs.
			setColor(m_polylineOptions.getColor());
		    setGeodesic(m_polylineOptions.isGeodesic());
		    setWidth(m_polylineOptions.getWidth());
		    setZIndex(m_polylineOptions.getZIndex());
		    setVisible(m_polylineOptions.isVisible());
			map().addMapObject(m_mapPolyline);
		}
		catch (Exception ex) {
			// remove posts only when m_mapPolyline is non-null, so a failure inside
			// createMapPolyline posts nothing.
			remove();
		}
	}
    private GeoPolyline createGeoPolyline(List<LatLng> points) {
    	GeoPolyline geoPolyline = null;
    	if (points != null && !points.isEmpty()) {
    		int numOfPoints = points.size();
    		ArrayList<GeoCoordinate> coords = new ArrayList<GeoCoordinate>(numOfPoints);
    		for (int i = 0; i < numOfPoints; i++) {
    			LatLng pt = points.get(i);
    			coords.add (MapFactory.createGeoCoordinate(pt.latitude, pt.longitude));
    		}
    		geoPolyline = MapFactory.createGeoPolyline(coords);
    	}
    	return geoPolyline;
    }
	/**
	 * Returns the color of this polyline (in the int format for a Color).
	 * 
	 * @return the color of this polyline
	 */
	public int getColor()
	{
		return m_polylineOptions.getColor();
	}

	/**
	 * Returns this polyline's identifier.
	 * 
	 * @return the polyline's identifier
	 */
	public String getId()
	{
		return m_id;
	}

	/**
	 * Returns this polyline's list of vertices.
	 * 
	 * @return the vertices
	 */
	public List<LatLng> getPoints()
	{
		// The caller gets a copy, so changing it does not move the polyline.
		return new ArrayList<LatLng>(m_polylineOptions.getPoints());
	}

	/**
	 * Returns this polyline's width, in screen pixels.
	 * 
	 * @return the width in screen pixels
	 */
	public float getWidth()
	{
		return m_polylineOptions.getWidth();
	}

	/**
	 * Gets the stacking index of the polyline.
	 * 
	 * @return the z-index of the polyline
	 */
	public float getZIndex()
	{
		return m_polylineOptions.getZIndex();
	}

	/**
	 * Indicates whether the segments of the polyline are rendered as geodesic.
	 * 
	 * @return true if the segments of the polyline are rendered as geodesic;
	 *         false if the segments are rendered as straight lines
	 */
	public boolean isGeodesic()
	{
		return m_polylineOptions.isGeodesic();
	}

	/**
	 * Indicates whether the polyline is displayed.
	 * 
	 * @return true if the polyline is visible, false otherwise
	 */
	public boolean isVisible()
	{
		return m_polylineOptions.isVisible();
	}

	/**
	 * Removes this polyline from the map.
	 */
	public void remove()
	{
		if (m_mapPolyline != null) {
			m_queue.post(new MapEvent(m_mapView) {
				public void run(Object arg, Map map) {
					map.removeMapObject(m_mapPolyline);
					// With the field cleared, the setters stop posting updates for this object.
					m_mapPolyline = null;
				}
			});
		}
	}

	/**
	 * Sets the color of this polyline, and displays it on the map.
	 * 
	 * @param color
	 *            color of this polyline (in the int format for a Color)
	 */
	public void setColor(int color)
	{
		m_polylineOptions.color(color);
		if (m_mapPolyline != null) {
			m_queue.post(new MapEvent(m_mapView) {
				public void run(Object arg, Map map) {
					if (m_mapPolyline != null) m_mapPolyline.setLineColor(m_polylineOptions.getColor());
				}
			});
		}
	}

	/**
	 * Sets whether the segments of the polyline are rendered as geodesic, or
	 * are rendered as straight lines in screen space.
	 * 
	 * @param geodesic
	 *            if true, the polyline segments will be geodesic; if false, the
	 *            polyline segements will be straight
	 */
	public void setGeodesic(boolean geodesic)
	{
		m_polylineOptions.geodesic(geodesic);
		if (m_mapPolyline != null) {
			m_queue.post(new MapEvent(m_mapView) {
				public void run(Object arg, Map map) {
					if (m_mapPolyline != null) m_mapPolyline.setGeodesicEnabled(m_polylineOptions.isGeodesic());
				}
			});
		}
	}

	/**
	 * Sets this polyline's list of vertices.
	 * 
	 * @param points
	 *            the list of vertices, specified as LatLng values
	 */
	public void setPoints(List<LatLng> points)
	{
		m_polylineOptions.clearPoints();
		if (points != null) {
			// Null clears all vertices, and a null element throws after the earlier ones are
			// appended. The old map polyline is then removed and doAdd builds a new one from the
			// options.
			m_polylineOptions.addAll(points);
		}
		m_queue.post(new MapEvent(m_mapView) {
			public void run(Object arg, Map map) {
				remove();
				doAdd();
			}
		});
	}

	/**
	 * Sets the visibility of this polyline, and displays or hides it on the
	 * map.
	 * 
	 * @param visible
	 *            true to display the polyline; false to hide it
	 */
	public void setVisible(boolean visible)
	{
		m_polylineOptions.visible(visible);
		if (m_mapPolyline != null) {
			m_queue.post(new MapEvent(m_mapView) {
				public void run(Object arg, Map map) {
					if (m_mapPolyline != null) m_mapPolyline.setVisible(m_polylineOptions.isVisible());
				}
			});
		}
	}

	/**
	 * Sets the width of this polyline, and displays it on the map.
	 * 
	 * @param width
	 *            the width of the polyline, in screen pixels
	 */
	public void setWidth(float width)
	{
		m_polylineOptions.width(width);
		if (m_mapPolyline != null) {
			m_queue.post(new MapEvent(m_mapView) {
				public void run(Object arg, Map map) {
					// The width is truncated, so 3.7 becomes 3.
					if (m_mapPolyline != null) m_mapPolyline.setLineWidth((int)m_polylineOptions.getWidth());
				}
			});
		}
	}

	/**
	 * Sets the z-index of the polyline.
	 * 
	 * @param zIndex
	 *            the z-index of the polyline
	 */
	public void setZIndex(float zIndex)
	{
		// Example: 0.25 gives 250 and 0.0004 gives 0.
		m_polylineOptions.zIndex(zIndex);
		if (m_mapPolyline != null) {
			m_queue.post(new MapEvent(m_mapView) {
				public void run(Object arg, Map map) {
					// the float z-index is scaled to the map's integer z-index
					if (m_mapPolyline != null) m_mapPolyline.setZIndex((int)(m_polylineOptions.getZIndex()*1000));
				}
			});
		}
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the options count, and equals matches this. A Polyline must not change while it is
		// stored as a hash key.
		result = prime * result + ((m_polylineOptions == null) ? 0 : m_polylineOptions.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Polyline))
			return false;
		Polyline other = (Polyline) obj;
		if (m_polylineOptions == null) {
			if (other.m_polylineOptions != null)
				return false;
		}
		else if (!m_polylineOptions.equals(other.m_polylineOptions))
			return false;
		return true;
	}

}
