package com.nokia.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.here.android.common.GeoBoundingBox;
import com.here.android.mapping.MapFactory;
import com.here.android.restricted.mapping.Map;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * LatLngBounds
 *
 * Description:
 *      Represents a latitude/longitude aligned rectangle. The rectangle is drawn along parallels of
 *      latitude and meridians of longitude. The bounds have a specific center point, defined in
 *      latitude and longitude coordinates. The Equator is a useful reference for visualizing
 *      latitude. The Prime Meridian and the opposite 180° meridian are useful references for
 *      visualizing longitude.
 */
public final class LatLngBounds implements Parcelable {

    /**
     * Set by the map event posted in createLatLngBounds and null until that event runs. While it
     * is null, every method falls back to the corner arithmetic below.
     */
    private GeoBoundingBox m_bbox;

    /**
     * Shifts latitude and longitude into non-negative ranges
     * ([0, 180] and [0, 360] respectively).
     */
    private double[] normalize(LatLng latLng){
        // Assumes latitude in [-90, 90] and longitude in [-180, 180]. Example: (-33.9, 151.2)
        // becomes {56.1, 331.2}. Longitudes -180 and 180 land on 0 and 360, the two ends of the
        // range.
        return new double[] {90.0 + latLng.latitude, 180.0 + latLng.longitude};
    }

