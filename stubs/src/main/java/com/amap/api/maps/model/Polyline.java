// Stand-in for the AMap map SDK's Polyline: a line recorded in the map's public polylines list
// (nothing is drawn); remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> owner;

    public Polyline(List<Polyline> owner) {
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
