package com.nokia.android.gms.maps;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.common.ViewObject;
import com.here.android.mapping.FactoryInitListener;
import com.here.android.mapping.InitError;
import com.here.android.mapping.MapEventListener;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapGesture;
import com.here.android.mapping.MapMarkerDragListener;
import com.here.android.mapping.MapRenderListener;
import com.here.android.mapping.MapState;
import com.here.android.restricted.mapping.Map;
import com.here.android.restricted.mapping.RestrictedMapFactory;
import com.here.android.restricted.venuemaps.Venue;
import com.here.android.restricted.venuemaps.VenueInfo;
import com.here.android.restricted.venuemaps.VenueMapListener;
import com.here.android.restricted.venuemaps.VenueMaps;
import com.here.android.restricted.venuemaps.VenueRetrievalResult;
import com.nokia.android.gms.R;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapView extends ViewGroup
{
	// Bundle key for the saved state of the internal map view.
	private static final String INSTANCE_STATE_KEY = MapView.class.getName() + ".InstanceState.Key";

	// Bundle key for the saved camera position.
	private static final String CAMERA_POSITION_KEY = MapView.class.getName() + ".CameraPosition.Key";

	// Bundle key for the saved "my location enabled" flag.
	private static final String MY_LOCATION_ENABLED_KEY = MapView.class.getName() + ".MyLocationEnabled.Key";

	// Bearing of a map that points towards the North.
	private static final float NORTH_BEARING = 0.0f;

	// The animation duration for the compass in milliseconds.
	private static final int COMPASS_BUTTON_ANIMATION_DURATION = 500;

	// The step by which the zoom controls change the zoom level.
	private static final float ZOOM_LEVEL_JUMP_INTERVAL = 1f;

	// The zoom level used when the camera moves to the current location.
	private static final float ZOOM_LEVEL_MY_LOCATION = 15f;

	// The width and height pixel constants of the zoom control buttons.
	private static int ZOOM_CONTROL_WIDTH = -1;
	private static int ZOOM_CONTROL_HEIGHT = -1;

	// The pixel offset of the control buttons from the edges of the view.
	private static int UI_CONTROL_MARGIN = -1;

	// The vertical gap between the zoom in and zoom out buttons.
	private static int ZOOM_CONTROL_DIVIDER_HEIGHT = -1;

	/**
	 * Used both as the label's text size and, converted to pixels, for the label height.
	 */
	private static final int VENUE_FONT_SIZE = 30;
	/**
	 * Venue tiles and controls appear only at this zoom level and above.
	 */
	private static final int VENUE_VISIBLE_ZOOM = 14;
	private com.here.android.mapping.MapView m_mapView = null;

	private Map m_internalMap = null;

	// The GoogleMap object that exposes the map to the application.
	private GoogleMap m_map = null;

	// This class contains values that specify how the map should be configured.
	private GoogleMapOptions m_mapOptions = null;
	private String m_currentVenue = "";
	// Keep a reference of the controls used to display the map.
	private ImageButton m_zoomInButton = null;
	private ImageButton m_zoomOutButton = null;
	private ImageButton m_compassButton = null;
	private int m_compassButtonWidth = 0;
	private int m_compassButtonHeight = 0;
	private ImageButton m_myLocationButton = null;
	private int m_myLocationButtonWidth = 0;
	private int m_myLocationButtonHeight = 0;
	private ImageButton m_venueFloorUpButton = null;
	private ImageButton m_venueFloorDownButton = null;
	private TextView m_venueFloor = null;
	private int m_venueFontHeight = 0;
	private int m_venueButtonImageWidth = 0;
	private int m_venueButtonImageHeight = 0;

	// reference values for the height and width
	private static final float REF_HEIGHT = 800f;
	private static final float REF_WIDTH = 400f;

	private MapRenderListener m_mapRenderListener = null;
	private MapEventListener m_mapEventListener = null;
	/**
	 * Set and cleared by transform callbacks, and read by the refresh runnable.
	 */
	private final AtomicBoolean m_mapAnimating = new AtomicBoolean(false);
	private boolean m_mapFactoryInitialized = false;
	/**
	 * Net count of onResume minus onPause calls made before the factory finished.
	 */
	private int m_onResumeReachedBeforeFactoryInitCompletes = 0;
	private float m_lastZoomLevelRegistered = -1.f;
	private float m_lastBearingRegistered = -1.f;

	/**
	 * The three different states in which a venue can be in: Not loaded, Loading and Loaded
	 */
	enum VenueMapState
	{
		NOT_LOADED, LOADING, LOADED
	}

	/**
	 * Engages when creating MapView via Java.
	 * @param context
	 */
	public MapView(Context context)
	{
		super(context);
		m_mapView = new com.here.android.mapping.MapView(context);
		setup(context, null, null);
	}

	/**
	 * Engages when creating MapView via Xml Layout.
	 * @param context
	 * @param attrs
	 */
	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_mapView = new com.here.android.mapping.MapView(context, attrs);
		setup(context, attrs);
	}

	/**
	 * Engages when creating MapView via Xml Layout.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		m_mapView = new com.here.android.mapping.MapView(context, attrs);
		setup(context, attrs);
	}

	/**
	 * Creates the MapView with the given options.
	 * @param context
	 * @param options
	 */
	public MapView(Context context, GoogleMapOptions options)
	{
		super(context);
		m_mapView = new com.here.android.mapping.MapView(context);
		setup(context, null, options);
	}

	/**
	 * Creates the MapView for an existing GoogleMap and GoogleMapOptions.
	 * @param context
	 * @param map
	 * @param options
	 */
	MapView(Context context, GoogleMap map, GoogleMapOptions options)
	{
		super(context);
		m_mapView = new com.here.android.mapping.MapView(context);
		setup(context, map, options);
	}

	/**
	 * This must be called from the onCreate event of your Activity or Fragment context.
	 * @param savedInstanceState
	 */
	public final void onCreate(Bundle savedInstanceState)
	{
		// Reuse an existing internal map unless the view lifecycle is used;
		// otherwise initialize the factory and create a new internal map.
		if (m_mapOptions.getUseViewLifecycleInFragment() != true && getMap() != null && getMap().getInternalMap() != null)
		{
			// When the view lifecycle is not used and the GoogleMap already holds an internal map,
			// that map is reused. The factory is not initialized and the scheme and camera are not
			// reset.
			m_internalMap = getMap().getInternalMap();
			attachMapToMapViewSetup(true);
		}
		else
		{

			MapFactory.initFactory(getContext(), new FactoryInitListener()
			{
				@Override
				public void onFactoryInitializationCompleted(InitError error)
				{
					// The view may be destroyed while the factory is initializing. onDestroy
					// clears m_map, and then this late callback creates no map.
					if (m_map != null)
					{
						if (InitError.NONE == error)
						{
							m_mapFactoryInitialized = true;

							// Replays the onResume calls that arrived before the engine existed.
							// onResume raises the counter and onPause lowers it, so resume, pause,
							// resume leaves 1 and resumes the engine once. A count of zero or
							// below replays nothing.
							for (int i = 0; i < m_onResumeReachedBeforeFactoryInitCompletes; i++)
							{
								MapFactory.getMapEngine().onResume();
							}
							m_onResumeReachedBeforeFactoryInitCompletes = 0;

							m_internalMap = RestrictedMapFactory.createMap();
							attachMapToMapViewSetup(false);
						}
						else
						{
							StringBuilder sb = new StringBuilder("Error initializing map: ");
							switch (error)
							{
								case USAGE_EXPIRED:
									sb.append("SDK expired");
									break;
								case MODEL_NOT_SUPPORTED:
								case DEVICE_NOT_SUPPORTED:
									sb.append("device not supported");
									break;
								case MISSING_APP_CREDENTIAL:
									sb.append("missing App ID and Token");
									break;
								case DISK_CACHE_LOCKED:
								case FILE_RW_ERROR:
									sb.append("problem with disk cache");
									break;
								case BUSY:
									sb.append("system busy");
									break;
								default:
									sb.append("unknown reason");
									break;

							}

							throw new RuntimeException(sb.toString());
						}
					}
				}
			});
		}
		// This runs right after the factory is started, possibly before the callback has created
		// the internal map. The restore steps must therefore cope with m_internalMap still being
		// null.
		restoreInstanceState(savedInstanceState);
	}

	private void attachMapToMapViewSetup(boolean retainedMap)
	{
		// m_internalMap can be null, so only attach and configure it when present.

		if (m_internalMap != null)
		{

			m_mapView.setMap(m_internalMap);
			setGestures();

			// Only a new map gets the scheme, landmarks and initial camera from the options. A
			// reused map keeps its own.
			if (retainedMap == false)
			{
				setMapScheme(m_mapOptions.getMapType());
				m_internalMap.setLandmarksVisible(true);
				if (m_mapOptions.getCamera() != null)
				{
					m_map.moveCamera(CameraUpdateFactory.newCameraPosition(m_mapOptions.getCamera()));
				}
			}
		}
		// Called even if the internal map is null.

		m_map.onInitializationComplete(m_internalMap);
		if (retainedMap)
		{
			// A reused map gets an immediate forced refresh of all controls.
			refreshUiControls(true);
		}
	}

	public final void onSaveInstanceState(Bundle outState)
	{
		if (outState == null)
		{
			return;
		}
		// The internal view's state is always saved. The camera is saved only when known, and the
		// location flag only when a map exists.
		outState.putParcelable(INSTANCE_STATE_KEY, m_mapView.onSaveInstanceState());
		if (getMap() != null)
		{
			CameraPosition pos = getMap().getCameraPosition();
			if (pos != null)
			{
				outState.putParcelable(CAMERA_POSITION_KEY, pos);
			}

			outState.putBoolean(MY_LOCATION_ENABLED_KEY, m_map.isMyLocationEnabled());
		}

	}

	private void restoreInstanceState(Bundle state)
	{
		if (state == null)
		{
			return;
		}
		// The camera is kept in the options so attachMapToMapViewSetup(false) applies it to a map
		// created later. It is moved directly only when the map already exists.
		CameraPosition savedCameraPosition = state.getParcelable(CAMERA_POSITION_KEY);
		if (savedCameraPosition != null)
		{

			synchronized (m_mapOptions)
			{
				// Keep the restored camera in the options so it is applied
				// once the internal map is created.
				m_mapOptions.camera(savedCameraPosition);
				// Only move the camera if the internal map already exists.
				if (m_internalMap != null)
				{
					getMap().moveCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
				}
			}

		}

		if (m_map != null)
		{
			// A missing key restores the my-location layer as disabled.
			m_map.setMyLocationEnabled(state.getBoolean(MY_LOCATION_ENABLED_KEY, false));
		}
	}

	/**
	 * This must be called from the onPause event of your Activity or Fragment
	 * context.
	 */
	public final void onPause()
	{
		m_mapView.onPause();
		if(m_mapFactoryInitialized)
		{
			MapFactory.getMapEngine().onPause();
		}
		else
		{
			// Undoes the count raised by an onResume that came before the factory was ready.
			m_onResumeReachedBeforeFactoryInitCompletes--;
		}
		
	}

	/**
	 * This must be called from the onResume event of your Activity or Fragment
	 * context.
	 */
	public final void onResume()
	{
		// Resume the map engine, or remember the call until the factory is initialized.
		if(m_mapFactoryInitialized)
		{
			MapFactory.getMapEngine().onResume();
		}
		else
		{
			// Counted so the factory callback can replay it once the engine exists.
			m_onResumeReachedBeforeFactoryInitCompletes++;
		}
		m_mapView.onResume();
	}

	// The saved state is restored through onCreate(Bundle); the superclass gets null.
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// The superclass always receives null. Saved values are restored through onCreate(Bundle).
		super.onRestoreInstanceState(null);

	}

	/** This must be called from the onDestroy event of your Activity or
	 * Fragment context. */
	public final void onDestroy()
	{
		// Destroy all the internal map UI controls
		m_compassButton = null;
		m_zoomInButton = null;
		m_zoomOutButton = null;
		m_myLocationButton = null;
		m_venueFloorUpButton = null;
		m_venueFloorDownButton = null;
		m_venueFloor = null;

		// After this m_map is null, so a factory callback still pending skips map creation.
		m_mapView.removeRenderListener(m_mapRenderListener);
		m_mapView.removeMapEventListener(m_mapEventListener);
		setMapMarkerDragListener(null);
		m_map.setMyLocationEnabled(false);
		m_map.setMapView(null);
		m_map = null;
			// A kept internal map must not call this view any more.
			if (m_internalMap != null)
				m_internalMap.removeMapTransformListener(m_mapTransformListener);
			m_internalMap = null;
			// A map kept for a new view (see onCreate) stays with this view, through which the
			// objects added here post their changes.
			if (m_mapOptions.getUseViewLifecycleInFragment())
				m_mapView.setMap(null);
		
		
	}

	
	
	// Intentionally empty.
	public final void onLowMemory()
	{
	}

	// This function is used for returning map object after it has been
	// initialized.
	public final GoogleMap getMap()
	{
		return m_map;
	}

	// Returns the internal map object.
	final Map getMapImpl()
	{
		return m_internalMap;
	}

	// Returns the internal map view.
	final com.here.android.mapping.MapView getMapViewInternalImpl()
	{
		return m_mapView;
	}

	// Removes a map event listener from the internal map view.
	final void removeMapEventListener(MapEventListener listener)
	{
		m_mapView.removeMapEventListener(listener);
	}

	final void addMapEventListener(MapEventListener listener)
	{
		m_mapView.addMapEventListener(listener);
	}

	/**
	 * Adjusts the minimum zoom level when the view size changes.
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The minimum zoom level depends on the current view size.
		m_map.adjustMinZoomLevel(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// left, top, right, bottom are this view's place in its parent; children are placed from (0, 0).
		right -= left;
		bottom -= top;
		left = 0;
		top = 0;
		// Controls are placed before the map view. The compass, location button and venue controls
		// are placed only while visible.
		layoutCompassControl(changed, left, top, right, bottom, UI_CONTROL_MARGIN);
		layoutZoomControl(changed, left, top, right, bottom, UI_CONTROL_MARGIN);
		layoutMyLocationButton(changed, left, top, right, bottom, UI_CONTROL_MARGIN);
		layoutVenueControls(changed, left, top, right, bottom, UI_CONTROL_MARGIN);
		m_mapView.layout(left, top, right, bottom);
	}

	// Returns the gesture handler of the internal map view.
	private MapGesture getMapGesture()
	{
		return m_mapView.getMapGesture();
	}

	// Common setup for all constructors.
	// If map is null a new GoogleMap is created for this view,
	// otherwise the passed in GoogleMap is attached to this view.
	private void setup(Context context, GoogleMap map, GoogleMapOptions options)
	{
		// Set the global application context for the library.
		GoogleMap.setApplicationContext(context);
		// The map view is added first so the controls added afterwards draw on top of it.
		addView(m_mapView);
		// This must run before the overlay controls are built: addZoomButtons uses the zoom size
		// and addVenueButtons uses the margin.
		retrieveDimensionConstants();
		// Use default options when none are given, otherwise a copy of them.
		if(options == null)
		{
			m_mapOptions = new GoogleMapOptions();
		}
		else
		{
			m_mapOptions = new GoogleMapOptions(options);
		}
		
		if (map == null)
		{
			m_map = new GoogleMap(this);
		}
		else
		{
			m_map = map;
			m_map.setMapView(this);
		}
		setSelfAsMapRenderListener();
		// Add the overlay UI controls on top of the map.
		addMapViewOverlayUiControls(context);
	}

	// This overloaded setup() method is used to set up the map when constructed
	// from xml.
	private void setup(Context context, AttributeSet attrs)
	{
		setup(context, null, GoogleMapOptions.createFromAttributes(context, attrs));
	}

	private void setGesturesWithDefaultValues()
	{
		MapGesture mapGesture = getMapGesture();
		// Enable all gestures; the GoogleMapOptions adjust them later.
		mapGesture.setAllGesturesEnabled(true);

		// Two-finger tap is disabled by default.
		mapGesture.setTwoFingerTapEnabled(false);

	}

	private void setGestures()
	{
		// Defaults go first, then only the options that are set (non-null) override them.
		setGesturesWithDefaultValues();
		// Set the gestures based on the GoogleMapOptions.
		if (m_mapOptions != null)
		{
			if (m_mapOptions.getTiltGesturesEnabled() != null)
			{
				tiltGesturesEnabled(m_mapOptions.getTiltGesturesEnabled());
			}

			if (m_mapOptions.getRotateGesturesEnabled() != null)
			{
				rotateGesturesEnabled(m_mapOptions.getRotateGesturesEnabled());
			}

			if (m_mapOptions.getScrollGesturesEnabled() != null)
			{
				scrollGesturesEnabled(m_mapOptions.getScrollGesturesEnabled());
			}

			if (m_mapOptions.getZoomGesturesEnabled() != null)
			{
				zoomGesturesEnabled(m_mapOptions.getZoomGesturesEnabled());
			}
		}
	}

	/**
	 * Adds the overlay UI controls to this view.
	 * @param context
	 */
	private void addMapViewOverlayUiControls(Context context)
	{
		//Add the compass UI as the first element.
		addCompassButton(context);
		//Add the Zoom UI as the second element.
		addZoomButtons(context);
		//Add my location button as the third element.
		addMyLocationButton(context);
		//Add the venue buttons as the fourth element.
		addVenueButtons(context);
	}

	//This function is used to add MyLocationButton to the MapView
	private void addMyLocationButton(Context context)
	{
		m_myLocationButton = new ImageButton(context);
		m_myLocationButton.setImageResource(R.drawable.ref_v2_my_location_button_states);
		m_myLocationButton.setBackgroundDrawable(null);
		m_myLocationButton.setPadding(0, 0, 0, 0);
		// Controls start invisible; the refresh methods show them when enabled.
		m_myLocationButton.setVisibility(ImageButton.INVISIBLE);
		m_myLocationButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Drawable drawable = m_myLocationButton.getDrawable();
		m_myLocationButtonWidth = drawable.getIntrinsicWidth();
		m_myLocationButtonHeight = drawable.getIntrinsicHeight();
		m_myLocationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleMyLocationButtonOnClick();
			}

		});
		addView(m_myLocationButton);
	}

	//This function is used to create the Compass button.
	private void addCompassButton(Context context)
	{
		m_compassButton = new ImageButton(context);
		m_compassButton.setImageResource(R.drawable.ref_v2_compass_indicator_states);
		m_compassButton.setScaleType(ImageView.ScaleType.MATRIX);
		m_compassButton.setBackgroundDrawable(null);
		m_compassButton.setPadding(0, 0, 0, 0);
		m_compassButton.setVisibility(ImageButton.INVISIBLE);
		Drawable compassDrawable = m_compassButton.getDrawable();
		m_compassButtonWidth = compassDrawable.getIntrinsicWidth();
		m_compassButtonHeight = compassDrawable.getIntrinsicHeight();
		m_compassButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleCompassButtonOnClick();
			}
		});
		addView(m_compassButton);
	}

	//This method adds Zoom button with zoomIn and zoomOut implementation
	private void addZoomButtons(Context context)
	{
		m_zoomInButton = new ImageButton(context);
		m_zoomInButton.setBackgroundResource(R.drawable.ref_v2_zoom_in_button_states);
		m_zoomInButton.setImageResource(R.drawable.ref_v2_zoom_plus);
		m_zoomInButton.setVisibility(ImageButton.INVISIBLE);

		m_zoomOutButton = new ImageButton(context);
		m_zoomOutButton.setBackgroundResource(R.drawable.ref_v2_zoom_out_button_states);
		m_zoomOutButton.setImageResource(R.drawable.ref_v2_zoom_minus);
		m_zoomOutButton.setVisibility(ImageButton.INVISIBLE);

		// Scale the images into the center half of each square button.
		Matrix matrix = new Matrix();
		Rect src = new Rect(0, 0, m_zoomInButton.getDrawable().getIntrinsicWidth(), m_zoomInButton.getDrawable().getIntrinsicHeight());
		RectF dst = new RectF();
		// The image is fitted into the middle half of the button. A 48 px button gives a
		// destination of 12 to 36 on each axis, and CENTER keeps the aspect ratio. Both buttons
		// share this matrix, which is sized from the zoom-in drawable.
		dst.left = ZOOM_CONTROL_WIDTH / 4.0f;
		dst.top = ZOOM_CONTROL_HEIGHT / 4.0f;
		dst.right = ZOOM_CONTROL_WIDTH - dst.left;
		dst.bottom = ZOOM_CONTROL_HEIGHT - dst.top;
		matrix.setRectToRect(new RectF(src), dst, Matrix.ScaleToFit.CENTER);

		m_zoomInButton.setPadding(0, 5, 0, 0);
		m_zoomInButton.setScaleType(ImageView.ScaleType.MATRIX);
		m_zoomInButton.setImageMatrix(matrix);
		m_zoomInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleZoomButtonOnClick(true);
			}
		});

		m_zoomOutButton.setPadding(0, 0, 0, 5);
		m_zoomOutButton.setScaleType(ImageView.ScaleType.MATRIX);
		m_zoomOutButton.setImageMatrix(matrix);
		m_zoomOutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleZoomButtonOnClick(false);
			}
		});

		addView(m_zoomInButton);
		addView(m_zoomOutButton);
	}

	/**
	 *This method adds the venue buttons, label and the layout for it.
	 * @param context
	 */
	private void addVenueButtons(Context context)
	{
		m_venueFloorUpButton = new ImageButton(context);
		m_venueFloorUpButton.setBackgroundResource(R.drawable.ref_v2_zoom_in_button_states);
		m_venueFloorUpButton.setImageResource(R.drawable.ref_v2_up);
		m_venueFloorUpButton.setVisibility(ImageButton.INVISIBLE);
		m_venueFloorUpButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		m_venueFloorUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleVenueButtonClicked(true);
			}
		});

		m_venueFloor = new TextView(context);
		m_venueFloor.setText("0");
		m_venueFloor.setTextSize(VENUE_FONT_SIZE);
		m_venueFloor.setVisibility(TextView.INVISIBLE);
		m_venueFloor.setGravity(Gravity.CENTER);
		m_venueFloor.setBackgroundColor(context.getResources().getColor(R.color.ref_v2_venue_button_background));

		m_venueFloorDownButton = new ImageButton(context);
		m_venueFloorDownButton.setBackgroundResource(R.drawable.ref_v2_zoom_out_button_states);
		m_venueFloorDownButton.setImageResource(R.drawable.ref_v2_down);
		m_venueFloorDownButton.setVisibility(ImageButton.INVISIBLE);
		m_venueFloorDownButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		m_venueFloorDownButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleVenueButtonClicked(false);
			}
		});

		float scale = context.getResources().getDisplayMetrics().density;
		// The label height treats the same 30 as dp plus the margin. Density 2.0 gives 60 px plus
		// the margin. setTextSize(float) above treats 30 as scaled pixels.
		int dpAsPixels = (int) (VENUE_FONT_SIZE * scale);
		m_venueFontHeight = dpAsPixels + UI_CONTROL_MARGIN;
		m_venueButtonImageHeight = m_venueFloorUpButton.getDrawable().getIntrinsicHeight();
		m_venueButtonImageWidth = m_venueFloorUpButton.getDrawable().getIntrinsicWidth();
		addView(m_venueFloorUpButton);
		addView(m_venueFloor);
		addView(m_venueFloorDownButton);
	}

	// Handles a click on the MyLocation button.
	private void handleMyLocationButtonOnClick()
	{
		// The client listener is asked first; when it consumes the click, the camera stays.
		// Otherwise move the camera to current location if available.
		if (m_map != null && m_map.onMyLocationButtonClick() == false)
		{
			if (m_map.isMyLocationEnabled())
			{
				Location location = m_map.getMyLocation();
				if (location != null)
				{
					if (m_internalMap != null)
					{
						CameraPosition cameraPosition = m_map.getCameraPosition();
						if (cameraPosition != null)
						{
							LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
							// Keeps the current bearing and tilt and centers on the fix at zoom
							// 15. Without a fix, a camera position or an internal map, nothing
							// moves.
							m_map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().bearing(cameraPosition.bearing)
									.target(latLng).tilt(cameraPosition.tilt).zoom(ZOOM_LEVEL_MY_LOCATION).build()));

						}
					}
				}
			}
		}
	}

	//Call this function to zoomOut and ZoomIn the map. This function zoomIn if zoomIn is set to be true
	//and zooms out if zoomIn is set to false.
	private void handleZoomButtonOnClick(boolean zoomIn)
	{
		if (getMap() != null)
		{
			float maxLevel = getMap().getMaxZoomLevel();
			float minLevel = getMap().getMinZoomLevel();
			float zoom = getMap().getCameraPosition().zoom;
			float plusMinus = zoomIn ? ZOOM_LEVEL_JUMP_INTERVAL : -ZOOM_LEVEL_JUMP_INTERVAL;
			float newLevel = zoom + plusMinus;
			if (zoomIn)
			{
				// newLevel only decides the button states. With zoom 19.5 and max 20, 20.5 >= 20
				// disables zoom-in. The camera itself moves one step through
				// CameraUpdateFactory.zoomIn() or zoomOut().
				if (newLevel >= maxLevel)
				{
					newLevel = maxLevel;
					setButtonEnabled(m_zoomInButton, false);
				}

				// After any zoom-in step there is room to zoom out again, so the opposite button
				// is always re-enabled.
				setButtonEnabled(m_zoomOutButton, true);
			}
			else
			{
				if (newLevel <= minLevel)
				{
					newLevel = minLevel;
					setButtonEnabled(m_zoomOutButton, false);
				}
				setButtonEnabled(m_zoomInButton, true);
			}
			if (zoomIn)
			{
				getMap().animateCamera(CameraUpdateFactory.zoomIn());
			}
			else
			{
				getMap().animateCamera(CameraUpdateFactory.zoomOut());
			}
		}
	}

	private void handleVenueButtonClicked(boolean updown)
	{
		//When update/down button in clicked
		if (updown)
		{
			up();
		}
		else
		{
			down();
		}

		//Update text according to floor level
		m_venueFloor.setText(Integer.toString(m_level));
	}

	private void setButtonEnabled(ImageButton button, boolean state)
	{
		if (button.isEnabled() != state)
		{
			button.setEnabled(state);
			// Disabled buttons are drawn at alpha 136 of 255, about 53% opaque. Nothing changes
			// when the state already matches.
			button.setAlpha(state ? 255 : 136);
		}
	}

	// Enables or disables the rotate gestures.
	final void rotateGesturesEnabled(boolean enabled)
	{
		// The option is stored even when there is no gesture handler, so setGestures applies it
		// when a map is attached.
		m_mapOptions.rotateGesturesEnabled(enabled);
		if (getMapGesture() != null)
		{
			getMapGesture().setRotateEnabled(enabled);
		}
	}

	// this functions sets the scroll gestures enabled option
	final void scrollGesturesEnabled(boolean enabled)
	{
		m_mapOptions.scrollGesturesEnabled(enabled);
		if (getMapGesture() != null)
		{
			getMapGesture().setPanningEnabled(enabled);
			getMapGesture().setKineticFlickEnabled(enabled);
		}
	}

	// Call this method to enable the gesture tilt during map usage.
	final void tiltGesturesEnabled(boolean enabled)
	{
		m_mapOptions.tiltGesturesEnabled(enabled);
		if (getMapGesture() != null)
		{
			getMapGesture().setTiltEnabled(enabled);
		}
	}

	// This method enables zoom gestures during map usage.
	final void zoomGesturesEnabled(boolean enabled)
	{
		m_mapOptions.zoomGesturesEnabled(enabled);
		if (getMapGesture() != null)
		{
			getMapGesture().setPinchEnabled(enabled);
			getMapGesture().setDoubleTapEnabled(enabled);
		}
	}

	// Enables or disables the compass UI control.
	final void compassEnabled(boolean enabled)
	{
		// Acts only on a new value. The refresh is forced because the bearing itself may not have
		// changed.
		if (enabled != m_mapOptions.getCompassEnabled().booleanValue())
		{
			m_mapOptions.compassEnabled(enabled);
			refreshCompass(true);
		}
	}

	// Enables or disables the zoom control UI.
	final void zoomControlsEnabled(boolean enabled)
	{
		// Acts only on a new value. The refresh is forced because the zoom level itself may not
		// have changed.
		if (enabled != m_mapOptions.getZoomControlsEnabled().booleanValue())
		{
			m_mapOptions.zoomControlsEnabled(enabled);
			refreshZoomControl(true);
		}
	}

	//Call this functions to get whether or not zoom controls are enabled. It returns TRUE when the zoom control is enabled.
	final boolean getZoomControlsEnabled()
	{
		return (m_mapOptions.getZoomControlsEnabled());
	}

	// Call this method checks if the zoom gestures during map usage are enabled.
	final boolean getZoomGesturesEnabled()
	{
		return (m_mapOptions.getZoomGesturesEnabled());
	}

	// Call this method to check if the gesture tilt during map usage is enabled.
	final boolean getTiltGesturesEnabled()
	{
		return (m_mapOptions.getTiltGesturesEnabled());
	}

	// this function checks if the scroll gestures enabled option
	final boolean getScrollGesturesEnabled()
	{
		return (m_mapOptions.getScrollGesturesEnabled());
	}

	// Checks if the rotate gestures are enabled.
	final boolean getRotateGesturesEnabled()
	{
		return (m_mapOptions.getRotateGesturesEnabled());
	}

	// This method checks whether the compass UI feature during map usage is enabled.
	final boolean getCompassEnabled()
	{
		return (m_mapOptions.getCompassEnabled());
	}

	//Call this method to set the visibility of MyLocationButton
	final void myLocationButtonEnabled(boolean enabled)
	{
		if (m_internalMap != null)
		{
			// The button shows only when the UI setting and the my-location layer are both on, and
			// never without an internal map.
			if (enabled && m_map.isMyLocationEnabled())
			{
				enableMyLocationButton(true);
			}
			else
			{
				enableMyLocationButton(false);
			}
		}
		else
		{
			enableMyLocationButton(false);
		}
	}

	/**
	 * Call this method to toggle the visibility of the current location to a value defined by enabled
	 * @param enabled
	 */
	final void myLocationLayerEnabled(boolean enabled)
	{
		if (m_internalMap != null)
		{
			m_internalMap.getPositionIndicator().setVisible(enabled);
			m_internalMap.getPositionIndicator().setAccuracyIndicatorVisible(enabled);
		}
		// The button needs both the layer and the button setting on. The position indicator
		// changes only when an internal map exists.
		if (enabled && m_map.getUiSettings().isMyLocationButtonEnabled())
		{
			enableMyLocationButton(true);
		}
		else
		{
			enableMyLocationButton(false);
		}
	}

	//Getter function for the map Options.
	final GoogleMapOptions getMapOptions()
	{
		return m_mapOptions;
	}

	/**
	 * Function to set MapOptions.
	 * @param options
	 */
	final void setMapOptions(GoogleMapOptions options)
	{
		m_mapOptions = options;
	}

	/**
	 *This methods assigns a value to the three variables for UI Control Margin, and the dimensions of Zoom Button.
	 */
	private void retrieveDimensionConstants()
	{
		// Get the width and height of the zoom button.
		if (ZOOM_CONTROL_WIDTH == -1)
		{
			// The -1 start value means "not yet read". These statics are filled once per process
			// and shared by all instances. Height is set equal to width, so the zoom buttons are
			// square.
			ZOOM_CONTROL_WIDTH = getResources().getDimensionPixelSize(R.dimen.ref_v2_zoom_button_height);
			ZOOM_CONTROL_HEIGHT = ZOOM_CONTROL_WIDTH;
		}

		// The pixel offset of the control buttons from the edges of the view.
		if (UI_CONTROL_MARGIN == -1)
		{
			UI_CONTROL_MARGIN = getResources().getDimensionPixelSize(R.dimen.ref_v2_overlay_button_margin);
		}

		// The gap between the zoom buttons.
		if (ZOOM_CONTROL_DIVIDER_HEIGHT == -1)
		{
			ZOOM_CONTROL_DIVIDER_HEIGHT = getResources().getDimensionPixelSize(R.dimen.ref_v2_zoom_button_divider_height);
		}
	}

	// Maps the map type to the scheme of the internal map.
	private void setMapScheme(int newMapType)
	{
		if (m_internalMap != null)
		{
			switch (newMapType)
			{
				// Types 2, 3 and 4 select satellite, terrain and hybrid. Any other value,
				// including 0 and 1, selects the normal scheme. All are day schemes.
				case GoogleMap.MAP_TYPE_SATELLITE:
					m_internalMap.setMapScheme("satellite.day");
					break;
				case GoogleMap.MAP_TYPE_TERRAIN:
					m_internalMap.setMapScheme("terrain.day");
					break;
				case GoogleMap.MAP_TYPE_HYBRID:
					m_internalMap.setMapScheme("hybrid.day");
					break;
				default:
					m_internalMap.setMapScheme("normal.day");
					break;
			}
		}
	}

	/**
	 * Use this function to set the map type to newMapType.
	 */
	void setMapType(int newMapType)
	{
		// Setting the same type again leaves the scheme untouched.
		if (m_mapOptions.getMapType() != newMapType)
		{
			m_mapOptions.mapType(newMapType);
			setMapScheme(newMapType);
		}
	}

	/** use this function to obtain the current map type of the map view.
	 * @return Returns the current map type, or 0 if no options are set.
	 */
	int getMapType()
	{
		if (m_mapOptions != null)
		{
			return m_mapOptions.getMapType();
		}
		else
		{
			return GoogleMap.MAP_TYPE_NONE;
		}
	}

	/** Set the drag listener. For the association of the MapMarker with the respective drag listeners
	 * @param listener is the instance of the MapMarkerDragListener instance, holding all drag events */
	void setMapMarkerDragListener(MapMarkerDragListener listener)
	{
		m_mapView.setMapMarkerDragListener(listener);
	}

	

	private VenueMapState m_venueMapState = VenueMapState.NOT_LOADED;
	private int m_level;
	/**
	 * Unbounded until a venue is loaded; refreshVenueOnScreen resets them to these values.
	 */
	private int m_maxLevel = Integer.MAX_VALUE;
	private int m_minLevel = Integer.MIN_VALUE;

	/**
	 * Function to set the venue state
	 * @param enable
	 */
	public void setVenueState(boolean enable)
	{
		// The internal map must exist before this is called.
		m_internalMap.setVenueMapTilesVisible(enable);

		if (enable)
		{
			// Venue tiles are hidden for zoom levels 0 to 14.
			m_internalMap.setVenueMapHiddenZoomRange(0, VENUE_VISIBLE_ZOOM);
			refreshVenueOnScreen();
		}
		else
		{
			enableVenueControl(false);
		}
	}

	private void refreshVenueOnScreen()
	{
		// Pre-condition
		if (m_map == null || m_map.isIndoorEnabled() == false)
		{
			// Nothing happens without a map or while indoor maps are off.
			return;
		}

		if (m_venueMaps == null)
		{
			initVenueMaps();
		}

		Map map = m_internalMap;

		// Below zoom 14 the venue controls are hidden, matching the hidden zoom range set in
		// setVenueState.
		if (map.getZoomLevel() < VENUE_VISIBLE_ZOOM)
		{
			enableVenueControl(false);
			return;
		}

		// Get the bounds of the screen in lat/lng
		GeoBoundingBox boundingBox = map.getBoundingBox();

		// Find the matched venue
		List<VenueInfo> venueList = m_venueMaps.getVenuesIn(boundingBox);
		// Venues inside the visible bounds come first; if there are none, the venues at the center
		// are used. Exactly one match shows the controls; zero or several hide them.
		if (venueList.size() == 0)
		{
			venueList = m_venueMaps.getVenuesAt(map.getCenter());
		}

		if (venueList.size() == 1)
		{
			VenueInfo venueInfo = venueList.get(0);
			// For the same venue as before, the controls are only shown. For a new venue it is
			// fetched, and onVenueGet receives it, after a download if one is required.
			if (m_currentVenue.compareTo(venueInfo.getName()) != 0)
			{
				m_currentVenue = venueInfo.getName();
				VenueRetrievalResult result = m_venueMaps.getVenue(venueInfo, m_venueMapListener);
				if (result == VenueRetrievalResult.REQUIRES_DOWNLOAD)
				{
					m_venueMaps.downloadVenue(venueInfo, m_venueMapListener);
					// else, onVenueGet will be called eventually
				}
			}
			else
			{
				enableVenueControl(true);
			}
		}
		else
		{
			// no venue, hide the controller and reset the member variables
			enableVenueControl(false);
			m_currentVenue = "";
			// The bounds are reset so up() and down() no longer clamp to the previous venue.
			m_maxLevel = Integer.MAX_VALUE;
			m_minLevel = Integer.MIN_VALUE;
		}
	}

	private int up()
	{
		m_level++;
		// Clamps to the venue's top floor, then reads back the floor the map accepted. Before a
		// venue loads, the bound is Integer.MAX_VALUE and imposes no limit.
		m_level = Math.min(m_level, m_maxLevel);

		m_internalMap.setVenueMapFloor(m_level);

		// Read back the floor actually set.
		m_level = getMap().getInternalMap().getVenueMapFloor();

		return m_level;
	}

	private int down()
	{
		m_level--;
		// Clamps to the venue's lowest floor, then reads back the floor the map accepted. Before a
		// venue loads, the bound is Integer.MIN_VALUE.
		m_level = Math.max(m_level, m_minLevel);

		m_internalMap.setVenueMapFloor(m_level);

		// Read back the floor actually set.
		m_level = m_internalMap.getVenueMapFloor();

		return m_level;
	}

	private VenueMaps m_venueMaps;
	private VenueMapListener m_venueMapListener = new VenueMapListener()
	{

		@Override
		public void onCoverageDownloaded(boolean success)
		{
			// Called when venue coverage information was downloaded.
			if (success)
			{
				m_venueMapState = VenueMapState.LOADED;
				refreshVenueOnScreen();
			}
			else
			{
				// On failure the state returns to NOT_LOADED, so the next initVenueMaps requests
				// the coverage again.
				m_venueMapState = VenueMapState.NOT_LOADED;
			}
		}

		@Override
		public void onVenueDataDownloaded(final VenueInfo venueId, boolean success)
		{
			// Called when the venue data was downloaded for the corresponding venue id.
			if (success)
			{
				// After a successful download the venue is requested again so onVenueGet receives
				// it. A failed download leaves the controls unchanged.
				m_venueMaps.getVenue(venueId, this);
			}
		}

		@Override
		public void onVenueGet(Venue venue)
		{
			// A venue that arrives after onDestroy has no map to show it on.
			if (getMap() == null)
				return;
			// Calculate the highest and lowest possible floor.
			m_maxLevel = venue.getLevels().size() - venue.getGroundLevel() - 1;
			m_minLevel = 0 - venue.getGroundLevel();

			// Set the initial floor, the ground floor (0 in the range above), and indoor view
			// before enabling the control.
			m_level = 0;

			getMap().getInternalMap().setVenueMapFloor(m_level);

			enableVenueControl(true);
		}
	};

	// Initializes the venue maps and loads the venue coverage if needed.
	private void initVenueMaps()
	{

		// m_venueMaps must be assigned before setVenueState(true). That call re-enters
		// refreshVenueOnScreen, which would otherwise see m_venueMaps as null and call initVenueMaps
		// again.
		m_venueMaps = VenueMaps.getVenueMaps(getContext().getApplicationContext());

		setVenueState(true);
		// load all the venue metadata
		if (m_venueMapState == VenueMapState.NOT_LOADED)
		{
			// Coverage already on the device is used directly. Otherwise it is fetched, and
			// onCoverageDownloaded moves the state on.
			if (m_venueMaps.coverageInformationDownloaded())
			{
				m_venueMapState = VenueMapState.LOADED;
			}
			else
			{
				m_venueMapState = VenueMapState.LOADING;
				m_venueMaps.refreshVenues(m_venueMapListener);

			}
		}

	}

	// Shows or hides the compass on the UI thread.
	private void enableCompass(final boolean enabled)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// handleMapOnRotate decides from the orientation whether the compass appears.
				// Hiding is immediate, without a fade.
				if (enabled && m_internalMap != null)
				{
					handleMapOnRotate();
				}
				else if (m_compassButton != null)
				{
					m_compassButton.setVisibility(ImageButton.INVISIBLE);
				}
			}
		});
	}

	private void enableMyLocationButton(final boolean enabled)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted tasks run later on the UI thread, and onDestroy may have cleared the
				// controls by then. Each task therefore checks for null first.
				if (m_myLocationButton == null)
					return;

				int currVisibility = m_myLocationButton.getVisibility();
				int newVisibility = enabled ? View.VISIBLE : View.INVISIBLE;
				if (currVisibility != newVisibility)
				{
					m_myLocationButton.setVisibility(newVisibility);
					if (enabled)
					{
						// layoutMyLocationButton skips invisible buttons, so a button that just
						// became visible needs a new layout pass to get its bounds.
						m_myLocationButton.requestLayout();
					}
				}
			}
		});
	}

	private void enableZoomControl(final boolean enabled)
	{

		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_zoomInButton == null || m_zoomOutButton == null)
					return;

				int newVisibility = enabled ? View.VISIBLE : View.INVISIBLE;
				int currVisibility = m_zoomInButton.getVisibility();

				if (newVisibility != currVisibility)
				{
					m_zoomInButton.setVisibility(newVisibility);
					m_zoomOutButton.setVisibility(newVisibility);
					if (enabled)
					{
						m_zoomInButton.requestLayout();
						m_zoomOutButton.requestLayout();
					}
				}

				if (enabled)
				{
					// Showing the controls also re-evaluates which zoom button is enabled.
					handleMapZoomLevelChanged();
				}
			}
		});

	}

	// Shows or hides the venue controls and updates the floor label.
	private void enableVenueControl(final boolean enabled)
	{

		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_venueFloorUpButton == null || m_venueFloorDownButton == null || m_venueFloor == null)
					return;

				int newVisible = enabled ? View.VISIBLE : View.INVISIBLE;
				int currentVisible = m_venueFloor.getVisibility();

				// All three controls follow the label's visibility. The label text is updated on
				// every call.
				if (newVisible != currentVisible)
				{
					m_venueFloorUpButton.setVisibility(newVisible);
					m_venueFloorDownButton.setVisibility(newVisible);
					m_venueFloor.setVisibility(newVisible);
					if (enabled)
					{
						// layoutVenueControls skips the controls while the label is invisible, so
						// becoming visible needs a new layout pass.
						m_venueFloorUpButton.requestLayout();
						m_venueFloorDownButton.requestLayout();
						m_venueFloor.requestLayout();
					}
				}

				m_venueFloor.setText(Integer.toString(m_level));
			}
		});

	}

	// Set the state of zoom controller as per current zoom state of map
	private void handleMapZoomLevelChanged()
	{
		// Nothing is updated while the zoom controls are off in the options.
		if (isZoomControlEnabled() == false)
		{
			return;
		}
		if (getMap() != null && m_internalMap != null && m_zoomInButton != null && m_zoomOutButton != null)
		{
			float maxLevel = getMap().getMaxZoomLevel();
			float minLevel = getMap().getMinZoomLevel();
			double zoom = m_internalMap.getZoomLevel();
			// A button stays enabled only while the zoom is strictly inside the limits. For
			// example, zoom 20 with max 20 disables zoom-in.
			setButtonEnabled(m_zoomInButton, zoom < maxLevel);
			setButtonEnabled(m_zoomOutButton, zoom > minLevel);
		}
	}

	

	// If the compass is being clicked, the map should point north again.
	private void handleCompassButtonOnClick()
	{
		if (m_map != null)
		{
			CameraPosition cp = m_map.getCameraPosition();

			if (cp != null)
			{
				// Only the bearing changes; target, tilt and zoom are kept.
				m_map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().bearing(NORTH_BEARING).target(cp.target)
						.tilt(cp.tilt).zoom(cp.zoom).build()));
			}
			// The fade-out is posted right away. With its 500 ms start delay, it overlaps the
			// camera animation.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					toggleCompassButtonVisibility(false);
				}
			});
		}
	}

	// Returns whether the compass is enabled in the map options.
	private boolean isCompassEnabled()
	{
		boolean compassEnabled = false;
		if (m_mapOptions != null)
		{
			compassEnabled = m_mapOptions.getCompassEnabled();
		}
		return compassEnabled;
	}

	// Returns whether the zoom controls are enabled in the map options.
	private boolean isZoomControlEnabled()
	{
		boolean zoomControlEnabled = false;
		if (m_mapOptions != null)
		{
			zoomControlEnabled = m_mapOptions.getZoomControlsEnabled();
		}
		return zoomControlEnabled;
	}

	private void toggleCompassButtonVisibility(final boolean newVisibility)
	{
		if (m_compassButton != null)
		{
			// Do not use animation frameworks for small SDK version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				float newAlpha = newVisibility ? 1.f : 0.f;
				// A fade-in starts from alpha 0 with the view already visible.
				if (newVisibility)
				{
					m_compassButton.setAlpha(0.f); // start fully transparent
					m_compassButton.setVisibility(VISIBLE);
				}
				// Fade-in starts after 31 ms and fade-out after 500 ms, each lasting 500 ms.
				m_compassButton.animate().alpha(newAlpha).setDuration(COMPASS_BUTTON_ANIMATION_DURATION)
						.setStartDelay(newVisibility ? 31 : 500).setListener(new Animator.AnimatorListener()
						{
							@Override
							public void onAnimationCancel(Animator animation)
							{
							}

							@Override
							public void onAnimationEnd(Animator animation)
							{
								// A fading-out compass stays VISIBLE until the animation ends, so
								// layoutCompassControl keeps placing it while it fades. After
								// onDestroy there is no button left to hide.
								if (newVisibility == false && m_compassButton != null)
								{
									m_compassButton.setVisibility(INVISIBLE);
								}
							}

							@Override
							public void onAnimationRepeat(Animator animation)
							{

							}

							@Override
							public void onAnimationStart(Animator animation)
							{

							}
						});
			}
			else
			{
				// Here visibility switches at once, without fading.
				m_compassButton.setVisibility(newVisibility ? VISIBLE : INVISIBLE);
			}
		}
	}

	// Refreshes the compass if the bearing has changed or if forced.
	private void refreshCompass(boolean force)
	{
		if (m_internalMap == null)
		{
			return;
		}

		float currBearing = m_internalMap.getOrientation();
		// The -1 start value makes the first call refresh unless the bearing is exactly -1.
		boolean refreshCompass = currBearing != m_lastBearingRegistered;

		if (refreshCompass)
		{
			m_lastBearingRegistered = currBearing;
		}

		if (force || refreshCompass)
		{
			enableCompass(isCompassEnabled());
		}
	}

	// Refreshes the zoom controls if the zoom level has changed or if forced.
	private void refreshZoomControl(boolean force)
	{
		if (m_internalMap == null)
		{
			return;
		}

		float currZoomLevel = (float) m_internalMap.getZoomLevel();
		// The -1 start value makes the first call refresh unless the zoom is exactly -1.
		boolean refreshZoomControl = currZoomLevel != m_lastZoomLevelRegistered;

		if (refreshZoomControl)
		{
			m_lastZoomLevelRegistered = currZoomLevel;
		}

		if (force || refreshZoomControl)
		{
			enableZoomControl(isZoomControlEnabled());
		}
	}

	private void refreshVenueControls()
	{
		if (m_internalMap == null)
		{
			return;
		}

		refreshVenueOnScreen();
	}

	// This is the convenience function to keep all the UI controls in sync
	private void refreshUiControls(boolean force)
	{
		refreshCompass(force);
		refreshZoomControl(force);
		refreshVenueControls();
	}

	// Refreshes the compass repeatedly while the map is animating.
	private Runnable m_compassControlAnimRunnable = new Runnable()
	{
		private static final long CONTROL_REFRESH_RATE = 30;
		
		@Override
		public void run()
		{
			refreshCompass(false);
			// Reschedules itself every 30 ms while a transform runs, about 33 compass updates per
			// second. Once the flag is cleared, the loop ends after the current run.
			if (m_mapAnimating.get())
			{
				postDelayed(m_compassControlAnimRunnable, CONTROL_REFRESH_RATE);
			}
		}
	};

	// Registers a render listener that installs the other listeners after the first draw and
	// tells the GoogleMap that the map is loaded.
	private void setSelfAsMapRenderListener()
	{
		if (m_mapRenderListener == null)
		{
			m_mapRenderListener = new MapRenderListener()
			{
				// Per-listener flag, so the other listeners are installed only once.
				private boolean firstDrawHasOccurred = false;

				@Override
				public void onDrawEnd(boolean invalidated, long renderTime)
				{
					// Listeners are installed only after the first frame.
					// setSelfAsMapTransformListener adds to m_internalMap, which must be non-null
					// by then.
					if (firstDrawHasOccurred == false)
					{
						firstDrawHasOccurred = true;
						// Install the map event and transform listeners once, show the controls
						// for the first camera, then report the loaded map.
						setSelfAsMapEventListener();
						setSelfAsMapTransformListener();
						refreshUiControls(true);
						m_map.onMapLoaded();
					}
				}

				@Override
				public void onSizeChanged(int width, int height)
				{
					// Size changes before the first draw are ignored. After it, every resize
					// forces a refresh of all controls.
					if (firstDrawHasOccurred)
					{
						refreshUiControls(true);
					}
				}
			};
		}
		m_mapView.addRenderListener(m_mapRenderListener);
	}

	//This class implements the default implementation of a map event listener.
	private void setSelfAsMapEventListener()
	{
		if (m_mapEventListener == null)
		{
			// By default do not listen to any event except pinch zoom and update the
			// zoom controls
			m_mapEventListener = new MapEventListener()
			{
				@Override
				public boolean onTwoFingerTap(PointF p)
				{
					return false;
				}

				@Override
				public boolean onTilt(float angle)
				{
					return false;
				}

				@Override
				public boolean onTap(PointF p)
				{
					return false;
				}

				@Override
				public boolean onRotate(float angle)
				{
					return false;
				}

				@Override
				public boolean onPinchZoom(float scaleFactor, PointF center)
				{
					// Update the state of zoom controllers
					// as the currentZoom level has been updated.
					refreshZoomControl(false);
					return false;
				}

				@Override
				public void onMapSchemeSet()
				{
				}

				@Override
				public boolean onMapObjectsSelected(List<ViewObject> objects)
				{
					return false;
				}

				@Override
				public void onMapMoveStart()
				{
				}

				@Override
				public void onMapMoveEnd(GeoCoordinate center)
				{
				}

				@Override
				public void onMapAnimatingStart()
				{
				}

				@Override
				public void onMapAnimatingEnd()
				{
				}

				@Override
				public boolean onLongPressed(PointF p)
				{
					return false;
				}

				@Override
				public void onLongPressReleased()
				{
				}

				@Override
				public boolean onDoubleTap(PointF p)
				{
					return false;
				}
			};
		}
		m_mapView.addMapEventListener(m_mapEventListener);
	}

	// Listener for the start and end of map transformations (scrolling, panning, zooming etc.).
	com.here.android.mapping.Map.MapTransformListener m_mapTransformListener = null;

	private void setSelfAsMapTransformListener()
	{
		if (m_mapTransformListener == null)
		{
			m_mapTransformListener = new com.here.android.mapping.Map.MapTransformListener()
			{
				@Override
				public void onMapTransformEnd(MapState mapState)
				{
					// Stops the refresh loop before clearing the flag. It then syncs all controls
					// with the final map state.
					removeCallbacks(m_compassControlAnimRunnable);
					m_mapAnimating.compareAndSet(true, false);
					refreshUiControls(false);
				}

				@Override
				public void onMapTransformStart()
				{
					// Marks the map as moving and starts the periodic compass refresh.
					// compareAndSet leaves the flag as it is if it is already set.
					m_mapAnimating.compareAndSet(false, true);
					post(m_compassControlAnimRunnable);

				}
			};
		}
		m_internalMap.addMapTransformListener(m_mapTransformListener);
	}

	// Rotates the compass image to match the map orientation.
	private void handleMapOnRotate()
	{
		if (isCompassEnabled() && m_internalMap != null)
		{
			// The orientation is read when the posted task runs on the UI thread.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					// Nothing is left to turn once onDestroy has run.
					if (m_internalMap == null || m_compassButton == null)
						return;
					float newOrientation = m_internalMap.getOrientation();
					if (newOrientation != NORTH_BEARING)
					{
						if (m_compassButton.getVisibility() != VISIBLE)
						{
							toggleCompassButtonVisibility(true);
							// Ask the system to update the related layout
							m_compassButton.requestLayout();
						}

						Matrix matrix = new Matrix();
						// The image turns opposite to the map so the needle keeps pointing north.
						// An orientation of 90 degrees gives a rotation of 270 degrees about the
						// image center.
						matrix.setRotate(360f - m_internalMap.getOrientation()/* degree */, m_compassButtonWidth / 2, m_compassButtonHeight / 2);
						m_compassButton.setImageMatrix(matrix);
					}
					else if (m_compassButton.getVisibility() == VISIBLE && newOrientation == NORTH_BEARING)
					{
						// At exactly north the rotation is reset, but the compass stays visible.
						// Only a click on it fades it out.
						Matrix matrix = new Matrix();
						matrix.reset();
						m_compassButton.setImageMatrix(matrix);
					}
				}
			});
		}
	}

	// Places the compass button in the top left corner when it is visible.
	private void layoutCompassControl(boolean changed, int left, int top, int right, int bottom, int padding)
	{
		if (m_compassButton == null || m_compassButton.getVisibility() != VISIBLE)
			return;
		int t = top + padding;
		int l = left + padding;
		int b = t + m_compassButtonHeight;
		int r = l + m_compassButtonWidth;
		m_compassButton.layout(l, t, r, b);
	}

	// Places the zoom buttons in the bottom right corner.
	private void layoutZoomControl(boolean changed, int left, int top, int right, int bottom, int padding)
	{
		if (m_zoomOutButton == null || m_zoomInButton == null)
		{
			return;
		}

		// Zoom-out sits at the bottom right and zoom-in above it, with a gap. For example, bottom
		// 1000, margin 16, height 48 and divider 2 give zoom-out 936 to 984 and zoom-in 886 to
		// 934.
		int r = right - padding;
		int l = r - ZOOM_CONTROL_WIDTH;
		int b = bottom - padding;
		int t = b - ZOOM_CONTROL_HEIGHT;
		// A button is laid out again only when its bounds change.
		if (m_zoomOutButton != null && (m_zoomOutButton.getTop() != t || m_zoomOutButton.getLeft() != l || m_zoomOutButton.getRight() != r || m_zoomOutButton
				.getBottom() != b))
		{
			m_zoomOutButton.layout(l, t, r, b);
		}

		b = bottom - padding - ZOOM_CONTROL_DIVIDER_HEIGHT - ZOOM_CONTROL_HEIGHT;
		t = b - ZOOM_CONTROL_HEIGHT;
		if (m_zoomInButton != null && (m_zoomInButton.getTop() != t || m_zoomInButton.getLeft() != l || m_zoomInButton.getRight() != r || m_zoomInButton
				.getBottom() != b))
		{
			m_zoomInButton.layout(l, t, r, b);
		}
	}

	// Places the MyLocation button in the top right corner when it is visible.
	private void layoutMyLocationButton(boolean changed, int left, int top, int right, int bottom, int padding)
	{
		if (m_myLocationButton == null || m_myLocationButton.getVisibility() != VISIBLE)
			return;

		int t = top + padding;
		int r = right - padding;
		int l = r - m_myLocationButtonWidth;
		int b = t + m_myLocationButtonHeight;

		// Only lay out again if the position has changed.
		if (m_myLocationButton.getTop() != t || m_myLocationButton.getLeft() != l || m_myLocationButton.getRight() != r || m_myLocationButton
				.getBottom() != b)
		{
			m_myLocationButton.layout(l, t, r, b);
		}
	}

	// Places the venue up button, floor label and down button along the right edge.
	private void layoutVenueControls(boolean changed, int left, int top, int right, int bottom, int padding)
	{
		if (m_venueFloor == null || m_venueFloor.getVisibility() != VISIBLE)
			return;

		// Get current configuration of the device's screen
		final int orientation = getResources().getConfiguration().orientation;

		// Calculate the scale relative to the reference height
		float referenceSize = REF_HEIGHT;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			referenceSize = REF_WIDTH;
		}

		// Scales against an 800 px portrait or 400 px landscape reference, capped at 1. A 600 px
		// tall portrait view gives 0.75, so a 64 px image becomes 48 px. Views taller than the
		// reference keep the intrinsic size.
		float scale = (bottom - top) / referenceSize;

		if (scale > 1.0f)
		{
			scale = 1.0f;
		}
		// scale the image size
		int scaledImageWidth = (int) (m_venueButtonImageWidth * scale);
		int scaledImageHeight = (int) (m_venueButtonImageHeight * scale);

		int scaledVenueButtonT = top + padding;
		int scaledVenueButtonB = scaledVenueButtonT + scaledImageHeight;
		int scaledVenueButtonL = right - scaledImageWidth - padding;
		int scaledVenueButtonR = right - padding;
		m_venueFloorUpButton.layout(scaledVenueButtonL, scaledVenueButtonT, scaledVenueButtonR, scaledVenueButtonB);

		// The label sits directly below the up button, and the down button below the label, all
		// right-aligned at the margin. The label height is not scaled.
		int scaledVenueLabelT = scaledVenueButtonB;
		int scaledVenueLabelB = scaledVenueLabelT + m_venueFontHeight;
		int scaledVenueLabelL = right - scaledImageWidth - padding;
		int scaledVenueLabelR = right - padding;

		m_venueFloor.layout(scaledVenueLabelL, scaledVenueLabelT, scaledVenueLabelR, scaledVenueLabelB);

		int scaledVenueDownButtonT = scaledVenueLabelB;
		int scaledVenueDownButtonB = scaledVenueDownButtonT + scaledImageHeight;
		m_venueFloorDownButton.layout(scaledVenueButtonL, scaledVenueDownButtonT, scaledVenueButtonR, scaledVenueDownButtonB);

	}
}
