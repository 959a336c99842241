/*
 * Draws an AMap driving route from a DrivePath: one polyline for each step, plus optional markers
 * at each step's first point and fixed start and end markers. Every polyline and marker it adds is
 * kept in a list, so removeFromMap can take them all off again. zoomToSpan fits the camera to the
 * route.
 */
package com.zalrelin.ui.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.zalrelin.R;
import com.zalrelin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：画出路线每一段的折线，以及起点、终点（和可选的各段起点）标记
 */
public class DrivingRouteOverlay {

	private Context context;
	private AMap aMap;
	private DrivePath drivePath;
	private LatLng startPoint;
	private LatLng endPoint;
	/**
	 * Must be set before addToMap; changing it afterwards has no effect on markers already added.
	 */
	private boolean nodeIconVisible = true;
	/**
	 * Records every polyline and marker added, so removeFromMap can remove them.
	 */
	private List<Polyline> polylineList = new ArrayList<>();
	private List<Marker> markerList = new ArrayList<>();

	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end) {
		this.context = context;
		this.aMap = aMap;
		this.drivePath = drivePath;
		this.startPoint = toLatLng(start);
		this.endPoint = toLatLng(end);
	}

	/** 是否显示每一段起点的标记 */
	public void setNodeIconVisibility(boolean visible) {
		this.nodeIconVisible = visible;
	}

	public void addToMap() {
		// Each call adds a new set of overlays; calling it again without removeFromMap draws the
		// route twice.
		for (DriveStep step : drivePath.getSteps()) {
			List<LatLonPoint> points = step.getPolyline();
			PolylineOptions options = new PolylineOptions().color(0xff2e9bff).width(Utils.dipToPx(context, 5));
			for (LatLonPoint point : points) {
				options.add(toLatLng(point));
			}
			polylineList.add(aMap.addPolyline(options));
			// A step with no points still adds an empty polyline but gets no node marker.
			if (nodeIconVisible && points.size() > 0) {
				addMarker(toLatLng(points.get(0)), R.drawable.icon_on_pass_site);
			}
		}
		addMarker(startPoint, R.drawable.icon_map_first_on_site);
		addMarker(endPoint, R.drawable.icon_map_last_off_site);
	}

	private void addMarker(LatLng position, int iconRes) {
		// Anchor (0.5, 1) puts the icon's bottom centre on the position, so pin icons point at the
		// spot.
		markerList.add(aMap.addMarker(new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromResource(iconRes)).anchor(0.5f, 1)));
	}

	public void removeFromMap() {
		for (Polyline polyline : polylineList) {
			polyline.remove();
		}
		for (Marker marker : markerList) {
			marker.remove();
		}
		// Emptying the lists after removal lets addToMap draw afresh.
		polylineList.clear();
		markerList.clear();
	}

	/** 移动镜头，使整条路线都在屏幕内 */
	public void zoomToSpan() {
		// The bounds cover start, end and every step point, even when they lie outside the drawn
		// steps.
		LatLngBounds.Builder builder = new LatLngBounds.Builder().include(startPoint).include(endPoint);
		for (DriveStep step : drivePath.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				builder.include(toLatLng(point));
			}
		}
		// Leaves 30dp of padding between the route and the map edges.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.dipToPx(context, 30)));
	}

	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
