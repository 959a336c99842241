// Stand-in data of the AMap search services: the places of stubs/amap/pois.json (read from the
// working directory, the repo root), shared by POI search, reverse geocoding and the location client.
package com.amap.api.services.core;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the place file once and keeps the list for the whole process. On a missing or bad file it
 * prints the error and keeps only the entries read before it, so searches may find nothing.
 */
public final class PoiStore {
    private static final String FILE = "stubs/amap/pois.json";
    /** 最近地点超过此距离(米)时视为不在数据覆盖的城市内 */
    private static final float CITY_RANGE = 100000;
    private static List<PoiItem> pois;

    private PoiStore() {
    }

    public static synchronized List<PoiItem> all() {
        if (pois == null) {
            List<PoiItem> list = new ArrayList<PoiItem>();
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(FILE).toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    list.add(new PoiItem(o.getString("title"), o.getString("snippet"),
                            new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")), o.getString("cityCode"),
                            o.getString("city"), o.getString("district"), o.getString("street"), o.getString("typeDes")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pois = list;
        }
        return pois;
    }

    /** 两点间距离(米) */
    public static float distance(LatLonPoint p, double lat, double lng) {
        float[] results = new float[1];
        Location.distanceBetween(p.getLatitude(), p.getLongitude(), lat, lng, results);
        return results[0];
    }

    /** 按到(lat,lng)的距离由近到远排序 */
    public static void sortByDistance(List<PoiItem> list, final double lat, final double lng) {
        Collections.sort(list, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Float.compare(distance(a.getLatLonPoint(), lat, lng), distance(b.getLatLonPoint(), lat, lng));
            }
        });
    }

    /** 最近的地点, 不在数据覆盖的城市内时为null */
    public static PoiItem nearest(double lat, double lng) {
        PoiItem best = null;
        for (PoiItem p : all()) {
            if (best == null || distance(p.getLatLonPoint(), lat, lng) < distance(best.getLatLonPoint(), lat, lng)) {
                best = p;
            }
        }
        // Returns null when the nearest place is more than 100 km away, and also when the list is
        // empty.
        return best != null && distance(best.getLatLonPoint(), lat, lng) <= CITY_RANGE ? best : null;
    }
}
