// Stand-in for the AMap search SDK's RegeocodeAddress: the address found by GeocodeSearch (the place
// data has no neighbourhoods).
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Only part of the SDK's address fields exist here: there are no getters for province, district,
 * township or nearby POIs.
 */
public class RegeocodeAddress {
    private final String formatAddress, building, cityCode;
    private final List<RegeocodeRoad> roads;
    private final StreetNumber streetNumber;

    RegeocodeAddress(String formatAddress, String building, List<RegeocodeRoad> roads, String cityCode,
                     StreetNumber streetNumber) {
        this.formatAddress = formatAddress;
        this.building = building;
        this.roads = roads;
        this.cityCode = cityCode;
        this.streetNumber = streetNumber;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getBuilding() {
        return building;
    }

    public String getNeighborhood() {
        return "";
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public String getCityCode() {
        return cityCode;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
