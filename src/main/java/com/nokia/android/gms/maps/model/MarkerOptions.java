/*
 * Holds the settings for a marker in builder style: each setter returns this so that calls can be
 * chained, and Marker reads these values both to build the native marker and to answer its
 * getters. The alpha, flat, rotation and info window anchor methods accept values but store
 * nothing. As a Parcelable, writeToParcel writes the fields in a fixed order with a presence byte
 * before each nullable value. The private Parcel constructor reads them back in exactly that
 * order, so the two methods must change together.
 */
package com.nokia.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MarkerOptions implements Parcelable {
	
	/**
	 * Lies outside the accepted range of 0 to 1, so it marks an anchor that has not been set;
	 * Marker then uses the bottom centre of the icon.
	 */
	static final float INVALID_ANCHOR = -1.0f;
	
	private float m_anchorU;
	private float m_anchorV;
	private boolean m_draggable;
	private BitmapDescriptor m_bitmapDescriptor;
	private LatLng m_latLng;
	private String m_snippet;
	private String m_title;
	private boolean m_visible;
	
	/**
	 * Defaults are an unset anchor and a visible marker; draggable starts as false.
	 */
	public MarkerOptions() {
		m_anchorU = INVALID_ANCHOR;
		m_anchorV = INVALID_ANCHOR;
		m_visible = true;
	}
	
	public MarkerOptions alpha(float alpha) {
		return this;
	}

	public float getAlpha() {
		return 1;
	}

	public boolean isFlat() {
		return false;
	}

	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions infoWindowAnchor(float u, float v) {
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		return this;
	}

	public float getRotation() {
		return 0;
	}

	public float getInfoWindowAnchorU() {
		return 0;
	}

	public float getInfoWindowAnchorV() {
		return 0;
	}
	
	/**
	 * Stores the pair only when both values fall within 0 to 1. For example, (0.5, 1.2) leaves the
	 * previous anchor unchanged, so the two values are always set together or not at all.
	 */
	public MarkerOptions anchor(float anchorU, float anchorV) {
		if ((anchorU >= 0 && anchorU <= 1) &&
				anchorV >= 0 && anchorV <= 1) {
			m_anchorU = anchorU;
			m_anchorV = anchorV;
		}
		return this;
	}
	
	public MarkerOptions draggable(boolean draggable) {
		m_draggable = draggable;
		return this;
	}
	
	public float getAnchorU() {
		return m_anchorU;
	}
	
	public float getAnchorV() {
		return m_anchorV;
	}
	
	public BitmapDescriptor getIcon() {
		return m_bitmapDescriptor;
	}
	
	public LatLng getPosition() {
		return m_latLng;
	}

	public String getSnippet() {
		return m_snippet;
	}

	public String getTitle() {
		return m_title;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_bitmapDescriptor = icon;
		return this;
	}
	
	public boolean isDraggable() {
		return m_draggable;
	}
	
	public boolean isVisible() {
		return m_visible;
	}
	
	public MarkerOptions position(LatLng latLng) {
		m_latLng = latLng;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		m_snippet = snippet;
		return this;
	}

	public MarkerOptions title(String title) {
		m_title = title;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		m_visible = visible;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as a single byte, 1 or 0, and the reader treats only 1 as true.
		dest.writeByte((byte) (m_visible ? 1 : 0));
		dest.writeByte((byte) (m_draggable ? 1 : 0));
		dest.writeFloat(m_anchorU);
		dest.writeFloat(m_anchorV);
		// The icon's presence byte comes first, followed by a second flag for its bitmap, so a
		// null descriptor and a descriptor without a bitmap can both be restored.
		dest.writeByte((byte) (m_bitmapDescriptor != null ? 1 : 0));
		if (m_bitmapDescriptor != null) {
			dest.writeByte((byte) (m_bitmapDescriptor.m_bitmap != null ? 1 : 0));
			
			if (m_bitmapDescriptor.m_bitmap != null) {
			dest.writeParcelable(m_bitmapDescriptor.m_bitmap, flags);
			}
			dest.writeByte((byte) (m_bitmapDescriptor.m_isDefault ? 1 : 0));
			dest.writeByte((byte) (m_bitmapDescriptor.m_isHueEnabled ? 1 : 0));
			dest.writeFloat(m_bitmapDescriptor.m_hue);
		}
		dest.writeByte((byte) (m_latLng != null ? 1 : 0));
		if (m_latLng != null) {
		dest.writeParcelable(m_latLng, flags);
		}
		dest.writeByte((byte) (m_snippet != null ? 1 : 0));
		if (m_snippet != null) {
		dest.writeString(m_snippet);
		}
		dest.writeByte((byte) (m_title != null ? 1 : 0));
		if (m_title != null) {
		dest.writeString(m_title);
		}
	}
	
	public static final Parcelable.Creator<MarkerOptions> CREATOR = new Parcelable.Creator<MarkerOptions>() {
		
		@Override
		public MarkerOptions createFromParcel(Parcel parcel) {
			return new MarkerOptions(parcel);
		}

		@Override
		public MarkerOptions[] newArray(int size) {
			return new MarkerOptions[size];
		}
	};
	
	
	private MarkerOptions(Parcel in) {
		// Reads fields in the same order as writeToParcel; reading them in any other order would
		// misalign every value that follows.
		m_visible = in.readByte() == 1;
		m_draggable = in.readByte() == 1;
		m_anchorU = in.readFloat();
		m_anchorV = in.readFloat();
		
		boolean present = in.readByte() == 1;
		if (present) {
			// A descriptor is created empty, and its fields are then filled directly from the
			// parcel.
			m_bitmapDescriptor = new BitmapDescriptor(null);
			present = in.readByte() == 1;
			if (present) {
				// The Bitmap class loader is passed so that the parcelled bitmap can be recreated.
				m_bitmapDescriptor.m_bitmap = in.readParcelable(Bitmap.class.getClassLoader());
			}
			else {
				m_bitmapDescriptor.m_bitmap = null;
			}
			m_bitmapDescriptor.m_isDefault = in.readByte() == 1;
			m_bitmapDescriptor.m_isHueEnabled = in.readByte() == 1;
			m_bitmapDescriptor.m_hue = in.readFloat();
		}
		else {
			m_bitmapDescriptor = null;
		}
		
		// A presence flag comes before each later field, as before the icon.
		present = in.readByte() == 1;
		m_latLng = present ? in.readParcelable(LatLng.class.getClassLoader()) : null;
		
		present = in.readByte() == 1;
		m_snippet = present ? in.readString() : null;
		
		present = in.readByte() == 1;
		m_title = present ? in.readString() : null;
	}

}
