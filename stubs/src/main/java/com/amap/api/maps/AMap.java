// Stand-in for the AMap (Gaode) 3D map controller: nothing is rendered. It keeps the camera, the
// markers and polylines added to it (public lists `markers` and `polylines`, so tests can see what
// was drawn), the traffic switch and the listeners. moveCamera/animateCamera set the camera at once
// and fire onCameraChange + onCameraChangeFinish on the main thread; onMapLoaded fires once the
// listener is set. Screen <-> map is a linear mapping around the camera target at
// getScalePerPixel() metres per pixel, the target being the view's centre.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, markers, polylines, traffic flag and listeners in memory and draws nothing.
 * Camera moves, drags and taps are worked out with a linear screen-to-map mapping around the
 * camera target, and most listener calls are posted to the main looper.
 */
public class AMap {
    private static final double METERS_PER_DEGREE = 111320;
    private static final float TOUCH_SLOP = 8, MARKER_HIT = 40;

    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private boolean trafficEnabled;
    private float lastX, lastY;
    private boolean dragging;

    private OnMapTouchListener mapTouchListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options);
    }

    /**
     * The options are ignored here, so the polyline carries none of their points, width or colour,
     * unlike the AMap library, where addPolyline draws the line the options describe.
     */
    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        final CameraPosition position = camera;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /**
     * Jumps at once, the same as moveCamera, unlike the library's animateCamera, which moves the
     * camera through an animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** 当前缩放级别下每像素代表的米数 */
    public float getScalePerPixel() {
        return (float) (156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom));
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Marker.showInfoWindow 用 */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * Posts onMapLoaded straight away, because no map is being loaded behind it.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapLoaded();
                }
            }
        });
    }

    private int width() {
        return view.getWidth();
    }

    private int height() {
        return view.getHeight();
    }

    LatLng fromScreen(float x, float y) {
        double meters = getScalePerPixel();
        LatLng t = camera.target;
        return new LatLng(t.latitude - (y - height() / 2f) * meters / METERS_PER_DEGREE,
                t.longitude + (x - width() / 2f) * meters / (METERS_PER_DEGREE * Math.cos(Math.toRadians(t.latitude))));
    }

    private float[] toScreen(LatLng ll) {
        double meters = getScalePerPixel();
        LatLng t = camera.target;
        return new float[]{(float) (width() / 2f + (ll.longitude - t.longitude) * METERS_PER_DEGREE * Math.cos(Math.toRadians(t.latitude)) / meters),
                (float) (height() / 2f - (ll.latitude - t.latitude) * METERS_PER_DEGREE / meters)};
    }

    private CameraPosition apply(CameraUpdate u) {
        switch (u.type) {
            case CameraUpdate.TARGET_ZOOM:
                return new CameraPosition(u.target, clampZoom(u.zoom));
            case CameraUpdate.ZOOM_BY:
                return new CameraPosition(camera.target, clampZoom(camera.zoom + u.zoom));
            case CameraUpdate.SCROLL_BY:
                return new CameraPosition(fromScreen(width() / 2f + u.x, height() / 2f + u.y), camera.zoom);
            default:
                // 取能放下整个范围(去掉边距)的最大缩放级别
                LatLng sw = u.bounds.southwest, ne = u.bounds.northeast;
                LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
                double cos = Math.cos(Math.toRadians(center.latitude));
                double spanX = Math.max(ne.longitude - sw.longitude, 1e-6) * METERS_PER_DEGREE * cos;
                double spanY = Math.max(ne.latitude - sw.latitude, 1e-6) * METERS_PER_DEGREE;
                // 视图尚未布局时按屏幕大小计算
                DisplayMetrics dm = view.getResources().getDisplayMetrics();
                int w = width() > 0 ? width() : dm.widthPixels, h = height() > 0 ? height() : dm.heightPixels;
                double zoomX = Math.log(156543.03392 * cos * Math.max(w - 2 * u.padding, 1) / spanX) / Math.log(2);
                double zoomY = Math.log(156543.03392 * cos * Math.max(h - 2 * u.padding, 1) / spanY) / Math.log(2);
                return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)));
        }
    }

    private static float clampZoom(float zoom) {
        return Math.max(3, Math.min(20, zoom));
    }

    // 拖动平移地图, 轻点则点击标记或地图
    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        if (!uiSettings.gesturesEnabled) {
            return;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(x - lastX, y - lastY) > TOUCH_SLOP) {
                    dragging = true;
                    camera = new CameraPosition(fromScreen(width() / 2f - (x - lastX), height() / 2f - (y - lastY)), camera.zoom);
                    lastX = x;
                    lastY = y;
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChange(camera);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChangeFinish(camera);
                    }
                } else {
                    tap(x, y);
                }
                break;
        }
    }

    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float[] p = toScreen(marker.getPosition());
            if (marker.isVisible() && Math.hypot(p[0] - x, p[1] - y) <= MARKER_HIT) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
