/*
 * Holds where a ground overlay sits, which image it shows and how it is drawn, and carries these
 * settings across an Android Parcel. A position is set in one of two exclusive ways: a location
 * with a width and an optional height, or bounds from which the width and height in meters are
 * derived. Each of these setters throws once the other way has been used. Setters return this, so
 * calls can be chained.
 */
package com.nokia.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapFactory;

public class GroundOverlayOptions implements Parcelable 
{
	public GroundOverlayOptions()
	{
		
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so the two must change
	 * together. A flag byte says whether bounds or a location follows. The image is rebuilt from
	 * the bitmap alone.
	 */
	private GroundOverlayOptions(Parcel in) 
	{
		this.m_anchorU = in.readFloat();
		this.m_anchorV  = in.readFloat();
		this.m_bearing  = in.readFloat();
		this.m_width  = in.readFloat();
		this.m_height  = in.readFloat();
		Bitmap bmp = in.readParcelable(BitmapDescriptor.class.getClassLoader());
	    this.m_image = new BitmapDescriptor(bmp);
	    this.m_transparency  = in.readFloat();
		this.m_zindex  = in.readFloat();
		this.m_visibility = in.readByte() == 1;
		
		boolean isBounds = in.readByte() == 1;
		if (isBounds)
		{
			this.m_bounds = in.readParcelable(LatLngBounds.class.getClassLoader());
		}
		else
		{
			this.m_location = in.readParcelable(LatLng.class.getClassLoader());
		}
	}
	
	public GroundOverlayOptions anchor(float u, float v) 
	{
		m_anchorU = u;
		m_anchorV = v;
		return this;
	}

	/**
	 * Java's % keeps the sign of the dividend, so 360 is added before the second %. Example: -90 %
	 * 360 = -90, -90 + 360 = 270, 270 % 360 = 270. Likewise 450 gives 90.
	 */
	public GroundOverlayOptions bearing(float bearing) 
	{
		// normalize to [0, 360)
		m_bearing = ((bearing % 360) + 360) % 360;
		return this;
	}
	
	// constants
	public static final float NO_DIMENSION = -1f;
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	/**
	 * Writes the image through its bitmap, so an image must be set first. When no bounds are set,
	 * the flag is 0 and the location is written, even if it is null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeFloat(this.m_anchorU);
		out.writeFloat(this.m_anchorV);
		out.writeFloat(this.m_bearing);
		out.writeFloat(this.m_width);
		out.writeFloat(this.m_height);

		out.writeParcelable(this.m_image.m_bitmap, flags);

		out.writeFloat(this.m_transparency);
		out.writeFloat(this.m_zindex);
		out.writeByte((byte) (this.m_visibility ? 1 : 0));
		
		boolean isBounds = m_bounds != null;
		out.writeByte((byte) (isBounds ? 1 : 0));
		if (isBounds)
		{
			out.writeParcelable(this.m_bounds, flags);
		}
		else
		{
			out.writeParcelable(this.m_location, flags);
		}
	}
	
	/**
	 * The hook Android uses to rebuild options from a Parcel, through the private constructor.
	 */
	public static final Parcelable.Creator<GroundOverlayOptions> CREATOR = new Parcelable.Creator<GroundOverlayOptions>() 
	{
		public GroundOverlayOptions createFromParcel(Parcel in) 
		{
			return new GroundOverlayOptions(in);
		}

		public GroundOverlayOptions[] newArray(int size) 
		{
			return new GroundOverlayOptions[size];
		}
    };	
	
	public float getAnchorU() 
	{
		return this.m_anchorU;
	}

	public float getAnchorV() 
	{
		return this.m_anchorV;
	}
	/**
	 * Both default to 0.5, the center. getAnchor treats v as growing from the north edge at 0 to
	 * the south edge at 1.
	 */
	private float m_anchorU = 0.5f;
	private float m_anchorV = 0.5f;
	
	public float getBearing() 
	{
		return this.m_bearing;
	}
	private float m_bearing;
	
	/**
	 * When position(location, width) left the height as NO_DIMENSION, the height is taken from the
	 * bitmap's aspect ratio. Example: width 100 and a 200x100 bitmap give 100 * 100 / 200 = 50.
	 * With no image or bitmap, it returns -1.
	 */
	public float getHeight() 
	{
		if (m_height == NO_DIMENSION && m_image != null && m_image.m_bitmap != null)
		{
			return m_width * m_image.m_bitmap.getHeight() / m_image.m_bitmap.getWidth();
		}
		else
			return m_height;
	}
	public float getWidth() 
	{
		return this.m_width;
	}
	/**
	 * Both are in meters when derived from bounds.
	 */
	private float m_height, m_width;
	
	public BitmapDescriptor getImage() 
	{
		return this.m_image;
	}
	private BitmapDescriptor m_image;
	
	public float getTransparency() 
	{
		return this.m_transparency;
	}
	private float m_transparency;
	
	public float getZIndex() 
	{
		return this.m_zindex;
	}
	private float m_zindex;
	
	public boolean isVisible() 
	{
		return this.m_visibility;
	}
	/**
	 * Overlays are visible unless this is turned off.
	 */
	private boolean m_visibility = true;
	
	public LatLng getLocation() 
	{
		return this.m_location;
	}
	private LatLng m_location;
	
	public LatLngBounds getBounds() 
	{
		return this.m_bounds;
	}
	private LatLngBounds m_bounds;
	
	public GroundOverlayOptions image(BitmapDescriptor image) 
	{
		m_image = image;
		return this;
	}
	
	/**
	 * All checks run before any field is assigned, so a rejected call leaves the options
	 * unchanged. A zero size passes.
	 */
	public GroundOverlayOptions position(LatLng location, float width, float height) 
	{
	    if (m_bounds != null) 
	    {
	      throw new IllegalStateException("Position has already been specified using positionFromBounds");
	    }
	    if (location == null) 
	    {
	      throw new IllegalArgumentException("Location must be specified");
	    }
	    if (width < 0) 
	    {
	    	throw new IllegalArgumentException("Width must be non-negative");
	    }
	    if (height < 0) 
	    {
	    	throw new IllegalArgumentException("Height must be non-negative");
	    }
	    m_location = location;
	    m_width = width;
	    m_height = height;
	    return this;
	}
	
	/**
	 * Marks the height as NO_DIMENSION, so getHeight derives it from the image later.
	 */
	public GroundOverlayOptions position(LatLng location, float width) 
	{
	    if (m_bounds != null) 
	    {
	      throw new IllegalStateException("Position has already been specified using positionFromBounds");
	    }
	    if (location == null) 
	    {
	      throw new IllegalArgumentException("Location must be specified");
	    }
	    if (width < 0) 
	    {
	    	throw new IllegalArgumentException("Width must be non-negative");
	    }
	    m_location = location;
	    m_width = width;
	    m_height = NO_DIMENSION;
	    return this;
	}
	
	/**
	 * The width is the distance along the north edge, from the NE corner to the NW corner. The
	 * height is the distance down the west edge, from the SW corner to the NW corner. Both come
	 * from GeoCoordinate.distanceTo.
	 */
	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) 
	{
		if (m_location != null) 
		{
	      throw new IllegalStateException(
	          "Position has already been set using position: " + m_location);
	    }
	    m_bounds = bounds;
	    
	    LatLng NE = bounds.northeast;
	    LatLng SW = bounds.southwest;
	    GeoCoordinate gNE = MapFactory.createGeoCoordinate( NE.latitude, NE.longitude);
	    GeoCoordinate gNW = MapFactory.createGeoCoordinate( NE.latitude, SW.longitude);
	    m_width = (float)gNE.distanceTo(gNW); // width is in meters
	    GeoCoordinate gSW = MapFactory.createGeoCoordinate( SW.latitude, SW.longitude);
	    m_height =  (float)gSW.distanceTo(gNW); // height is in meters
	    
	    return this;
	}
	
