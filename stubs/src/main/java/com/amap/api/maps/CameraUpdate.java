// Stand-in for the AMap map SDK's CameraUpdate: a camera change that AMap applies
// (see CameraUpdateFactory).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    static final int TARGET_ZOOM = 0, BOUNDS = 1, ZOOM_BY = 2, SCROLL_BY = 3;

    final int type;
    LatLng target;
    float zoom;
    LatLngBounds bounds;
    int padding;
    float x, y;

    CameraUpdate(int type) {
        this.type = type;
    }
}
