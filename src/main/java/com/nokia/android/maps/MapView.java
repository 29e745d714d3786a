/*
 * Wraps a native map view in a ViewGroup that offers an older overlay-and-GeoPoint map API, with a
 * controller, a projection, zoom buttons and child views placed by screen or geographic position.
 * The view must be built inside a MapActivity; the activity's init callback later attaches the
 * real map on the UI thread, and its destroy callback tears everything down through cleanupMap.
 * Touch, key, trackball and tap events go to the overlays from last to first before the map sees
 * them. The shared overlay list is synchronized on itself. A semaphore pairs the map's frame
 * callbacks with overlay redraws, so that overlays keep up with animated moves.
 */
package com.nokia.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ZoomControls;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.InitError;
import com.here.android.mapping.Map;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapCopyrightLogoPosition;
import com.here.android.mapping.MapGesture;
import com.here.android.mapping.MapGestureListener;
import com.here.android.mapping.MapRenderListener;
import com.here.android.mapping.MapState;
import com.here.android.restricted.mapping.RestrictedMapFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MapView
 */
public class MapView extends ViewGroup
{
	/**
	 * Only stored by setReticleDrawMode.
	 */
	public static enum ReticleDrawMode {
		DRAW_RETICLE_NEVER, DRAW_RETICLE_OVER, DRAW_RETICLE_UNDER 
	}

	/**
	 * Lets the inner map view offer raw touch events to this view's overlays before the map itself
	 * handles them.
	 */
	private boolean handleTouchEvent(MotionEvent event) {
		return onTouchEvent(event);
	}
	