	/**
	 * The range is inclusive. An out-of-range value throws before the field changes.
	 */
	public GroundOverlayOptions transparency(float transparency) 
	{
		if (transparency < 0 || transparency > 1)
			throw new IllegalArgumentException("Transparency must be in the range [0..1]");
		
		m_transparency = transparency;
		return this;
	}

	public GroundOverlayOptions visible(boolean visibility) 
	{
		m_visibility = visibility;
		return this;
	}
	
	public GroundOverlayOptions zIndex(float zIndex) 
	{
		m_zindex = zIndex;
		return this;
	}
	
	/**
	 * Only valid for options positioned from bounds. Interpolates linearly in degrees, so u = v =
	 * 0.5 gives the midpoint of the bounds' latitudes and longitudes. V grows downward, from the
	 * north edge at 0 to the south edge at 1.
	 */
	LatLng getAnchor()
	{
	    if (m_location != null) 
	    {
	      throw new IllegalStateException(
	          "Position has already been set using position: " + m_location);
	    }
	    
	    // Example: with north latitude 10, south latitude 0 and v = 0.25, lat = 10 - 10 * 0.25 =
	    // 7.5.
	    double lat = m_bounds.northeast.latitude - (m_bounds.northeast.latitude - m_bounds.southwest.latitude) * m_anchorV;
	    double lon = m_bounds.southwest.longitude + (m_bounds.northeast.longitude - m_bounds.southwest.longitude) * m_anchorU;
	    
	    return new LatLng(lat, lon);
	}
	
