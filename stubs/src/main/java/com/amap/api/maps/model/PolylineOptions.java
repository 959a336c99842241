// Stand-in for the AMap map SDK's PolylineOptions: nothing is drawn, so the points, colour and
// width are not kept.
package com.amap.api.maps.model;

public class PolylineOptions {

    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
