package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines options for a {@link TileOverlay}.
 */
public final class TileOverlayOptions implements Parcelable {

	private TileProvider m_provider = null;
	private float m_zIndex = 0;
	private boolean m_visible = true;

	public int describeContents() {
		return 0;
	}

	/**
	 * Only zIndex and visibility are written, zIndex first, and the parcel constructor reads them
	 * in that order. The tile provider is not parceled, so an unparceled copy has a null provider.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.m_zIndex);
		dest.writeInt(m_visible ? 1 : 0);
	}

	public static final Parcelable.Creator<TileOverlayOptions> CREATOR = new Parcelable.Creator<TileOverlayOptions>() {
		public TileOverlayOptions createFromParcel(Parcel source) {
			return new TileOverlayOptions(source);
		}

		public TileOverlayOptions[] newArray(int size) {
			return new TileOverlayOptions[size];
		}
	};

	private TileOverlayOptions(Parcel source) {
		this.m_zIndex = source.readFloat();
		m_visible = (source.readInt() == 1);

	}

	/**
	 * The defaults are zIndex 0, visible, and no provider. A provider must be set before the
	 * overlay is added.
	 */
	public TileOverlayOptions() {
	}

	/**
	 * Gets the specified TileProvider.
	 */
	public TileProvider getTileProvider() {
		return m_provider;
	}

	/**
	 * Gets the tile overlay's zIndex.
	 */
	public float getZIndex() {
		return m_zIndex;
	}

	/**
	 * Gets the visibility.
	 */
	public boolean isVisible() {
		return m_visible;
	}

	/**
	 * Specifies the TileProvider to provide custom tiles for this overlay.
	 */
	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		m_provider = tileProvider;
		return this;
	}

	/**
	 * Sets the visibility
	 */
	public TileOverlayOptions visible(boolean visible) {
		m_visible = visible;
		return this;
	}

	/**
	 * Sets the zIndex
	 */
	public TileOverlayOptions zIndex(float zIndex) {
		this.m_zIndex = zIndex;
		return this;
	}
}
