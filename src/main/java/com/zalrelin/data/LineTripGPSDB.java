/*
 * Stores location fixes in the line_trip_gps table and reads them back as LatLng points, either
 * for one line and date or for a span of location times. insertGPS fills only lat, lng and
 * location_time, and rows are pruned by time with deleteGPS or all at once with deleteAllGPS.
 */
package com.zalrelin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LineTripGPSDB {

    private static final String LINE_ID = "line_id";
    private static final String START_DATE = "start_date";
    private static final String LOCATION_TIME = "location_time";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String KEY_ID = "_id";


    private static final String LINE_TRIP_GPS_TABLE = "line_trip_gps";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS line_trip_gps(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "line_id CHAR(20), start_date CHAR(20), location_time LONG, lat DOUBLE, lng DOUBLE)";
    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS line_trip_gps";
    /**
     * Run by DbHelper's version 9 step; DEFAULT 0 gives rows that existed before the column a
     * location_time of 0, which any deleteGPS call with from >= 0 removes.
     */
    public static String ADD_COLUMN_LOCATION_TIME = "ALTER TABLE line_trip_gps ADD COLUMN location_time LONG DEFAULT 0";

    /**
     * 根据线路id和日期查出最多limit条gps数据（-1为不限），返回list
     *
     * @param lineId
     * @param date
     * @return lat,lng of list
     */
    public static List<LatLng> selectGPS(String lineId, String date, int limit) {
        SQLiteDatabase db = DatabaseManager.open();
        // Sorted by _id descending, so the newest rows come first and a limit keeps the latest
        // points, e.g. limit 10 returns the last ten inserted; -1 passes a null limit and returns
        // all. Columns 0 and 1 are lat and lng, in projection order.
        Cursor c = db.query(LINE_TRIP_GPS_TABLE, new String[]{LAT, LNG}, LINE_ID + "= ? AND " + START_DATE + "= ?", new String[]{lineId, date}, null, null, KEY_ID + " DESC", limit == -1 ? null : limit + "");
        List<LatLng> latlngList = new ArrayList<LatLng>();
        while (c.moveToNext()) {
            LatLng ll = new LatLng(c.getDouble(0), c.getDouble(1));
            latlngList.add(ll);
        }
        c.close();
        return latlngList;
    }

    public static List<LatLng> selectGPS(long from, long to) {
        SQLiteDatabase db = DatabaseManager.open();
        // Both bounds are inclusive, e.g. from 1000 and to 2000 include fixes at exactly 1000 and
        // 2000; no order is given, so points come in whatever order SQLite returns.
        Cursor c = db.query(LINE_TRIP_GPS_TABLE, new String[]{LAT, LNG}, LOCATION_TIME + ">= " + from + " AND " + LOCATION_TIME + "<= " + to, null, null, null, null);
        List<LatLng> latlngList = new ArrayList<LatLng>();
        while (c.moveToNext()) {
            LatLng ll = new LatLng(c.getDouble(0), c.getDouble(1));
            latlngList.add(ll);
        }
        c.close();
        return latlngList;
    }

    /**
     * 删除指定时间及之前的gps数据
     */
    public static void deleteGPS(long from) {
        SQLiteDatabase db = DatabaseManager.open();
        // The cutoff is inclusive: a fix timed exactly at from is deleted too.
        db.delete(LINE_TRIP_GPS_TABLE, LOCATION_TIME + " <= ? ", new String[]{from + ""});
        db.close();
    }

    /**
     * 插入一条定位数据
     */
    public static void insertGPS(AMapLocation amapLocation) {
        SQLiteDatabase db = DatabaseManager.open();
        ContentValues cv = new ContentValues();
        cv.put(LAT, amapLocation.getLatitude());
        cv.put(LNG, amapLocation.getLongitude());
        // AMapLocation extends Android's Location, so getTime is the fix time in epoch
        // milliseconds; line_id and start_date are not set by this method.
        cv.put(LOCATION_TIME, amapLocation.getTime());
        db.insert(LINE_TRIP_GPS_TABLE, null, cv);
        db.close();
    }

    //全部删除
    public static void deleteAllGPS() {
        SQLiteDatabase db = DatabaseManager.open();
        // Removes every stored fix regardless of line, date or time.
        db.delete(LINE_TRIP_GPS_TABLE, null, null);
    }
}
