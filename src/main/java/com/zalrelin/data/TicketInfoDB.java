/*
 * Keeps ticket records with their codes in a local SQLite table and reads them back by line and
 * date. Each operation gets its database from DatabaseManager.open, and toValues and parser map
 * TicketWithCodeInfo to and from the same columns that CREATE_TABLE_SQL defines.
 * saveSameLineTicketList is the write path: it removes tickets of earlier dates, then the same
 * line's tickets for that date, and then inserts the new batch in one transaction. Errors in
 * queries and deletes are printed and swallowed, so callers get null or an unchanged table rather
 * than an exception.
 */
package com.zalrelin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrelin.entity.TicketWithCodeInfo;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;

/**
 * 车票信息
 */
public class TicketInfoDB {

    /**
     * Every statement in this class uses this table name.
     */
    private static String TABLE_NAME = "tickets";

    /**
     * SQLite assigns this row id on insert, and parser never reads it, so the objects returned
     * carry no row id.
     */
    private static final String KEY_ID = "_id";

    private static final String KEY_LINE_ID = "line_id";

    private static final String KEY_START_DATE = "start_date";

    private static final String KEY_ON_SITE_ID = "on_site_id"; //上车site_id

    private static final String KEY_ON_SITE_NAME = "on_site_name"; //上车site_name

    private static final String KEY_TICKET_CODE = "ticket_code";

    private static final String KEY_USER_MOBILE = "user_mobile";

    /**
     * getTicketInfo matches this value together with line_id and start_date to find one ticket.
     */
    private static final String KEY_TICKET_IDENTIFIER = "ticket_identifier";

    /**
     * These column names must match those used in toValues and parser, so a new field means
     * changing all three. Because of IF NOT EXISTS, a device that already has the table keeps its
     * old columns.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_LINE_ID + "  LONG," + KEY_START_DATE
            + "  CHAR(30)," + KEY_ON_SITE_ID + "  LONG," + KEY_ON_SITE_NAME + "  CHAR," + KEY_TICKET_CODE
            + "  CHAR," + KEY_USER_MOBILE + "  CHAR(15),"+ KEY_TICKET_IDENTIFIER + "  CHAR(30))";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Removes every row, whatever its line or date, and returns the result of delete.
     */
    public static long clearTable() {
        SQLiteDatabase db = DatabaseManager.open();
        return db.delete(TABLE_NAME, null, null);
    }

    /**
     * save同线路的车票信息
     *
     * @param list
     */
    public static void saveSameLineTicketList(ArrayList<TicketWithCodeInfo> list) {
        // A null or empty list returns before any delete, so an empty batch never clears tickets
        // that are already stored.
        if (list == null || list.size() <= 0)
            return;

        // The first element's line and date stand for the whole list. Items with another line or
        // date are still inserted, but they play no part in choosing what to delete.
        TicketWithCodeInfo ticketWithCodeInfo = list.get(0);

        long lineId = ticketWithCodeInfo.lineId;
        String startDate = ticketWithCodeInfo.startDate;

        // Any negative value selects the "earlier than" branch of deleteTickets(String, int).
        final int beforeSection = -1; //该日期之前的车票

        //删除历史的车票
        deleteTickets(startDate, beforeSection);

        //删除本线路当天的旧车票
        deleteTickets(lineId, startDate);

        saveTicketList(list);
    }

