/*
 * Hosts a Google map as a widget that shows one marker per row of the widget's data source, plus
 * an annotation page whose child widgets are bound to the tapped marker's row, a map-type toggle
 * and a follow-location button. initialize tears down and rebuilds the views and reloads the
 * markers, and onMapReady then sets the map type and info window adapter and draws the markers.
 * redrawOverlays re-adds markers, the location marker and polylines after data or location
 * changes. The markers vector and markerGroup are kept in the same order, which is how a tapped
 * Marker maps back to its MapMarker and row. Properties are read from and written to PROPERTY XML
 * elements, and annotation widgets are built from sub-object nodes.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.quaberix.flexcoder2.activities.DrawableIds;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.LayoutIds;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.ImageSource;
import com.quaberix.flexcoder2.items.LocationItem;
import com.quaberix.flexcoder2.items.PageView;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.items.XmlPanel;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.SequenceManager;
import com.quaberix.flexcoder2.directions.DirectionsRequest;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MapItem extends WidgetBase implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener, 
	GoogleMap.OnMarkerClickListener, OnMapReadyCallback
{
	/**
	 * Names of the PROPERTY elements; the ones handled by readPropertyNode are the same ones
	 * written by appendPropertiesXml.
	 */
	public static String itemLatitudeKey = "ItemLatitude";
	public static String itemLongitudeKey = "ItemLongitude";
	public static String zoomLevelKey = "ZoomLevel";
	public static String markerResourceKey = "MarkerResource";
	public static String markerWidthKey = "MarkerWidth";
	public static String markerHeightKey = "MarkerHeight";
	public static String windowCloseResourceKey = "WindowCloseResource";
	public static String windowWidthKey = "WindowWidth";
	public static String windowHeightKey = "WindowHeight";
	public static String windowAlignmentKey = "WindowAlignment";
	public static String closeIconWidthKey = "CloseIconWidth";
	public static String zoomPointKey = "ZoomPoint";
	public static String zoomLatitudeKey = "ZoomLatitude";
	public static String zoomLongitudeKey = "ZoomLongitude";
	public static String boxTypeKey = "Box Type";
	public static String fallowImageVisibleKey = "FallowImageVisible";
	public static String typeToggleVisibleKey = "TypeToogleVisible";
	/**
	 * Values for mapType and zoomPoint; only SATELLITE is tested, so any other mapType gives the
	 * road map.
	 */
	public static String satelliteType = "SATELLITE";
	public static String roadmapType = "ROADMAP";
	public static String currentLocationType = "Current Location";
	public static String centerType = "Center";
	public static String customType = "Custom";
	/**
	 * readSubObjects compares SubObjectMode with this value and with this value plus Page.
	 */
	public static String annotationMode = "Annotation";
	
	public String mapType;
	public String latitudeField;
	public String longitudeField;
	public String markerWidthField;
	public String markerHeightField;
	/**
	 * Zoom used when the camera follows the location; it starts at 8 and is replaced by the
	 * ZoomLevel property.
	 */
	private int zoomLevel;
	/**
	 * Current Location turns following on in initialize, Center fits the markers in onMapReady,
	 * and other values leave the camera where it is.
	 */
	public String zoomPoint;
	public boolean showFollowButton;
	public boolean followLocation;
	public boolean followButtonVisible;
	public boolean typeToggleVisible;

	MapFragment mapFragment;
	public ImageSource markerImage;
	/**
	 * Models in data-row order; after every redraw their positions equal the positions of their
	 * Marker handles in markerGroup.
	 */
	private Vector <MapMarker> markers;
	RelativeLayout container;
	ImageView mapTypeButton;
	ImageView followButton;
	RelativeLayout overlay;

	public XmlPanel page;
	public MapMarker selectedMarker;
	/**
	 * Last fix taken while following, which redrawOverlays draws as the current-location marker.
	 */
	private Location location;
	/**
	 * Static, so the first map's initView creates one helper and every MapItem shares it.
	 */
	private static LocationHelper locationHelper;
	private MarkerManager markerGroup;
	/**
	 * Options are kept so redrawOverlays can re-add lines after map.clear(); polylineObjects holds
	 * the live handles that clearRoutes removes.
	 */
	Vector <PolylineOptions> polylines;
	Vector <Polyline> polylineObjects;

	private int frameIndex;

	GeoJsonLayer geoJsonLayer;
	/**
	 * Pending GeoJSON that onMapReady turns into geoJsonLayer and then drops.
	 */
	JSONObject geoJsonData;
	/**
	 * Fallbacks for the center properties when there is no map or map view; defaultPosition uses
	 * the same lat;lon form that KEY_CENTER_COORDINATE returns.
	 */
	private final String defaultLatitude = "41.046314";
	private final String defaultLongitude = "29.007246";
	private final String defaultPosition = defaultLatitude + ";" + defaultLongitude;
	
/**
 * Sets defaults before any layout: satellite view, zoom 8, following the current location with
 * both buttons shown. View setup must run on the main thread, so off that thread a LayoutRunnable
 * is posted to the main looper instead, and fields set in initView stay null until it runs.
 */
