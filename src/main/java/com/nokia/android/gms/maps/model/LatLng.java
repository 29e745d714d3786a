/*
 * An immutable pair of degrees that normalises its inputs in the constructor and compares and
 * hashes by exact bit patterns. It writes itself to a Parcel in the same order CREATOR reads it
 * back.
 */
package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable latitude/longitude pair in degrees. The latitude is clamped to [-90, 90] and a
 * longitude outside [-180, 180] is wrapped into [-180, 180), so LatLngBounds' arithmetic can
 * rely on those ranges. Example: (100, 190) becomes (90, -170); 180 itself stays 180.
 */
public final class LatLng implements Parcelable {

    /**
     * Latitude, in degrees, within [-90, 90].
     */
    public final double latitude;

    /**
     * Longitude, in degrees, within [-180, 180].
     */
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Math.min then Math.max clamp the value, so 95 becomes 90 and -120 becomes -90.
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude >= -180.0 && longitude <= 180.0) {
            this.longitude = longitude;
        }
        else {
            // Shifting by -180, taking a remainder made non-negative and shifting back maps into
            // [-180, 180). 190 gives (10 % 360 + 360) % 360 - 180 = -170, and -190 gives (-370 %
            // 360 + 360) % 360 - 180 = 170.
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        // Comparing bit patterns makes NaN equal to itself and keeps 0.0 apart from -0.0. hashCode
        // hashes the same bits, so the two stay consistent.
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        int result = 31;
        long bits = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        return result;
    }

    /**
     * The same "lat/lng: (lat,lng)" form that LatLngBounds.toString uses for its corners.
     */
    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, latitude then longitude, must match CREATOR.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            // Latitude is read into a local first, so the two reads plainly follow writeToParcel's
            // order. The constructor runs again but leaves in-range values unchanged.
            double latitude = in.readDouble();
            return new LatLng(latitude, in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
