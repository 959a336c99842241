// Stand-in for the AMap search SDK's RegeocodeAddress: the address found by GeocodeSearch.
package com.amap.api.services.geocoder;

import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress, building, neighborhood, cityCode;
    private final List<RegeocodeRoad> roads;
    private final StreetNumber streetNumber;

    RegeocodeAddress(String formatAddress, String building, String neighborhood, List<RegeocodeRoad> roads,
                     String cityCode, StreetNumber streetNumber) {
        this.formatAddress = formatAddress;
        this.building = building;
        this.neighborhood = neighborhood;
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
        return neighborhood;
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
