// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location plus the
// SDK's error code/info and address fields (errorCode 0 = fix, 12 = no location permission).
package com.amap.api.location;

import android.location.Location;

/**
 * Keeps the location error code, error text and address fields only as set through its setters,
 * starting from 0, "success" and empty strings.
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city = "", cityCode = "", address = "", road = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /** 旧版接口: 以异常对象给出错误码 */
    public LocationException getAMapException() {
        return new LocationException(errorCode);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public static class LocationException {
        private final int errorCode;

        LocationException(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
