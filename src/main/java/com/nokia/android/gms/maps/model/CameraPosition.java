/*
 * Holds one camera state of target, zoom, tilt and bearing in final fields. A position is made by
 * the public constructor, by fromLatLngZoom, by a Builder that collects values and hands itself to
 * a private constructor, from XML attributes through GoogleMapOptions, or from a Parcel through
 * CREATOR. The Parcel layout is bearing, target, tilt and zoom, and writeToParcel and the Parcel
 * constructor must agree on it.
 */
package com.nokia.android.gms.maps.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.nokia.android.gms.maps.CameraUpdate;
import com.nokia.android.gms.maps.GoogleMapOptions;

/**
 * Every construction path passes zoom through CameraUpdate.clampZoom, including unparcelling, so
 * zoom always holds a clamped value. The target may be null, but equals, hashCode, toString and
 * writeToParcel then throw.
 */
public final class CameraPosition implements Parcelable {
    /**
     * Android looks up this field by name to rebuild instances, and createFromParcel hands the
     * parcel to the private constructor.
     */
    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        public CameraPosition createFromParcel(Parcel in) {
            return new CameraPosition(in);
        }

        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };
    public final float bearing;
    public final LatLng target;
    public final float tilt;
    public final float zoom;

    /**
     * Fields are read in the order writeToParcel writes them, so change both together.
     */
    private CameraPosition(Parcel in) {
        this.bearing = in.readFloat();
        this.target = in.readParcelable(LatLng.class.getClassLoader());
        this.tilt = in.readFloat();
        // Clamping again on read means a parcel with an out-of-range zoom still yields a clamped
        // value.
        this.zoom = (float) CameraUpdate.clampZoom(in.readFloat());
    }

    private CameraPosition(Builder builder) {
        this.bearing = builder.bearing;
        this.target = builder.target;
        this.tilt = builder.tilt;
        this.zoom = (float) CameraUpdate.clampZoom(builder.zoom);
    }

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = (float) CameraUpdate.clampZoom(zoom);
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CameraPosition previous) {
        return new Builder(previous);
    }

    public static final CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        // Tilt and bearing both start at 0.
        return new CameraPosition(target, zoom, 0.0f, 0.0f);
    }

    public static CameraPosition createFromAttributes(Context context, AttributeSet attrs) {
        // Parses the full set of map options from the attributes and keeps only their camera.
        return GoogleMapOptions.createFromAttributes(context, attrs).getCamera();
    }

    public boolean equals(Object obj) {
        // A null obj also fails instanceof, so equals(null) returns false before any target check.
        if (!(obj instanceof CameraPosition)) {
            return false;
        }
        CameraPosition other = (CameraPosition) obj;

        // A null target on either side throws instead of returning false.
        checkCameraTarget(this.target);
        checkCameraTarget(other.target);

        // Floats are compared exactly, so a zoom of 10.0f and one of 10.000001f are not equal.
        return other.target.equals(this.target) && other.bearing == this.bearing && other.tilt == this.tilt && other.zoom == this.zoom;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        checkCameraTarget(this.target);

        out.writeFloat(this.bearing);
        // The flags are passed on, and the Parcel constructor reads the target back with LatLng's
        // class loader.
        out.writeParcelable(this.target, flags);
        out.writeFloat(this.tilt);
        out.writeFloat(this.zoom);
    }

    public int hashCode() {
        checkCameraTarget(this.target);

        // Fields are folded in the same order as the parcel layout. For example, a bearing of 0
        // has bits 0, so after the first step result is 31 * 177 = 5487.
        int result = 177;
        result = 31 * result + Float.floatToIntBits(this.bearing);
        result = 31 * result + this.target.hashCode();
        result = 31 * result + Float.floatToIntBits(this.tilt);
        result = 31 * result + Float.floatToIntBits(this.zoom);

        return result;
    }

    public String toString() {
        checkCameraTarget(this.target);

        // Output looks like the class name followed by [bearing=0.0, tilt=0.0, zoom=10.0,
        // target=...].
        return getClass().getName() + "[" + "bearing=" + this.bearing + ", " + "tilt=" + this.tilt + ", " + "zoom=" + this.zoom + ", " + "target=" + this.target.toString() + "]";
    }

    /**
     * Shared guard that turns a null target into an exception with a fixed message.
     */
    private void checkCameraTarget(LatLng latlng) {
        if (latlng == null) {
            throw new NullPointerException("null camera target");
        }
    }

    /**
     * Unset fields keep Java defaults: bearing, tilt and zoom 0 and target null, so a zoom that is
     * never set builds as the clamp of 0.
     */
    public static class Builder {
        private float bearing;
        private LatLng target;
        private float tilt;
        private float zoom;

        public Builder() {
        }

        /**
         * The zoom copied here was already clamped when the previous position was built.
         */
        public Builder(CameraPosition previous) {
            this.bearing = previous.bearing;
            this.target = previous.target;
            this.tilt = previous.tilt;
            this.zoom = previous.zoom;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * A builder with no target set still builds. The result then throws in equals, hashCode,
         * toString and parcelling.
         */
        public CameraPosition build() {
            // The builder's values are copied into final fields, so later setter calls on the same
            // builder leave positions already built unchanged.
            return new CameraPosition(this);
        }

        public Builder target(LatLng target) {
            // Null is accepted here with no check.
            this.target = target;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }
    }
}
