/*
 * Holds location request settings that can cross process boundaries as a Parcelable. CREATOR
 * rebuilds an instance through the private parcel constructor, which reads the fields in the same
 * order writeToParcel writes them. Changing one order without the other shifts every later field.
 * Setters and getters only store and return values, and nothing is validated.
 */
package com.nokia.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds request settings; every setter returns this so calls can be chained. Unset numeric fields
 * stay 0.
 */
public class LocationRequest implements Parcelable {
	/**
	 * setPriority stores any int; it is not checked against these constants.
	 */
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_NO_POWER = 105;

	/**
	 * Android finds this static field by the name CREATOR when unparcelling, and createFromParcel
	 * delegates to the private constructor.
	 */
	public static final Creator<LocationRequest> CREATOR = new Creator<LocationRequest>() {
		public LocationRequest createFromParcel(Parcel in) {
			return new LocationRequest(in);
		}

		// The returned array holds only nulls, and the Parcel fills its slots.
		public LocationRequest[] newArray(int size) {
			return new LocationRequest[size];
		}
	};

	int m_priority;
	long m_interval;
	int m_numUpdates;
	long m_fastestInterval;
	/**
	 * Expiration time and expiration duration are stored separately, and setting one leaves the
	 * other unchanged.
	 */
	long m_expirationTime;
	float m_smallestDisplacement;
	long m_expirationDuration;


	/**
	 * Equivalent to the public constructor, so every field starts at zero.
	 */
	public static LocationRequest create() {return new LocationRequest();}

	public LocationRequest() {
	}

	/**
	 * All fields come from the parcel, in the order writeToParcel wrote them.
	 */
	private LocationRequest(Parcel in) {
		// The read types must match writeToParcel exactly: int, long, int, long, long, float,
		// long. A mismatch reads bytes from the wrong field.
		m_priority = in.readInt();
		m_interval = in.readLong();
		m_numUpdates = in.readInt();
		m_fastestInterval = in.readLong();
		m_expirationTime = in.readLong();
		m_smallestDisplacement = in.readFloat();
		m_expirationDuration = in.readLong();
	}
	
	/**
	 * No relation to the interval is enforced, so this may exceed m_interval.
	 */
	public LocationRequest setFastestInterval(long millis) {
		m_fastestInterval = millis;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		m_interval = millis;
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		m_numUpdates = numUpdates;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		m_priority = priority;
		return this;
	}

	public long getExpirationTime() {
		return m_expirationTime;
	}

	public long getFastestInterval() {
		return m_fastestInterval;
	}

	public long getInterval() {
		return m_interval;
	}
	public int getNumUpdates() {
		return m_numUpdates;
	}
	public int getPriority() {
		return m_priority;
	}

	public float getSmallestDisplacement() {
		return m_smallestDisplacement;
	}

	public LocationRequest setExpirationDuration(long millis) {
		m_expirationDuration = millis;
		return this;
	}
	
	public LocationRequest setExpirationTime(long millis) {
		m_expirationTime = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
		m_smallestDisplacement = smallestDisplacementMeters;
		return this;		
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A new field must be appended here and read at the same position in the parcel
		// constructor.
		parcel.writeInt(m_priority);
		parcel.writeLong(m_interval);
		parcel.writeInt(m_numUpdates);
		parcel.writeLong(m_fastestInterval);
		parcel.writeLong(m_expirationTime);
		parcel.writeFloat(m_smallestDisplacement);
		parcel.writeLong(m_expirationDuration);
	}
}
