package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mutable property set for a polygon that can travel in a Parcel. The lists are
 * CopyOnWriteArrayList, so iteration sees a snapshot even if the list changes meanwhile.
 */
public final class PolygonOptions implements Parcelable	{
	private int m_colorFill;
	private int m_colorStroke;
	private java.util.List<java.util.List<LatLng>> 	m_holes;
	private boolean m_isGeodesic;
	private boolean m_isVisible;
	private java.util.List<LatLng> m_points;
	private float m_width;
	private float m_zIndex;
	static public final Parcelable.Creator<PolygonOptions> CREATOR = new Parcelable.Creator<PolygonOptions>() {
        public PolygonOptions createFromParcel(Parcel in) {
            return new PolygonOptions(in);
        }
        public PolygonOptions[] newArray(int size) {
            return new PolygonOptions[size];
        }
	};
	/**
	 * Instantiates a new polygon options.
	 */
	public PolygonOptions()
	{
		m_colorFill = 0;
		// In ARGB, 0xFF000000 is full alpha with zero RGB, which is opaque black. The fill default
		// of 0 is fully transparent.
		m_colorStroke = 0xFF000000;
		// From this constructor the lists are never null.
		m_holes = new CopyOnWriteArrayList<java.util.List<LatLng>>();
		m_isGeodesic = false;
		m_isVisible = true;
		m_points = new CopyOnWriteArrayList<LatLng>();
		m_width = 10;
		m_zIndex = 0;
	}
	
	/**
	 * Initializes a new instance of the PolygonOptions class.
	 * 
	 * @param in
	 *            the Parcel to take data from
	 */
	private PolygonOptions(Parcel in) {
	    readFromParcel(in);
	}
	
	/**
	 * Initializes a new instance of the PolygonOptions class.
	 * 
	 * @param polygonOptions
	 *            the PolygonOptions to copy from
	 */
	PolygonOptions(PolygonOptions polygonOptions) {
		m_colorFill = polygonOptions.m_colorFill;
		m_colorStroke = polygonOptions.m_colorStroke;
		// This is a shallow copy: the outer lists are new, but the hole lists and LatLng objects
		// are shared.
		m_holes = new CopyOnWriteArrayList<java.util.List<LatLng>>(polygonOptions.m_holes);
		m_isGeodesic = polygonOptions.m_isGeodesic;
		m_isVisible = polygonOptions.m_isVisible;
		m_points = new CopyOnWriteArrayList<LatLng>(polygonOptions.m_points);
		m_width = polygonOptions.m_width;
		m_zIndex = polygonOptions.m_zIndex;
	}
	/**
	 * Append a vertex to the polygon.
	 * 
	 * The vertices of the polygon are in the order appended.
	 * 
	 * @param point
	 *            the vertex
	 * @return this object
	 */
	public PolygonOptions add(LatLng point) {
		// Rejecting null keeps m_points free of null vertices.
		if (point == null) {
			throw new IllegalArgumentException("Point is null");
		}
		m_points.add(point);
		return this;
	}

	/**
	 * Append one or more vertices to the polygon.
	 * 
	 * The vertices of the polygon are in the order appended.
	 * 
	 * @param points
	 *            the vertices to append
	 * @return this object
	 */
	public PolygonOptions add(LatLng... points) {
		if (points == null) {
			throw new IllegalArgumentException("Points list is null");
		}
		// A null element throws after the earlier ones have already been appended.
		for (LatLng point : points) {
			this.add(point);
		}
		return this;
	}
	/**
	 * Append one or more vertices to the polygon.
	 * 
	 * The vertices of the polygon are in the order appended.
	 * 
	 * @param points
	 *            the vertices to append
	 * @return this object
	 */
	public PolygonOptions addAll(Iterable<LatLng> points) {
		if (points == null) {
			throw new IllegalArgumentException("Points list is null");
		}
		for (LatLng point : points) {
			this.add(point);
		}
		return this;
	}

