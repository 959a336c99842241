/*
 * Wraps one AMapLocationClient, built on the application context, in a lazily created singleton.
 * startLocation asks for periodic high-accuracy fixes with address lookup and mock locations
 * disabled, and routes results through the inner GHSListener. That listener saves each successful
 * fix to preferences, then passes every fix on to the caller's listener. stopLocation unregisters
 * the wrapper and stops updates. destroy releases the client and clears the singleton, so the next
 * getInstance builds a new one.
 */
package com.zalrelin.services;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galnero.common.data.PrefManager;
import com.zalrelin.GApp;

/**
 * @文件 GPSHelper.java
 * @描述 高德定位帮助类
 */
public class GPSHelper {

    /**
     * Created on the first getInstance call and set back to null by destroy.
     */
    private static GPSHelper gpsHelper = null;

    private AMapLocationClient mLocationClient;
    /**
     * One wrapper lasts for the helper's whole life. startLocation swaps its inner listener
     * instead of registering a new one, so only the most recent caller receives results.
     */
    GHSListener ghsListener = new GHSListener(null);

    private GPSHelper() {
        // GApp.instance() supplies the context, so the client is not tied to any activity.
        mLocationClient = new AMapLocationClient(GApp.instance());
    }

    public static GPSHelper getInstance() {
        if (gpsHelper == null) {
            gpsHelper = new GPSHelper();
        }
        return gpsHelper;
    }

    /**********************************************************************************************
     ************************* 取得经纬度 *******************************************************
     ********************************************************************************************
     */

    public void startLocation(AMapLocationListener listener, long delay) {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        // delay is the gap between fixes, in milliseconds.
        mLocationOption.setInterval(delay);
        // A second startLocation call replaces the earlier caller's listener.
        ghsListener.setListener(listener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(ghsListener);
        mLocationClient.startLocation();
    }

    public void isStarting() {
        mLocationClient.isStarted();
    }

    /**
     * 描述：取消位置监听器
     */
    public void removeListener() {
        // After this, later fixes are neither saved nor passed on, although ghsListener still
        // holds the caller's listener.
        mLocationClient.unRegisterLocationListener(ghsListener);
    }

    public void stopLocation() {
        removeListener();
        // A later startLocation registers ghsListener again through setLocationListener.
        mLocationClient.stopLocation();
    }

    /**
     * 描述：销毁定位客户端
     */
    public void destroy() {
        // Exceptions from onDestroy are caught, so the singleton reset below still runs.
        try {
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // References to this helper held elsewhere still point to the destroyed client;
        // getInstance builds a fresh one.
        gpsHelper = null;
    }

    /**********************************************************************************************
     ************************* 取得经纬度 回调接口 *****************************************************
     ********************************************************************************************
     */
    public class GHSListener implements AMapLocationListener {
        public AMapLocationListener listener;

        public GHSListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        public void setListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        public AMapLocationListener getListener() {
            return listener;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only fixes with error code 0 are saved. Latitude and longitude are stored as strings
            // and the fix time as a long.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                //保存最近一次定位结果
                PrefManager.setPrefString("pref.last.know.lat", aMapLocation.getLatitude() + "");
                PrefManager.setPrefString("pref.last.know.lng", aMapLocation.getLongitude() + "");
                PrefManager.setPrefLong("pref.last.know.time", aMapLocation.getTime());
                PrefManager.setPrefString("pref_key_gps_city_code", aMapLocation.getCityCode());
            }
            // The caller also receives null or failed fixes and has to check the error code
            // itself.
            if (listener != null) {
                listener.onLocationChanged(aMapLocation);
            }
        }
    }
}
