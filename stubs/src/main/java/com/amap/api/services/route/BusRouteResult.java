// Stand-in for the AMap route SDK's BusRouteResult: only a parameter type of
// OnRouteSearchListener; no bus route is searched.
package com.amap.api.services.route;

public class BusRouteResult {
}
