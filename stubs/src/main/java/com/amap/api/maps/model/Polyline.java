// Stand-in for the AMap map SDK's Polyline: a line recorded in the map's public polylines list
// (nothing is drawn); remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
        owner.add(this);
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        owner.remove(this);
    }
}
