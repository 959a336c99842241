/*
 * Holds the logged-in driver's basic info and login token, caching them in memory and persisting
 * them to preferences. The driver id goes to PrefManager, while the mobile number and the token go
 * to UserPrefManager.
 */
package com.zalrelin.methods;

import android.text.TextUtils;

import com.galnero.common.data.PrefManager;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.DriverInfo;

/**
 * 保存用户信息
 */
public class UserInfoManager {

    private static UserInfoManager mInstance;

    /**
     * Static, so it is shared by all instances; getDriverInfo rebuilds it lazily from preferences.
     */
    private static DriverInfo driverInfo = null;

    private String token = null;

    // 私有化构造函数
    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (UserInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new UserInfoManager();
                }
            }
        }
        return mInstance;
    }

    public DriverInfo getDriverInfo() {
        // Rebuilds only driverId and mobile when a non-zero id is stored, and returns null when
        // none is stored.
        if (driverInfo == null && PrefManager.getPrefLong("pref_key_driverId", 0L) != 0L) {
            driverInfo = new DriverInfo();
            driverInfo.driverId = PrefManager.getPrefLong("pref_key_driverId", 0L);
            driverInfo.mobile = UserPrefManager.getPrefString("pref_key_mobile", "");
        }
        return driverInfo;
    }

    public void saveDriverInfo(DriverInfo entity) {
        driverInfo = entity;
        if (entity != null) {
            PrefManager.setPrefLong("pref_key_driverId", driverInfo.driverId);
            UserPrefManager.getSharedPreferences();
            UserPrefManager.setPrefString("pref_key_mobile", driverInfo.mobile);
        } else {
            // Saving null clears the stored id to 0 and the mobile number to empty, so
            // getDriverInfo then returns null.
            PrefManager.setPrefLong("pref_key_driverId", 0L);
            UserPrefManager.getSharedPreferences();
            UserPrefManager.setPrefString("pref_key_mobile", "");
        }
    }

    public String getToken() {
        // An empty cached token re-reads the preference on every call; with no stored token it
        // returns "".
        if (TextUtils.isEmpty(token)) {
            token = UserPrefManager.getPrefString("pref_key_login_token", "");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        UserPrefManager.setPrefString("pref_key_login_token", token);
    }
}