    /**
     * Picks the east edge of the narrower of the two boxes the corners can describe: running east
     * from the west corner, or crossing 180°. The crossing box is taken only if it still holds
     * every builder point.
     */
    private LatLng initializeNorthEast() {
        LatLng rtn = null;
        if (m_bbox != null) {
            rtn = new LatLng(m_bbox.getTopLeft().getLatitude(), m_bbox.getBottomRight().getLongitude());
        }
        else {
            if (normalize(m_northEast)[1] >= normalize(m_southWest)[1]) {
                // Compares the direct span with the span the other way round. Example: west -170
                // and east 170 normalize to 10 and 350; 340 > 20, so the box crossing 180° is
                // tried.
                if (normalize(m_northEast)[1] - normalize(m_southWest)[1] <= normalize(m_southWest)[1] + 360.0 - normalize(m_northEast)[1]) {
                    rtn = m_northEast;
                }
                else if (containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude), new LatLng(m_southWest.latitude, m_northEast.longitude), m_points)) {
                    // Swapped longitudes: the former west longitude becomes the east edge, giving
                    // a box that crosses 180°.
                    rtn = new LatLng( m_northEast.latitude, m_southWest.longitude );
                }
                else {
                    rtn = m_northEast;
                }
            }
            else {
                if ( normalize(m_northEast)[1] + 360.0 - normalize(m_southWest)[1] <= normalize(m_southWest)[1] - normalize(m_northEast)[1] ) {
                    rtn = m_northEast;
                }
                else if ( containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude), new LatLng(m_southWest.latitude, m_northEast.longitude), m_points)) {
                    rtn = new LatLng(m_northEast.latitude, m_southWest.longitude );
                }
                else {
                    rtn = m_northEast;
                }
            }
        }
        // The 180° meridian is written as +180 on the east edge and as -180 on the west edge in
        // initializeSouthWest, so a corner on it reads as the matching side.
        if (rtn.longitude == -180.0) {
            rtn = new LatLng (rtn.latitude, 180.0);
        }
        return rtn;
    }

    /**
     * Mirror of initializeNorthEast for the west edge. The two results are read as one rectangle,
     * so their choices need to agree.
     */
    private LatLng initializeSouthWest() {
        LatLng rtn = null;
        if (m_bbox != null) {
            rtn = new LatLng(m_bbox.getBottomRight().getLatitude(), m_bbox.getTopLeft().getLongitude());
        }
        else {
            if (normalize(m_northEast)[1] >= normalize(m_southWest)[1]) {
                if (normalize(m_northEast)[1] - normalize(m_southWest)[1] <= normalize(m_southWest)[1] + 360 - normalize(m_northEast)[1]) {
                    rtn = m_southWest;
                }
                else if (containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude), new LatLng(m_southWest.latitude, m_northEast.longitude), m_points)) {
                    rtn = new LatLng( m_southWest.latitude, m_northEast.longitude );
                }
                else {
                    rtn = m_southWest;
                }
            }
            else {
                if (normalize(m_northEast)[1] + 360.0 - normalize(m_southWest)[1] <= normalize(m_southWest)[1] - normalize(m_northEast)[1]) {
                    rtn = m_southWest;
                }
                else if (containsAllPoints(new LatLng(m_northEast.latitude, m_southWest.longitude), new LatLng(m_southWest.latitude, m_northEast.longitude), m_points)) {
                    rtn = new LatLng (m_southWest.latitude, m_northEast.longitude);
                }
                else {
                    rtn = m_southWest;
                }
            }
        }
        if (rtn.longitude == 180) {
            rtn = new LatLng(rtn.latitude, -180.0);
        }
        return rtn;
    }

    public LatLngBounds(LatLng southwest, LatLng northeast){
        // Only latitude order is checked. West longitude may exceed east longitude because a box
        // can cross 180°.
        if (southwest.latitude > northeast.latitude) {
            throw new java.lang.IllegalArgumentException(
            "The latitude of the northeast corner is below the latitude" +
            " of the southwest corner.");
        }
        
        // There is no point list here, so containsAllPoints is always true and the narrower span
        // wins. Example: southwest (0, -170), northeast (10, 170) resolves to the 20° box from 170
        // to -170.
        createLatLngBounds(northeast, southwest, null);
        
        // The corners are fixed here and never change. An m_bbox set later by the posted event
        // affects only contains().
        this.northeast = initializeNorthEast();

        this.southwest = initializeSouthWest();
    }

    /**
     * Returns a new LatLngBounds builder.
     *
     * Returns
     *      builder – a new LatLngBounds builder
     *
     */
    public static Builder builder(){
        return new Builder();
    }

    /**
     * Returns true if the given lat/lng is in this bounding box.
     *
     * Parameters
     *      point – The point to test for containment.
     *
     * Returns
     *      contains – If the point is in the LatLngBounds
     *
     */
    public boolean contains(LatLng point) {
        boolean rtn = false;
        // Once m_bbox exists, the map engine's box decides; before that, the corner arithmetic
        // decides.
        if (m_bbox != null) {
            rtn = m_bbox.contains(MapFactory.createGeoCoordinate(point.latitude, point.longitude));
        }
        else {
            rtn = contains(northeast, southwest, point);
        }
        return rtn;
    }
    
    private boolean rightOnDateLine (LatLng point) {
        // True for longitude -180 or 180.
        if (normalize(point)[1] == 0.0 || normalize(point)[1] == 360.0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    private boolean isLatitudeInRange(LatLng northEast, LatLng southWest, LatLng latlng) {
        if (normalize(northEast)[0] >= normalize(latlng)[0] && normalize(southWest)[0] <= normalize(latlng)[0]) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks longitude first, then latitude. When the west edge normalizes above the east edge,
     * the box crosses 180°. Example: west 170, east -170 (350, 10): longitude 175 (355) passes, 0
     * (180) fails.
     */
    private boolean contains(LatLng northEast, LatLng southWest, LatLng latlng){
        boolean rtn = false;
        double []toCheck = normalize(latlng);
        // A box whose two edges both lie on 180° covers only that meridian. A point on 180° also
        // passes when just one edge lies there.
        if (rightOnDateLine(southWest) && rightOnDateLine(northEast) ) {
            if (rightOnDateLine(latlng)) {
                rtn = true;
            }
        }
        else if (rightOnDateLine(latlng) && (rightOnDateLine(southWest) || rightOnDateLine(northEast))){
            rtn = true;
        }
        else if (normalize(northEast)[1] >= normalize(southWest)[1]) {
            if ((normalize(northEast)[1] >= toCheck[1]) && (normalize(southWest)[1] <= toCheck[1])){
                rtn = true;
            }
        }
        else {
            // The box crosses 180°, so its longitude range is split in two and a point on either
            // side passes.
            if ((normalize(northEast)[1]  >= toCheck[1]) ||  (normalize(southWest)[1]  <= toCheck[1])) {
                rtn = true;
            }
        }
        // The latitude test includes both edges.
        return rtn ? isLatitudeInRange(northEast, southWest, latlng) : false;
    }
    
    /** Describe the kinds of special objects contained in this Parcelable's
     * marshalled representation.
     *
     * Returns
     *      a bitmask indicating the set of special object types
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Indicates whether a given object has the same latitude-longitude bounds as this object.
     *
     * Parameters
     *      o – the object to compare.
     *
     * Returns
     *      equals – true if obj is a LatLngBounds with the same latitude-longitude bounds.
     *               Otherwise, false.
     *
     * Overrides
     *      equals in class Object
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds c = (LatLngBounds) o;
        // Compares only the resolved corners, matching hashCode. Builder points and m_bbox play no
        // part.
        if (c.southwest.equals(southwest) && c.northeast.equals(northeast)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get hash code
     */
    @Override
    public int hashCode() {
        int result = 31;
        result = 31*result + northeast.hashCode();
        result = 31*result + southwest.hashCode();
        return result;
    }

    /**
     * Returns the smallest LatLngBounds that includes this LatLngBounds and the given lat/lng.
     *
     * Parameters
     *      point – the point to include
     *
     * Returns
     *     latlngbounds – the smallest LatLngBounds that the given point would fit in
     */
    public LatLngBounds including(LatLng point) {
        // Rebuilds from the two corners and the new point only. Points that originally built this
        // instance no longer constrain which span is chosen.
        return builder().include(this.northeast).include(this.southwest).include(point).build();
    }
    
    /**
     * Returns a string representation of the object.
     * 
     * Overrides
     *      toString in class Object
     */
    @Override
    public String toString() {
        return "LatLngBounds{" + "southwest=lat/lng: (" + southwest.latitude + ","
                + southwest.longitude + "), northeast=lat/lng: (" + northeast.latitude + ","
                + northeast.longitude + ")}";
    }
    
    /**
     * Flatten this object in to a Parcel.
     *
     * Parameters
     *      dest - The Parcel in which the object should be written.
     *      flags - Additional flags about how the object should be written. May be 0 or
     *              PARCELABLE_WRITE_RETURN_VALUE.
     *
     * Returns
     *      Nothing.
     *
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, northeast then southwest, must match the reads in the Parcel constructor.
        dest.writeParcelable(northeast, flags);
        dest.writeParcelable(southwest, flags);
    }

    public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            return new LatLngBounds(in);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /**
     * No latitude check and no point list here. A box rebuilt from a Parcel takes the narrower
     * span even where the original kept the wider one to hold its points.
     */
    private LatLngBounds(Parcel in) {
        LatLng northEast = in.readParcelable(LatLng.class.getClassLoader());
        LatLng southWest = in.readParcelable(LatLng.class.getClassLoader());
        createLatLngBounds(northEast, southWest, null);
        this.northeast = initializeNorthEast();
        this.southwest = initializeSouthWest();
    }
    
    /**
     * The north-east corner of this bounding box.
     */
    public final LatLng northeast;

    /**
     * The south-west corner of this bounding box.
     */
    public final LatLng southwest;
    
    /**
     * Builder class.
     *
     */
    public static class Builder {
        private ArrayList<LatLng> m_points; 
        public Builder() {
            m_points = new ArrayList<LatLng>();
        }
        /**
         * Creates a LatLngBounds from the values in this builder.
         *
         * Returns
         *      latlngbounds – the LatLngBounds representing the values in this builder
         *
         * Throws
         *      IllegalStateException
         *              If no points have been included in the bounding box.
         *
         */
        public LatLngBounds build(){
            // Guards the get(0) calls in the private Builder constructor.
            if (m_points.isEmpty()) {
                throw new IllegalStateException("no points have been included");
            }
            return new LatLngBounds(this);
        }

        /**
         * Extends this builder to include the given point.
         *
         * Parameters
         *      point – the point to include
         *
         * Returns
         *      builder – this builder, for call chaining
         *
         */
        public Builder include(LatLng point){
            m_points.add(point);
            return this;
        }
    }

    LatLng getCenter() {
        // A box that crosses 180° has its east edge below its west edge; its east edge is counted
        // past 180° and LatLng wraps the mean back. Example: 170 to -170 gives 180.
        double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360.0 : northeast.longitude;
        return new LatLng( ( northeast.latitude  +  southwest.latitude  )/2, ( east + southwest.longitude )/2);
    }
    
    private LatLng m_northEast;
    private LatLng m_southWest;
    private ArrayList<LatLng> m_points;

    private void createLatLngBounds(LatLng northEast, LatLng southWest, ArrayList<LatLng> points) {
        m_northEast = northEast;
        m_southWest = southWest;
        m_points = points;
        // With no MapView, the event runs at once on this thread if the map engine exists.
        // Otherwise it retries every 100 ms and m_bbox stays null meanwhile.
        MapEventQueue.getInstance().post(new MapEvent(null) {

            @Override
            public void run(Object arg, Map map) {  
                GeoBoundingBox bboxEastward;
                GeoBoundingBox bboxWestward;
                // The eastward box runs east from the southwest longitude to the northeast
                // longitude. The westward box swaps them to go the other way round the globe.
                bboxEastward = MapFactory.createGeoBoundingBox( 
                        MapFactory.createGeoCoordinate(m_northEast.latitude,  m_southWest.longitude),
                        MapFactory.createGeoCoordinate(m_southWest.latitude, m_northEast.longitude) );
                bboxWestward = MapFactory.createGeoBoundingBox(
                        MapFactory.createGeoCoordinate(m_northEast.latitude, m_northEast.longitude),
                        MapFactory.createGeoCoordinate(m_southWest.latitude,  m_southWest.longitude) );
                // Same rule as initializeNorthEast: take the narrower box unless points lie
                // outside it. With no points, the narrower box always wins.
                if (bboxEastward.getWidth() <= bboxWestward.getWidth()) {
                    m_bbox = bboxEastward;
                }
                else if (containsAllPoints(bboxWestward, m_points)) {
                    m_bbox = bboxWestward;
                }
                else {
                    m_bbox = bboxEastward;
                }
            }
            
        });
    }

    private boolean containsAllPoints(GeoBoundingBox bbox, ArrayList<LatLng> points) {
        boolean rtn = true;
        // A null list, as passed by the two-corner and Parcel constructors, counts as fully
        // contained.
        if (points != null) {
            for (Iterator<LatLng> iterator = points.iterator(); iterator.hasNext(); ) {
                LatLng point = iterator.next();
                if (!bbox.contains(MapFactory.createGeoCoordinate(point.latitude, point.longitude))) {
                    rtn = false;
                    break;
                }
            }
        }
        return rtn;
    }
    
    private boolean containsAllPoints(LatLng northEast, LatLng southWest, ArrayList<LatLng> points) {
        boolean rtn = true;
        if (points != null) {
            for (Iterator<LatLng> iterator = points.iterator(); iterator.hasNext(); ) {
                LatLng point = iterator.next();
                if (!contains(northEast, southWest, point)) {
                    rtn = false;
                    break;
                }
            }
        }
        return rtn;
    }

    /**
     * Takes plain min/max of latitudes and longitudes, so this box never crosses 180°.
     * initializeNorthEast/SouthWest may then switch to the crossing box. Example: longitudes 170
     * and -170 give west -170, east 170, later resolved to 170..-170, a 20° span.
     */
    private LatLngBounds(Builder builder) {
        // Seeded from the first point, so the comparisons need no sentinel values. build has
        // already rejected an empty list.
        double north = builder.m_points.get(0).latitude;
        double east = builder.m_points.get(0).longitude;
        double south = builder.m_points.get(0).latitude;
        double west = builder.m_points.get(0).longitude;
        for (Iterator<LatLng> iterator = builder.m_points.iterator(); iterator.hasNext(); ) {
            LatLng point = iterator.next();
            if (point.latitude > north) {
                north = point.latitude;
            }
            if (point.latitude < south) {
                south = point.latitude;
            }
            if (point.longitude > east) {
                east = point.longitude;
            }
            if (point.longitude < west) {
                west = point.longitude;
            }
        }
        LatLng southWest = new LatLng(south, west);
        LatLng northEast = new LatLng(north, east);
        createLatLngBounds(northEast, southWest, builder.m_points);
        this.northeast = initializeNorthEast();
        this.southwest = initializeSouthWest();
    }
    
}
