/*
 * Shows a planned driving route on an AMap map, with markers for boarding and alighting stops, a
 * car marker that follows device location, and recorded GPS track points. setPathData sends an
 * asynchronous drive-route query. onDriveRouteSearched draws the route overlay, rebuilds the stop
 * markers and fits the camera, then initGPSRoute loads track points on a worker thread and passes
 * them through the handler to addGPSToMap. Per-site ticket counts are kept in siteBuyNumberMap and
 * read whenever an info window is built. setMyOrderInfo must be called before a route succeeds,
 * because initGPSRoute reads orderInfo. Location updates run between onResume and onPause.
 */
package com.zalrelin.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.R;
import com.zalrelin.base.BaseFragment;
import com.zalrelin.data.LineTripGPSDB;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.OnAndOffSiteInfo;
import com.zalrelin.entity.SiteInfo;
import com.zalrelin.methods.MyLocationManager;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.DrivingRouteOverlay;
import com.zalrelin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OnAndOffSiteFragment extends BaseFragment implements RouteSearch.OnRouteSearchListener, AMap.InfoWindowAdapter, View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, MyLocationManager.MyLocationListener, AMap.OnMapTouchListener, UrlHttpListener<String> {
    private View rootView;
    private MapView mapView;
    private AMap mMap;
    private OnRouteListener routeListener;
    private RouteSearch routeSearch;
    private DrivingRouteOverlay drivingRouteOverlay;
    private View loadingLayout;
    private Marker locationMarker;
    /**
     * Message codes for the handler: one zooms out a level after the route is fitted, the other
     * delivers loaded track points to the main thread.
     */
    private static final int HANDLER_ZOOM_OUT = 1;
    private static final int HANDLER_UPDATE_GPS = 2;
    /**
     * Pixel offset applied once by onCameraChangeFinish after showFullRouteView fits the route;
     * zero or negative disables it.
     */
    private int moveToYOffset = 0;
    /**
     * Set by showFullRouteView and cleared after the one offset scroll, so ordinary camera moves
     * are never shifted.
     */
    private boolean isMoveToSite = false;
    /**
     * True from the moment a route query is sent until its callback returns; showFullRouteView
     * keeps waiting while it is set.
     */
    private boolean isDriverRouting = false;

    private RotateAnimation rotateAnimation;
    private ImageView ivTraffic;
    private TextView tvGps;
    private boolean isShowGPS = true;
    /**
     * Track-point markers; each addGPSToMap call replaces the whole list.
     */
    private List<Marker> gpsMapPointList = new ArrayList<>();
    /**
     * Location update interval in milliseconds, passed to startLocation.
     */
    private static final int MY_LOCATION_UPDATE_TIME = 1000;
    /**
     * Stop markers only; each one carries its OnAndOffSiteInfo as the marker object so clicks,
     * info windows and refreshes can find the site.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();
    private boolean isTouching = false;
    /**
     * Starts at creation time in initData, so the camera does not follow location for the first 15
     * seconds either.
     */
    private long lastTouchUpTime = 0;
    private ArrayList<OnAndOffSiteInfo> onOffSiteList;
    /**
     * Site id to ticket count. It is seeded by initSiteList, updated by refreshSiteTicketData and
     * read with a default when a site is missing.
     */
    private LongSparseArray<Integer> siteBuyNumberMap = new LongSparseArray<>();
    private boolean showBuyNumber = true;
    private boolean isDestroyed = false;
    MyOrderInfo orderInfo ;


    @Override
    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_on_and_off_site, null);
        // initAnim must run first, because findView starts rotateAnimation on the progress bar and
        // would otherwise pass null.
        initAnim();
        findView();
        initData();
        return rootView;
    }

    private void findView() {
        // The map is set up only once per instance; onCreate gets null, so no saved map state is
        // restored here.
        if (mMap == null) {
            mapView = (MapView) rootView.findViewById(R.id.map);
            mapView.onCreate(null);
            mMap = mapView.getMap();
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setInfoWindowAdapter(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapLoadedListener(this);
            mMap.setOnMapTouchListener(this);

        }
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        ivTraffic = (ImageView) rootView.findViewById(R.id.ivTraffic);
        tvGps = (TextView) rootView.findViewById(R.id.ivGPS);
        ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        routeSearch = new RouteSearch(getActivity());
        routeSearch.setRouteSearchListener(this);
        pbLoading.startAnimation(rotateAnimation);
        // Traffic starts enabled, and the loading layout stays visible until a route succeeds.
        setTrafficState(true);
        showLoadingLayout();
        ivTraffic.setOnClickListener(this);
        // The GPS toggle is wrapped in OnEventClickListener with its event key; onClick still
        // handles it through the R.id.ivGPS case.
        tvGps.setOnClickListener(new OnEventClickListener("gpsgjdj", this));
    }

    private void initAnim() {
        // Spins around its own centre, one full turn per second, endlessly and at constant speed.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void initData() {
        lastTouchUpTime = System.currentTimeMillis();
    }

    public void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * onOffSiteList is stored even when no query is sent. passSiteList needs at least two entries:
     * the first is the origin, the last the destination and the rest become waypoints. With four
     * entries, indexes 1 and 2 are waypoints; with exactly two, throughPointList stays null.
     */
    public void setPathData(ArrayList<OnAndOffSiteInfo> onOffSiteList, ArrayList<OnAndOffSiteInfo> passSiteList) {
        LogUtil.show("onAndOff-setPathData");
        this.onOffSiteList = onOffSiteList;
        if (passSiteList == null || passSiteList.size() < 2)
            return;
        OnAndOffSiteInfo onSite = passSiteList.get(0);
        OnAndOffSiteInfo offSite = passSiteList.get(passSiteList.size() - 1);
        RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(new LatLonPoint(onSite.lat, onSite.lng), new LatLonPoint(offSite.lat, offSite.lng));
        ArrayList<LatLonPoint> throughPointList = null;
        if (passSiteList.size() > 2) {
            throughPointList = new ArrayList<>();
            for (int j = 1; j < passSiteList.size() - 1; j++) {
                OnAndOffSiteInfo info = passSiteList.get(j);
                throughPointList.add(new LatLonPoint(info.lat, info.lng));
            }
        }
        isDriverRouting = true;
        // Default driving strategy, with no avoid areas and an empty avoid-road string.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(ft, RouteSearch.DrivingDefault, throughPointList, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * If no overlay exists yet or a query is still pending, this reposts itself every 500 ms on
     * the fragment handler, which onDestroy clears. Once ready, it fits the route, arms the
     * one-time Y offset, and zooms out one level 500 ms later.
     */
    public void showFullRouteView() {
        if (drivingRouteOverlay != null && !isDriverRouting) {
            drivingRouteOverlay.zoomToSpan();
            isMoveToSite = true;
            handler.sendEmptyMessageDelayed(HANDLER_ZOOM_OUT, 500);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFullRouteView();
                }
            }, 500);

        }
    }

    /**
     * The car marker is created on the first fix and moved after that. setToTop keeps it drawn
     * above the stop and track markers.
     */
    private void updateLocationMarker(LatLng latlng) {
        if (locationMarker == null) {
            locationMarker = mMap.addMarker(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_car)).anchor(0.5f, 1));
            locationMarker.setToTop();
        } else {
            locationMarker.setPosition(latlng);
            locationMarker.setToTop();
        }
    }

    /**
     * A site id that appears twice keeps the count from its last entry.
     */
    public void initSiteList(List<SiteInfo> list) {
        for (SiteInfo info : list) {
            siteBuyNumberMap.put(info.siteId, info.buyNumber);
        }
    }

    /**
     * For each site whose count differs from the stored value, the stored value is updated and
     * that site's marker is replaced so its info window is rebuilt. A site missing from the map
     * reads as -1, so it counts as changed unless its own count is -1. When no stop markers exist,
     * nothing is updated, not even the map.
     */
    public synchronized void refreshSiteTicketData(List<SiteInfo> list) {
        if (list != null) {
            if (markerList != null && markerList.size() > 0) {
                int siteSize = list.size();
                for (int i = 0; i < siteSize; i++) {
                    SiteInfo siteInfo = list.get(i);
                    int buyNumber = siteBuyNumberMap.get(siteInfo.siteId, -1);
                    if (buyNumber != siteInfo.buyNumber) {
                        siteBuyNumberMap.put(siteInfo.siteId, siteInfo.buyNumber);
                        int markerCount = markerList.size();
                        // Scans backwards so removing index j does not shift entries not yet
                        // visited. The break stops after the first match, and the new marker is
                        // appended past the scanned range.
                        for (int j = markerCount - 1; j >= 0; j--) {
                            Marker marker = markerList.get(j);
                            OnAndOffSiteInfo onAndOffSiteInfo = (OnAndOffSiteInfo) marker.getObject();
                            if (siteInfo.siteId == onAndOffSiteInfo.id) {
                                boolean isInfoWindowShown = marker.isInfoWindowShown();
                                marker.remove();
                                marker.destroy();
                                markerList.remove(j);
                                // Whether the stop is treated as first or last comes from position
                                // i in the incoming list. For example, when site 12 goes from 3 to
                                // 5 tickets, the map holds 5 before the new marker's info window
                                // reads it.
                                Marker newMarker = addMarker(onAndOffSiteInfo, i == 0 || i == siteSize - 1, siteInfo.buyNumber);
                                if (isInfoWindowShown) {
                                    newMarker.showInfoWindow();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public ArrayList<OnAndOffSiteInfo> getSiteList() {
        return this.onOffSiteList;
    }

    public void setMoveToYOffset(int y) {
        moveToYOffset = y;
    }

    /**
     * Runs on the main thread. Pending messages and callbacks are dropped in onDestroy.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            // Messages that slip in around destruction are ignored, so the destroyed map is never
            // touched.
            if (isDestroyed)
                return;
            switch (msg.what) {
                case HANDLER_ZOOM_OUT:
                    mMap.animateCamera(CameraUpdateFactory.zoomOut());
                    break;
                case HANDLER_UPDATE_GPS:
                    List<LatLng> latLngList = (List<LatLng>) msg.obj;
                    addGPSToMap(latLngList);
                    break;
            }
        }

        ;
    };

    private void setTrafficState(boolean open) {
        mMap.setTrafficEnabled(open);
    }

    /**
     * Boarding stops use the first-boarding icon when isMainNode is set; other stops use the
     * last-alighting icon in that case. The anchor sits near the bottom centre so the icon's tip
     * marks the coordinate.
     */
    private Marker addMarker(OnAndOffSiteInfo info, boolean isMainNode, int buyNumber) {
        int resId;
        if (info.type == OnAndOffSiteInfo.TYPE_ON_SITE)
            if (isMainNode)
                resId = R.drawable.icon_map_first_on_site;
            else
                resId = R.drawable.icon_on_site;
        else {
            if (isMainNode)
                resId = R.drawable.icon_map_last_off_site;
            else
                resId = R.drawable.icon_off_site;
        }
        Marker marker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.9f).position(new LatLng(info.lat, info.lng)).icon(BitmapDescriptorFactory.fromResource(resId)));
        // The object is what getInfoWindow and refreshSiteTicketData use to identify the site; the
        // empty title is set alongside it.
        marker.setObject(info);
        marker.setTitle("");
        markerList.add(marker);
        return marker;
    }

    private void moveToPosition(LatLng ll) {
        // A null position is ignored; otherwise the camera jumps to zoom level 15 without
        // animation.
        if (ll != null)
            changeCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
    }

    private void changeCamera(CameraUpdate update) {
        mMap.moveCamera(update);
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LogUtil.show("aaa-onResume-");
        // Updates come back through onLocationChanged every MY_LOCATION_UPDATE_TIME milliseconds
        // until onPause stops them.
        MyLocationManager.getInstance().startLocation(this, MY_LOCATION_UPDATE_TIME);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Mirrors the pause/resume path, so location updates and map rendering stop while the
        // fragment is hidden.
        if (hidden)
            onPause();
        else
            onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MyLocationManager.getInstance().stopLocation(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        gpsMapPointList.clear();
        isDestroyed = true;
        // Clears the fragment handler's pending zoom, track and retry work; isDestroyed covers
        // anything delivered after this.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * Compares coordinates by exact double equality; a null marker never matches.
     */
    private boolean equalsMarkerPosition(Marker m, double lat, double lng) {
        if (m != null) {
            LatLng mLL = m.getPosition();
            if (mLL.latitude == lat && mLL.longitude == lng)
                return true;
        }

        return false;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    /**
     * Only rCode 0 with at least one path counts as success, and only the first path is drawn.
     * routeListener is notified either way, and isDriverRouting is cleared at the end even on
     * failure.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        LogUtil.show("onAndOff-onDriveRouteSearched");
        if(getActivity()==null)
            return;
        boolean isRouteSuccess = false;
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                loadingLayout.setVisibility(View.GONE);
                DrivePath drivePath = result.getPaths().get(0);
                // Old stop markers and the old overlay are removed first, so repeated queries do
                // not stack markers.
                if (markerList != null) {
                    for (Marker marker : markerList) {
                        marker.remove();
                        marker.destroy();
                    }
                    markerList.clear();
                }
                if (drivingRouteOverlay != null)
                    drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay = new DrivingRouteOverlay(getActivity(), mMap, drivePath, result.getStartPos(), result.getTargetPos());
                // The overlay's own node icons are hidden because the stop markers drawn below
                // replace them.
                drivingRouteOverlay.setNodeIconVisibility(false);
                drivingRouteOverlay.addToMap();

                // Stops come from onOffSiteList, not the route points: middle stops first, then
                // the end, then the start last so its info window can be opened. With fewer than
                // two stops, no markers are added.
                if (onOffSiteList.size() >= 2) {
                    OnAndOffSiteInfo startInfo = onOffSiteList.get(0);
                    OnAndOffSiteInfo endInfo = onOffSiteList.get(onOffSiteList.size() - 1);
                    for (int i = 1; i < onOffSiteList.size() - 1; i++) {
                        OnAndOffSiteInfo info = onOffSiteList.get(i);
                        addMarker(info, false, siteBuyNumberMap.get(info.id,0));
                    }
                    addMarker(endInfo, true, siteBuyNumberMap.get(endInfo.id,0));
                    Marker startMaker = addMarker(startInfo, true,  siteBuyNumberMap.get(startInfo.id,0));
                    startMaker.showInfoWindow();
                }

                // Posted on a new Handler that onDestroy does not clear, so the run checks
                // getActivity before moving the camera. The bounds include boarding stops only,
                // padded by 80 dp.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (OnAndOffSiteInfo info : onOffSiteList) {
                            if (info.type == OnAndOffSiteInfo.TYPE_ON_SITE)
                                builder.include(new LatLng(info.lat, info.lng));
                        }
                        if(getActivity()!=null)
                        	mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.dipToPx(getActivity(),80)));
                    }
                }, 500);
                isRouteSuccess = true;
                // Track loading starts only after a successful route.
                initGPSRoute();
            }
        }
        if(routeListener!=null)
            routeListener.routeResult(isRouteSuccess);
        isDriverRouting = false;
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    private void initGPSRoute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // takeTime is in minutes. With takeTime 45 and a start at T, points are read from
                // T minus 15 minutes to T plus 60 minutes. The query runs off the main thread, and
                // its result reaches the map through HANDLER_UPDATE_GPS.
                long takeTime = (long) (orderInfo.takeTime * 60 * 1000D);
                long startTime = orderInfo.startDate.getTime()- 15 * 60 * 1000l;
                long endTime =orderInfo.startDate.getTime()+takeTime+ 15 * 60 * 1000l;
                List<LatLng> latLngList = LineTripGPSDB.selectGPS(startTime, endTime);
                Message message = Message.obtain();
                message.what = HANDLER_UPDATE_GPS;
                message.obj = latLngList;
                handler.sendMessage(message);
            }
        }).start();
    }

    public void setMyOrderInfo(MyOrderInfo orderInfo){
        this.orderInfo = orderInfo;
    }
    /**
     * A null list leaves the current track untouched; otherwise all old points are removed before
     * the new ones are added. New points follow the current isShowGPS toggle.
     */
    private void addGPSToMap(List<LatLng> latLngList) {
        if (latLngList != null) {
            for (Marker old : gpsMapPointList) {
                old.remove();
            }
            gpsMapPointList.clear();
            for (LatLng ll : latLngList) {
                Marker marker = mMap.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_map_track)).anchor(0.5f, 0.5f));
                marker.setVisible(isShowGPS);
                gpsMapPointList.add(marker);
            }
        }
    }

    /**
     * Switches the icon above the toggle text and applies the new visibility to every existing
     * track point.
     */
    private void setGPSInfoShowState(boolean show) {
        isShowGPS = show;
       tvGps.setCompoundDrawablesWithIntrinsicBounds(0, isShowGPS?R.drawable.icon_map_gps_able:R.drawable.icon_map_gps_disable, 0, 0);
        for (Marker marker : gpsMapPointList) {
            marker.setVisible(isShowGPS);
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Returning true consumes the click. A second click hides the window after a 200 ms delay
        // on a new Handler.
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marker.hideInfoWindow();
                }
            }, 200);
        }
        return true;
    }

    public void setShowBuyNumber(boolean showBuyNumber) {
        this.showBuyNumber = showBuyNumber;
    }

    /**
     * Boarding stops with showBuyNumber set get the layout with a ticket count, where negative
     * counts show as 0 (for example -1 becomes "0人"). Every other case shows only the stop name.
     */
    private View getMarkerView(OnAndOffSiteInfo targetInfo, boolean isMainNode, int buyNumber) {
        View view = null;
        if (targetInfo.type == OnAndOffSiteInfo.TYPE_ON_SITE&&showBuyNumber) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.view_map_site_info, null);
            TextView tvBuyNumber = (TextView) view.findViewById(R.id.tvBuyNumber);
            TextView tvSiteName = (TextView) view.findViewById(R.id.tvSiteName);
            tvSiteName.setText(targetInfo.name);
            tvBuyNumber.setText((buyNumber < 0 ? 0 : buyNumber) + "人");
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.view_map_site_info2, null);
            TextView tvSiteName = (TextView) view.findViewById(R.id.tvSiteName);
            tvSiteName.setText(targetInfo.name);
        }

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        if(getActivity()==null)
            return;
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }

    /**
     * Stops are looked up with indexOf, and a stop counts as a main node when it is first or last
     * in onOffSiteList. Markers without an OnAndOffSiteInfo, such as the car and track points, get
     * null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        if (marker.getObject() instanceof OnAndOffSiteInfo) {
            OnAndOffSiteInfo targetInfo = (OnAndOffSiteInfo) marker.getObject();
            int position = onOffSiteList.indexOf(targetInfo);
            view = getMarkerView(targetInfo, position == 0 || position == onOffSiteList.size() - 1, siteBuyNumberMap.get(targetInfo.id, 0));
        } else
            view = null;
        return view;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Runs after the camera settles from zoomToSpan. It pans by the negative offset once, then
        // clears the flag so later settles are not shifted.
        if (moveToYOffset > 0 && isMoveToSite) {
            isMoveToSite = false;
            mMap.moveCamera(CameraUpdateFactory.scrollBy(0, -moveToYOffset));
        }
    }

    public void setOnRouteListener(OnRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTraffic:
                // Each click flips the current state, for traffic here and for the track points
                // below.
                setTrafficState(mMap.isTrafficEnabled() ? false : true);
                break;
            case R.id.ivGPS:
                setGPSInfoShowState(isShowGPS ? false : true);
                break;
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any release-type action clears isTouching and records the time. Every other action,
        // including down and move, marks the map as touched.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                isTouching = false;
                lastTouchUpTime = System.currentTimeMillis();
                break;
            default:
                isTouching = true;
        }
    }

    @Override
    public void onMapLoaded() {
        // A latitude or longitude of zero is treated as no known fix, so the camera is left where
        // it is.
        LatLng ll = MyLocationManager.getInstance().getLastKnowLatLng();
        if (ll.latitude != 0 && ll.longitude != 0)
            moveToPosition(ll);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Only error code 0 is used. The car marker always moves, but the camera follows only when
        // the map is not being touched and more than 15000 ms have passed since the last release.
        // For example, an update 10 s after a release moves the marker but not the camera.
        if (location.getErrorCode() == 0) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            updateLocationMarker(ll);
            if (!isTouching && System.currentTimeMillis() - lastTouchUpTime > 15000)
                moveToPosition(ll);
        }
    }

    /**
     * Receives the outcome of every onDriveRouteSearched call: true only when a path was drawn.
     */
    public interface OnRouteListener {
        public void routeResult(boolean isSuccess);
    }
}
