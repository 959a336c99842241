// Stand-in for the AMap map SDK's MarkerOptions: what AMap.addMarker builds a Marker from (nothing
// is drawn, so only the position is kept).
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
