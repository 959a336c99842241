// Stand-in for the AMap map SDK's CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Only four of the SDK's factory methods exist here, and each one just records its kind and
 * arguments for AMap to apply.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        CameraUpdate u = new CameraUpdate(CameraUpdate.TARGET_ZOOM);
        u.target = target;
        u.zoom = zoom;
        return u;
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        CameraUpdate u = new CameraUpdate(CameraUpdate.BOUNDS);
        u.bounds = bounds;
        u.padding = padding;
        return u;
    }

    public static CameraUpdate zoomOut() {
        CameraUpdate u = new CameraUpdate(CameraUpdate.ZOOM_BY);
        u.zoom = -1;
        return u;
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        CameraUpdate u = new CameraUpdate(CameraUpdate.SCROLL_BY);
        u.x = xPixel;
        u.y = yPixel;
        return u;
    }
}
