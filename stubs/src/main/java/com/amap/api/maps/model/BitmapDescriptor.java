// Stand-in for the AMap map SDK's BitmapDescriptor: a marker icon (nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