public MapItem(Context context, PageView view, int itemId)
	{
		super(context, view, itemId);
		mapType = satelliteType;
		latitudeField = "";
		longitudeField = "";
		markerWidthField = "";
		markerHeightField = "";
		zoomLevel = 8;
		zoomPoint = currentLocationType;
		showFollowButton = true;
		followLocation = true;
		followButtonVisible = true;
		typeToggleVisible = true;
		mapFragment = null;
		if(Looper.myLooper() == Looper.getMainLooper()) {
			initView();
		}
		else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new LayoutRunnable(this));
		}
	}

	/**
	 * Creates the annotation page, an XmlPanel registered with the page manager at 100 by 100,
	 * which later holds the widgets bound to the tapped marker's row, then builds the map
	 * container. The marker image starts with cache key -1.
	 */
	final void initView() {
		type = WidgetBase.TYPE_MAP;
		setSize(80, -2);
		setGravity(Gravity.CENTER);
		polylines = new Vector();
		polylineObjects = new Vector();
		if(locationHelper == null)
			locationHelper = new LocationHelper(appContext);
		markerImage = new ImageSource(-1);
		XmlPanel page = new XmlPanel(appContext, 0);
		DynamicActivity.activityInstance.pageManager.addPage(page);
		page.setSize(100, 100);
		PageView.setActiveWidget((WidgetBase)null);
		this.page = page;
		markerGroup = new MarkerManager();
		frameIndex = 0;
		setupLayout();
	}

	/**
	 * Each call inflates a fresh container with a new id from the ITEMS sequence, sized to the
	 * widget's current width and height, and registers a GlobalLayoutListener for this item;
	 * initialize removes the old container before calling it again.
	 */
	private void setupLayout() {
		container = (RelativeLayout)LayoutInflater.from(appContext).inflate(LayoutIds.mapContainer, null);
		container.setId(SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS));
		container.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		container.setBackgroundColor(Color.GRAY);
		container.setContentDescription("LinearLayout id => R.id.mapfragment_contentview_container");
		container.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		addView(container);
	}
	/**
	 * Rebuilds every overlay from model state. Markers are re-added in the order of the markers
	 * vector, so a position in markerGroup equals the marker's index in markers; onMarkerClick and
	 * applyMarkerRow rely on that match. The location marker and polylines go to the map but not
	 * to markerGroup, so they never shift those positions.
	 */
	private void redrawOverlays() {
		if(mapFragment != null) {
			GoogleMap map = mapFragment.currentMap();
			if(map != null) {
				Iterator iterator = markerGroup.getMarkers().iterator();
				boolean annotationVisible = false;
				// This scan must run before markerGroup.clear(): annotationVisible is true if any
				// current marker's isInfoWindowShown() returns true, and only then is the selected marker's row
				// pushed to the annotation page after the rebuild.
				do {
					if(!iterator.hasNext()) {
						map.clear();
						markerGroup.clear();
						if(markers != null) {
							for(Iterator iterator1 = markers.iterator(); iterator1.hasNext();) {
								MapMarker markerModel = (MapMarker)iterator1.next();
								MarkerOptions markerOpt = markerModel.getMarkerOptions();
								markerOpt.icon(BitmapDescriptorFactory.fromBitmap(markerModel.getIcon()));
								Marker marker = map.addMarker(markerOpt);
								markerGroup.addMarker(marker);
								// The row is pushed only for the model with the selected index,
								// and only when an info window was open before the rebuild.
								if(selectedMarker != null && markerModel.index == selectedMarker.index && annotationVisible) {
									applyMarkerRow(markerGroup.indexOfMarker(marker));
								}
							}
						}
						if(location != null) {
							MarkerOptions locationOpt = new MarkerOptions();
							locationOpt.position(new LatLng(location.getLatitude(), location.getLongitude()));
							locationOpt.icon(BitmapDescriptorFactory.fromResource(DrawableIds.currentLocation));
							map.addMarker(locationOpt);
						}
						// map.clear() removed the old lines, so the handles of the redrawn ones
						// replace theirs for clearRoutes.
						polylineObjects.clear();
						if(!polylines.isEmpty()) {
							for(Iterator iterator2 = polylines.iterator(); iterator2.hasNext();) {
								PolylineOptions polyline = (PolylineOptions)iterator2.next();
								polylineObjects.add(map.addPolyline(polyline));
							}

						}
						// Recentres on the selected marker with an animation while keeping the
						// map's present zoom.
						if(selectedMarker != null) {
							CameraPosition.Builder cameraOpt = new CameraPosition.Builder();
							cameraOpt.target(selectedMarker.getPosition());
							cameraOpt.zoom(map.getCameraPosition().zoom);
							map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraOpt.build()));
						}
						break;
					}
					Marker marker = (Marker)iterator.next();
					if(marker.isInfoWindowShown())
						annotationVisible = true;
				} while(true);
			}
		}
	}

	/**
	 * Removes the fragment in a committed transaction; any exception is swallowed and mapFragment
	 * keeps its reference either way.
	 */
	final void detachMapFragment() {
		FragmentTransaction transaction;
		try {
			transaction = DynamicActivity.activityInstance.getFragmentManagerCompat().beginTransaction();
			synchronized(mapFragment) {
				transaction.remove(mapFragment).commit();					
			}
			
		}
		catch(Exception ex) {
			
		}
		
	}
	
	/**
	 * Fits all markers only when not following the location. The padding is 20 dp in pixels: at
	 * density 2.0 that is 40 px. Errors are printed and ignored.
	 */
	final void zoomToMarkers() {
		LatLngBounds.Builder latLngBuilder;
		try {
		// LatLngBounds.Builder.build() throws when no point was included, so an empty markerGroup
		// skips the fit; following also skips it, since the camera then tracks the location.
		if(!followLocation && !markerGroup.getMarkers().isEmpty()) {
			GoogleMap map = mapFragment.currentMap();
			if(map != null) {
				latLngBuilder = new LatLngBounds.Builder();
				Iterator iterator = markerGroup.getMarkers().iterator(); 
				do {
					if(!iterator.hasNext())
						break;
					Marker marker = (Marker)iterator.next();
					latLngBuilder.include(marker.getPosition());
				} while(true);
				Context ctx = getContext();
				DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
				int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, dm);
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), padding));
			}
		}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With A selected, selecting B deselects A and fires onAnnotationClose, then selects B and
	 * fires onAnnotationOpen; selecting A again fires onItemSelected and then onAnnotationOpen.
	 * Passing null deselects, fires close and leaves selectedMarker null. Each event goes to the
	 * annotation page's children first, then to this widget.
	 */
	private void selectMarker(MapMarker marker) {
		if(selectedMarker != null) {
			selectedMarker.setSelected(false);
			if(selectedMarker.equals(marker)) {
				notifyChildren(EventList.onItemSelected);
				fireEvent(EventList.onItemSelected);
			}
			else {
				notifyChildren(EventList.onAnnotationClose);
				fireEvent(EventList.onAnnotationClose);
			}
		}
		if(marker != null) {
			marker.setSelected(true);
			selectedMarker = marker;
			notifyChildren(EventList.onAnnotationOpen);
			fireEvent(EventList.onAnnotationOpen);
		}
		selectedMarker = marker;
	}

	// Creates the map fragment inside the given container and remembers it on the item
	static void attachMapFragment(MapItem item, int containerId) {
		try {
			FragmentManager fragmentManager = DynamicActivity.activityInstance.getFragmentManagerCompat();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.disallowAddToBackStack();
			// mapFragment is assigned before the commit, so it stays set even if the commit throws
			// and the exception is dropped.
			item.mapFragment = new MapFragment(item);
			synchronized(item.mapFragment) {
				// Each fragment gets a fresh tag from MapFragment.newMapId().
				transaction.add(containerId, item.mapFragment, MapFragment.newMapId()).commit();
			}
		}
		catch(Exception ex) {
			
		}
	}

	/**
	 * Replaces the marker models with one per non-null row of the table, giving each the row
	 * number as its index and the row as its data, then redraws. A null table leaves everything as
	 * it was.
	 */
	private void loadMarkers(DataTable table) {
		if(table != null) {
			int count = table.getRowCount();
			if(markers != null)
				markers.clear();
			markers = new Vector();
			for(int i = 0; i < count; i++) {
				Row data = table.getRow(i);
				if(data != null) {
					// latitudeField and longitudeField are binding templates resolved against the
					// row to give the marker's coordinate strings.
					String latitude = resolveBindings(data, latitudeField);
					String longitude = resolveBindings(data, longitudeField);
					MapMarker marker = new MapMarker(this, i, latitude, longitude);
					if(markers == null)
						markers = new Vector();
					markers.add(marker);
					if(data != null) {
						marker.data = data;
						ImageSource templateImage = marker.host.markerImage;
						ImageSource iconSource = marker.iconSource;
						Bitmap loadedBitmap;
						
						// An icon is loaded only when a marker image template exists and the
						// resolved source leaves the icon source as a cached input; in every other
						// case the marker's icon is null.
						if(templateImage != null && data != null) {
							iconSource.setCacheKey(templateImage.cacheKey);
							String sourceUrl = marker.host.resolveBindings(data, templateImage.getSourceUrl());
							if(sourceUrl != null) {
								if(sourceUrl.startsWith("http"))
									iconSource.parse(sourceUrl);
								else
									iconSource.parse(sourceUrl);
							}
							if(iconSource.getInputType() == ImageSource.TYPE_CACHED) {
								loadedBitmap = iconSource.loadBitmap();
							}
							else {
								loadedBitmap = null;
							}
						}
						else {
							loadedBitmap = null;
						}
						marker.icon = loadedBitmap;
					}
				}
			}

			// The redraw compares the old selectedMarker's index, and only afterwards is the
			// selection rebound to the new model at that index. For example, index 2 with a new
			// table of two rows gives null, clearing the selection without firing any event.
			redrawOverlays();
			if(selectedMarker != null)
				selectedMarker = getMarker(selectedMarker.index);
		}

	}

	/**
	 * Hands the marker's data row to every child widget of the annotation page through setDataRow.
	 * Nothing happens when the index is out of range, the page is missing or the marker has no
	 * row.
	 */
	private void applyMarkerRow(int index) {
		Enumeration list;
		MapMarker marker = getMarker(index);
		if(marker != null && page != null) {
			Row data = marker.data;
			if(data != null) {
				Vector children = page.children;
				if(children != null) {
					for(list = children.elements(); list.hasMoreElements();) {
						WidgetBase item = (WidgetBase)list.nextElement();
						if(item != null)
							item.setDataRow(data);
					}

				}
			}
		}
	}
	
	/**
	 * A negative index or one at or past the end returns null instead of throwing, and callers
	 * treat null as no marker.
	 */
	private MapMarker getMarker(int index) {
		if(markers != null && index >= 0 && index < markers.size())
			return (MapMarker)markers.elementAt(index);
		else
			return null;
	}

	private void setMapType(String typeValue) 
	{
		if(typeValue != null)
			this.mapType = typeValue;
	}
	/**
	 * Fires the named event on every non-null child of the annotation page; the map widget itself
	 * is not included.
	 */
	private void notifyChildren(String method) {
		if(page != null) {
			Vector list = page.children;
			if(list != null) {
				for(Enumeration iterator = list.elements(); iterator.hasMoreElements();) {
					WidgetBase item = (WidgetBase)iterator.nextElement();
					if(item != null)
						item.fireEvent(method);
				}

			}
		}
	}
	/**
	 * The base class answers first, and only keys it returns null for reach the map-specific
	 * branches. A key with no branch, or a branch that finds nothing, yields null.
	 */
	@Override
	public final String getProperty(String key)
	{
		String value = super.getProperty(key);
		if(value != null)
			return value;
		if(key.compareTo(WidgetBase.KEY_SELECTED_INDEX) == 0)
		{
			if(selectedMarker != null)
			{
				return String.valueOf(selectedMarker.index);
			}
		}
		else if(key.startsWith(WidgetBase.KEY_SELECTED_TABLE_ROW))
		{
			MapMarker marker = selectedMarker;
			if(marker == null)
			{
				if(markers != null && markers.size() > 0)
				{
					marker = (MapMarker) markers.elementAt(0);
				}
			}
			if(marker != null && marker.data != null)
			{
				String[] sections = AppUtils.splitOnChar(key, '|');
				if(sections.length == 2)
				{
					String s = marker.data.getValue(sections[1]);
					if(s != null)
					{
						return s;
					}
				}
			}
		}
		else if(key.compareTo(WidgetBase.KEY_SELECTED_COORDINATE) == 0)
		{
			if(selectedMarker != null)
			{
				return selectedMarker.serialize();
			}
		}
		else if(key.compareTo(WidgetBase.KEY_MAP_TYPE) == 0)
		{
			return mapType;
		}
		else if(key.compareTo(WidgetBase.KEY_CENTER_COORDINATE) == 0)
		{
			GoogleMap map = getMap();
			if(map != null)
			{
				View mapView = mapFragment.getMapView();
				if(mapView != null)
				{
					// The center comes from projecting the view's middle pixel, for example pixel
					// 540,960 in a 1080 by 1920 view.
					Point pt = new Point();
					pt.x = mapView.getWidth() / 2;
					pt.y = mapView.getHeight() / 2;
					LatLng pos = map.getProjection().fromScreenLocation(pt);
					double lat = pos.latitude;
					double lon = pos.longitude;
					return lat + ";" + lon;
				}
			}
			return defaultPosition;
		}
		else if(key.compareTo(WidgetBase.KEY_CENTER_LATITUDE) == 0)
		{
			GoogleMap map = getMap();
			if(map != null)
			{
				View mapView = mapFragment.getMapView();
				if(mapView != null)
				{
					Point pt = new Point();
					pt.x = mapView.getWidth() / 2;
					pt.y = mapView.getHeight() / 2;
					LatLng center = map.getProjection().fromScreenLocation(pt);
					return String.valueOf(center.latitude);
				}
			}
			return defaultLatitude;
		}
		else if(key.compareTo(WidgetBase.KEY_CENTER_LONGITUDE) == 0)
		{
			GoogleMap map = getMap();
			if(map != null)
			{
				View mapView = mapFragment.getMapView();
				if(mapView != null)
				{
					Point pt = new Point();
					pt.x = mapView.getWidth() / 2;
					pt.y = mapView.getHeight() / 2;
					LatLng center = map.getProjection().fromScreenLocation(pt);
					return String.valueOf(center.longitude);
				}
			}
			return defaultLongitude;
		}
		return value;
	}

	/**
	 * Writes one PROPERTY element with Name and Value attributes for each map setting; every name
	 * written here has a branch in readPropertyNode, so the output can be read back.
	 */
	@Override
	public final Element appendPropertiesXml(Document xmlDoc, Element widgetElement)
	{
		Element propertyElement;

		widgetElement = super.appendPropertiesXml(xmlDoc, widgetElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", WidgetBase.KEY_MAP_TYPE);
		propertyElement.setAttribute("Value", mapType);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", itemLatitudeKey);
		propertyElement.setAttribute("Value", latitudeField);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", itemLongitudeKey);
		propertyElement.setAttribute("Value", longitudeField);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", markerResourceKey);
		// The cache key is written, or -1 when there is no image, and readPropertyNode treats -1
		// as keeping the current key; the image's own XML is then added inside the same element.
		propertyElement.setAttribute("Value", "" + (markerImage != null ? markerImage.cacheKey : -1));
		markerImage.toXml(propertyElement);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", zoomLevelKey);
		propertyElement.setAttribute("Value", "" + zoomLevel);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", zoomPointKey);
		propertyElement.setAttribute("Value", zoomPoint);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", markerWidthKey);
		propertyElement.setAttribute("Value", markerWidthField);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", markerHeightKey);
		propertyElement.setAttribute("Value", markerHeightField);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", fallowImageVisibleKey);
		propertyElement.setAttribute("Value", "" + followButtonVisible);
		widgetElement.appendChild(propertyElement);
		propertyElement = xmlDoc.createElement("PROPERTY");
		propertyElement.setAttribute("Name", typeToggleVisibleKey);
		propertyElement.setAttribute("Value", "" + typeToggleVisible);
		widgetElement.appendChild(propertyElement);
		return widgetElement;
	}

	/**
	 * Clears the selection, detaches the fragment only if it already has a map, removes the
	 * container and both buttons, reloads markers from a fresh query, and then rebuilds the
	 * container and buttons.
	 */
	@Override
	public final void initialize() {
		selectedMarker = null;
		if(mapFragment != null && mapFragment.currentMap() != null) {
			detachMapFragment();
		}
		container.removeAllViews();
		removeView(container);
		removeView(followButton);
		removeView(mapTypeButton);
		mapTypeButton = null;
		followButton = null;
		if(getDataSource() != null) {
			DataTable table = getDataSource().buildQuery();
			loadMarkers(table);
		}
		setupLayout();
		// mapTypeButton was set to null above, so the 128 dp toggle is always rebuilt here; it is
		// hidden with GONE when typeToggleVisible is false.
		if(mapTypeButton == null) {
			mapTypeButton = new ImageView(appContext);
			// The 128 dp type toggle is anchored top-right.
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(DynamicActivity.activityInstance.scaleDp(128), DynamicActivity.activityInstance.scaleDp(128));
			setMapType(mapType);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.addView(mapTypeButton, layoutParams);
			if(!typeToggleVisible)
				mapTypeButton.setVisibility(View.GONE);
			mapTypeButton.setOnClickListener(new MapTypeClickListener(this));
		}
		if(showFollowButton && followButton == null) {
			followButton = new ImageView(appContext);
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(DynamicActivity.activityInstance.scaleDp(64), DynamicActivity.activityInstance.scaleDp(64));
			// This runs only after followButton exists, because setFollowLocation sets its image;
			// following is on only when zoomPoint is Current Location.
			setFollowLocation(zoomPoint.compareTo(currentLocationType) == 0);
			// The 64 dp follow button is anchored bottom-left.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// These margins are raw pixels, not dp.
			params.setMargins(10, 0, 0, 10);
			followButton.bringToFront();
			addView(followButton, params);
			if(!followButtonVisible)
				followButton.setVisibility(View.GONE);
			followButton.setOnClickListener(new ToggleClickListener(this));
		}
	}

	/**
	 * Every non-null fix is stored in LocationItem.instance, but only while following is it kept
	 * here and used to move the camera, without animation, to the fix at zoomLevel. A null fix is
	 * ignored.
	 */
	public final void onLocationChanged(Location loc) 
	{
		if(loc != null)
		{
			LocationItem.instance.setLastLocation(loc);
			if(followLocation) {
				this.location = loc;
				if(mapFragment != null) {
					GoogleMap map = mapFragment.currentMap();
					if(map != null) {
						// The map is cleared first, and redrawOverlays then re-adds the markers,
						// the location marker at this fix and the polylines.
						map.clear();
						CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
						cameraBuilder.target(new LatLng(loc.getLatitude(), loc.getLongitude()));
						cameraBuilder.zoom(zoomLevel);
						map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
						redrawOverlays();
					}
				}
			}
		}
		
	}

	/**
	 * Map types are set as 2 for SATELLITE and 1 for any other mapType value. Markers are re-added
	 * in markers order to keep markerGroup positions aligned. The zoom only fits the markers when
	 * zoomPoint is Center. Pending geoJsonData is loaded once and then dropped.
	 */
	@Override
	public final void onMapReady(GoogleMap map)
	{
		map.getUiSettings().a();
		map.getUiSettings().b();
		// Location updates are started on every ready call; stopLocation ends them.
		if(locationHelper != null)
		{
			locationHelper.start(this);
		}
		if(mapType.compareTo(satelliteType) == 0)
		{
			map.setMapType(2);
			if(mapTypeButton != null)
			{
				mapTypeButton.setImageResource(DrawableIds.mapTypeSatellite);
			}
		}
		else
		{
			map.setMapType(1);
			if(mapTypeButton != null)
			{
				mapTypeButton.setImageResource(DrawableIds.mapTypeRoadmap);
			}
		}
		// Info windows are built by an InfoWindowAdapter bound to this item.
		map.setInfoWindowAdapter(new InfoWindowAdapter(this));
		if(mapFragment != null)
		{
			GoogleMap currentMap = mapFragment.currentMap();
			if(currentMap != null)
				currentMap.d();
		}
		if(mapFragment != null)
		{
			GoogleMap currentMap = mapFragment.currentMap();
			if(currentMap != null)
				currentMap.e();
		}
		// markerGroup's list is emptied before the map is cleared, so positions restart at 0 and
		// match the markers vector.
		markerGroup.getMarkers().clear();
		map.clear();
		if(markers != null)
		{
			for (MapMarker markerModel : markers) 
			{
				MarkerOptions markerOpt = markerModel.getMarkerOptions();
				markerOpt.icon(BitmapDescriptorFactory.fromBitmap(markerModel.getIcon()));
				Marker marker = map.addMarker(markerOpt);
				markerGroup.addMarker(marker);
			}
		}
		// With Current Location the camera is left to onLocationChanged, and with Custom or any
		// other value it stays unchanged here.
		if(zoomPoint != null && zoomPoint.compareTo(currentLocationType) != 0)
		{
			if(zoomPoint.compareTo(centerType) == 0)
			{
				zoomToMarkers();
			}
		}
		if(geoJsonData != null)
		{
			geoJsonLayer = new GeoJsonLayer(getMap(), geoJsonData);
			geoJsonLayer.addLayerToMap();
			geoJsonData = null;
		}
	}

	@Override
	public final void onCameraChange(CameraPosition pos)
	{
	}

	@Override
	public final void onMapClick(LatLng pos)
	{

	}

	/**
	 * Hides the tapped info window and fires onTouch on the annotation page's children only, not
	 * on this widget.
	 */
	@Override
	public final void onInfoWindowClick(Marker marker)
	{
		marker.hideInfoWindow();
		notifyChildren(EventList.onTouch);
	}

	/**
	 * Starts a PolylineLoadTask over the table's latitude and longitude columns and hands it a
	 * DrawingPolylineListener bound to this map.
	 */
	public final void loadPolylineAsync(DataTable table, String latitudeField, String longitudeField) 
	{
		DrawingPolylineListener listener = new DrawingPolylineListener(this);
		PolylineLoadTask loadTask = new PolylineLoadTask();
		loadTask.start(listener, table, latitudeField, longitudeField);
	}
	/**
	 * Reads each PROPERTY child by its Name and Value attributes, and passes any name without a
	 * map branch to the base class. A node that lacks either attribute throws.
	 */
	@Override
	public final void readPropertyNode(Node node)
	{
		NodeList childNodes = node.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i++)
		{
			Node nd = childNodes.item(i);
			if(nd.getNodeName().compareTo("PROPERTY") == 0)
			{
				String propertyName = nd.getAttributes().getNamedItem("Name").getNodeValue();
				String propertyValue = nd.getAttributes().getNamedItem("Value").getNodeValue();
				if(propertyName.compareTo(WidgetBase.KEY_MAP_TYPE) == 0)
				{
					setMapType(propertyValue);
				}
				else if(propertyName.compareTo(itemLatitudeKey) == 0)
				{
					latitudeField = propertyValue;
				}
				else if(propertyName.compareTo(itemLongitudeKey) == 0)
				{
					longitudeField = propertyValue;
				}
				else if(propertyName.compareTo(zoomLevelKey) == 0)
				{
					// A non-integer value throws NumberFormatException here, and the remaining
					// properties are not read.
					zoomLevel = Integer.parseInt(propertyValue);
				}
				else if(propertyName.compareTo(zoomPointKey) == 0)
				{
					zoomPoint = propertyValue;
				}
				else if(propertyName.compareTo(markerResourceKey) == 0)
				{
					ImageSource image = this.markerImage;
					// A value of -1 keeps the current cache key, and readXml then reads the rest
					// of the image from the node.
					int resourceId = Integer.parseInt(propertyValue);
					if(image != null && resourceId != -1)
					{
						image.setCacheKey(resourceId);
					}
					this.markerImage.readXml(nd);
				}
				else if(propertyName.compareTo(markerWidthKey) == 0)
				{
					markerWidthField = propertyValue;
				}
				else if(propertyName.compareTo(markerHeightKey) == 0)
				{
					markerHeightField = propertyValue;
				}
				else if(propertyName.compareTo(fallowImageVisibleKey) == 0)
				{
					followButtonVisible = Boolean.parseBoolean(propertyValue);
				}
				else if(propertyName.compareTo(typeToggleVisibleKey) == 0)
				{
					typeToggleVisible = Boolean.parseBoolean(propertyValue);
				}
				else
				{
					super.readPropertyNode(nd);
				}
			}
		}
	}

	/**
	 * The branches below run only when the base class does not take the key; each of them returns
	 * true, and any other key ends in false.
	 */
	@Override
	public final boolean setProperty(String key, String value)
	{
		boolean handled = true;
		if(!super.setProperty(key, value))
		{
			if(key.compareTo(WidgetBase.KEY_SELECTED_INDEX) == 0)
			{
				// The value must parse as an integer; an out-of-range index selects null, which
				// clears the selection and fires the close events.
				selectMarker(getMarker(Integer.parseInt(value)));
				return handled;
			}
			// Item source, text and value keys are accepted but change nothing on a map.
			if(key.equalsIgnoreCase(WidgetBase.KEY_ITEM_SOURCE) | key.equalsIgnoreCase(WidgetBase.KEY_ITEM_TEXT) | key.equalsIgnoreCase(WidgetBase.KEY_ITEM_VALUE))
			{
				return handled;
			}
			if(key.compareTo(WidgetBase.KEY_SELECTED_COORDINATE) == 0)
			{
				if(selectedMarker != null)
				{
					selectedMarker.deserialize(value);
				}
				return handled;
			}
			if(key.compareTo(WidgetBase.KEY_MAP_TYPE) == 0)
			{
				// Only the field changes; the map reads it in the next onMapReady.
				this.mapType = value;
				return handled;
			}
		}
		return false;
	}

	@Override
	public final void onMapLongClick(LatLng pos)
	{

	}

	/**
	 * from and to are lat;lon strings with commas turned into dots first, so 41,05;29,01 becomes
	 * 41.05 and 29.01. A string without a semicolon throws when the second part is read.
	 */
	public final void drawRoute(String from, String to)
	{
		ClearingPolylineListener listener = new ClearingPolylineListener(this);
		String[] fromParts = AppUtils.splitOnChar(from.replace(",", "."), ';');
		double fromLatitude = Double.parseDouble(fromParts[0]);
		double fromLongitude = Double.parseDouble(fromParts[1]);
		String[] toParts = AppUtils.splitOnChar(to.replace(",", "."), ';');
		double toLatitude = Double.parseDouble(toParts[0]);
		double toLongitude = Double.parseDouble(toParts[1]);
		// The route line is blue and geodesic, with a width of 6 scaled through scaleWidth.
		PolylineOptions options = new PolylineOptions().width(DynamicActivity.activityInstance.scaleWidth(6)).color(Color.BLUE).geodesic(true);
		// The request asks for the car mode, and the result goes to a RoutePolylineListener that
		// holds these options and a ClearingPolylineListener for this map.
		new DirectionsRequest(new LatLng(fromLatitude, fromLongitude), new LatLng(toLatitude, toLongitude), "car", new RoutePolylineListener(options, listener));
	}

	/**
	 * The tapped Marker's position in markerGroup is used as the index into markers, which is why
	 * both lists are rebuilt in the same order. Returning false lets the map also run its default
	 * click handling, centring on the marker and opening its info window.
	 */
	@Override
	public final boolean onMarkerClick(Marker marker)
	{
		int index = markerGroup.indexOfMarker(marker);
		markerGroup.getMarkers().size();
		applyMarkerRow(index);
		selectMarker(getMarker(index));
		fireEvent(EventList.onTouch);
		return false;
	}

	/**
	 * followButton must already exist, since its image is set on every call. Turning following on
	 * also replays the last known location right away, and onLocationChanged ignores it when it is
	 * null.
	 */
	public final void setFollowLocation(boolean follow)
	{
		this.followLocation = follow;
		if(this.followLocation != follow)
		{
			this.followLocation = follow;
		}
		if(this.followLocation)
		{
			followButton.setImageResource(DrawableIds.followActive);
			onLocationChanged(LocationItem.instance.getLastLocation());
		}
		else
		{
			followButton.setImageResource(DrawableIds.followInactive);
		}
	}

	/**
	 * Starts a JsonLoadTask for the source; any exception raised while starting it is printed and
	 * ignored.
	 */
	public final void loadGeoJson(String source)
	{
		try
		{
			new JsonLoadTask(this).execute(new String[]{source});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Each child's Id is mapped from its XML id to a runtime id through the ITEMS sequence, then
	 * looked up on the annotation page or matched to the page itself. Found widgets read their
	 * data node and are bound to this map's data source, and a failure there is ignored. The page
	 * is laid out once after all children are read.
	 */
	@Override
	public final void readChildObjects(Node node)
	{
		NodeList childNodes = node.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i++)
		{
			Node nd = childNodes.item(i);
			int xmlId = Integer.parseInt(nd.getAttributes().getNamedItem("Id").getNodeValue());
			int itemId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, xmlId);
			WidgetBase item = page.findWidgetById(itemId);
			if(item == null && page.getId() == itemId)
			{
				item = page;
			}
			if(item != null)
			{
				item.readDataNode(nd);
				try
				{
					item.setDataSourceId(getDataSource().id);
				}
				catch(Exception ex)
				{
				}
			}
		}
		page.refreshLayout();
	}

	/**
	 * Annotation nodes create widgets on the annotation page, placed relative to the looked-up
	 * RelativeLayoutId. An AnnotationPage node configures the page itself, and any other mode
	 * creates nothing.
	 */
	@Override
	public final void readSubObjects(Node node)
	{
		NodeList childNodes = node.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i++)
		{
			Node nd = childNodes.item(i);
			int xmlId = Integer.parseInt(nd.getAttributes().getNamedItem("Id").getNodeValue());
			int itemId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, xmlId);
			nd.getAttributes().getNamedItem("Name").getNodeValue();
			int xmlLayoutId = Integer.parseInt(nd.getAttributes().getNamedItem("RelativeLayoutId").getNodeValue());
			int layoutId = SequenceManager.getInstance().lookup(SequenceManager.ITEMS, xmlLayoutId);
			String itemTypeName = nd.getAttributes().getNamedItem("Type").getNodeValue();
			String subObjectMode = nd.getAttributes().getNamedItem("SubObjectMode").getNodeValue();
			WidgetBase item = null;
			if(subObjectMode.compareTo(annotationMode) == 0)
			{
				item = this.page.createItem(itemId, itemTypeName, nd);
			}
			else if(subObjectMode.compareTo(annotationMode + "Page") == 0)
			{
				// The page takes the node's id and position and is laid out again, and then its
				// parent layout gets the page's size with zero left and top offsets.
				this.page.id = itemId;
				this.page.readPositionNode(nd);
				XmlPanel panel = this.page;
				panel.recomputeLayout();
				panel.cachedParentLayout.setSize(panel.width, panel.height);
				panel.cachedParentLayout.applyLeftRule(WidgetBase.KEY_OFFSET, "0", "");
				panel.cachedParentLayout.applyTopRule(WidgetBase.KEY_OFFSET, "0", "");
			}
			if(item != null)
			{
				item.setParentId(layoutId);
				item.readPositionNode(nd);
			}
		}
	}

	/**
	 * Returns null until a fragment exists and has a map.
	 */
	protected final GoogleMap getMap()
	{
		return mapFragment != null ? mapFragment.currentMap() : null;
	}

	/**
	 * Runs a new query on the data source and reloads the markers; without a data source it does
	 * nothing.
	 */
	@Override
	public final void refreshData()
	{
		if(getDataSource() != null)
		{
			loadMarkers(getDataSource().buildQuery());
		}
	}

	/**
	 * Ends the location updates that onMapReady started for this map; the next onMapReady starts
	 * them again.
	 */
	final void stopLocation()
	{
		if(locationHelper != null)
			locationHelper.stop(this);
	}

	/**
	 * Removes the map container and empties the overlay views and the marker and polyline lists.
	 */
	public final void release()
	{
		removeView(container);
		overlay.removeAllViews();
		markerGroup.clear();
		polylines.clear();
		polylineObjects.clear();
	}

	/**
	 * Reads the live map type rather than mapType, so 2 becomes 1 and any other value becomes 2,
	 * with the button image to match. Nothing happens before the map is ready.
	 */
	public final void toggleMapType()
	{
		if(mapFragment != null && mapFragment.currentMap() != null)
		{
			GoogleMap map = mapFragment.currentMap();
			if(map.getMapType() == 2)
			{
				map.setMapType(1);
				mapTypeButton.setImageResource(DrawableIds.mapTypeRoadmap);
			}
			else
			{
				map.setMapType(2);
				mapTypeButton.setImageResource(DrawableIds.mapTypeSatellite);
			}
		}
	}

	/**
	 * Parses markerWidthField as a dimension, and any result of zero or less falls back to 64;
	 * getMarkerHeight does the same for the height.
	 */
	public final int getMarkerWidth()
	{
		int size = DynamicActivity.activityInstance.parseDimension(markerWidthField);
		return size <= 0 ? 64 : size;
	}

	public final int getMarkerHeight()
	{
		int size = DynamicActivity.activityInstance.parseDimension(markerHeightField);
		return size <= 0 ? 64 : size;
	}

	/**
	 * Removes the drawn lines and also forgets their options, so later redraws do not bring them
	 * back. Both lists are cleared only when some line has been drawn.
	 */
	public final void clearRoutes()
	{
		if(!polylineObjects.isEmpty())
		{
			for(Polyline polyline : polylineObjects)
			{
				polyline.remove();
			}
			polylineObjects.clear();
			polylines.clear();
		}
	}
}
