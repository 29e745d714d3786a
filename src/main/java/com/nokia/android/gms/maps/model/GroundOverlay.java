package com.nokia.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.here.android.common.Image;
import com.here.android.mapping.LocalMesh;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapLocalModel;
import com.here.android.mapping.MapOverlayType;
import com.here.android.mapping.MapView;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Wraps a map local model textured with the options' bitmap. Map changes are posted to the event
 * queue, while getters read the options directly.
 */
public class GroundOverlay
{
	protected GroundOverlayOptions m_options;
	protected MapView m_mapView;
	private com.here.android.restricted.mapping.Map map() { return (com.here.android.restricted.mapping.Map)m_mapView.getMap(); }

	private MapEventQueue mQueue = MapEventQueue.getInstance();
	// Set once and kept, so it neither changes with the options nor repeats between overlays.
	private final String m_id = "GroundOverlay-" + s_count++;
	private static int s_count = 0;
	// The add event can still be waiting for the map when a later event finds it ready, so the
	// removal and the rebuilding wait until the overlay has been built.
	private final MapEvent.Condition m_built = new MapEvent.Condition() {
		public boolean test() { return m_mesh != null; }
	};
	
	protected void addOverlay()
	{
		// Building the model is deferred to the event queue, so the overlay appears only once the
		// posted event runs.
		mQueue.post(new MapEvent(m_mapView) { public void run(Object arg, com.here.android.restricted.mapping.Map map) { doAddOverlay(); } });
	}
	
	private void doAddOverlay()
	{
		m_mapLocalModel = MapFactory.createMapLocalModel();
		
		// Zero transparency skips the copy, so the bitmap is used as given.
		if (m_options.getTransparency() != 0)
			m_options.getImage().m_bitmap = setTransparency(m_options.getImage().m_bitmap, m_options.getTransparency());
		
		Image image = MapFactory.createImage();
		image.setBitmap(m_options.getImage().m_bitmap);
		m_mapLocalModel.setTexture(image);
		
		m_mapLocalModel.setDynamicScalingEnabled(false);
		
		LatLng pos = m_options.getLocation();
		// Options positioned from bounds have no location, so the anchor is interpolated inside
		// the bounds instead.
		if (pos == null) // positioned from bounds
			pos = m_options.getAnchor();
		m_mapLocalModel.setAnchor(MapFactory.createGeoCoordinate(pos.latitude, pos.longitude));
		
		m_mapLocalModel.setOverlayType(MapOverlayType.ROAD_OVERLAY);
		
		// build flat mesh at anchor coordinates
		m_mesh = MapFactory.createLocalMesh();
		
		// indices for 2 triangles
		IntBuffer vertex_indices = IntBuffer.allocate(6);
		// triangle 1
		vertex_indices.put(0);
		vertex_indices.put(1);
		vertex_indices.put(2);
		// triangle 2
		vertex_indices.put(2);
		vertex_indices.put(1);
		vertex_indices.put(3);
		// Vertex order below is top left 0, top right 1, bottom left 2, bottom right 3, so both
		// triangles share the edge from 1 to 2.
		m_mesh.setVertexIndices(vertex_indices);
		
		float w = m_options.getWidth();
		float h = m_options.getHeight();
		// we will use w,h for both width & height as we want dimensions in meters, so lat & lon width will differ
		float u = m_options.getAnchorU();
		float v = m_options.getAnchorV();
		// These are the anchor's offsets in meters from the image centre. V grows downward, so
		// north is negated. Example: w = 100 and u = 0.25 give anchor_east = -25, so the left edge
		// sits at -25 and the right edge at 75 relative to the anchor.
		float anchor_east = (float)((u - 0.5) * w);	
		float anchor_north = (float)((0.5 - v) * h);
		
		// top left
		FloatBuffer vertices = FloatBuffer.allocate(12);
		vertices.put(-w / 2.0f - anchor_east);
		vertices.put(+h / 2.0f - anchor_north);
		vertices.put(0);
		// top right
		vertices.put(+w / 2.0f - anchor_east);
		vertices.put(+h / 2.0f - anchor_north);
		vertices.put(0);
		// bottom left
		vertices.put(-w / 2.0f - anchor_east);
		vertices.put(-h / 2.0f - anchor_north);
		vertices.put(0);
		// bottom right
		vertices.put(+w / 2.0f - anchor_east);
		vertices.put(-h / 2.0f - anchor_north);
		vertices.put(0);
		m_mesh.setVertices(vertices);
		
		FloatBuffer texCoords = FloatBuffer.allocate(8);
		// Texture v runs from 0 at the bitmap's top row to 1 at its bottom, so the top vertices
		// take v = 0.
		float[] texture_uvs =
			{ 0.0f, 0.0f, // top left
			  1.0f, 0.0f, // top right
			  0.0f, 1.0f, // bottom left
			  1.0f, 1.0f // bottom right
			};
		texCoords.put(texture_uvs);
		m_mesh.setTextureCoordinates(texCoords);
		
		m_mapLocalModel.setMesh(m_mesh);

		m_mapLocalModel.setYaw(m_options.getBearing());
		m_mapLocalModel.setZIndex((int)(m_options.getZIndex() * 1000));
		m_mapLocalModel.setVisible(m_options.isVisible());

		// The model is added only after texture, anchor, mesh, yaw, z-index and visibility are all set.
		map().addMapObject(m_mapLocalModel);
	}
	
