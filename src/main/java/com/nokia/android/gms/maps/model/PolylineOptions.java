package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class for holding per-polyline options. The added polyline will
 * have the requested options.
 */
public final class PolylineOptions implements Parcelable {

    /**
     * Color for this polyline.
     */
    private int m_color=0xff000000;

    /**
     * True if this polyline should be geodesic (follow the shortest path
     * between points), false if it should be straight on screen.
     */
    private boolean m_isGeodesic = false;

    /**
     * Visibility of this polyline
     */
    private boolean m_isVisible = true;

    /**
     * List of points that make up this polyline.
     */
    private List<LatLng> m_points;

    /**
     * Width of this polyline
     */
    private float m_width = 10;

    /**
     * Zindex for this polyline, which is the measurement of z-order - chiefly it
     * allows polylines (and other shapes) to be stacked on top of each other in
     * a consistent order.
     */
	private float m_zIndex = 0;
    
   //static field to retrieve PolylineOptions objects from parcels
    public static final Parcelable.Creator<PolylineOptions> CREATOR = new Parcelable.Creator<PolylineOptions>()
    {public PolylineOptions createFromParcel(Parcel in){return new PolylineOptions(in);}
     public PolylineOptions[] newArray(int size){return new PolylineOptions[size];}
    };
    
    /**
     * Starts with an empty CopyOnWriteArrayList, so iterating the list from getPoints never throws
     * ConcurrentModificationException while points are being added. Each add copies the backing
     * array.
     */
    public PolylineOptions()
    {
        m_points = new CopyOnWriteArrayList<LatLng>();
    }
    
    /**
     * m_points is still null here. readFromParcel creates the list before filling it.
     */
    public PolylineOptions(Parcel in)
    {
        this.readFromParcel(in);
    }
    
    /**
     * Copies the points into a new list, so later adds or clears on either object do not affect
     * the other. The LatLng instances themselves are shared.
     */
    PolylineOptions(PolylineOptions options)
    {
    	this.m_color=options.m_color;
    	this.m_isGeodesic = options.m_isGeodesic;
    	this.m_isVisible=options.m_isVisible;
    	this.m_points=new CopyOnWriteArrayList<LatLng>(options.m_points);
    	this.m_width=options.m_width;
    	this.m_zIndex=options.m_zIndex;
    }
    
    /**
     * Add a point to the polyline.
     */
    public PolylineOptions add(LatLng point)
    {
    	// Rejecting null here keeps null out of the point list for every add path, since the
    	// varargs and Iterable forms go through this method.
    	if (point == null)
    	{
    		throw new IllegalArgumentException("Point is null");
    	}
        
        m_points.add(point);        
        return (this);
    }

    /**
     * Add a list of points to the polyline, in the given order.
     */
    public PolylineOptions add(LatLng... points) 
    {
    	if (points == null)
    	{
    		throw new IllegalArgumentException("Points list is null");
    	}
    	
    	// Points before a null element are already added when the exception is thrown. Nothing is
    	// rolled back.
    	for (LatLng point : points)
    	{
    		add(point);
    	}
    	
        return (this);
    }
    
    /**
     * Add a list of points to the polyline, in the given order.
     */
    public PolylineOptions addAll(Iterable<LatLng> points) 
    {
    	if (points == null)
    	{
    		throw new IllegalArgumentException("Points list is null");
    	}
    	// As with the varargs form, a null element stops the loop and leaves earlier points in the
    	// list.
    	for (LatLng point : points)
    	{
    		add(point);
    	}
        
        return (this);
    }
    
    /**
     * Clears all the points of the line.
     */
    void clearPoints()
    {
    	// Package-private. It empties the same list instance that getPoints hands out.
    	m_points.clear();
    }

    /**
     * Sets the color of the polyline. The color is in the format: 0xAARRGGBB.
     */
    public PolylineOptions color(int color)
    {
    	m_color=color;  
        return (this);
    }

    /**
     * Sets whether the polyline should be drawn as a geodesic (which follows the
     * shortest path between two points on the Earth's surface) or as a straight
     * line on a Mercator projection.
     */
    public PolylineOptions geodesic(boolean geodesic)
    {
    	m_isGeodesic=geodesic;
        return (this);
    }

    /**
     * Returns the color of the polyline.
     */
    public int getColor()
    {
        return (m_color);
    }
    
    /**
     * Returns the list of points to be placed along the polyline.
     */
    public List<LatLng> getPoints()
    {
        // Returns the live list, not a copy. Changes made through it change these options and
        // their equals and hashCode.
        return (m_points);
    }

