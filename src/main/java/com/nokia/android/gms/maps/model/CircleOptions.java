/*
 * CircleOptions is a mutable builder: each setter stores its value without checks and returns this
 * for chaining, and the getters return the stored values. The defaults are a null center, zero
 * radius, fill color 0 (fully transparent), an opaque black stroke of width 10, visible, and
 * z-index 0. As a Parcelable it writes its fields in a fixed order that readFromParcel reads back
 * in the same order.
 */
package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleOptions implements Parcelable {
    /**
     * Parcelable needs this CREATOR to rebuild instances; it passes each parcel to the Parcel
     * constructor.
     */
    public static final Creator<CircleOptions> CREATOR = new Creator<CircleOptions>() {
        public CircleOptions createFromParcel(Parcel in) {
            return new CircleOptions(in);
        }

        public CircleOptions[] newArray(int size) {
            return new CircleOptions[size];
        }
    };
    private LatLng m_center;
    private int m_fillColor;
    private double m_radius;
    private int m_strokeColor;
    private float m_strokeWidth;
    private boolean m_visible;
    private float m_zIndex;

    public CircleOptions() {
        m_center = null;
        m_radius = 0.0;
        m_fillColor = 0;
        m_strokeColor = 0xFF000000;
        m_strokeWidth = 10.0f;
        m_visible = true;
        m_zIndex = 0.0f;
    }

    /**
     * The defaults aren't applied here; every field is taken from the parcel.
     */
    public CircleOptions(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A null center is accepted here; Circle.setCenter makes its own null check.
     */
    public CircleOptions center(LatLng center) {
        m_center = center;
        return this;
    }

    public CircleOptions fillColor(int color) {
        m_fillColor = color;
        return this;
    }

    public LatLng getCenter() {
        return m_center;
    }

    public int getFillColor() {
        return m_fillColor;
    }

    public double getRadius() {
        return m_radius;
    }

    public int getStrokeColor() {
        return m_strokeColor;
    }

    public float getStrokeWidth() {
        return m_strokeWidth;
    }

    public float getZIndex() {
        return m_zIndex;
    }

    public boolean isVisible() {
        return m_visible;
    }

    public CircleOptions radius(double radius) {
        m_radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        m_strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        m_strokeWidth = width;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        m_visible = visible;
        return this;
    }

    public CircleOptions zIndex(float index) {
        m_zIndex = index;
        return this;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(m_center, flags);
        out.writeDouble(m_radius);
        out.writeInt(m_fillColor);
        out.writeInt(m_strokeColor);
        out.writeFloat(m_strokeWidth);
        // The boolean is written as the int 1 or 0, and readFromParcel restores true only for 1.
        out.writeInt(m_visible ? 1 : 0);
        out.writeFloat(m_zIndex);
    }

    /**
     * Reads must follow exactly the order writeToParcel uses, since reordering either side shifts
     * every later field; the LatLng class loader lets the parcel find that class.
     */
    private void readFromParcel(Parcel in) {
        m_center = in.readParcelable(LatLng.class.getClassLoader());
        m_radius = in.readDouble();
        m_fillColor = in.readInt();
        m_strokeColor = in.readInt();
        m_strokeWidth = in.readFloat();
        m_visible = in.readInt() == 1;
        m_zIndex = in.readFloat();
    }
}
