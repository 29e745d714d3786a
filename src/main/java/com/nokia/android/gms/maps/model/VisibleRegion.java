package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mapping between a rectangle specifying where a projection renders tiles on
 * the earth and the rendered result.
 * 
 */
public final class VisibleRegion implements Parcelable {

	/**
	 * The minimum bounding box that contains the visible region.
	 */
	public final LatLngBounds latLngBounds;

	/**
	 * The coordinate of the bottom left corner of the visible renderer.
	 */
	public final LatLng nearLeft;

	/**
	 * The coordinate of the bottom right corner of the visible renderer.
	 */
	public final LatLng nearRight;

	/**
	 * The coordinate of the top left corner of the visible renderer.
	 */
	public final LatLng farLeft;

	/**
	 * The coordinate of the top right corner of the visible renderer.
	 */
	public final LatLng farRight;

	public static final Parcelable.Creator<VisibleRegion> CREATOR = new Parcelable.Creator<VisibleRegion>() {
		public VisibleRegion createFromParcel(Parcel in) {
			return new VisibleRegion(in);
		}

		public VisibleRegion[] newArray(int size) {
			return new VisibleRegion[size];
		}
	};

	/**
	 * The corners and bounds are stored as given, without null checks. A null field makes equals,
	 * hashCode and toString throw NullPointerException.
	 */
	public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft,
			LatLng farRight, LatLngBounds latLngBounds) {
		this.nearLeft = nearLeft;
		this.nearRight = nearRight;
		this.farLeft = farLeft;
		this.farRight = farRight;
		this.latLngBounds = latLngBounds;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof VisibleRegion)) {
			return false;
		}

		VisibleRegion c = (VisibleRegion) o;
		return nearLeft.equals(c.nearLeft) && nearRight.equals(c.nearRight)
				&& farLeft.equals(c.farLeft) && farRight.equals(c.farRight)
				&& latLngBounds.equals(c.latLngBounds);
	}

	@Override
	public int hashCode() {
		int result = 31;
		result = 31 * result + farLeft.hashCode();
		result = 31 * result + farRight.hashCode();
		result = 31 * result + latLngBounds.hashCode();
		result = 31 * result + nearLeft.hashCode();
		result = 31 * result + nearRight.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder("VisibleRegion{nearLeft=lat/lng: (")
				.append(nearLeft.latitude).append(",")
				.append(nearLeft.longitude).append("), nearRight=lat/lng: (")
				.append(nearRight.latitude).append(",")
				.append(nearRight.longitude).append("), farLeft=lat/lng: (")
				.append(farLeft.latitude).append(",")
				.append(farLeft.longitude)
				.append("), latLngBounds=LatLngBounds{southwest=lat/lng: (")
				.append(latLngBounds.southwest.latitude).append(",")
				.append(latLngBounds.southwest.longitude)
				.append("), northeast=lat/lng: (")
				.append(latLngBounds.northeast.latitude).append(",")
				.append(latLngBounds.northeast.longitude).append(")}}")
				.toString();
	}

	/**
	 * The write order is farLeft, farRight, latLngBounds, nearLeft, nearRight. This is not the
	 * constructor's argument order, and the parcel constructor must read in this same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(farLeft, flags);
		dest.writeParcelable(farRight, flags);
		dest.writeParcelable(latLngBounds, flags);
		dest.writeParcelable(nearLeft, flags);
		dest.writeParcelable(nearRight, flags);
	}

	private VisibleRegion(Parcel in) {
		// All five values are read with LatLng's class loader, including the LatLngBounds, in the
		// order writeToParcel wrote them.
		farLeft = in.readParcelable(LatLng.class.getClassLoader());
		farRight = in.readParcelable(LatLng.class.getClassLoader());
		latLngBounds = in.readParcelable(LatLng.class.getClassLoader());
		nearLeft = in.readParcelable(LatLng.class.getClassLoader());
		nearRight = in.readParcelable(LatLng.class.getClassLoader());
	}
}
