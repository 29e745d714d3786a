/*
 * Keeps an editable copy of a polygon's options and mirrors it onto a map polygon through the
 * shared MapEventQueue. addPolygon copies m_options into m_polygonOptions and posts an event whose
 * run calls doAdd. doAdd converts the LatLng vertices and holes into Geo objects, creates the map
 * polygon, applies every style setter and adds it to the map. Each style setter updates the copy
 * first and then, once a map polygon exists, posts an event that reads the value back from the
 * copy. Getters read only the copy, so they return a new value before the map shows it.
 */
package com.nokia.android.gms.maps.model;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.GeoPolygon;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapOverlayType;
import com.here.android.mapping.MapPolygon;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
	protected MapView               m_mapView               = null;
	protected PolygonOptions        m_options;
	/**
	 * Singleton queue; every change to the map object goes through an event posted here.
	 */
	private MapEventQueue           m_queue                 = MapEventQueue.getInstance();
	// Set once and kept, so it neither changes with the options nor repeats between polygons.
	private final String            m_id                    = "Polygon-" + s_count++;
	/**
	 * Each new instance reads this counter and then increments it, so the first polygon gets
	 * Polygon-0 and the second Polygon-1.
	 */
	private static int              s_count                 = 0;
	/**
	 * Null until doAdd creates it, and again after a posted removal runs; setters check it to
	 * decide whether to post an update.
	 */
	private MapPolygon              m_mapPolygon;
	/**
	 * Set by addPolygon; until then every getter and setter throws NullPointerException on it.
	 */
	private PolygonOptions          m_polygonOptions;

	private Map map()
	{
		return (Map)m_mapView.getMap();
	}
	/**
	 * Runs inside a queued event. The style setters it calls find m_mapPolygon set, so each posts
	 * its own update that runs after doAdd returns. If creation or setup throws, remove is called,
	 * and it posts a removal only when m_mapPolygon was already assigned.
	 */
	private void doAdd() {
    	GeoPolygon geoPolygon = createGeoPolygon(m_polygonOptions.getPoints());
    	List<GeoPolygon> geoPolygonHoles = createGeoPolygonHoles(m_polygonOptions.getHoles());
    	try {
    		m_mapPolygon = MapFactory.createMapPolygon(geoPolygon, geoPolygonHoles);
        	m_mapPolygon.setOverlayType(MapOverlayType.ROAD_OVERLAY);
	    	setFillColor(m_polygonOptions.getFillColor());
	    	setStrokeColor(m_polygonOptions.getStrokeColor());
	    	setGeodesic(m_polygonOptions.isGeodesic());
	    	setStrokeWidth(m_polygonOptions.getStrokeWidth());
	    	setZIndex(m_polygonOptions.getZIndex());
	    	setVisible(m_polygonOptions.isVisible());
	    	map().addMapObject(m_mapPolygon);
    	}
    	catch (Exception ex) {
    		remove();
    	}
	}
    /**
     * Returns null for a null or empty list, or when any conversion throws, since the catch
     * discards the exception. Otherwise it keeps vertex order: three LatLngs give three
     * GeoCoordinates in the same order.
     */
    private GeoPolygon createGeoPolygon(List<LatLng> points) {
    	GeoPolygon geoPolygon = null;
    	if (points != null && points.size() > 0) {
	    	try {
	    		int numOfPoints = points.size();
	    		ArrayList<GeoCoordinate> pointList = new ArrayList<GeoCoordinate>(numOfPoints);
	    		for (int i = 0; i < numOfPoints; i++) {
	    			LatLng pt = points.get(i);
	    			pointList.add(MapFactory.createGeoCoordinate(pt.latitude, pt.longitude));
	    		}
	    		geoPolygon = MapFactory.createGeoPolygon(pointList);
	    	}
	    	catch (Exception ex) {
	    	}
    	}
    	return geoPolygon;
    }
    /**
     * Null or empty holes are skipped, so two holes where one is empty yield a one-element list;
     * the result is never null.
     */
    private List<GeoPolygon> createGeoPolygonHoles(List<List<LatLng>> holes) {
    	List<GeoPolygon> geoPolygonHoles = new ArrayList<GeoPolygon>();
    	if (holes != null && !holes.isEmpty()) {
    		for (List<LatLng> hole : holes) {
    			if (hole != null && !hole.isEmpty()) {
		    		int numOfPoints = hole.size();
		    		ArrayList<GeoCoordinate> pointList = new ArrayList<GeoCoordinate>(numOfPoints);
		    		for (int i = 0; i < numOfPoints; i++) {
		    			LatLng pt = hole.get(i);
		    			pointList.add(MapFactory.createGeoCoordinate(pt.latitude, pt.longitude));
		    		}
		    		geoPolygonHoles.add(MapFactory.createGeoPolygon(pointList));    			
    			}
    		}
    	}
    	return geoPolygonHoles;
    }
	/**
	 * Works on a copy, so later changes to m_options do not reach this polygon. The copy has new
	 * outer lists but shares the hole lists and LatLng objects.
	 */
	protected void addPolygon() {
		m_polygonOptions = new PolygonOptions(m_options);
    	m_queue.post(new MapEvent(m_mapView) {
    		public void run(Object arg, Map map) {
    			doAdd();
    		}
    	});
	}

	public int getFillColor()
	{
		return m_polygonOptions.getFillColor();
	}
	
	public java.util.List<java.util.List<LatLng>> getHoles()
	{
		// Only the outer list is new; each inner hole list is the same object held by the options.
		return new ArrayList<List<LatLng>>(m_polygonOptions.getHoles());
	}
	
	public String getId()
	{
		return m_id;
	}
	
	public List<LatLng> getPoints()
	{
		return new ArrayList<LatLng>(m_polygonOptions.getPoints());
	}
	
	
	public int getStrokeColor()
	{
		return m_polygonOptions.getStrokeColor();
	}
	
	public float getStrokeWidth()
	{
		return m_polygonOptions.getStrokeWidth();
	}
	
	public float getZIndex()
	{
		return m_polygonOptions.getZIndex();
	}
	
	public boolean isGeodesic()
	{
		return m_polygonOptions.isGeodesic();
	}
	
	
	public boolean isVisible()
	{
		return m_polygonOptions.isVisible();
	}
		
	/**
	 * The null check runs when the call is made; the map object is removed and the field cleared
	 * only when the event runs.
	 */
	public void remove()
	{
		if (m_mapPolygon != null) {
	    	m_queue.post(new MapEvent(m_mapView) {
	    		public void run(Object arg, Map map) {
	    			map.removeMapObject(m_mapPolygon);
	    			m_mapPolygon = null;
	    		}
	    	});
		}
	}
		
	public void setFillColor(int color)
	{
		m_polygonOptions.fillColor(color);
		if (m_mapPolygon != null) {
	    	m_queue.post(new MapEvent(m_mapView) {
	    		public void run(Object arg, Map map) {
	    			// Checked again because a removal may clear the field between post and run.
	    			// The colour is read at run time, so if several updates are queued, all apply
	    			// the latest value.
	    			if (m_mapPolygon != null) m_mapPolygon.setFillColor(m_polygonOptions.getFillColor());
	    		}
	    	});
		}
	}
	
	public void setGeodesic(boolean geodesic)
	{
		m_polygonOptions.geodesic(geodesic);
		if (m_mapPolygon != null) {
	    	m_queue.post(new MapEvent(m_mapView) {
	    		public void run(Object arg, Map map) {
	    			if (m_mapPolygon != null) m_mapPolygon.setGeodesicEnabled(m_polygonOptions.isGeodesic());
	    		}
	    	});
		}
	}
		
	public void setHoles(List<? extends List<LatLng>> holes)
	{
		// Holes are replaced as a whole. A null hole makes addHole throw after the old holes are
		// already cleared. The old map polygon is then removed and doAdd builds a new one from the
		// full options.
		m_polygonOptions.clearHoles();
		if (holes != null) {
			for (List<LatLng> hole : holes) {
				m_polygonOptions.addHole(hole);
			}
		}
    	m_queue.post(new MapEvent(m_mapView) {
    		public void run(Object arg, Map map) {
    			remove();
    			doAdd();
    		}
    	});
	}
	
	public void setPoints(List<LatLng> points)
	{
		// Null clears all vertices. A null element makes addAll throw after the earlier ones are
		// appended. The old map polygon is then replaced by a new one.
		m_polygonOptions.clearPoints();
		if (points != null) {
			m_polygonOptions.addAll(points);
		}
    	m_queue.post(new MapEvent(m_mapView) {
    		public void run(Object arg, Map map) {
    			remove();
    			doAdd();
    		}
    	});
	}
	
	
	public void setStrokeColor(int color)
	{
		m_polygonOptions.strokeColor(color);
		if (m_mapPolygon != null) {
	    	m_queue.post(new MapEvent(m_mapView) {
	    		public void run(Object arg, Map map) {
	    			if (m_mapPolygon != null) m_mapPolygon.setLineColor(m_polygonOptions.getStrokeColor());
	    		}
	    	});
		}
	}
	
	public void setStrokeWidth(float width)
	{
		m_polygonOptions.strokeWidth(width);
		if (m_mapPolygon != null) {
	    	m_queue.post(new MapEvent(m_mapView) {
	    		public void run(Object arg, Map map) {
	    			// The cast truncates, so a width of 2.7 reaches the map as 2.
	    			if (m_mapPolygon != null) m_mapPolygon.setLineWidth((int)m_polygonOptions.getStrokeWidth());
	    		}
	    	});
		}
	}
	
	public void setVisible(boolean visible)
	{
		m_polygonOptions.visible(visible);
		if (m_mapPolygon != null) {
	    	m_queue.post(new MapEvent(m_mapView) {
	    		public void run(Object arg, Map map) {
	    			if (m_mapPolygon != null) m_mapPolygon.setVisible(m_polygonOptions.isVisible());
	    		}
	    	});
		}
	}
	
	public void setZIndex(float zIndex)
	{
		m_polygonOptions.zIndex(zIndex);
		// For example, 1.5 becomes 1500 and 0.0004 becomes 0 after truncation.
		if (m_mapPolygon != null) {
	    	m_queue.post(new MapEvent(m_mapView) {
	    		public void run(Object arg, Map map) {
	    			// the float z-index is scaled to the map's integer z-index
	    			if (m_mapPolygon != null) m_mapPolygon.setZIndex((int)(m_polygonOptions.getZIndex()*1000));
	    		}
	    	});
		}
	}
	/**
	 * Uses only the options copy, matching equals; the id and the map object play no part.
	 */
	@Override
	public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((m_polygonOptions == null) ? 0 : m_polygonOptions.hashCode());
	return result;
	}
	/**
	 * Two polygons with equal options are equal even though their ids differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Polygon))
			return false;
		Polygon other = (Polygon) obj;
		if (m_polygonOptions == null) {
			if (other.m_polygonOptions != null)
				return false;
		}
		else if (!m_polygonOptions.equals(other.m_polygonOptions))
			return false;
		return true;
	}

}