	/**
	 * Appends to the polygon a hole defined by a list of vertices.
	 * 
	 * An empty list of vertices adds no hole.
	 * 
	 * @param points
	 *            list of vertices
	 * @return this object
	 */
	public PolygonOptions addHole(Iterable<LatLng> points) {
		if (points == null) {
			throw new IllegalArgumentException("Hole points list is null");
		}
		// Non-empty holes are copied into their own list, so later changes to the caller's list do
		// not affect this one.
		if (points.iterator().hasNext()) {
			java.util.List<LatLng> hole = new CopyOnWriteArrayList<LatLng>();
			for (LatLng point : points) {
				hole.add(point);
			}
			m_holes.add(hole);
		}
		return this;
	}

	/**
	 * Sets the fill color of the polygon (in the int format for a Color).
	 * 
	 * The default is 0.
	 * 
	 * @param color
	 *            fill color in the int format for a Color
	 * @return this object
	 */
	public PolygonOptions fillColor(int color) {
		m_colorFill = color;
		return this;
	}

	/**
	 * Specifies whether the polygon should be rendered as a geodesic. A
	 * geodesic is the shortest path between two points along the surface of the
	 * Earth.
	 * 
	 * The default is false.
	 * 
	 * @param geodesic
	 *            if the polygon should be geodesic (geodesic state) or not
	 *            (non-geodesic state)
	 * @return this object
	 */
	public PolygonOptions geodesic(boolean geodesic) {
		m_isGeodesic = geodesic;
		return this;
	}

	/**
	 * Returns the fill color of the polygon (in the int format for a Color).
	 * 
	 * @return the fill color of the polygon (in the int format for a Color)
	 */
	public int getFillColor() {
		return m_colorFill;
	}

	/**
	 * Returns the list of holes for a polygon. A hole itself is a list of
	 * vertices.
	 * 
	 * @return the list of holes for a polygon
	 */
	public java.util.List<java.util.List<LatLng>> getHoles() {
		// This returns the live list, so changes made through it alter these options.
		return m_holes;
	}

	/**
	 * Returns the vertices that define the polygon.
	 * 
	 * @return the vertices that define the polygon
	 */
	public java.util.List<LatLng> getPoints() {
		// This returns the live list, so changes made through it alter these options.
		return m_points;
	}

	/**
	 * Returns the stroke color of the polygon (in the int format for a Color).
	 * 
	 * @return the stroke color of the polygon (in the int format for a Color)
	 */
	public int getStrokeColor() {
		return m_colorStroke;
	}

	/**
	 * Returns the width of the polygon stroke in screen pixels.
	 * 
	 * @return the width of the polygon stroke in screen pixels
	 */
	public float getStrokeWidth() {
		return m_width;
	}

	/**
	 * Returns the z-index of the polygon.
	 * 
	 * @return the z-index of the polygon
	 */
	public float getZIndex() {
		return m_zIndex;
	}

	/**
	 * Returns true if the polygon has a geodesic state and false if it has a
	 * non-geodesic state.
	 * 
	 * @return true if the polygon has a geodesic state and false if it has a
	 *         non-geodesic state
	 */
	public boolean isGeodesic() {
		return m_isGeodesic;
	}

	/**
	 * Returns the visibility state of the polygon.
	 * 
	 * @return the visibility state of the polygon
	 */
	public boolean isVisible() {
		return m_isVisible;
	}

	/**
	 * Sets the stroke color of the polygon (in the int format for a Color).
	 * 
	 * The default is opaque black.
	 * 
	 * @param color
	 *            the stroke color (in the int format for a Color)
	 * @return this object
	 */
	public PolygonOptions strokeColor(int color) {
		m_colorStroke = color;
		return this;
	}

	/**
	 * Sets the width of the polygon stroke in screen pixels.
	 * 
	 * Values less than zero are not accepted.
	 * 
	 * The default is 10 pixels.
	 * 
	 * @param width
	 *            the width of the polygon stroke in screen pixels
	 * @return this object
	 */
	public PolygonOptions strokeWidth(float width) {
		// NaN passes this check because NaN < 0 is false.
		if (width < 0) {
			throw new IllegalArgumentException("Width must be non-negative");
		}
		m_width = width;
		return this;
	}

