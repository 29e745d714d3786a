package com.nokia.android.gms.maps;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.nokia.android.gms.R;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

/**
 * <p>
 * Identifies options for a Google Map object.
 * </p>
 */

public class GoogleMapOptions implements Parcelable {

	/**
	 * Defaults used by the no-argument constructor and as fallbacks for missing XML attributes.
	 */
	private static final boolean COMPASS_ENABLED_DEFAULT_VALUE = true;
	private static final boolean UI_CONTROLS_ENABLED_DEFAULT_VALUE = true;
	private static final float CAMERA_BEARING_DEFAULT_VALUE = 0.0f;
	private static final float CAMERA_TILT_DEFAULT_VALUE = 0.0f;
	private static final float CAMERA_ZOOM_DEFAULT_VALUE = 2.0f;
	private static final float CAMERA_CENTER_LAT_DEFAULT_VALUE = 0.0f;
	private static final float CAMERA_CENTER_LONG_DEFAULT_VALUE = 0.0f;
	private static final boolean USE_VIEW_LIFECYCLE_IN_FRAGMENT_DEFAULT_VALUE = false;
    private static final boolean Z_ORDER_ON_TOP_DEFAULT_VALUE = true;
	/**
	 * Default map type, and the fallback for attribute index 0.
	 */
	private static final int MAP_TYPE_DEFAULT_VALUE = GoogleMap.MAP_TYPE_NORMAL;

	private boolean mCompassEnabled;
	private int mType;
	private boolean mRotateGestures;
    private boolean mScrollGestures;
    private boolean mTiltGestures;
    private boolean mZoomControls;
    private boolean mZoomGestures;
    private boolean mUseViewLifecycleInFragment;
    private boolean mZOrderOnTop;
    private CameraPosition mCamera;

	/**
	 * Required for Parcelable; recreates options through the Parcel constructor.
	 */
	public static final Parcelable.Creator<GoogleMapOptions> CREATOR =
			new Parcelable.Creator<GoogleMapOptions>() {
				public GoogleMapOptions createFromParcel(Parcel in) {
					return new GoogleMapOptions(in);
				};
		        
				public GoogleMapOptions[] newArray(int size) {
					return new GoogleMapOptions[size];
		        };
			};

	/**
     * <p>Constructor.<p>
     */
	private GoogleMapOptions(Parcel in) {
		// Must read in exactly the order writeToParcel() writes: camera, compass, type, rotate,
		// scroll, tilt, zoom controls, zoom gestures, view lifecycle, z-order.
		mCamera = in.readParcelable(CameraPosition.class.getClassLoader());
		// Only a byte equal to 1 gives true; any other value gives false.
		mCompassEnabled = in.readByte() == 1 ? true : false;
		mType = in.readInt();
		mRotateGestures = in.readByte() == 1 ? true : false;
		mScrollGestures = in.readByte() == 1 ? true : false;
		mTiltGestures = in.readByte() == 1 ? true : false;
		mZoomControls = in.readByte() == 1 ? true : false;
		mZoomGestures = in.readByte() == 1 ? true : false;
		useViewLifecycleInFragment(in.readByte() == 1 ? true : false);
		zOrderOnTop(in.readByte() == 1 ? true : false);
    }


	/**
     * <p>Constructor.<p>
     * create default options.
     */
	public GoogleMapOptions() {
		mCompassEnabled        = COMPASS_ENABLED_DEFAULT_VALUE;
		mType                  = MAP_TYPE_DEFAULT_VALUE;
		// Rotate, scroll and tilt gestures also default from UI_CONTROLS_ENABLED_DEFAULT_VALUE,
		// so all of them start enabled.
		mRotateGestures        = UI_CONTROLS_ENABLED_DEFAULT_VALUE;
		mScrollGestures        = UI_CONTROLS_ENABLED_DEFAULT_VALUE;
		mTiltGestures          = UI_CONTROLS_ENABLED_DEFAULT_VALUE;
		mZoomControls          = UI_CONTROLS_ENABLED_DEFAULT_VALUE;
		mZoomGestures          = UI_CONTROLS_ENABLED_DEFAULT_VALUE;
		mZOrderOnTop           = Z_ORDER_ON_TOP_DEFAULT_VALUE;
		mUseViewLifecycleInFragment = USE_VIEW_LIFECYCLE_IN_FRAGMENT_DEFAULT_VALUE;

		// The default camera is at 0,0 with zoom 2, tilt 0 and bearing 0.
		LatLng latLng = new LatLng(CAMERA_CENTER_LAT_DEFAULT_VALUE, CAMERA_CENTER_LONG_DEFAULT_VALUE);
		mCamera = CameraPosition.builder().target(latLng).zoom(CAMERA_ZOOM_DEFAULT_VALUE).tilt(CAMERA_TILT_DEFAULT_VALUE).bearing(CAMERA_BEARING_DEFAULT_VALUE).build();
	}

