/*
 * Defines the SQLite schema for the event table and reads, parses and deletes its rows, while the
 * save path reports events to Umeng analytics through MobclickAgent instead of inserting them.
 * Rows read by getEventList come back as BusinessEventInfo objects through parser, and
 * deleteListByLastId trims the table up to a given _id.
 */
package com.zalrelin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrelin.GApp;
import com.zalrelin.entity.BusinessEventInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BusinessEventDB {

    private final static String ID = "_id";
    private final static String VERSION = "version"; //版本信息
    private final static String EVENT_NAME = "event_name"; //事件名称
    private final static String START_TIME = "start_time"; //开始时间
    private final static String END_TIME = "end_time"; //结束时间
    private final static String DURATION_TIME = "duration_time"; //持续时间
    private final static String TYPE = "type";
    private static String TABLE_NAME = "event";

    /**
     * Run by DbHelper on a fresh install and when upgrading from below version 4; the IF NOT
     * EXISTS guard makes running it again harmless.
     */
    public final static String CREATE_TABLE_SQL =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + VERSION + " TEXT,"
            + EVENT_NAME + " TEXT,"
            + START_TIME + " LONG,"
            + END_TIME + " LONG,"
            + DURATION_TIME + " LONG, "
            + TYPE + " INTEGER"
            + ");";

    /**
     * 保存业务事件，上传到umeng
     * @param info
     * @return
     */
    public static long saveEventInfo(BusinessEventInfo info) {
        // A null map sends only the event name; otherwise the map goes along as event attributes.
        // Nothing is written to the table, and the result is always 0.
        if(info.getMap() == null){
            MobclickAgent.onEvent(GApp.instance().getApplicationContext(),info.getEventName());
        } else {
            MobclickAgent.onEvent(GApp.instance().getApplicationContext(), info.getEventName(), info.getMap());
        }
        return 0;
    }

    /**
     * 获取存储的业务事件
     * @return
     */
    public static ArrayList<BusinessEventInfo> getEventList() {
        Cursor cursor = null;
        ArrayList<BusinessEventInfo> eventList = new ArrayList<BusinessEventInfo>();
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // No selection, order or limit is given, so every row comes back in whatever order
            // SQLite returns it.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                BusinessEventInfo eventInfo = parser(cursor);
                eventList.add(eventInfo);
            }
        } catch (Exception e) {
            // On a failure the rows parsed so far are still returned, so a caller can get a
            // partial list instead of an exception.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return eventList;
    }

    /**
     * Deletes every row whose _id is at or below lastId, e.g. lastId 20 removes rows 1 to 20 and
     * keeps 21 onward; returns false only when execSQL throws.
     */
    public static boolean deleteListByLastId(long lastId) {
        boolean result = false;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            db.execSQL("DELETE FROM " + TABLE_NAME + " where _id<= ?",new Object[]{lastId});
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    private static BusinessEventInfo parser(Cursor c) {
        String event_name = c.getString(c.getColumnIndex(EVENT_NAME));
        int type = c.getInt(c.getColumnIndex(TYPE));
        String verStr = c.getString(c.getColumnIndex(VERSION));

        BusinessEventInfo businessEventInfo = new BusinessEventInfo(event_name, type, verStr);
        // id and the time fields are set after construction because the constructor takes only
        // name, type and version.
        businessEventInfo.id = c.getLong(c.getColumnIndex(ID));
        businessEventInfo.startTime = c.getLong(c.getColumnIndex(START_TIME));
        businessEventInfo.endTime = c.getLong(c.getColumnIndex(END_TIME));
        businessEventInfo.durationTime = c.getLong(c.getColumnIndex(DURATION_TIME));

        return businessEventInfo;
    }

    private static ContentValues ToValues(BusinessEventInfo info) {
        ContentValues values = new ContentValues();
        values.put(VERSION, info.getVersion());
        values.put(EVENT_NAME, info.getEventName());
        values.put(START_TIME, info.startTime);
        values.put(END_TIME, info.endTime);
        // A negative duration is stored as 0, e.g. -300 becomes 0, so the column never holds a
        // negative value.
        values.put(DURATION_TIME,info.durationTime >= 0 ? info.durationTime : 0L);
        values.put(TYPE,info.getType());
        return values;
    }
}