	/**
	 * Float fields match within a tolerance, not exactly. Bounds and location match when both are
	 * null or when they are equal. The image is compared with its own equals, so the other options
	 * must have an image.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof GroundOverlayOptions)) return false;
		GroundOverlayOptions o = (GroundOverlayOptions)other;
		
		return 
				almostEqual(o.m_anchorU, this.m_anchorU) &&
				almostEqual(o.m_anchorV, this.m_anchorV) &&
				almostEqual(o.m_bearing, this.m_bearing) &&
				((o.m_bounds ==  null) ? this.m_bounds == null : o.m_bounds.equals(this.m_bounds)) &&
				almostEqual(o.m_height, this.m_height) &&
				almostEqual(o.m_width, this.m_width) &&
				((o.m_location == null) ? this.m_location == null : o.m_location.equals(this.m_location)) &&
				o.m_image.equals(this.m_image) &&
				o.m_visibility == this.m_visibility &&
				almostEqual(o.m_transparency, this.m_transparency) &&
				almostEqual(o.m_zindex, this.m_zindex);
	}
	
	private boolean almostEqual(float f1, float f2)
	{
		// Example: 0.5 and 0.5000001 differ by about 1e-7, which is under this limit, so they
		// count as equal.
		final double FLOAT_PRECISION = 1e-06;
		
		boolean result = false;
		if (Math.abs(f1 - f2) < FLOAT_PRECISION)
			result = true;
		return(result);
	}
	
	@Override
	public int hashCode()
	{
		// Starts from 13 and folds in each field with a multiplier of 31. Float fields enter as
		// their exact bit patterns. A null bounds or location adds 0.
		final int seed = 13; // prime number
		int r = seed;
		r = 31 * r + Float.floatToIntBits(m_anchorU);
		r = 31 * r + Float.floatToIntBits(m_anchorV);
		r = 31 * r + Float.floatToIntBits(m_bearing);
		r = 31 * r + Float.floatToIntBits(m_height);
		r = 31 * r + Float.floatToIntBits(m_width);
		r = 31 * r + Float.floatToIntBits(m_transparency);
		r = 31 * r + Float.floatToIntBits(m_zindex);
		r = 31 * r + (m_visibility ? 1 : 0);
		r = 31 * r + ((m_bounds == null) ? 0 : m_bounds.hashCode());
		r = 31 * r + ((m_location == null) ? 0 : m_location.hashCode());
		r = 31 * r + m_image.hashCode();
		return r;
	}
}
