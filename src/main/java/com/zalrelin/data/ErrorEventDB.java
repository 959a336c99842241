/*
 * Buffers error reports in the error2 table: saveErrorInfo inserts a batch in one transaction,
 * getErrorList reads up to a limit, and deleteListByLastId removes rows up to a given _id.
 * ToValues and parser map between ErrorInfo and the columns, leaving _id to AUTOINCREMENT on
 * insert and reading it back on query.
 */
package com.zalrelin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrelin.entity.ErrorInfo;

import java.util.ArrayList;

public class ErrorEventDB {


    private final static String ID = "_id";
    private final static String TYPE = "type"; //错误类型
    private final static String CLIENT_TIME = "client_time"; //错误发生时间
    private final static String SERVER_TIME = "server_time"; //后台时间
    private final static String NET_WORK = "net_work";
    private final static String CONTENT = "content";//错误信息内容
    private final static String VERSION = "version"; //版本信息
    private static String TABLE_NAME = "error2";

    public final static String CREATE_TABLE_SQL =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + TYPE + " INTEGER,"
            + CLIENT_TIME + " LONG,"
            + SERVER_TIME + " LONG,"
            + NET_WORK + " INTEGER,"
            + CONTENT + " TEXT,"
            + VERSION + " CHAR"
            + " );";
    /**
     * Used by DbHelper's version 8 step to remove the older error table before error2 is created.
     */
    public final static String DROP_OLD_ERROR_TABLE = "DROP TABLE IF EXISTS error";

    public static boolean saveErrorInfo(ArrayList<ErrorInfo> list) {

        // A null or empty list writes nothing and returns false.
        if (list == null || list.size() == 0) {
            return false;
        }

        SQLiteDatabase db = DatabaseManager.open();

        try {
            // One transaction commits the batch together; endTransaction in finally rolls back
            // unless setTransactionSuccessful was reached.
            db.beginTransaction();
            for (ErrorInfo info : list) {
                // insert reports a failed row by returning -1 rather than throwing, so the loop
                // goes on and the method can still return true.
                db.insert(TABLE_NAME, null, ToValues(info));
            }
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public static ArrayList<ErrorInfo> getErrorList(int limit) {
        Cursor cursor = null;
        ArrayList<ErrorInfo> eventList = new ArrayList<ErrorInfo>();
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // A limit of -1 means no row limit. With no order clause, which rows fill a smaller
            // limit is left to SQLite.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null, limit == -1 ? "" : limit + "");
            while (cursor.moveToNext()) {
                ErrorInfo errorInfo = parser(cursor);
                eventList.add(errorInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return eventList;
    }

    public static boolean deleteListByLastId(long lastId) {
        boolean result = false;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // Deletes rows with _id at or below lastId, e.g. lastId 50 keeps rows from 51 up;
            // returns false only when execSQL throws.
            db.execSQL("DELETE FROM " + TABLE_NAME + " where _id<= ?",new Object[]{lastId});
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    private static ErrorInfo parser(Cursor c) {
        long id = c.getLong(c.getColumnIndex(ID));
        int type = c.getInt(c.getColumnIndex(TYPE));
        long clientTime = c.getLong(c.getColumnIndex(CLIENT_TIME));
        long serverTime = c.getLong(c.getColumnIndex(SERVER_TIME));
        int netWork = c.getInt(c.getColumnIndex(NET_WORK));
        String content = c.getString(c.getColumnIndex(CONTENT));
        String verStr = c.getString(c.getColumnIndex(VERSION));

        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setId(id);
        errorInfo.setType(type);
        errorInfo.setClientTime(clientTime);
        errorInfo.setServerTime(serverTime);
        errorInfo.setNetWork(netWork);
        errorInfo.setContent(content);
        errorInfo.setVerStr(verStr);

        return errorInfo;
    }

    /**
     * _id is left out so that SQLite assigns it on insert.
     */
    private static ContentValues ToValues(ErrorInfo info) {
        ContentValues values = new ContentValues();
        values.put(TYPE, info.getType());
        values.put(CLIENT_TIME, info.getClientTime());
        values.put(SERVER_TIME, info.getServerTime());
        values.put(NET_WORK, info.getNetWork());
        values.put(CONTENT, info.getContent());
        values.put(VERSION, info.getVerStr());
        return values;
    }


}
