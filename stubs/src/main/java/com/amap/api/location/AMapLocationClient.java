// Stand-in for the AMap location client (a device): fixes come from Android's LocationManager
// GPS provider (shadowed by Robolectric: ShadowLocationManager.simulateLocation / setLastKnownLocation).
// startLocation requests updates at the option's interval and also hands on the last known fix (unless already handed on);
// each fix reaches the listener on the main thread as an AMapLocation with errorCode 0 and, when
// the option needs an address, the city/address of the nearest place of stubs/amap/pois.json.
// With once-location the client stops after the first fix. No fix, no call.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    /** the last fix handed on: a device reports each fix once, so a restart does not hand it on again */
    private Location lastFix;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastFix = location;
            deliver(toAMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(gpsListener);
        started = true;
        Handler main = new Handler(Looper.getMainLooper());
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(option.interval, 0), 0, gpsListener, Looper.getMainLooper());
            final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null && !last.equals(lastFix)) {
                lastFix = last;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(toAMapLocation(last));
                    }
                });
            }
        } catch (SecurityException e) {
            final AMapLocation error = new AMapLocation(LocationManager.GPS_PROVIDER);
            error.setErrorCode(12);
            error.setErrorInfo("缺少定位权限");
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(error);
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation result = new AMapLocation(location);
        PoiItem near = option.needAddress ? PoiStore.nearest(location.getLatitude(), location.getLongitude()) : null;
        if (near != null) {
            result.setCity(near.getCityName());
            result.setCityCode(near.getCityCode());
            result.setRoad(near.getStreet());
            result.setAddress(near.getCityName() + near.getAdName() + near.getStreet());
        }
        return result;
    }

    private void deliver(AMapLocation location) {
        if (!started) {
            return;
        }
        if (option.onceLocation || location.getErrorCode() != 0) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