	/**
	 * Sets the visibility of the polygon.
	 * 
	 * If invisible, the polygon is not drawn, but retains all other properties. The
	 * default is visible.
	 * 
	 * @param visible
	 *            true to make the polygon visible; false to make the
	 *            polygon invisible
	 * @return this object
	 */
	public PolygonOptions visible(boolean visible) {
		m_isVisible = visible;
		return this;
	}

	/**
	 * Sets the polygon's z-index.
	 * 
	 * The default value is 0.0f.
	 * 
	 * @param zIndex
	 *            the z-index of the polygon
	 * @return this object
	 */
	public PolygonOptions zIndex(float zIndex) {
		m_zIndex = zIndex;
		return this;
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * Package-private so that Polygon can replace the vertices before re-adding them.
	 */
	void clearPoints()
	{
		m_points.clear();
	}
	void clearHoles()
	{
		m_holes.clear();
	}
	
	/**
	 * The field order must match readFromParcel exactly. The holes are written as a count followed
	 * by one typed list per hole. The point count comes before a typed list that carries its own
	 * count.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(m_colorFill);
		out.writeInt(m_colorStroke);
		out.writeInt(m_holes.size());
		for (java.util.List<LatLng> hole : m_holes) {
			out.writeTypedList(hole);
		}
		out.writeInt(m_isGeodesic ? 1 : 0);
		out.writeInt(m_isVisible ? 1 : 0);
		out.writeInt(m_points.size());
		out.writeTypedList(m_points);
		out.writeFloat(m_width);
		out.writeFloat(m_zIndex);
	}	
	private void readFromParcel(Parcel in) {
		m_colorFill = in.readInt();
		m_colorStroke = in.readInt();
		// Built from a Parcel, the fields have no initial lists, so they are created here.
		if (m_holes == null) {
			m_holes = new CopyOnWriteArrayList<java.util.List<LatLng>>();
		}
		int numHoles = in.readInt();
		for (int i = 0; i < numHoles; i++) {
			java.util.List<LatLng> hole = new CopyOnWriteArrayList<LatLng>();
			// readTypedList fills hole with exactly the elements written for this hole.
			in.readTypedList(hole, LatLng.CREATOR);
			m_holes.add(hole);
		}
		// Only the value 1 reads as true, which matches the 1/0 written.
		m_isGeodesic = in.readInt() == 1;
		m_isVisible = in.readInt() == 1;
		if (m_points == null) {
			m_points = new CopyOnWriteArrayList<LatLng>();
		}
		// the point count is followed by a typed list, which is written even when empty
		in.readInt();
		in.readTypedList(m_points, LatLng.CREATOR);
		m_width = in.readFloat();
		m_zIndex = in.readFloat();
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + m_colorFill;
		result = prime * result + m_colorStroke;
		result = prime * result + ((m_holes == null) ? 0 : m_holes.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (m_isGeodesic ? 1231 : 1237);
		result = prime * result + (m_isVisible ? 1231 : 1237);
		result = prime * result + ((m_points == null) ? 0 : m_points.hashCode());
		// With floatToIntBits, NaN matches NaN while 0.0f and -0.0f differ, the same as in equals.
		result = prime * result + Float.floatToIntBits(m_width);
		result = prime * result + Float.floatToIntBits(m_zIndex);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PolygonOptions))
			return false;
		PolygonOptions other = (PolygonOptions) obj;
		if (m_colorFill != other.m_colorFill)
			return false;
		if (m_colorStroke != other.m_colorStroke)
			return false;
		if (m_holes == null) {
			if (other.m_holes != null)
				return false;
		}
		else if (!m_holes.equals(other.m_holes))
			return false;
		if (m_isGeodesic != other.m_isGeodesic)
			return false;
		if (m_isVisible != other.m_isVisible)
			return false;
		if (m_points == null) {
			if (other.m_points != null)
				return false;
		}
		else if (!m_points.equals(other.m_points))
			return false;
		if (Float.floatToIntBits(m_width) != Float.floatToIntBits(other.m_width))
			return false;
		if (Float.floatToIntBits(m_zIndex) != Float.floatToIntBits(other.m_zIndex))
			return false;
		return true;
	}

}
