/*
 * Wraps the AMap location client for the app. startLocation registers listeners and configures and
 * starts the client only when the first one arrives; removeListener stops it when the last one
 * leaves. Each result goes to every listener, and when its error code is 0 it is saved to
 * preferences (lat/lng, time, city code), with the city name turned into pinyin through the
 * bundled city_list.txt. The class also keeps a user-chosen current city apart from the GPS city,
 * defaulting to Shenzhen. destroy clears listeners, destroys the client and drops the singleton,
 * so the next getInstance builds a new client.
 */
package com.zalrelin.methods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galnero.common.data.PrefManager;
import com.zalrelin.GApp;
import com.zalrelin.entity.SortCityInfo;
import com.zalrelin.utils.FileUtil;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationManager {

    /**
     * Reset to null by destroy.
     */
    private static MyLocationManager locManager;

    /**
     * Filled lazily only by getClientOption; startLocation builds its own local option of the same
     * name.
     */
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mLocationClient;

    /**
     * Both caches are filled on first demand from the bundled asset: cityList from
     * "name_py"/"name", cityMap keyed by "code" with names taken from "city".
     */
    private HashMap<String, SortCityInfo> cityMap = new HashMap<String, SortCityInfo>();
    private ArrayList<SortCityInfo> cityList = new ArrayList<SortCityInfo>();

    private MyLocationManager() {
        mLocationClient = new AMapLocationClient(GApp.instance());
    }

    public static MyLocationManager getInstance() {
        if (locManager == null) {
            locManager = new MyLocationManager();
        }
        return locManager;
    }

    /**
     * Reads the last fix saved by handlerLocationResult; with nothing saved, the "0.0" defaults
     * give LatLng(0,0), while a parse failure returns null.
     */
    public LatLng getLastKnowLatLng() {
        LatLng getLatLng = null;
        try {
            String lat = PrefManager.getPrefString("pref.last.know.lat", "0.0");
            String lng = PrefManager.getPrefString("pref.last.know.lng", "0.0");
            getLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getLatLng;
    }

    /**
     * <p/>
     * timeMillis 为-1时不需要重复访问
     *
     * @param listener
     */
    public synchronized void startLocation(MyLocationListener listener, long timeMillis) {
        if (listenerList.contains(listener)) {
            removeListener(listener);
        }
        listenerList.add(listener);
        if (listenerList.size() == 1) {
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取较为详细的位置信息
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(timeMillis == -1);
            //设置是否强制刷新WIFI，默认为强制刷新
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
            //可设置定位间隔，默认5000毫秒
            mLocationOption.setInterval(timeMillis);

            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //给定位客户端对象设置定位监听
            mLocationClient.setLocationListener(aMapLocationListener);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * Continuous, high-accuracy options without address details, built once and then reused.
     */
    private AMapLocationClientOption getClientOption() {
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取较为详细的位置信息
            mLocationOption.setNeedAddress(false);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(false);
            //设置是否强制刷新WIFI，默认为强制刷新
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
        }
        return mLocationOption;
    }

    /**
     * A null listener or an empty list does nothing; removing the last listener stops the client
     * and unregisters the callback, which startLocation registers again on its next first
     * listener.
     */
    public void removeListener(MyLocationListener listener) {
        if (listener != null && listenerList.size() > 0) {
            listenerList.remove(listener);
            if (listenerList.size() == 0) {
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                    mLocationClient.unRegisterLocationListener(aMapLocationListener);
                }
            }
        }
    }

    public void stopLocation(MyLocationListener listener) {
        removeListener(listener);
    }

    /**
     * Linear search of the city list by GPS pinyin, falling back to the literal Shenzhen name when
     * nothing matches.
     */
    public String getGpsCityCn() {
        String cityPinYin = getGpsCityPinyin();
        ArrayList<SortCityInfo> allCityList = getCityList();
        for (SortCityInfo cityInfo : allCityList) {
            if (cityInfo.cityNamePinYin.equals(cityPinYin)) {
                return cityInfo.cityNameCn;
            }
        }
        return "深圳";
    }

    public String getGpsCityPinyin() {
        // Stored in GApp shared settings; it stays "shenzhen" until a successful fix stores a
        // matched pinyin.
        return GApp.instance().getSharedSettings().getString("gpsCityPinyin", "shenzhen");
    }

    private void setGpsCityPinyin(String cityPinYin) {
        SharedPreferences.Editor editor = GApp.instance().getSharedSettings().edit();
        editor.putString("gpsCityPinyin", cityPinYin);
        editor.commit();
    }

    public String getGpsCityCode() {
        return PrefManager.getPrefString("pref_key_gps_city_code", "0755");
    }

    /**
     * An empty current pinyin, or one missing from the list, falls back to the GPS city name.
     */
    public String getCurrentCityCn() {
        String currentCityPinYin = getCurrentCityPinyin();
        if (!StringUtil.isEmptyString(currentCityPinYin)) {
            ArrayList<SortCityInfo> allCityList = getCityList();
            for (SortCityInfo cityInfo : allCityList) {
                if (cityInfo.cityNamePinYin.equals(currentCityPinYin)) {
                    return cityInfo.cityNameCn;
                }
            }
        }
        return getGpsCityCn();
    }

    public String getCurrentCityPinyin() {
        // With no current city chosen, the GPS pinyin is returned, so the two match until
        // setCurrentCityPinyin is called.
        return GApp.instance().getSharedSettings().getString("currentCityPinyin", getGpsCityPinyin());
    }

    public void setCurrentCityPinyin(String cityPinYin) {
        SharedPreferences.Editor editor = GApp.instance().getSharedSettings().edit();
        editor.putString("currentCityPinyin", cityPinYin);
        editor.commit();
    }

    /**
     * 根据城市名获取拼音
     *
     * @param name
     * @return
     */
    private String getCityPinyin(String name) {
        // Drops the last character before matching, e.g. "深圳市" becomes "深圳". Null, names shorter
        // than 2 characters, and unmatched names all give "shenzhen".
        if (name == null || name.length() < 2) {
            return "shenzhen";
        }
        String cityName = name.substring(0, name.length() - 1);
        ArrayList<SortCityInfo> allCityList = getCityList();
        for (SortCityInfo cityInfo : allCityList) {
            if (cityName.equals(cityInfo.cityNameCn)) {
                return cityInfo.cityNamePinYin;
            }
        }

        return "shenzhen";
    }

    /**
     * A JSONException from parsing leaves the list empty, so the next call reads the asset again;
     * once filled, the list is kept.
     */
    public ArrayList<SortCityInfo> getCityList() {
        if (cityList == null || cityList.size() == 0) {
            String jsonStr = FileUtil.getFromAssets(GApp.instance(), "city_list.txt");
            try {
                JSONObject object = new JSONObject(jsonStr);

                JSONArray allArray = object.optJSONArray("all");

                int length = allArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject cityJsonObj = allArray.optJSONObject(i);
                    SortCityInfo info = new SortCityInfo();
                    info.cityNamePinYin = cityJsonObj.optString("name_py");
                    info.cityNameCn = cityJsonObj.optString("name");
                    info.sort = cityJsonObj.optString("sort");
                    cityList.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cityList;
    }

    /**
     * Shows the dialog only when the current and GPS cities differ; the context must be able to
     * host a dialog, such as an Activity. Confirming copies the GPS pinyin into the current city,
     * and cancelling changes nothing.
     */
    public void checkCurrentCity(Context context) {
        if (!getCurrentCityPinyin().equals(getGpsCityPinyin())) {
            new AlertDialog.Builder(context)
                    .setTitle("城市定位")
                    .setMessage("是否切换到当前城市'" + MyLocationManager.getInstance().getGpsCityCn() + "'")
                    .setPositiveButton("切换", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setCurrentCityPinyin(getGpsCityPinyin());
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        }
    }

    /**
     * 声明AMapLocationListener监听器对象
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            handlerLocationResult(aMapLocation);
        }
    };

    /**
     * Kept in registration order, which is the order handlerLocationResult notifies in.
     */
    private ArrayList<MyLocationListener> listenerList = new ArrayList<MyLocationListener>();

    /**
     * Every result reaches the listeners, including errors and null. Listeners run before the
     * preferences are updated, so inside a callback getLastKnowLatLng still returns the previous
     * fix.
     */
    private void handlerLocationResult(AMapLocation aMapLocation) {
        // a copy: a listener may remove itself when it is called (CheckSelfActivity takes one fix)
        for (MyLocationListener listener : new ArrayList<MyLocationListener>(listenerList)) {
            if (listener != null) {
                listener.onLocationChanged(aMapLocation);
            }
        }
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                PrefManager.setPrefString("pref.last.know.lat", "" + aMapLocation.getLatitude());
                PrefManager.setPrefString("pref.last.know.lng", "" + aMapLocation.getLongitude());
                PrefManager.setPrefLong("pref.last.know.time", aMapLocation.getTime());
                // The city code is stored as the SDK gives it, while the city name is matched to
                // pinyin and written to shared settings, a different store from PrefManager.
                PrefManager.setPrefString("pref_key_gps_city_code", aMapLocation.getCityCode());
                String cityName = aMapLocation.getCity();
                String cityPinyin = getCityPinyin(cityName);
                setGpsCityPinyin(cityPinyin);
            }
        }
    }

    /**
     * References to the old instance kept elsewhere still hold the destroyed client; only
     * getInstance after this returns a fresh one.
     */
    public void destroy() {
        listenerList.clear();
        try {
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        locManager = null;
    }

    /**
     * Reads the same asset using different fields than getCityList; entries with the same code
     * overwrite each other, so the later one wins.
     */
    public HashMap<String, SortCityInfo> getCityMap() {
        if (cityMap == null || cityMap.size() == 0) {
            String jsonStr = com.galnero.common.utils.FileUtil.getFromAssets(GApp.instance(), "city_list.txt");
            try {
                JSONArray allArray = new JSONObject(jsonStr).optJSONArray("all");
                int length = allArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject cityJsonObj = allArray.optJSONObject(i);
                    SortCityInfo info = new SortCityInfo();
                    info.cityCode = cityJsonObj.optString("code");
                    info.cityNameCn = cityJsonObj.optString("city");
                    info.sort = cityJsonObj.optString("sort");
                    cityMap.put(info.cityCode, info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cityMap;
    }

    /**
     * Returns null when the code is not in the asset.
     */
    public SortCityInfo getCityInfoByCode(String code) {
        return getCityMap().get(code);
    }

    public String getCurrentCityCode() {
        // Kept in PrefManager with no default, separate from the pinyin-based current city in
        // shared settings.
        return PrefManager.getPrefString("pref.key.current.city.code", null);
    }

    public void setCurrentCityCode(String cityCode) {
        PrefManager.setPrefString("pref.key.current.city.code", cityCode);
    }

    public interface MyLocationListener {
        void onLocationChanged(AMapLocation aMapLocation);
    }


}
