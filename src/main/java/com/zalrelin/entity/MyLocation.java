/*
 * Holds one location fix in the same shape whichever SDK produced it. Each constructor copies
 * position, speed, bearing, provider, time and city fields from either the Gaode or the Tencent
 * location object and tags the result with locationType. Callers read the fix through getters, and
 * latitude, longitude, speed, bearing and errorDesc can still be changed afterwards.
 */
package com.zalrelin.entity;

import com.amap.api.location.AMapLocation;
import com.tencent.map.geolocation.TencentLocation;

public class MyLocation {
    private double latitude;
    private double longitude;
    /**
     * UploadDataService treats zero as a valid fix. The Gaode constructor derives this value from
     * the SDK exception; the Tencent constructor takes it from its caller.
     */
    private int errorCode;
    private String errorDesc;
    private String provider;
	private long time;
	private String cityCode="";
	private String city="";
	private float speed;
	private float bearing;
	private String locationType="";
	public static final String LOCATION_TYPE_GAODE="gaode";
	public static final String LOCATION_TYPE_TENCENT="tencent";
	
	public MyLocation(AMapLocation loc){
		this.locationType=LOCATION_TYPE_GAODE;
		this.latitude = loc.getLatitude();
		this.longitude = loc.getLongitude();
		if(loc.getAMapException()==null)
			this.errorCode = -100;//未知错误
		else
			this.errorCode = loc.getAMapException().getErrorCode();
		this.speed=loc.getSpeed();
		this.setBearing(loc.getBearing());
		this.provider=loc.getProvider();
		// Stored in whole seconds: a fix time of 12345 ms becomes 12, because integer division
		// drops the fraction.
		this.time=loc.getTime()/1000;
		this.city=loc.getCity();
		this.cityCode=loc.getCityCode();
	}
	
	public MyLocation(TencentLocation loc,int errorCode){
		this.locationType=LOCATION_TYPE_TENCENT;
		this.latitude = loc.getLatitude();
		this.longitude = loc.getLongitude();
		// Taken as given rather than read from loc.
		this.errorCode = errorCode;
		this.speed=loc.getSpeed();
		this.setBearing(loc.getBearing());
		this.provider=loc.getProvider();
		this.time=loc.getTime()/1000;
		this.city=loc.getCity();
		this.cityCode=loc.getCityCode();
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	
	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getProvider() {
		return provider;
	}

	public long getTime() {
		return time;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getLocationType() {
		return locationType;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	
}