	/**
     * <p>Copy Constructor.<p>
     * copy set options.
     */
	GoogleMapOptions(GoogleMapOptions options) {
		mCompassEnabled        = options.mCompassEnabled;
		mType                  = options.mType;
		mRotateGestures        = options.mRotateGestures;
		mScrollGestures        = options.mScrollGestures;
		mTiltGestures          = options.mTiltGestures;
		mZoomControls          = options.mZoomControls;
		mZoomGestures          = options.mZoomGestures;
		mZOrderOnTop           = options.mZOrderOnTop;
		mUseViewLifecycleInFragment = options.mUseViewLifecycleInFragment;

		// The camera is taken through CameraPosition.builder instead of assigning the other
		// object's field.
		mCamera                = CameraPosition.builder(options.mCamera).build();
	}
    
    /**
     * <p>
     * Sets the initial camera properties for the map object constructed with these options.
     * </p>
     * @param cameraPosition CameraPosition The initial camera properties
     * @return GoogleMapOptions
     */
    public GoogleMapOptions camera(CameraPosition cameraPosition) {
    	// Stores the given reference with no null check.
    	mCamera = cameraPosition;
    	return this;
    }


    /**
     * <p>
     * Turns the compass on or off.
     * </p>
     * <p>
     * Default - Enabled
     * </p>
     * @param enabledCompass true-enable, false-disable
     * @return GoogleMapOptions
     */
    public GoogleMapOptions compassEnabled(boolean enabledCompass) {
    	mCompassEnabled = enabledCompass;
        return this;
    }

    /**
     * This method is called via the inflation process to get the parameter values from the set XML attributes.
     * @param context Context to fetch values from
     * @param attrs Inflated attribute set
     * @return GoogleMapOptions created from inflated attributes
     */
    public static GoogleMapOptions createFromAttributes(Context context, AttributeSet attrs) {

    	// Starting from defaults means any attribute that is missing keeps its default.
    	GoogleMapOptions options = new GoogleMapOptions(); // create default options

    	TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.mapAttrs_Nokia);

