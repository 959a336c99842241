// Stand-in for the AMap search SDK's PoiItem: one place of the POI data file (see PoiStore).
package com.amap.api.services.core;

/**
 * Values come from the local place file read by PoiStore rather than from a search service, and
 * there is no POI id or distance getter as the SDK has.
 */
public class PoiItem {
    private final String title, snippet, cityCode, cityName, adName, street, typeDes;
    private final LatLonPoint point;

    PoiItem(String title, String snippet, LatLonPoint point, String cityCode, String cityName,
            String adName, String street, String typeDes) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.adName = adName;
        this.street = street;
        this.typeDes = typeDes;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    /** 区名 */
    public String getAdName() {
        return adName;
    }

    public String getStreet() {
        return street;
    }

    public String getTypeDes() {
        return typeDes;
    }
}
