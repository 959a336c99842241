// Stand-in for the AMap search SDK's GeocodeResult: only a parameter type of
// OnGeocodeSearchListener.onGeocodeSearched; no forward geocoding is made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