	public void remove()
	{
		// Once the model is cleared, calling again does nothing.
		mQueue.post(new MapEvent(m_mapView) { public void run(Object arg, com.here.android.restricted.mapping.Map map) {
		if (map() != null && m_mapLocalModel != null)
		{
			map().removeMapObject(m_mapLocalModel);
			m_mapLocalModel = null;
		}
		} }, m_built);
	}
	
	public String getId()
	{
		return m_id;
	}
	
	public void setPosition(LatLng position)
	{
		// Keeps the current width and resets height to NO_DIMENSION, so height follows the
		// bitmap's aspect ratio again. Throws if the options were positioned from bounds.
		m_options.position(position, getWidth());
		mQueue.post(new MapEvent(m_mapView, position) { public void run(Object arg, com.here.android.restricted.mapping.Map map) { LatLng pos = (LatLng) arg; if (m_mapLocalModel != null) m_mapLocalModel.setAnchor(MapFactory.createGeoCoordinate(pos.latitude, pos.longitude)); } });
	}
	
	public LatLng getPosition()
	{
		return m_options.getLocation();
	}
	
	private void recreate()
	{
		// Size and image are not updated in place; the model is dropped and rebuilt from the
		// current options, unless the overlay was removed.
		mQueue.post(new MapEvent(m_mapView) { public void run(Object arg, com.here.android.restricted.mapping.Map map) { if (m_mapLocalModel != null) { remove(); doAddOverlay(); } } }, m_built);
	}
	
	public void setDimensions(float width)
	{
		m_options.position(getPosition(), width);
		recreate();
	}
	
	public void setDimensions(float width, float height)
	{
		m_options.position(getPosition(), width, height);
		recreate();
	}
	
	public float getWidth()
	{
		return m_options.getWidth();
	}
	
	public float getHeight()
	{
		return m_options.getHeight();
	}
	
	public void setPositionFromBounds(LatLngBounds bounds)
	{
		m_options.positionFromBounds(bounds);
		recreate();
	}
	
	public LatLngBounds getBounds()
	{
		return m_options.getBounds();
	}
	
	public void setBearing(float bearing)
	{
		m_options.bearing(bearing);
		mQueue.post(new MapEvent(m_mapView, bearing) { public void run(Object arg, com.here.android.restricted.mapping.Map map) { if (m_mapLocalModel != null) m_mapLocalModel.setYaw((Float)arg); } });
	}
	
	public float getBearing()
	{
		return m_options.getBearing();
	}
	
	public void setImage(BitmapDescriptor image)
	{
		m_options.image(image);
		// The new image becomes the original that transparency is drawn from.
		m_originalBitmap = null;
		recreate();
	}
	
	public void setZIndex(float zIndex)
	{
		m_options.zIndex(zIndex);
		// The model takes an integer z-index, so the value is scaled by 1000. For example, 1.5
		// becomes 1500, and differences under 0.001 are lost.
		mQueue.post(new MapEvent(m_mapView, (int)(zIndex * 1000)) { public void run(Object arg, com.here.android.restricted.mapping.Map map) { if (m_mapLocalModel != null) m_mapLocalModel.setZIndex((Integer)arg); } });
	}
	
	public float getZIndex()
	{
		return m_options.getZIndex();
	}
	
	public void setVisible(boolean visible)
	{
		m_options.visible(visible);
		mQueue.post(new MapEvent(m_mapView, visible) { public void run(Object arg, com.here.android.restricted.mapping.Map map) { if (m_mapLocalModel != null) m_mapLocalModel.setVisible((Boolean) arg); } });
	}
	
	public boolean isVisible()
	{
		return m_options.isVisible();
	}
	
	public void setTransparency(float transparency)
	{
		m_options.transparency(transparency);
		// recreate posts a further event, so the rebuilt model appears only after this event
		// finishes.
		mQueue.post(new MapEvent(m_mapView, transparency) { public void run(Object arg, com.here.android.restricted.mapping.Map map) {  Bitmap bm = m_options.getImage().m_bitmap; m_options.getImage().m_bitmap = setTransparency(bm, (Float)arg); recreate(); } });
	}
	
	// original bitmap, kept so transparency is always applied to the unmodified image
	private Bitmap m_originalBitmap;
	
	/**
	 * After the first call, and until setImage clears m_originalBitmap, this always draws from the first bitmap
	 * seen rather than the argument, so repeated changes do not compound. Example: transparency
	 * 0.25 gives alpha 255 - 63 = 192.
	 */
	private Bitmap setTransparency(Bitmap bitmap, float transparency)
	{
		if (m_originalBitmap == null)  
			m_originalBitmap = bitmap;
		
		Bitmap bm = Bitmap.createBitmap(m_originalBitmap.getWidth(), m_originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint p = new Paint();
		int alpha  = 255 - (int)(255 * transparency);
		p.setAlpha(alpha);
		canvas.drawBitmap(m_originalBitmap, 0, 0, p);
		return bm;
	}
	
	public float getTransparency()
	{
		return m_options.getTransparency();
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof GroundOverlay)) 
			return false;
		
		GroundOverlay o = (GroundOverlay)obj;
		// Equality depends only on the options.
		return o.m_options.equals(this.m_options);
	}
	
	public int hashCode()
	{
		return 31 * m_options.hashCode();
	}

	private MapLocalModel m_mapLocalModel;
	
	private LocalMesh m_mesh;
}