    	// An exception stops reading. Fields assigned before it keep the values read, and later
    	// fields keep their defaults. The camera is replaced only after all five camera values
    	// have been read.
    	try {

    		float bearing      = attributeArray.getFloat(R.styleable.mapAttrs_Nokia_cameraBearing, CAMERA_BEARING_DEFAULT_VALUE);
    		float latitude     = attributeArray.getFloat(R.styleable.mapAttrs_Nokia_cameraTargetLat, CAMERA_CENTER_LAT_DEFAULT_VALUE);
    		float longitude    = attributeArray.getFloat(R.styleable.mapAttrs_Nokia_cameraTargetLng, CAMERA_CENTER_LONG_DEFAULT_VALUE);
    		float tilt         = attributeArray.getFloat(R.styleable.mapAttrs_Nokia_cameraTilt, CAMERA_TILT_DEFAULT_VALUE);
    		float zoom         = attributeArray.getFloat(R.styleable.mapAttrs_Nokia_cameraZoom, CAMERA_ZOOM_DEFAULT_VALUE);

    		LatLng latlng      = new LatLng(latitude, longitude);
    		// Replaces the whole default camera, including any value left at its default.
    		options.mCamera    = CameraPosition.builder().target(latlng).zoom(zoom).tilt(tilt).bearing(bearing).build();

    		options.mType                 = attributeArray.getInt(R.styleable.mapAttrs_Nokia_mapType, MAP_TYPE_DEFAULT_VALUE);
    		options.mCompassEnabled       = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_uiCompass, COMPASS_ENABLED_DEFAULT_VALUE);
    		options.mRotateGestures       = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_uiRotateGestures, UI_CONTROLS_ENABLED_DEFAULT_VALUE);
    		options.mScrollGestures       = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_uiScrollGestures, UI_CONTROLS_ENABLED_DEFAULT_VALUE);
    		options.mTiltGestures         = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_uiTiltGestures, UI_CONTROLS_ENABLED_DEFAULT_VALUE);
    		options.mZoomControls         = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_uiZoomControls, UI_CONTROLS_ENABLED_DEFAULT_VALUE);
    		options.mZoomGestures         = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_uiZoomGestures, UI_CONTROLS_ENABLED_DEFAULT_VALUE);
    		options.mUseViewLifecycleInFragment = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_useViewLifecycle, USE_VIEW_LIFECYCLE_IN_FRAGMENT_DEFAULT_VALUE);
            options.mZOrderOnTop = attributeArray.getBoolean(R.styleable.mapAttrs_Nokia_zOrderOnTop, Z_ORDER_ON_TOP_DEFAULT_VALUE);
    	} catch (Exception e) {
    		// For any invalid values, default attribute values will be used.
    	}

    	// Called after the catch, so the array is also released when an Exception was caught.
    	attributeArray.recycle();

        return options;
    }

    /**
     * Returns the camera options.
     * @return camera position
     */
    public CameraPosition getCamera() {
		return mCamera;
	}

    /**
     * Returns the compass enabled option.
     * @return compass enabled status
     */
	public Boolean getCompassEnabled() {
		// Boxes the primitive field, so the value is never null.
		return mCompassEnabled;
	}

    /**
     * Returns the map type option.
     * @return map type
     */
	public int getMapType() {
		return mType;
	}

    /**
     * Returns the rotate gestures enabled option.
     * @return rotate gestures enabled status
     */
	public Boolean getRotateGesturesEnabled() {
		return mRotateGestures;
	}

    /**
     * Returns the scroll gestures enabled option.
     * @return scroll gestures enabled status
     */
	public Boolean getScrollGesturesEnabled() {
		return mScrollGestures;
	}

    /**
     * Returns the tilt gestures enabled option.
     * @return tilt gestures enabled status
     */
	public Boolean getTiltGesturesEnabled() {
		return mTiltGestures;
	}

    /**
     * Returns the use view lifecycle option.
     * @return use view lifecycle status
     */
	public Boolean getUseViewLifecycleInFragment() {
		return mUseViewLifecycleInFragment;
	}

    /**
     * Returns the z order on top option.
     * @return whether the map Z-order on top of another Maps
     */
    public Boolean getZOrderOnTop() {
        return mZOrderOnTop;
    }

    /**
     * Returns the zoom control enabled option.
     * @return zoom control enabled status
     */
	public Boolean getZoomControlsEnabled() {
		return mZoomControls;
	}

    /**
     * Returns the zoom gestures enabled option.
     * @return zoom gestures enabled status
     */
	public Boolean getZoomGesturesEnabled() {
		return mZoomGestures;
	}

	/**
     * <p>
     * Specifies whether the MapView should be using the Fragment lifecycle.
     * </p>
     * <p>
     * Default - false
     * </p>
     * @param enabled true-enable, false-disable
     */
	public GoogleMapOptions useViewLifecycleInFragment(boolean enabled) {
		mUseViewLifecycleInFragment = enabled;
		return this;
	}

    /**
     * <p>
     * Specifies whether the MapView should appear on top of other Google
     * Maps in the same Window.
     * </p>
     * <p>
     * Default - true
     * </p>
     */
    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        mZOrderOnTop = zOrderOnTop;
        return this;
    }

	/**
     * <p>
     * Sets the type of map to display.
     * </p>
     * @param mapType int One of the following values: GoogleMap.MAP_TYPE_NORMAL,
     *                                                 GoogleMap.MAP_TYPE_SATELLITE,
     *                                                 GoogleMap.MAP_TYPE_TERRAIN,
     *                                                 GoogleMap.MAP_TYPE_HYBRID,
     *                                                 GoogleMap.MAP_TYPE_NONE
     * @return GoogleMapOptions
     */
    public GoogleMapOptions mapType(int mapType) {
    	// The value is stored without checking it against the listed types.
    	mType = mapType;
        return this;
    }

    /**
     * Turns the rotate gestures on or off.
     * @param enabled true-enable, false-disable
     * @return GoogleMapOptions
     */
    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
    	mRotateGestures = enabled;
        return this;
    }

    /**
     * Turns the scroll gestures on or off.
     * @param enabled true-enable, false-disable
     * @return GoogleMapOptions
     */
    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
    	mScrollGestures = enabled;
        return this;
    }

    /**
     * Turns the tilt gestures on or off.
     * @param enabled true-enable, false-disable
     * @return GoogleMapOptions
     */
    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
    	mTiltGestures = enabled;
        return this;
    }

    /**
     * Turns the zoom controls on or off.
     * @param enabled true-enable, false-disable
     * @return GoogleMapOptions
     */
    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
    	mZoomControls = enabled;
        return this;
    }

    /**
     * Turns the zoom gestures on or off.
     * @param enabled true-enable, false-disable
     * @return GoogleMapOptions
     */
    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
    	mZoomGestures = enabled;
        return this;
    }
    
    @Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}
    
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order is the contract read back by the Parcel constructor; change both
		// together.
		out.writeParcelable(getCamera(), flags);
		out.writeByte(getCompassEnabled() ? (byte)1 : (byte)0);
		out.writeInt(getMapType());
		out.writeByte(getRotateGesturesEnabled() ? (byte)1 : (byte)0);
		out.writeByte(getScrollGesturesEnabled() ? (byte)1 : (byte)0);
		out.writeByte(getTiltGesturesEnabled() ? (byte)1 : (byte)0);
		out.writeByte(getZoomControlsEnabled() ? (byte)1 : (byte)0);
		out.writeByte(getZoomGesturesEnabled() ? (byte)1 : (byte)0);
		out.writeByte(getUseViewLifecycleInFragment() ? (byte)1 : (byte)0);
		out.writeByte(getZOrderOnTop() ? (byte)1 : (byte)0);
	}

}
