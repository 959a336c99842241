// Stand-in for the AMap route SDK's DriveStep: one straight leg of a DrivePath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DriveStep {
    private final List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

    DriveStep(LatLonPoint from, LatLonPoint to) {
        polyline.add(from);
        polyline.add(to);
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