    //save车票List
    private static void saveTicketList(ArrayList<TicketWithCodeInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.open();
        // One transaction groups all inserts, so the batch commits or rolls back as a whole.
        db.beginTransaction();
        try {
            for (TicketWithCodeInfo info : list) {
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so that row is skipped and the others still commit.
                db.insert(TABLE_NAME, null, toValues(info));
            }
            // This line is reached only when the loop finishes. An exception skips it, and
            // endTransaction in finally then rolls back every insert of the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /*
    同一条线，的，日期，的车票，删除
    */
    public static void deleteTickets(long lineId, String startDate) {
        Cursor cs = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // lineId is bound as text. The column's numeric affinity lets SQLite convert the value
            // before comparing.
            db.delete(TABLE_NAME, KEY_LINE_ID + " = ? " + " AND " + KEY_START_DATE + " = ? ", new String[]{lineId + "", startDate});
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /*
    按日期删除车票：小于0删除之前的，等于0删除当天的，大于0删除之后的
    */
    public static void deleteTickets(String startDate, int beforeAfterSection) {
        Cursor cs = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // start_date has text affinity, so <, = and > compare strings character by character.
            // "Earlier" means lexically smaller, which follows the calendar only if the stored
            // format sorts that way.
            if (beforeAfterSection < 0) {
                db.delete(TABLE_NAME, KEY_START_DATE + " < ? ", new String[]{startDate});
            } else if (beforeAfterSection == 0) {
                db.delete(TABLE_NAME, KEY_START_DATE + " = ? ", new String[]{startDate});
            } else {
                db.delete(TABLE_NAME, KEY_START_DATE + " > ? ", new String[]{startDate});
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * 取当前线路的车票
     *
     * @param lineId    线路ID
     * @param startDate 车次start_date
     * @return
     */
    public static ArrayList<TicketWithCodeInfo> getTicketListByLineId(long lineId, String startDate) {
        Cursor cs = null;
        ArrayList<TicketWithCodeInfo> list = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            cs = db.query(TABLE_NAME, null, KEY_LINE_ID + " = ? " + " AND " + KEY_START_DATE +
                            " = ? ", new String[]{lineId + "", startDate}, null,
                    null, null);
            // With no matching rows the list stays null instead of becoming empty.
            if (cs != null && cs.getCount() > 0) {
                list = new ArrayList<TicketWithCodeInfo>();
                while (cs.moveToNext()) {
                    list.add(parser(cs));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        // Returns null when nothing matches or the query throws, so callers must check for null.
        return list;
    }

    /**
     * 取车票info
     *
     * @param ticketIdentifier 车票标记
     * @param lineId
     * @param startDate        日期
     * @return
     */
    public static TicketWithCodeInfo getTicketInfo(String ticketIdentifier, long lineId, String startDate) {
        Cursor cs = null;
        TicketWithCodeInfo ticketWithCodeInfo = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            cs = db.query(TABLE_NAME, null, KEY_TICKET_IDENTIFIER  + " = ? " + " AND " + KEY_LINE_ID + " = ? " + " AND " + KEY_START_DATE +
                            " = ? ", new String[]{ticketIdentifier, lineId + "", startDate}, null,
                    null, null);
            // The loop stops at the first row whose ticketCode is non-empty. If no row has one,
            // the result is the last row parsed. For example, rows (empty, "x") give "x", and rows
            // (empty, empty) give the second row.
            if (cs != null && cs.getCount() > 0) {
                while (cs.moveToNext()) {
                    ticketWithCodeInfo = parser(cs);
                    if (ticketWithCodeInfo != null && !StringUtil.isEmptyString(ticketWithCodeInfo.ticketCode))
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        // Returns null when no row matches or the query fails.
        return ticketWithCodeInfo;
    }

    /**
     * query was given null columns, so every column is present, and getColumnIndex looks each one
     * up by name, so column order does not matter. The isCheck field is left at false.
     */
    private static TicketWithCodeInfo parser(Cursor c) {
        TicketWithCodeInfo model = new TicketWithCodeInfo();
        model.lineId = c.getLong(c.getColumnIndex(KEY_LINE_ID));
        model.startDate = c.getString(c.getColumnIndex(KEY_START_DATE));
        model.onSiteId = c.getLong(c.getColumnIndex(KEY_ON_SITE_ID));
        model.onSiteName = c.getString(c.getColumnIndex(KEY_ON_SITE_NAME));
        model.ticketCode = c.getString(c.getColumnIndex(KEY_TICKET_CODE));
        model.userMobile = c.getString(c.getColumnIndex(KEY_USER_MOBILE));
        model.ticketIdentifier = c.getString(c.getColumnIndex(KEY_TICKET_IDENTIFIER));
        return model;
    }

    /**
     * _id is omitted so that SQLite assigns it, and isCheck is never written to the table.
     */
    private static ContentValues toValues(TicketWithCodeInfo info) {
        ContentValues values = new ContentValues();
        values.put(KEY_LINE_ID, info.lineId);
        values.put(KEY_START_DATE, info.startDate);
        values.put(KEY_ON_SITE_ID, info.onSiteId);
        values.put(KEY_ON_SITE_NAME, info.onSiteName);
        values.put(KEY_TICKET_CODE, info.ticketCode);
        values.put(KEY_USER_MOBILE, info.userMobile);
        values.put(KEY_TICKET_IDENTIFIER, info.ticketIdentifier);
        return values;
    }

}