	/**
	 * Map gestures are on only while the view is both enabled and clickable, so each setter
	 * combines its new value with the other flag.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		/* Pass to internal MapView */
		m_mapView.setEnabled(enabled);
		/* Setup gestures for map */
		setupGestures(enabled & isClickable());
	}
	
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		m_mapView.setClickable(clickable);
		setupGestures(clickable & isEnabled());
	}
	
	/**
	 * HereMapView is a wrapper for
	 * {@link com.here.android.mapping.MapView} that hosts the MapOverlayView.
	 */
	class HereMapView extends com.here.android.mapping.MapView {

		/**
		 * The overlay view hosted as a child of this map view, or null while no overlays exist.
		 */
		MapOverlayView m_overlay = null;
		
		public HereMapView(Context context) {
			super(context);
		}

		/**
		 * Insert MapOverlayView into this view to handle traditional
		 * {@link Overlay}s etc.
		 * 
		 * @param overlays
		 *            MapOverlayView
		 */
		public void setMapOverlays(MapOverlayView overlays) {
			// Adding the overlay view after the renderer puts it above the map in drawing order.
			m_overlay = overlays;
			this.addView(m_overlay);
		}

		public void removeMapOverlays() {
			this.removeView(m_overlay);
			m_overlay = null;
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// A touch that an overlay consumes never reaches the map, so panning and pinching are
			// skipped for it.
			if(!handleTouchEvent(event))
				return super.dispatchTouchEvent(event);
			else
				return true;
		}
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			// The overlay view gets the same bounds as the map, so overlay canvas coordinates
			// match map pixel coordinates.
			super.onLayout(changed, left, top, right, bottom);
			
			if(m_overlay != null)
				m_overlay.layout(left, top, right, bottom);
		}
	}

	/* LayoutParams code */

	/**
	 * Layout parameters for traditional Views
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		/**
		 * Relative to map
		 */
		public static final int MODE_MAP = 0;
		/**
		 * Relative to view
		 */
		public static final int MODE_VIEW = 1;

		/**
		 * MODE_MAP anchors the child to a geographic point that moves with the map; MODE_VIEW pins
		 * it to pixel x/y within this view.
		 */
		public int mode;
		/**
		 * Geographic anchor; used only in MODE_MAP and null for the view-mode constructors.
		 */
		public GeoPoint point;
		/**
		 * Pixel position of the anchor within this view, read by getChildRect only in MODE_VIEW.
		 */
		public int x, y;
		/**
		 * Gravity bits that say which edge or centre of the child sits on the anchor, e.g.
		 * BOTTOM_CENTER puts the child's bottom-middle on the point.
		 */
		public int alignment;

		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int TOP = Gravity.TOP;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public static final int CENTER = Gravity.CENTER;
		
		public static final int TOP_LEFT = LEFT | TOP;
		public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;


		/**
		 * Constructor
		 * 
		 * @param width
		 * @param height
		 * @param point
		 * @param alignment
		 */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			// The point is copied, so later changes to the caller's object do not move the child;
			// point must not be null.
			super(width, height);
			this.point = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
			this.alignment = alignment;
			this.mode = MODE_MAP;
			this.x = 0;
			this.y = 0;
		}

		/**
		 * Constructor
		 * 
		 * @param width
		 * @param height
		 * @param point
		 * @param x
		 * @param y
		 * @param alignment
		 */
		public LayoutParams(int width, int height, GeoPoint point, int x, int y,
				int alignment) {
			super(width, height);
			this.point = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
			this.alignment = alignment;
			this.mode = MODE_MAP;
			this.x = x;
			this.y = y;
		}

		/**
		 * Constructor
		 * 
		 * @param width
		 * @param height
		 * @param x
		 * @param y
		 * @param alignment
		 */
		public LayoutParams(int width, int height, int x, int y, int alignment) {
			// Pixel-positioned child; no geographic anchor.
			super(width, height);
			this.point = null;
			this.alignment = alignment;
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
		}

		/**
		 * Params inflated from XML start pinned to the view's top-left corner at (0, 0).
		 */
		public LayoutParams(Context context, AttributeSet attr) {
			super(context, attr);
			
			this.point = null;
			this.x = 0;
			this.y = 0;
			this.alignment = (LEFT|TOP);
			this.mode = MODE_VIEW;
		}
		
		public LayoutParams(android.view.ViewGroup.LayoutParams source) {
			super(source);
			
			this.point = null;
			this.x = 0;
			this.y = 0;
			this.alignment = (LEFT|TOP);
			this.mode = MODE_VIEW;
		}
		
		/**
		 * Builds a readable name from the gravity bits. For example, LEFT|BOTTOM gives
		 * "BOTTOM_LEFT", RIGHT|CENTER_VERTICAL gives "CENTER_RIGHT", CENTER_HORIZONTAL|TOP gives
		 * "TOP_CENTER", and an alignment with no horizontal bits gives "Invalid alignment".
		 */
		private String alignmentToString() {
			
			String hstr = null;
			String vstr = null;
			
			// The three named combinations are matched whole before the per-axis split.
			if(alignment == CENTER)
				return new String("CENTER");
			else if(alignment == (LEFT|TOP) )
				return new String("TOP_LEFT");
			else if(alignment == (BOTTOM|CENTER_HORIZONTAL) )
				return new String("BOTTOM_CENTER");
			
			// Any horizontal value other than the three gravity values ends the method here.
			switch(alignment & HORIZONTAL_ALIGNMENT_MASK) {
			case LEFT:
				hstr = new String("LEFT");
				break;
			case RIGHT:
				hstr = new String("RIGHT");
				break;
			case CENTER_HORIZONTAL:
				hstr = new String("CENTER_HORIZONTAL");
				break;
			default:
				return new String("Invalid alignment");
			}
			
			switch(alignment & VERTICAL_ALIGNMENT_MASK) {
			case TOP:
				vstr = new String("TOP");
				break;
			case BOTTOM:
				vstr = new String("BOTTOM");
				break;
			case CENTER_VERTICAL:
				vstr = new String("CENTER_VERTICAL");
				break;
			default:
				return new String("Invalid alignment");
			}
			
			if(hstr == null || vstr == null)
				return hstr != null ? hstr : vstr;
			
			// A centred axis is written as CENTER, with the vertical word first, or with CENTER_
			// first for vertical centring.
			if((alignment & HORIZONTAL_ALIGNMENT_MASK) == CENTER_HORIZONTAL)
				return new String(vstr.concat("_CENTER"));
			else if((alignment & VERTICAL_ALIGNMENT_MASK) == CENTER_VERTICAL)
				return new String("CENTER_").concat(hstr);
			else
				return new String(vstr.concat("_").concat(hstr));
		}

		/**
		 * Appends this params' mode, point, alignment and offsets to output and returns it; a null
		 * output counts as empty.
		 */
		public String debug(String output) {
			
			if(output == null)
				output = new String();
			
			output = output.concat((new StringBuilder(
					mode == MODE_MAP ? "MODE_MAP" : "MODE_VIEW"))
					.append(", point: ").append(point)
					.append(", alignment: ").append(alignmentToString())
					.append(", x/y: ").append(x).append("/").append(y)
					.toString());
			
			return output;
		}
	}

	/**
	 * Computes the child's rectangle from its measured size, anchor and alignment. Example:
	 * MODE_VIEW x=100, y=50, a 40x20 child and BOTTOM_CENTER give left 100-20=80 and top 50-20=30,
	 * so the rect is (80,30)-(120,50). In MODE_MAP the anchor is (0,0), so the result is relative
	 * to the geo point and updateViews shifts it later. Alignment bits outside the known values
	 * leave that axis at the anchor.
	 */
	private void getChildRect(View child, LayoutParams params, Rect rect,
			int parentLeft, int parentTop, int parentRight, int parentBottom) {
		int cx = 0, cy = 0, top = 0, left = 0, cw = child.getMeasuredWidth(), ch = child
				.getMeasuredHeight();
		
		/* handle alignment */
		if (params.mode == LayoutParams.MODE_VIEW) {
			cx = params.x;
			cy = params.y;
		}

		// The mask keeps the horizontal gravity bits; LEFT puts the anchor at the left edge, RIGHT
		// at the right edge, CENTER_HORIZONTAL in the middle.
		switch (params.alignment & HORIZONTAL_ALIGNMENT_MASK) {
		case LayoutParams.LEFT:
			left = cx;
			break;
		case LayoutParams.RIGHT:
			left = cx - cw;
			break;
		case LayoutParams.CENTER_HORIZONTAL:
			left = cx - (cw / 2);
			break;
		default:
			break;
		}

		// Same rule for the vertical bits: TOP, BOTTOM or middle on the anchor.
		switch (params.alignment & VERTICAL_ALIGNMENT_MASK) {
		case LayoutParams.TOP:
			top = cy;
			break;
		case LayoutParams.BOTTOM:
			top = cy - ch;
			break;
		case LayoutParams.CENTER_VERTICAL:
			top = cy - (ch / 2);
			break;
		default:
			break;
		}

		// Only the parent's left and top offset the rectangle; its size is always the measured
		// size.
		rect.left = parentLeft + left;
		rect.top = parentTop + top;
		rect.right = rect.left + cw;
		rect.bottom = rect.top + ch;
	}

	/**
	 * Repositions MODE_MAP children for the current map position; it runs from dispatchDraw, so
	 * they follow the map on every frame.
	 */
	private void updateViews() {
		Projection proj = getProjection();
		if (proj == null)
			return;

		// Inclusive screen bounds used to hide children that lie wholly off screen.
		m_screenRect.top = 0;
		m_screenRect.left = 0;
		m_screenRect.right = this.getWidth() - 1;
		m_screenRect.bottom = this.getHeight() - 1;

		for (int i = 0; i < this.getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (!checkLayoutParams(lp))
				continue;

			// Children with other params or in MODE_VIEW keep the place onLayout gave them.
			LayoutParams maplp = (LayoutParams) lp;
			if (maplp.mode != LayoutParams.MODE_MAP)
				continue;

			GeoPoint point = maplp.point;
			// The rect is built around (0,0) and then shifted by the anchor's pixel position, e.g.
			// an anchor at (300,200) with a 40x20 BOTTOM_CENTER child gives (280,180)-(320,200).
			getChildRect(child, maplp, m_tempRect, 0, 0, 0, 0);
			proj.toPixels(point, m_tempPoint);
			// setX/setY move the child through translation, so the next layout pass is not needed
			// for it to follow the map.
			m_tempRect.offset(m_tempPoint.x, m_tempPoint.y);

			/* check if child is visible in current map view */
			if (Rect.intersects(m_tempRect, m_screenRect)) {
				child.setX(m_tempRect.left);
				child.setY(m_tempRect.top);
				child.setVisibility(VISIBLE);
			} else
				child.setVisibility(INVISIBLE);
		}
	}

	/*
	 * Transparent view placed over the map renderer; it draws the
	 * traditional Overlays.
	 */
	class MapOverlayView extends View {
		/**
		 * Transparent layer above the map renderer on which drawOverlays paints every overlay.
		 */
		public MapOverlayView(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			drawOverlays(canvas);
		}

		/**
		 * Not opaque, so the map beneath it stays visible where overlays draw nothing.
		 */
		public boolean isOpaque() {
			return false;
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			
			
		}
	}

	/*
	 * Implementation for Projection. Geo to pixel conversion goes through a
	 * non-restricted map method reached by reflection.
	 */
	static final class ProjectionImpl implements Projection {
		/**
		 * Derived in updateProjection from how many degrees of longitude one pixel spans at the
		 * screen centre.
		 */
		private double pixels_per_meter = 0.0;
		/**
		 * Held weakly so a projection kept by a caller does not keep the map view alive.
		 */
		private WeakReference<com.here.android.mapping.MapView> m_mapViewRef = null;
		/**
		 * Degrees of longitude covered by one horizontal pixel at the screen centre.
		 */
		private double lngDiv = 0.0;
		/**
		 * Cached reflective handle to the map's pixel conversion, looked up on first use.
		 */
		private Method m_geoToPixelMethod = null;
		/**
		 * Equator length in metres, used to turn pixels per degree into pixels per metre.
		 */
		private static final double EQUATOR_CIRCUMFERENCE_IN_METERS = 40075017.0;

		ProjectionImpl() {
		}

		/**
		 * Computes the scale values at once from the current map state.
		 */
		ProjectionImpl(com.here.android.mapping.MapView mapView) {
			m_mapViewRef = new WeakReference<com.here.android.mapping.MapView>(mapView);
			updateProjection();
		}

		/**
		 * Copies the view reference and scale values. If the original's view has been collected,
		 * the copy has no reference and toPixels returns its off-screen marker.
		 */
		ProjectionImpl(ProjectionImpl other) {
			com.here.android.mapping.MapView mapView = other.m_mapViewRef.get();

			if(mapView != null)
				this.m_mapViewRef = new WeakReference<com.here.android.mapping.MapView>(mapView);
			lngDiv = other.lngDiv;
			pixels_per_meter = other.pixels_per_meter;
		}

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			// Without a view reference or an input point, both coordinates become
			// Integer.MAX_VALUE, which callers get instead of null; out is filled in place when
			// given.
			if(m_mapViewRef == null || in == null) {
				if(out != null) {
					out.x = Integer.MAX_VALUE;
					out.y = Integer.MAX_VALUE;
					return out;
				}
				else
					return new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
			}
			
			PointF point = null;
			
			// The conversion is called reflectively on the map object; a reflection or cast
			// failure of any kind is turned into a RuntimeException.
			if(map() != null) {
				try {
					// The reflected method is looked up once per ProjectionImpl and cached in m_geoToPixelMethod.
					// The copy constructor does not copy it, so each projection returned by
					// getProjection() looks it up again on its first toPixels call.
					if(m_geoToPixelMethod == null) {
						Class<?> mapClass = Class.forName("com.nokia.maps.Map");
						m_geoToPixelMethod = mapClass.getDeclaredMethod("geoToPixelNonRestricted", double.class, double.class);
						if(!m_geoToPixelMethod.isAccessible())
							m_geoToPixelMethod.setAccessible(true);
					}
										
					// The point's latitude and longitude in degrees go in and a PointF in screen
					// pixels comes back.
					Object ret = m_geoToPixelMethod.invoke(map(), in.getLatitude(), in.getLongitude());
					if(ret != null)
						point = (PointF)(ret);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("Internal error: class not found");
				} catch (NoSuchMethodException e) {
					throw new RuntimeException("Internal error: method not found");
				} catch (IllegalArgumentException e) {
					throw new RuntimeException("Internal error: illegal argument");
				} catch (IllegalAccessException e) {
					throw new RuntimeException("Internal error: illegal access");
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Internal error: illegal target");
				} catch (ClassCastException e) {
					throw new RuntimeException("Internal error: class cast exception");
				}
			}
			
			// A null result from the map is reported with the same MAX_VALUE marker.
			if(point == null) {
				if(out != null) {
					out.x = Integer.MAX_VALUE;
					out.y = Integer.MAX_VALUE;
					return out;
				}
				else
					return new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
			}
			
			// Fractional pixels are rounded to the nearest integer, e.g. (120.5, 33.4) becomes
			// (121, 33).
			if(out != null) {
				out.x = Math.round(point.x);
				out.y = Math.round(point.y);
			}
			else {
				out = new Point(Math.round(point.x), Math.round(point.y));
			}
			
			return out;
		}

		/**
		 * Converts a screen pixel to a GeoPoint through the live map.
		 */
		@Override
		public GeoPoint fromPixels(int x, int y) {
			GeoPoint point = null;
			// When there is no view or the map cannot convert the pixel, the method still returns
			// a point, at latitude 80 and longitude 0, never null.
			if((m_mapViewRef != null) && (m_mapViewRef.get() != null) )
			{
				GeoCoordinate geoCoord = null;
				PointF coord = new PointF(x,y);
				
				geoCoord = map().pixelToGeo(coord);
				if(geoCoord != null) {
					point = new GeoPoint(geoCoord.getLatitude(),
							geoCoord.getLongitude());
				}
			}

			/* in case projection not yet available, return somewhere */
			if(point == null) 
				point = new GeoPoint(80.0, 0.0);
			
			return point;
		}

		/**
		 * Uses the scale computed at the last updateProjection, not the live map, so a copy from
		 * getProjection keeps the scale it was copied with.
		 */
		@Override
		public float metersToEquatorPixels(float meters) {

			// Negative distances give 0.
			if (meters < 0) {
				/* not well defined */
				return 0;
			}

			return (float) (pixels_per_meter * meters);
		}
		
		/**
		 * Assumes the weak reference is set and not yet cleared.
		 */
		private Map map() {
			return m_mapViewRef.get().getMap();
		}

		/**
		 * Measures the longitude span of one pixel: it converts the screen centre to geo, converts
		 * that back to pixels, then converts the pixel one to the right. Example: if that pixel is
		 * 0.001 degrees further east, 360/0.001 = 360000 pixels span the equator, and
		 * pixels_per_meter = 360000/40075017 ≈ 0.00898.
		 */
		void updateProjection() {
			if((m_mapViewRef != null) && (m_mapViewRef.get() != null) ) {
			
				GeoCoordinate center = null;
				PointF screenCenter = null;
				PointF refScreenPoint;
				GeoCoordinate refGeo;

				// The centre pixel is taken as half the width and height in integer division, e.g.
				// 481x801 gives (240,400).
				center = map().pixelToGeo(
						new PointF(m_mapViewRef.get().getWidth() / 2, m_mapViewRef
								.get().getHeight() / 2));
				screenCenter = map().geoToPixel(center);

				// If either conversion fails, the previous scale values stay.
				if (center != null && screenCenter != null) {
					refScreenPoint = new PointF(
							(float) (screenCenter.x + 1.0), screenCenter.y);
					refGeo = map().pixelToGeo(refScreenPoint);
					// The method reads the reference longitude minus the centre longitude.
					lngDiv = refGeo.getLongitude() - center.getLongitude();
					// A negative difference means the reference pixel crossed the 180° meridian.
					// For example, a centre at 179.9995 and a reference at -179.9995 give
					// -359.999, and adding 360 gives 0.001.
					if (lngDiv < 0)
						lngDiv = 360.0 + refGeo.getLongitude()
								- center.getLongitude();

					// Pixels around the equator divided by the equator's metres gives pixels per
					// metre.
					pixels_per_meter = ((360.0 / lngDiv) / EQUATOR_CIRCUMFERENCE_IN_METERS); 
				}
			}
		}
	};

	/**
	 * Bundle keys carry the class name as prefix, so they do not clash with other keys the
	 * activity saves.
	 */
	private final static String CENTER_ZOOM_STATE_KEY = MapView.class.getName().concat(".CenterZoomState.Key");
	private final static String ZOOM_CONTROL_STATE_KEY = MapView.class.getName().concat(".ZoomControlState.Key");

	/**
	 * Owner activity that sends this view its life-cycle callbacks; cleared in cleanupMap.
	 */
	private MapActivity m_mapActivity = null;
	private MapController m_mapController = null;
	/**
	 * Live projection updated after each rendered frame; getProjection gives out copies of it.
	 */
	private ProjectionImpl m_projection = null;
	private Map m_map = null;
	private boolean m_builtInZoomControlsEnabled = false;
	private ZoomControls m_zoomControls = null;
	private boolean m_isTrafficEnabled = false;
	private boolean m_isSatelliteEnabled = false;
	private boolean m_isStreetViewEnabled = false;
	/**
	 * Set by onMeasure when some child uses MODE_MAP; only then does dispatchDraw run updateViews.
	 */
	private boolean m_mapRelativeView = false;
	private MapOverlayView m_mapOverlays = null;
	/**
	 * Product of pinch scale factors since the last applied zoom step; 1 means no pending change.
	 */
	private float m_pinchZoomFactor = 1.0f;
	/**
	 * Sign of the last pinch: -1 zooming out, +1 otherwise; alignZoomFactor uses it to choose a
	 * rounding rule.
	 */
	private float m_pinchZoomDirection = 0.0f;
	private MapGestureListener m_mapGestureListener = null;
	private HereMapView m_mapView = null;
	/**
	 * Runs before the field initialisers below and sees the field still null, so getOverlays
	 * creates the synchronized list.
	 */
	private List<Overlay> m_overlays = getOverlays();
	private Rect m_tempRect = new Rect();
	private Point m_tempPoint = new Point();
	private Rect m_screenRect = new Rect();
	private ReticleDrawMode m_reticleDrawMode = ReticleDrawMode.DRAW_RETICLE_OVER;
	private MapRenderListener m_mapRenderListener = null;
	private Map.MapTransformListener m_mapTransformListener = null;
	/**
	 * True between the map's transform start and end callbacks; only then does the renderer wait
	 * for overlays.
	 */
	private final AtomicBoolean m_mapAnimating = new AtomicBoolean(false);
	/**
	 * Set while the render callback waits on the fair semaphore m_renderLock, which starts with no
	 * permits and gets one from each overlay draw. On timeout this flag stays set, so the next
	 * overlay draw still releases a permit, which a later wait may then take at once.
	 */
	private final AtomicBoolean m_waitingRenderer = new AtomicBoolean(false);
	/**
	 * Requests a snap to a whole zoom level at the next transform end; set by each applied pinch.
	 */
	private boolean                    m_alignZoomFactor                = false;
	private MapActivity.MapActivityListener m_mapActivityListener       = null;
	/* Hold draw requests until window is rendered */
	private Semaphore m_renderLock = new Semaphore(0, true);
	
	/**
	 * Public zoom range used for the zoom buttons; the upper value applies only while no map is
	 * attached.
	 */
	static final int DEFAULT_MIN_ZOOM_LEVEL = 1;
	static final int DEFAULT_MAX_ZOOM_LEVEL = 21;

	/* Used for LayoutParams alignment */
	private static final int HORIZONTAL_ALIGNMENT_MASK = 7;
	/**
	 * This and the mask above keep the vertical and horizontal gravity bits, the same values as
	 * the platform Gravity masks.
	 */
	private static final int VERTICAL_ALIGNMENT_MASK = 112;

	/**
	 * Longest time in milliseconds a rendered frame waits for the overlays to draw.
	 */
	private static final long WAIT_FOR_RENDER_TIMEOUT = 100;
	
	/**
	 * Invalidates the overlay layer and keeps its existence in step with the overlay list: an
	 * empty list removes the layer, and a non-empty list creates it when it is missing. Because
	 * invalidate() calls this, overlays added to the list appear on the next invalidate.
	 */
	private void invalidateOverlays(boolean post) {
		if(m_mapOverlays != null) {
			if(post)
				m_mapOverlays.postInvalidate();
			else
				m_mapOverlays.invalidate();
			// The layer is invalidated before removal, so a layer dropped here just gets no
			// further draw.
			synchronized(m_overlays) {
				/* remove unnecessary window when no MapViewOverlays */
				if(m_overlays.size() == 0 ) {
					m_mapView.removeMapOverlays();
					m_mapOverlays = null;
				}
			}
		} 
		else
		{
			// The new layer is attached to the inner map view, whose onLayout gives it the map's
			// bounds.
			synchronized(m_overlays) {
				/* Create a new MapViewOverlays only when MapViewOverlays exist */
				if(m_overlays.size() > 0) {
					m_mapOverlays = new MapOverlayView(m_mapActivity.getApplicationContext());
					m_mapView.setMapOverlays(m_mapOverlays);
				}
			}
		}
	}
	
	/**
	 * Map-anchored children are moved before the children draw, so they draw at positions for the
	 * current frame.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(m_mapRelativeView)
			updateViews();
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Each redraw of this view also reaches the overlay layer through invalidateOverlays.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		invalidateOverlays(false);
	}
	
	/**
	 * Null until the view exists; the map itself stays null until the init runnable sets it.
	 */
	private Map map() {
		return (m_mapView != null ? m_mapView.getMap() : null);
	}
	
	/**
	 * Gives the same map as the extended type needed for traffic and street-level display; any
	 * other map type ends in a RuntimeException.
	 */
	private com.here.android.restricted.mapping.Map internalMap() {

		Map map;
		com.here.android.restricted.mapping.Map rmap = null;
		
		map = (m_mapView != null ? m_mapView.getMap() : null);
		if (map != null)
		{
			try
			{
				rmap = (com.here.android.restricted.mapping.Map) map;
			}
			catch (ClassCastException ex)
			{
				throw new RuntimeException("internal error");
			}
		}
		
        return rmap;
	}

	/*
	 * Asks the overlays, topmost first, whether to snap to an item near
	 * (x, y). Overlays that are not Snappable are skipped.
	 */
	private boolean checkSnappableAction(int x, int y, Point snapPoint) {
		Overlay.Snappable snappable;

		synchronized (m_overlays) {
			// Goes from the end of the list, the topmost overlay, to the start; the first overlay
			// that snaps stops the search and fills snapPoint.
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				Overlay o = m_overlays.get(i);
				try {
					snappable = (Overlay.Snappable) o;
				} catch (ClassCastException e) {
					/* not Snappable */
					continue;
				}
				if (snappable != null) {
					if (snappable.onSnapToItem(x, y, snapPoint, this)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Converts the snap pixel back to geo through the live projection and animates the map centre
	 * there.
	 */
	private void snapTo(Point p) {
		GeoPoint gp;

		gp = m_projection.fromPixels(p.x, p.y);
		if (gp != null)
			getController().animateTo(gp);
	}

	/* Implements map gesture control */
	class MyMapGestureListener extends MapGestureListener.AbstractMapGestureListener {

		/**
		 * Multiplies the scale factors, then replaces any pending zoom runnable, so several pinch
		 * events between UI-thread turns add up to one zoom step. Example: 1.2 then 1.5 give 1.8,
		 * later applied as log2(1.8) ≈ 0.85 levels.
		 */
		@Override
		public boolean onPinchZoomEvent(float scaleFactor, PointF p) {

			// Event callbacks can arrive on a non-UI thread; the change itself is applied on the
			// UI thread through post.
			m_pinchZoomFactor *= scaleFactor;
			MapView.this.removeCallbacks(m_onPinchZoomSet);
			MapView.this.post(m_onPinchZoomSet);
			return true;
		}

		@Override
		public void onPanStart() {
		}

		@Override
		public void onPanEnd() {
		}

		/**
		 * Taps go to overlays; the return value tells the gesture system whether one consumed it.
		 */
		@Override
		public boolean onTapEvent(PointF p) {

			return handleTapEvent(p);
		}
	}

	/**
	 * Starts from every gesture disabled and then turns on only panning, kinetic flick, single tap
	 * and pinch, so other gestures stay off whichever branch runs.
	 */
	private void setupGestures(boolean enable) {
		MapGesture mapGesture = m_mapView.getMapGesture();
		if (mapGesture != null) {
			mapGesture.setAllGesturesEnabled(false);
			if (enable) {
				mapGesture.setPanningEnabled(true);
				mapGesture.setKineticFlickEnabled(true);
				mapGesture.setSingleTapEnabled(true);
				mapGesture.setPinchEnabled(true);
				// The listener of an earlier enable goes, so each gesture is handled once.
				mapGesture.removeMapGestureListener(m_mapGestureListener);
				// A new listener each time, so the removal above always has the one registered
				// last.
				m_mapGestureListener = new MyMapGestureListener();
				mapGesture.addMapGestureListener(m_mapGestureListener);
			} else
				mapGesture.removeMapGestureListener(m_mapGestureListener);
		}

	}

	/**
	 * Snaps the map to a whole zoom level after a transform, updates the zoom buttons, and lets a
	 * snappable overlay recentre on an item near the screen centre.
	 */
	private void alignZoomFactor() {
		double zoomLevel = map().getZoomLevel();
		double roundedLevel;
		double level;
		PointF center;

		// When zooming out, the level is rounded down, and otherwise to the nearest level. For
		// example, 4.7 becomes 4 when zooming out and 5 when zooming in, 4.3 becomes 4 in both
		// directions and a whole level stays.
		if (m_pinchZoomDirection < 0.0)
			roundedLevel = Math.floor(zoomLevel);
		else
			roundedLevel = Math.round(zoomLevel);

		// The result is kept between 0 and the map's maximum, e.g. 22.0 with a maximum of 21
		// becomes 21.
		level = clamp(roundedLevel, 0.0, map().getMaxZoomLevel());
		// Changes the level with the map's BOW animation.
		map().setZoomLevel(level, MapAnimation.BOW);
		// The centre's pixel position is the point offered to the snappable overlays.
		center = map().geoToPixel(map().getCenter());

		// The buttons follow the rounded level at once, not the level the animation is still
		// moving through.
		setZoomButtonsEnabled(MapController.internalToZoom(level));
		/* Check if we need to snap to something */

		if (center != null) {
			// Overlays fill in this point only when they decide to snap.
			Point snapPoint = new Point(0, 0);
			if (checkSnappableAction(Math.round(center.x), Math.round(center.y),
					snapPoint))
				snapTo(snapPoint);
		}
	}

	/**
	 * Returns value limited to [lower, upper], e.g. clamp(-2, 0, 21) = 0.
	 */
	private double clamp(double value, double lower, double upper) {
		return Math.max(lower, Math.min(value, upper));
	}

	/**
	 * Called after each rendered frame. During a map transform, and only while the overlay layer
	 * exists, the renderer blocks up to WAIT_FOR_RENDER_TIMEOUT ms until drawOverlays signals, so
	 * overlays stay in step with the moving map.
	 */
	private void waitForWindowRender() {
		// When no transform runs or there is no overlay layer, frames are never held back.
		if (m_mapAnimating.get() && m_mapOverlays != null) {
			m_waitingRenderer.compareAndSet(false, true);
			try {
				// A permit received in time clears the waiting flag; an interrupt just ends the
				// wait.
				if (m_renderLock.tryAcquire(WAIT_FOR_RENDER_TIMEOUT,
						TimeUnit.MILLISECONDS))
					m_waitingRenderer.compareAndSet(true, false);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Gives a permit only while a render wait is flagged, so idle draws do not pile up permits.
	 */
	private void releaseWaiting() {
		if (m_waitingRenderer.get())
			m_renderLock.release();
	}

	/**
	 * Requests a redraw from the render callback's thread, which leads to the overlay draw that
	 * ends the wait in waitForWindowRender.
	 */
	private void postRender() {
		postInvalidate();
	}
	
	/**
	 * Tears down on activity destroy: zoom controls, gestures, render and transform listeners,
	 * overlays, child views, the map, the controller and projection, and finally the activity
	 * link. After this the view has no map view, so most public methods can no longer be used.
	 */
	private void cleanupMap() {
		/* First clean all resources related to MapView life cycle (state...) */ 
		if(m_zoomControls != null) {
			this.removeView(m_zoomControls);
			m_zoomControls = null;
		}
		setupGestures(false);
		m_mapGestureListener = null;
		// Listeners come off while the map view and map are still set, because removing them needs
		// both.
		m_mapView.removeRenderListener(m_mapRenderListener);
		m_mapRenderListener = null;
		// map() still reaches the map here; later the map view is set to null.
		map().removeMapTransformListener(m_mapTransformListener);
		m_mapTransformListener = null;
		m_mapView.removeMapOverlays();		
		removeAllViews();
		// The map is detached from the view before the view reference is dropped.
		m_mapView.setMap(null);
		m_map = null;
		m_mapView = null;
		// Empties the overlay list shared with callers of getOverlays.
		m_overlays.clear();
		m_mapOverlays = null;
		m_onPinchZoomSet = null;
		m_projection = null;
		m_mapController = null;
		// Unregisters from the activity, so it sends no further callbacks to this view.
		m_mapActivity.removeListener(m_mapActivityListener);
		m_mapActivityListener = null;
		m_mapActivity = null;
	}
	
	/**
	 * True when the map's zoom level has any fractional part, e.g. 4.0 is aligned and 4.25 is not.
	 */
	private boolean zoomNotAligned() {
		double l;

		l = map().getZoomLevel();
		if (Math.abs(l - Math.round(l)) > 0.0)
			return true;
		else
			return false;
	}
	
	/**
	 * Creates the inner map view at once but the real map only after the activity reports that map
	 * initialisation worked; until then, calls that need a map return defaults or only store their
	 * values.
	 */
	private void setupMap(MapActivity activity, AttributeSet attr) {
		m_mapActivity = activity;

		/* set up MapView and required listeners */
		m_mapView = new HereMapView(activity.getApplicationContext());
		// The inner map view is the first child, so other children and the zoom controls draw
		// above it.
		addView(m_mapView);

		/* at startup, zoom and center at location 0,0 */
		getController().setZoom(1);
		// Start position for the controller: zoom level 1 centred on latitude 0, longitude 0.
		getController().setCenter(new GeoPoint(0,0));
		
		/* Follow the activity life cycle */
		m_mapActivityListener = new MapActivity.MapActivityListener() {
			// The activity's life-cycle events go to the inner map view or, on destroy, to
			// cleanupMap.
			@Override
			public void onDestroy() {
				cleanupMap();
			}
			@Override
			public void onResume() {
				m_mapView.onResume();
			}
			@Override
			public void onPause() {
				m_mapView.onPause();				
			}
			@Override
			public void onSave(Bundle state) {
				onSaveInstanceState(state);
			}
			@Override
			public void onInit(InitError error, Bundle stateParams) {
				// A successful init restores any saved state first, then posts the map set-up to
				// the UI thread; any other init error ends in a RuntimeException.
				if (error == InitError.NONE) {
					if(stateParams != null)
						onRestoreInstanceState(stateParams);
					
					/* set up the map later on the UI thread */
					MapView.this.post(new Runnable() {

						@Override
						public void run() {
							/* Setup Map */
							m_map = RestrictedMapFactory.createMap();
							// The map must be attached before the projection is built, because the
							// projection reads the map through the view. Satellite, traffic and
							// street view are reapplied here because setting them while there was
							// no map only stored the flags.
							m_mapView.setMap(m_map);
							m_projection = new ProjectionImpl(m_mapView);
							setupGestures(isEnabled() & isClickable());
							getController().mapViewInitialized(); 
							enableSatellite(m_isSatelliteEnabled);
							enableTraffic(m_isTrafficEnabled);
							enableStreetView(m_isStreetViewEnabled);
							// Zoom button states follow the level the map starts at.
							setZoomButtonsEnabled(getZoomLevel());
							/* Listeners for MapView related MapViewOverlay things */
							m_mapRenderListener = new MapRenderListener() {
								
								@Override
								public void onSizeChanged(int newWidth, int newHeight) {
								}							
								@Override
								public void onDrawEnd(boolean completeRedraw,
										long renderingTimeMillis) {
									// Each finished frame refreshes the projection scale before
									// the overlays redraw, so they draw with the frame's geometry.
									m_projection.updateProjection();
									// A redraw is requested first and the wait comes next, so the
									// draw that ends the wait has already been requested.
									postRender();
									// May block this callback up to 100 ms during transforms.
									waitForWindowRender();
								}
							};

							m_mapTransformListener = new Map.MapTransformListener() {
								@Override
								public void onMapTransformEnd(MapState mapState) {
									// Ends the animating state, so frames no longer wait for the
									// overlays.
									m_mapAnimating.compareAndSet(true, false);
									// A pinch always gets a snap to a whole level; other
									// transforms snap only when they ended between levels.
									if (m_alignZoomFactor || zoomNotAligned()) {
										alignZoomFactor();
										m_alignZoomFactor = false;
									} else
										setZoomButtonsEnabled(getZoomLevel());
									// Starts the delayed fade of the zoom controls after each
									// transform.
									displayZoomControls(false);
								}
								@Override
								public void onMapTransformStart() {
									// Marks the animating state, so render callbacks start waiting
									// for overlay draws.
									m_mapAnimating.compareAndSet(false, true);
									showZoomControls();
								}
							};
							// Listeners are registered only after the projection exists, because
							// onDrawEnd updates it.
							m_mapView.addRenderListener(m_mapRenderListener);
							map().addMapTransformListener(m_mapTransformListener);
							m_mapView.setCopyrightLogoPosition(MapCopyrightLogoPosition.BOTTOM_LEFT);
							// Creates the overlay layer if overlays were added before the map
							// existed.
							invalidateOverlays(false);
							// Places map-anchored children now that a projection is available.
							updateViews();
						}
					});
				} else
					throw new RuntimeException("internal error");
			}
		};

		// Without this registration the map is never created and the view is never cleaned up.
		m_mapActivity.addListener(m_mapActivityListener);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param apiKey
	 */
	public MapView(Context context, String apiKey) {
		// Only a MapActivity context is accepted, because the view needs its life-cycle callbacks;
		// any other context gives an IllegalArgumentException.
		super(context);
		if (!(context instanceof MapActivity))
			throw new IllegalArgumentException();

		setupMap((MapActivity)context, null);
	}

	public MapView(Context context, AttributeSet attr) {
		super(context, attr);
		if (!(context instanceof MapActivity))
			throw new IllegalArgumentException();
		
		setupMap((MapActivity)context, attr);
	}

	public MapView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		if (!(context instanceof MapActivity))
			throw new IllegalArgumentException();
		
		setupMap((MapActivity)context, attr);
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Built-in zoom controls dropped at detach come back when the view is attached again.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(m_builtInZoomControlsEnabled && m_zoomControls == null) {
			createZoomControls();
			addView(m_zoomControls);
		}
	}

	/**
	 * Dropped controls are created again by onAttachedToWindow while built-in controls are on.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(m_zoomControls != null) {
			this.removeView(m_zoomControls);
			m_zoomControls = null;
		}
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	/**
	 * Paints every overlay in two passes, shadows first and then the overlays themselves, so each
	 * shadow lies below each overlay. Drawing happens only once a map exists, but a waiting
	 * renderer is always released at the end.
	 */
	private void drawOverlays(Canvas canvas) {
	
		// The shadow pass uses true and comes first.
		final boolean fShadow[] = {true, false};
		if (map() != null) {
			boolean fShouldRefresh = false;
			long when = System.currentTimeMillis();			
			synchronized (m_overlays) {
				// The list lock is held for both passes, so the set of overlays cannot change
				// between the shadow pass and the main pass.
				for (boolean b : fShadow) {
					for (Overlay overlay : m_overlays) {
						if (overlay != null) {
							// One timestamp for all overlays in this frame; any overlay that
							// returns true asks for another frame.
							fShouldRefresh |= overlay.draw(canvas, this, b, when);
						}
					}
				}
			}
			// postInvalidate works from any thread and gives a further frame for overlays that
			// animate.
			if (fShouldRefresh) {
				postInvalidate();
			}
		}
		// Signals a render callback waiting in waitForWindowRender that the overlays have drawn.
		releaseWaiting();
	}

	/**
	 * Offers a tap to the overlays from topmost to bottom; the first that handles it stops the
	 * search, and an empty list returns false.
	 */
	private boolean handleTapEvent(PointF point) {
		synchronized (m_overlays) {

			if (m_overlays.size() > 0) {
				// The pixel is truncated to whole pixels, e.g. 10.9 becomes 10, and converted once
				// for all overlays.
				GeoPoint geopoint = getProjection().fromPixels((int)point.x, (int)point.y);
				for (int j = m_overlays.size() - 1; j >= 0; j--) {
					Overlay overlay = m_overlays.get(j);
					if (overlay != null) {
						if (overlay.onTap(geopoint, this))
							return true;
					}
				}
			} else
				return false;
		}
		return false;
	}

	/**
	 * Empty and final: the map and overlays draw as child views.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
	}

	/**
	 * Measures all children and notes whether any child is placed
	 * relative to the map.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The result is the size needed by the largest child, at least the suggested minimum, then
		// resolved against the parent's specs.
		int maxWidth = 0;
		int maxHeight = 0;
		int childState = 0;

		// Reset on each pass, so removing the last map-anchored child stops the per-frame
		// repositioning.
		m_mapRelativeView = false;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			// GONE children neither take space nor count as map-anchored.
			if (child.getVisibility() == GONE)
				continue;

			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			childState = combineMeasuredStates(childState,
					child.getMeasuredState());

			ViewGroup.LayoutParams lp = child.getLayoutParams();
			
			// Children with other params fill the whole view in onLayout, so only their own size
			// counts.
			if (!checkLayoutParams(lp)) {
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			} else {
				LayoutParams maplp = (LayoutParams) lp;

				// Map-anchored children move with the map, so only their size counts, not their
				// position.
				if (maplp.mode == LayoutParams.MODE_MAP) {
					m_mapRelativeView = true;
					maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
					maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
				} else {
					// View-positioned children need their far edge, e.g. x=100 with LEFT and a
					// 40-pixel-wide child needs width 140.
					getChildRect(child, maplp, m_tempRect, 0, 0, 0, 0);
					maxWidth = Math.max(maxWidth, m_tempRect.right);
					maxHeight = Math.max(maxHeight, m_tempRect.bottom);
				}
			}
		}

		/* respect the suggested minimum size */
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		// Height gets the same minimum rule as width.
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

		/* report our final dimensions */
		maxWidth = resolveSizeAndState(maxWidth, widthMeasureSpec, childState);
		// resolveSizeAndState applies the parent's limits and passes on the children's too-small
		// state bits.
		maxHeight = resolveSizeAndState(maxHeight, heightMeasureSpec,
				childState);

		setMeasuredDimension(maxWidth, maxHeight);
	}

	/**
	 * Key events go to overlays from topmost to bottom; the first to handle one stops the search.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		synchronized (m_overlays) {
			// The same reverse walk and early return are used for key up, touch and trackball
			// events.
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = m_overlays.get(i);
				if (overlay == null)
					continue;
				if (overlay.onKeyDown(keyCode, event, this))
					return true;
			}
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (m_overlays) {
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = m_overlays.get(i);
				if (overlay == null)
					continue;
				if (overlay.onKeyUp(keyCode, event, this))
					return true;
			}
			return false;
		}
	}

	/**
	 * Called from the inner map view's dispatchTouchEvent; returning true keeps the event from the
	 * map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A disabled or non-clickable view gives no events to overlays, so the map gets them,
		// though its gestures are off as well.
		if (!isEnabled() || !isClickable())
			return false;
					
		// The list lock is held through each overlay's handler, so overlays cannot be added or
		// removed from inside their own touch handlers on another thread meanwhile.
		synchronized (m_overlays) {
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = m_overlays.get(i);
				if (overlay == null)
					continue;
				if (overlay.onTouchEvent(event, this))
					return true;
			}
			return false;
		}
	}

	/**
	 * Trackball events go to each overlay's onTracballEvent from topmost to bottom.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		synchronized (m_overlays) {
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = m_overlays.get(i);
				if (overlay == null)
					continue;
				if (overlay.onTracballEvent(event, this))
					return true;
			}
			return false;
		}
	}

	/**
	 * Children added without params are pinned at the top-left corner in MODE_VIEW.
	 */
	@Override
	protected MapView.LayoutParams generateDefaultLayoutParams() {
		return new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, Gravity.LEFT
						| Gravity.TOP);
	}

	/**
	 * Lays out the map view and zoom controls first and then the remaining children: foreign
	 * params fill the view, MODE_VIEW uses its pixel anchor, and MODE_MAP gets a provisional place
	 * and stays hidden until updateViews positions it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// l, t, r, b are this view's place in its parent; children are placed from (0, 0).
		r -= l;
		b -= t;
		l = 0;
		t = 0;
		Rect childRect = m_tempRect;
		/* map view & zoom controls layout first */
		m_mapView.layout(l, t, r, b);
		// Zoom controls go to the bottom centre when built in, and otherwise fill the view.
		layoutZoomControl(changed, l, t, r, b);
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();

			// These two were laid out above and must not be moved by the loop.
			if(child == m_zoomControls || child == m_mapView)
				continue;
			
			if (!checkLayoutParams(lp)) {
				/* not our params, just apply to full view */
				child.layout(l, t, r, b);
				continue;
			}

			// Map-anchored children stay invisible until updateViews, in the next draw, finds them
			// on screen.
			LayoutParams maplp = (LayoutParams) lp;

			/* Our params whose content is not updated yet */
			if (maplp.mode == LayoutParams.MODE_MAP)
				child.setVisibility(INVISIBLE);

			/* get rectangle by mode and alignment */
			getChildRect(child, maplp, childRect, l, t, r, b);

			/* and lay the child out there */
			child.layout(childRect.left, childRect.top, childRect.right,
					childRect.bottom);
		}
	}

	/* Layout params for traditional Views */

	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attr) {
		// Params inflated from XML for this view's children are MapView.LayoutParams in MODE_VIEW.
		return new MapView.LayoutParams(m_mapActivity.getApplicationContext(), attr);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new MapView.LayoutParams(p);
	}

	/**
	 * Only this class's LayoutParams get anchor placement; any other params fill the view.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return (p instanceof MapView.LayoutParams);
	}

	/**
	 * Cancels a pending fade and makes the controls fully visible.
	 */
	private void showZoomControls() {
		if (m_zoomControls != null) {
			m_zoomControls.setAnimation(null);
			m_zoomControls.setAlpha(1.0f);
		}
	}
	
	/**
	 * Shows the zoom controls, then fades them out after a pause; the takeFocus argument is not
	 * used.
	 */
	public void displayZoomControls(boolean takeFocus) {
		if (m_zoomControls != null) {
			showZoomControls();
			{
				// Fades from full opacity to none.
				AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);

				// The fade takes 1000 ms.
				ani.setDuration(1000);
				// A sine ease-out, so most of the fade comes early, e.g. at half the time 1 −
				// sin(π/4) ≈ 0.29 opacity remains.
				ani.setInterpolator(new Interpolator() {
							public float getInterpolation(float input) {
								return (float) Math.sin(0.5 * input * Math.PI);
							}
					});			
				// The fade starts 3000 ms after this call; a transform start before then cancels
				// it through showZoomControls.
				ani.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 3000);
				// At the end the alpha is set to 0, so the controls stay hidden once the animation
				// is removed.
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						m_zoomControls.setAnimation(null);
						m_zoomControls.setAlpha(0.0f);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationStart(Animation animation) {
						// Redraws the view and its overlays as the fade begins.
						invalidate();
					}});

				m_zoomControls.setAnimation(ani);
			}
		}
	}
	
	public boolean canCoverCenter() {
		return true;
	}

	public void preLoad() {
	}

	/**
	 * Returns the map's level through MapController.internalToZoom, or 1 while no map exists.
	 */
	public int getZoomLevel() {
		if (map() != null)
			return MapController.internalToZoom(map().getZoomLevel());
		else
			return 1;
	}

	/**
	 * Changes only the map scheme between satellite and normal day; when no map exists yet the
	 * init runnable applies the stored flag later.
	 */
	private void enableSatellite(boolean enable) {

		if (map() != null) {
			if (enable)
				map().setMapScheme("satellite.day");
			else
				map().setMapScheme("normal.day");
		}
	}

	/**
	 * Traffic and street-level coverage are never shown at the same time: turning one on turns the
	 * other off through its public setter, which also clears that flag.
	 */
	private void enableTraffic(boolean enable) {

		if (internalMap() != null) {
			// Turning traffic off leaves street view as it is.
			if (enable && m_isStreetViewEnabled)
				setStreetView(false);
			internalMap().setTrafficInfoVisible(enable);
		}
	}
	
	/**
	 * Mirror of enableTraffic: street coverage on turns traffic off.
	 */
	private void enableStreetView(boolean enable) {

		if (internalMap() != null) {
			if (enable && m_isTrafficEnabled)
				setTraffic(false);
			internalMap().setStreetLevelCoverageVisible(enable);
		}
	}

	/**
	 * Acts only on a change; the flag is stored even without a map, so init can apply it.
	 */
	public void setSatellite(boolean on) {
		if (m_isSatelliteEnabled != on) {
			m_isSatelliteEnabled = on;
			enableSatellite(on);
		}
	}

	public boolean isSatellite() {
		return m_isSatelliteEnabled;
	}

	/**
	 * Same change-only rule as setSatellite; the flag is kept for the init runnable.
	 */
	public void setTraffic(boolean on) {
		if (m_isTrafficEnabled != on) {
			m_isTrafficEnabled = on;
			enableTraffic(on);
		}
	}

	public boolean isTraffic() {
		return m_isTrafficEnabled;
	}

	public void setStreetView(boolean on) {
		if (m_isStreetViewEnabled != on) {
			m_isStreetViewEnabled = on;
			enableStreetView(on);
		}
	}

	public boolean isStreetView() {
		return m_isStreetViewEnabled;
	}

	/**
	 * Returns (0,0) while no map exists.
	 */
	public GeoPoint getMapCenter() {
		if (map() != null) {
			GeoCoordinate center = map().getCenter();
			// Degrees are converted to the nearest microdegree, e.g. 12.3456789 becomes
			// 12345679, so a center set from E6 values comes back unchanged.
			return (new GeoPoint((int) Math.round(center.getLatitude() * 1E6),
					(int) Math.round(center.getLongitude() * 1E6)));
		} else
			return (new GeoPoint(0, 0));
	}

	/**
	 * Created on first use and tied to the inner map view; setupMap uses it before any map exists.
	 */
	public MapController getController() {
		if (m_mapController == null)
			m_mapController = new MapController(this, m_mapView);
		return m_mapController;
	}

	/**
	 * Returns the live synchronized list; callers that iterate it must lock it, as this class
	 * does, and changes take effect on the next invalidate.
	 */
	public final List<Overlay> getOverlays() {
		if (m_overlays == null)
			m_overlays = Collections.synchronizedList(new ArrayList<Overlay>());
		return m_overlays;
	}

	/**
	 * Height of the visible area in microdegrees, with the fraction cut off, e.g. 0.0123456
	 * degrees gives 12345; 0 without a map or with an invalid box.
	 */
	public int getLatitudeSpan() {
		if (map() != null) {
			GeoBoundingBox aabb = map().getBoundingBox();
			// An invalid box gives 0 instead of a span.
			if (aabb.isValid())
				return (int) (1E6 * aabb.getHeight());
		}

		return (0);
	}

	/**
	 * Width of the visible area in microdegrees, with the same truncation and 0 cases as
	 * getLatitudeSpan.
	 */
	public int getLongitudeSpan() {
		if (map() != null) {
			GeoBoundingBox aabb = map().getBoundingBox();
			if (aabb.isValid())
				return (int) (1E6 * aabb.getWidth());
		}

		return (0);
	}

	public void setReticleDrawMode(ReticleDrawMode mode) {
		m_reticleDrawMode = mode;
	}

	/**
	 * Returns DEFAULT_MAX_ZOOM_LEVEL while no map exists.
	 */
	public int getMaxZoomLevel() {
		if (map() != null)
			return MapController.internalToZoom(map().getMaxZoomLevel());
		else
			return DEFAULT_MAX_ZOOM_LEVEL;
	}

	/**
	 * Posted by onPinchZoomEvent and applied on the UI thread; the map must exist by then.
	 */
	private Runnable m_onPinchZoomSet = new Runnable() {
		public void run() {

			// The pinch factor is applied as a base-2 zoom step. A factor of 2 adds one level, 0.5
			// removes one and 1.41 adds about 0.5. The factor is reset to 1 afterwards so the next
			// pinch starts fresh. The direction and the alignment flag are set first, so that
			// onMapTransformEnd, even one that comes inside setZoomLevel, snaps to a whole level
			// in this pinch's direction.
			if (m_pinchZoomFactor < 1.0)
				m_pinchZoomDirection = -1.0f;
			else
				m_pinchZoomDirection = 1.0f;
			m_alignZoomFactor = true;
			map().setZoomLevel(map().getZoomLevel() + (Math.log(m_pinchZoomFactor) / Math.log(2.0)));
			m_pinchZoomFactor = 1.0f;
		}
	};
	
	/**
	 * Saves latitude, longitude, the integer zoom level and the built-in zoom control flag;
	 * nothing is saved when the bundle or the map is null.
	 */
	public void onSaveInstanceState(Bundle state) {
		
		if(state == null || map() == null)
			return;
			
		// Layout: [0] latitude, [1] longitude, [2] zoom; onRestoreInstanceState expects exactly
		// three values.
		double centerzoom[] = new double[3];
		
		centerzoom[0] = map().getCenter().getLatitude();
		centerzoom[1] = map().getCenter().getLongitude();
		centerzoom[2] = getZoomLevel();
		state.putBoolean(ZOOM_CONTROL_STATE_KEY, m_builtInZoomControlsEnabled);
		state.putDoubleArray(CENTER_ZOOM_STATE_KEY, centerzoom);
	}
	
	/**
	 * When the centre/zoom array is missing nothing is restored, not even the zoom control flag;
	 * the state must not be null.
	 */
	public void onRestoreInstanceState(Bundle state) {
		double centerzoom[] = state.getDoubleArray(CENTER_ZOOM_STATE_KEY);
		
		if(centerzoom != null) {
			// An array of any other length gives an IllegalStateException.
			if(centerzoom.length != 3)
				throw new IllegalStateException();
			getController().setCenter(new GeoPoint(centerzoom[0], centerzoom[1]));
			// The zoom was saved as an integer, so the cast loses nothing, e.g. 12.0 gives 12.
			getController().setZoom((int)centerzoom[2]);
			// Adds or removes the built-in controls as the saved flag says.
			setBuiltInZoomControls(state.getBoolean(ZOOM_CONTROL_STATE_KEY));
		}
	}
		
	/**
	 * Creates the controls if needed but does not add them as a child; the caller places them.
	 */
	@Deprecated
	public View getZoomControls() {
		createZoomControls();
		return m_zoomControls;
	}
	
	/**
	 * Acts only on a change. Turning the controls on creates them if missing, and turning them off
	 * removes them.
	 */
	public void setBuiltInZoomControls(boolean on) {
		if(on != m_builtInZoomControlsEnabled) {
			m_builtInZoomControlsEnabled = on;
			if(m_builtInZoomControlsEnabled) {
				/*
				 * Added as the last child, so the controls
				 * are drawn above the other children
				 */
				createZoomControls();
				// Added as the last child, so the controls draw above the other children.
				addView(m_zoomControls);
			} else if(m_zoomControls != null) {
				removeView(m_zoomControls);
				m_zoomControls = null;
			}			
		}
	}
	
	/**
	 * Each call returns a new copy, so a caller's projection keeps the scale from this moment
	 * while pixel and geo conversion still query the live map; without a map the copy returns
	 * fallback values.
	 */
	public Projection getProjection() {
		if(m_projection != null)
			return new ProjectionImpl(m_projection);
		else
			return new ProjectionImpl();
	}
	
	/**
	 * Does nothing when no controls exist.
	 */
	private void layoutZoomControl(boolean changed, int l, int t, int r, int b) {
		if(m_zoomControls == null)
			return;
		
		if(m_builtInZoomControlsEnabled) {
			Rect container = new Rect(l, t, r, b);
			Rect outRect = new Rect();
			
			/* built-in controls go to the bottom center */
			Gravity.apply(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, m_zoomControls.getMeasuredWidth(), m_zoomControls.getMeasuredHeight(), container, outRect);
			// Gravity.apply centres the control horizontally on the bottom edge, e.g. a 200-pixel
			// control in a 480-pixel view gets left 140.
			m_zoomControls.layout(outRect.left, outRect.top, outRect.right, outRect.bottom);			
		}
		else {
			// Controls that are not built in get the full view area.
			m_zoomControls.layout(l, t, r, b);
		}
	}
	
	/**
	 * Creates the controls only once; a second call keeps the existing instance and its listeners.
	 */
	private void createZoomControls() {
		// New controls start with button states for the current zoom level.
		if(m_zoomControls == null) {
			m_zoomControls = new ZoomControls(m_mapActivity.getApplicationContext());
			m_zoomControls.setEnabled(true);
			m_zoomControls.setClickable(true);
			m_zoomControls.setOnZoomInClickListener(new OnClickListener(){
				public void onClick(View v) {
					handleZoomButtonOnClick(true);
				}});
			m_zoomControls.setOnZoomOutClickListener(new OnClickListener(){
				public void onClick(View v) {
					handleZoomButtonOnClick(false);
				}});
			setZoomButtonsEnabled(getZoomLevel());
		}
	}
	
	/**
	 * Zoom out is disabled at or below level 1 and zoom in at or above the maximum, e.g. level 21
	 * with maximum 21 leaves only zoom out.
	 */
	private void setZoomButtonsEnabled(int level) {

		if(m_zoomControls != null) {
			// DEFAULT_MIN_ZOOM_LEVEL is 1, so level 1 and below disable zoom out.
			if(level <= DEFAULT_MIN_ZOOM_LEVEL)
				m_zoomControls.setIsZoomOutEnabled(false);
			else
				m_zoomControls.setIsZoomOutEnabled(true);
			// The maximum comes from the map when it exists, otherwise 21.
			if(level >= getMaxZoomLevel()) 
				m_zoomControls.setIsZoomInEnabled(false);
			else
				m_zoomControls.setIsZoomInEnabled(true);				
		}
	}
	
	/**
	 * Steps the zoom one level through the controller; clicks without a map do nothing.
	 */
	private void handleZoomButtonOnClick(boolean zoomIn) {

		if(map() != null) {
			int zoomLevel = getZoomLevel();
			if(zoomIn) {
				getController().zoomIn();
				// Buttons use the level expected after the step, not a value read back from the
				// map, e.g. from 20 a zoom in gives 21, which disables zoom in when the maximum is
				// 21.
				zoomLevel++;
			}
			else {
				getController().zoomOut();
				zoomLevel--;
			}
			setZoomButtonsEnabled(zoomLevel);
		}
	}
}
