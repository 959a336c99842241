/*
 * Defines the driver table of ids and mobile numbers and reads it back as DriverInfo objects.
 * getDriverInfo prefers a row with a positive driverId, and hasDriverInfo checks whether a row
 * exists, optionally for one id.
 */
package com.zalrelin.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrelin.entity.DriverInfo;
import com.zalrelin.utils.StringUtil;

public class DriverInfoDB {

    private static final String KEY_ID = "_id";
    private static final String KEY_UID = "driverId";
    private static final String KEY_MOBILE = "mobile";
	
	private static String TABLE_NAME = "driver";
	public final static String CREATE_TABLE_SQL =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                +  KEY_ID	    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                +  KEY_UID	   + " LONG,"
                +  KEY_MOBILE	   + " CHAR(30)"
                + ");";
	public static final String DROP_USERINFO = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	 /**
     * 获取用户信息
     * 
     * @return
     */
    public static DriverInfo getDriverInfo() {

        Cursor cs = null;
        DriverInfo driverInfo = null;
        SQLiteDatabase db = DatabaseManager.open();

        try {
            // 查询数据
            cs = db.query(TABLE_NAME, null, null, null, null, null, null);

            if (cs != null) {
                // Stops at the first row with a positive driverId; if none has one, the last row
                // read is returned, and an empty table gives null.
                while (cs.getCount() > 0 && cs.moveToNext()) {
                    driverInfo = parser(cs);
                    if (driverInfo != null && driverInfo.driverId > 0) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null)
                cs.close();
        }

        return driverInfo;
    }
	 /**
     * 判断数据库中是否存在用户信息
     * 
     * @param uid
     * @return
     */
    public static boolean hasDriverInfo(long uid) {

        boolean has = false;
        Cursor cs = null;

        SQLiteDatabase db = DatabaseManager.open();
        try {
            // 查询数据
            String where = null;
            // String.valueOf never gives an empty string, so only uid > 0 decides; for uid 0 or
            // below the where stays null and any row counts, e.g. uid 0 with one stored row
            // returns true.
            if (!StringUtil.isEmptyString(String.valueOf(uid)) && uid > 0) {
                where = KEY_UID + " = " + uid;
            }
            cs = db.query(TABLE_NAME, null, where, null, null, null, null);

            // A failing query is swallowed and reported as false.
            if (cs != null && cs.getCount() > 0) {
                has = true;
            }

        } catch (Exception e) {
        } finally {
            if (cs != null)
                cs.close();
        }

        return has;
    }
    /**
     * Reads only driverId and mobile; _id is not copied into the object.
     */
    private static DriverInfo parser(Cursor c) {
		DriverInfo userInfo = new DriverInfo();
		userInfo.driverId = c.getLong(c.getColumnIndex(KEY_UID));
		userInfo.mobile = c.getString(c.getColumnIndex(KEY_MOBILE));
		return userInfo;
	}
}
