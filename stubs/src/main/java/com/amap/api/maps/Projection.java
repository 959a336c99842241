// Stand-in for the AMap map SDK's Projection: screen point -> map coordinate of the plain map
// (a linear mapping around the camera target, see AMap).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point.x, point.y);
    }
}
