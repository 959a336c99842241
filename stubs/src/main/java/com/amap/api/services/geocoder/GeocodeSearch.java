// Stand-in for the AMap geocoding service: reverse geocoding (getFromLocationAsyn) answered from the
// places of stubs/amap/pois.json (PoiStore); the listener is always called on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        // The address is worked out from the local place data on the calling thread before the
        // callback is posted, whereas AMap sends the query to its online service away from that
        // thread.
        final RegeocodeResult result = new RegeocodeResult(query, regeocode(query));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }

    // 城市/区/街道取最近的地点, 建筑取半径内最近的地点, 道路为半径内地点所在的街道(由近到远)
    private static RegeocodeAddress regeocode(RegeocodeQuery query) {
        double lat = query.getPoint().getLatitude(), lng = query.getPoint().getLongitude();
        PoiItem nearest = PoiStore.nearest(lat, lng);
        List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
        if (nearest == null) {
            return new RegeocodeAddress("", "", roads, "", new StreetNumber(""));
        }
        List<PoiItem> around = new ArrayList<PoiItem>();
        for (PoiItem poi : PoiStore.all()) {
            if (PoiStore.distance(poi.getLatLonPoint(), lat, lng) <= query.getRadius()) {
                around.add(poi);
            }
        }
        PoiStore.sortByDistance(around, lat, lng);
        List<String> names = new ArrayList<String>();
        for (PoiItem poi : around) {
            if (!names.contains(poi.getStreet())) {
                names.add(poi.getStreet());
                roads.add(new RegeocodeRoad(poi.getStreet()));
            }
        }
        String building = around.isEmpty() ? "" : around.get(0).getTitle();
        String format = nearest.getCityName() + nearest.getAdName() + nearest.getStreet() + building;
        return new RegeocodeAddress(format, building, roads, nearest.getCityCode(), new StreetNumber(nearest.getStreet()));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