    /**
     * Returns the width of the polyline, in screen pixels.
     */
    public float getWidth()
    {
        return (m_width);
    }

    /**
     * Returns the zIndex of the polyline.
     */
    public float getZIndex()
    {
        return (m_zIndex);
    }

    /**
     * Returns whether this polyline is geodesic. If geodesic, the polyline
     * follows the shortest path between two points on the Earth's surface.
     * Otherwise, it form a straight line on a Mercator projection.
     */
    public boolean isGeodesic()
    {
        return (m_isGeodesic);
    }

    /**
     * Returns the visibility flag of the polyline.
     */
    public boolean isVisible()
    {
        return (m_isVisible);
    }

    /**
     * Sets whether this polyline is to be drawn
     */
    public PolylineOptions visible(boolean visible)
    {
    	m_isVisible=visible;
        return (this);
    }

    /**
     * Sets the width of the polyline, in screen pixels.
     */
    public PolylineOptions width(float width)
    {
    	// Zero is accepted. NaN also passes, because NaN < 0 is false.
    	if (width < 0)
    	{
    		throw new IllegalArgumentException("Width must be non-negative");
    	}
    	m_width=width;
        return (this);
    }

    /**
     * Sets the zIndex of the polyline. The polyline with greater zIndex is
     * drawn above the ones with lower index.
     */
    public PolylineOptions zIndex(float zIndex)
    {
        m_zIndex = zIndex;
        return (this);
    }
    
    /**
     * No file descriptors are written, so no content flags are set.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * The field order here must match readFromParcel exactly: color, geodesic, visible, point
     * count, typed list, width, zIndex. The count is written in addition to the one writeTypedList
     * records itself.
     */
    public void writeToParcel(Parcel out, int flags)
    {
    	// Write the color
        out.writeInt(m_color);

        // Writed the Geodesic boolean flag as int.
        out.writeInt(m_isGeodesic?1:0);

        // Write the Visible boolean flag as int.
        out.writeInt(m_isVisible?1:0);
        
        // Write the size of the points
        out.writeInt(m_points.size());
        
        // Write the points into the parcel
        out.writeTypedList(m_points);
        
        // Write the Width
        out.writeFloat(m_width);
        
        // write the z Index
        out.writeFloat(m_zIndex);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Any mismatch shifts every later
     * field.
     */
    private void readFromParcel(Parcel in)
    {
        // Read the Color
    	m_color=in.readInt();

        // Read the Geodesic flag
    	m_isGeodesic = (in.readInt()==1);
        
        // Read the Visible flag
    	m_isVisible = (in.readInt()==1);
        
        // Read the polyline points; the typed list carries its own size,
        // so it is always read, even when empty
        if(m_points == null)
        	m_points = new CopyOnWriteArrayList<LatLng>();
        // Discards the separate count written before the list. It must still be consumed so the
        // list and floats that follow line up.
        in.readInt();
        // Appends into m_points. A list that already held points would keep them.
        in.readTypedList(m_points, LatLng.CREATOR);

        // Read the width
        m_width = in.readFloat();
        // read the zIndex
        m_zIndex = in.readFloat();
    }

    @Override
    public int hashCode()
    {
        // The booleans use 1231 and 1237, as Boolean.hashCode does. The floats use their bit
        // patterns, so the hash agrees with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + m_color;
        result = prime * result + (m_isGeodesic ? 1231 : 1237);
        result = prime * result + (m_isVisible ? 1231 : 1237);
        result = prime * result + ((m_points == null) ? 0 : m_points.hashCode());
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
        // The class is final, so instanceof cannot let a subclass make equality asymmetric.
        if (!(obj instanceof PolylineOptions))
            return false;
        PolylineOptions other = (PolylineOptions) obj;
        if (m_color != other.m_color)
            return false;
        if (m_isGeodesic != other.m_isGeodesic)
            return false;
        if (m_isVisible != other.m_isVisible)
            return false;
        if (m_points == null) {
            if (other.m_points != null)
                return false;
        } else if (!m_points.equals(other.m_points))
            return false;
        // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, matching
        // hashCode.
        if (Float.floatToIntBits(m_width) != Float.floatToIntBits(other.m_width))
            return false;
        if (Float.floatToIntBits(m_zIndex) != Float.floatToIntBits(other.m_zIndex))
            return false;
        return true;
    }
}
