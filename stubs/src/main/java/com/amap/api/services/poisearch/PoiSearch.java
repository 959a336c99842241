// Stand-in for the AMap POI search service: keyword search in a city, or nearby search around a
// bound, over the places of stubs/amap/pois.json (PoiStore); paged, answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // The page is found on the calling thread before the callback is posted, unlike AMap,
        // which queries its online service away from that thread.
        final PoiResult result = new PoiResult(query, search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 0);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem p : PoiStore.all()) {
            if (bound != null) {
                if (PoiStore.distance(p.getLatLonPoint(), bound.center.getLatitude(), bound.center.getLongitude()) > bound.radius) {
                    continue;
                }
            } else if (!TextUtils.isEmpty(query.city) && !query.city.equals(p.getCityCode()) && !p.getCityName().startsWith(query.city)) {
                continue;
            }
            if (matches(p, query.query) && matchesType(p, query.ctgr)) {
                found.add(p);
            }
        }
        if (bound != null) {
            PoiStore.sortByDistance(found, bound.center.getLatitude(), bound.center.getLongitude());
        }
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    private static boolean matches(PoiItem p, String keyword) {
        // Here a keyword is only a plain substring test of title, snippet and type, while AMap
        // does the matching on its server.
        return TextUtils.isEmpty(keyword) || p.getTitle().contains(keyword) || p.getSnippet().contains(keyword)
                || p.getTypeDes().contains(keyword);
    }

    // 类型用"|"分隔, 任一类型匹配即可
    private static boolean matchesType(PoiItem p, String ctgr) {
        if (TextUtils.isEmpty(ctgr)) {
            return true;
        }
        for (String type : ctgr.split("\\|")) {
            if (type.length() > 0 && p.getTypeDes().contains(type)) {
                return true;
            }
        }
        return false;
    }

    public static class Query {
        private final String query, ctgr, city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return query;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
