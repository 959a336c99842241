// Stand-in for the AMap search SDK's PoiItemDetail: only a parameter type of
// OnPoiSearchListener.onPoiItemDetailSearched; no detail search is made.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
