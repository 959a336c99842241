// Stand-in for the AMap route SDK's WalkRouteResult: only a parameter type of
// OnRouteSearchListener; no walking route is searched.
package com.amap.api.services.route;

public class WalkRouteResult {
}
