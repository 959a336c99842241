/*
 * Keeps a local record of ticket checks, one row per line, start date and ticket code, with every
 * check time of that ticket held in one comma-separated text column. saveTicket adds a row or
 * appends a time, and getCheckTicketInfo splits the times back into longs. The upload flow reads
 * rows with status 0 through getUnUploadTicketList and then marks them with setUploadStatus; the
 * two calls share sLastReadMaxId and must run in that order. Rows are removed by line and date, or
 * by comparing start_date against a given date.
 */
package com.zalrelin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.entity.CheckedTicketInfo;
import com.zalrelin.utils.StringUtil;

import java.util.ArrayList;

public class CheckedTicketDB {
    private static final String KEY_ID = "_id";
    private static final String KEY_LINE_ID = "line_id";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_TICKET_CODE = "ticket_code";
    private static final String KEY_CHECK_TIMES = "check_times";
    private static final String KEY_STATUS = "status";

    private static String TABLE_NAME = "check_tickets";
    public final static String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    +  KEY_ID	    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    +  KEY_LINE_ID	   + "  LONG,"
                    +  KEY_START_DATE	    + "  CHAR(30),"
                    +  KEY_TICKET_CODE	 + "  CHAR,"
                    +  KEY_CHECK_TIMES	   + "  CHAR,"
                    +  KEY_STATUS	   + "  INTEGER"
                    + ")";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Highest _id returned by the last getUnUploadTicketList call; setUploadStatus marks up to it.
    private static volatile long sLastReadMaxId = Long.MAX_VALUE;

    /**
     * Deletes every row regardless of status, including checks not yet uploaded; exceptions are
     * not caught here.
     */
    public static long clearTable() {
        SQLiteDatabase db = DatabaseManager.open();
        return db.delete(TABLE_NAME, null, null);
    }

    public static void saveTicket(long lineId, String date, String ticketCode) {
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // Line, date and code together identify a ticket; lineId is turned into a string so it
            // can be bound as an argument.
            Cursor cs = db.query(TABLE_NAME, null, KEY_LINE_ID + " = ? AND " + KEY_START_DATE + " = ? AND " + KEY_TICKET_CODE + " = ? ", new String[]{lineId + "", date, ticketCode}, null, null, null);
            if(cs != null && cs.getCount() > 0) {
                while(cs.moveToNext()) {
                    String timeStr = cs.getString(cs.getColumnIndex(KEY_CHECK_TIMES));
                    // Appends the server time after a comma, e.g. a stored "100" becomes
                    // "100,250"; the first time stays the one written on insert.
                    timeStr += "," + TimeUtil.getServerTime();

                    ContentValues cv = new ContentValues();
                    cv.put(KEY_CHECK_TIMES, timeStr);
                    // The update reuses the same three-column match, so every matching row
                    // receives the string built from the first row, and the break ends the loop
                    // after that one pass.
                    db.update(TABLE_NAME,cv,KEY_LINE_ID + " = ? AND " + KEY_START_DATE + " = ? AND " + KEY_TICKET_CODE + " = ? ",new String[]{lineId+"",date,ticketCode});
                    break;
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put(KEY_LINE_ID, lineId);
                cv.put(KEY_START_DATE, date);
                cv.put(KEY_TICKET_CODE, ticketCode);
                // A new row starts with the local clock as its only check time and with status 0,
                // which makes it eligible for getUnUploadTicketList.
                cv.put(KEY_CHECK_TIMES, System.currentTimeMillis());
                cv.put(KEY_STATUS, 0);
                db.insert(TABLE_NAME, null, cv);
            }
            if(cs != null) {
                cs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all check times of the ticket in stored order, merged across matching rows; returns
     * null when no row matches or when reading or parsing fails.
     */
    public static ArrayList<Long> getCheckTicketInfo(long lineId, String date, String ticketCode) {
        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        try {
            cs = db.query(TABLE_NAME, null, KEY_LINE_ID + " = ? AND " + KEY_START_DATE + " = ? AND " + KEY_TICKET_CODE + " = ? ", new String[]{lineId + "", date, ticketCode}, null, null, null);
            if (cs != null && cs.getCount() > 0) {
                ArrayList<Long> list = new ArrayList<Long>();
                while (cs.moveToNext()) {
                    String timeStr = cs.getString(cs.getColumnIndex(KEY_CHECK_TIMES));
                    if (timeStr != null) {
                        String[] times = timeStr.split(",");
                        for (String time:times) {
                            // Empty pieces are skipped; any other non-numeric piece makes
                            // Long.valueOf throw, and the whole call then returns null.
                            if(!StringUtil.isEmptyString(time)) {
                                list.add(Long.valueOf(time));
                            }
                        }
                    }
                }

                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(cs != null) {
                cs.close();
            }
        }

        return null;
    }

    public static ArrayList<CheckedTicketInfo> getUnUploadTicketList() {

        SQLiteDatabase db = DatabaseManager.open();
        Cursor cs = null;
        // Reset before reading so that, when no row has status 0, setUploadStatus matches nothing,
        // since AUTOINCREMENT ids start at 1.
        sLastReadMaxId = 0;
        try {
            cs = db.query(TABLE_NAME, null, KEY_STATUS + " = 0 ", null, null, null, null);
            // Null, not an empty list, comes back when nothing waits for upload or when the query
            // fails.
            if (cs != null && cs.getCount() > 0) {
                ArrayList<CheckedTicketInfo> list = new ArrayList<CheckedTicketInfo>();
                while (cs.moveToNext()) {
                    CheckedTicketInfo ticketInfo = new CheckedTicketInfo();
                    ticketInfo.lineId = cs.getLong(cs.getColumnIndex(KEY_LINE_ID));
                    ticketInfo.startDate = cs.getString(cs.getColumnIndex(KEY_START_DATE));
                    ticketInfo.ticketCode = cs.getString(cs.getColumnIndex(KEY_TICKET_CODE));
                    ticketInfo.status = cs.getInt(cs.getColumnIndex(KEY_STATUS));
                    // Tracks the highest _id among returned rows, e.g. ids 3, 5 and 8 leave 8, so
                    // the later update covers this batch and every older row.
                    sLastReadMaxId = Math.max(sLastReadMaxId, cs.getLong(cs.getColumnIndex(KEY_ID)));
                    list.add(ticketInfo);
                }

                return list;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if(cs != null){
                cs.close();
            }
        }

        return null;
    }

    public static void setUploadStatus() {
        Cursor cs = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            // Status 1 takes a row out of the status 0 filter used by getUnUploadTicketList. If no
            // read has happened since the class loaded, sLastReadMaxId still holds Long.MAX_VALUE
            // and every row is marked.
            ContentValues cv = new ContentValues();
            cv.put(KEY_STATUS, 1);
            // Marks rows up to the highest id returned by getUnUploadTicketList, so rows
            // inserted between the two calls keep status 0.
            db.update(TABLE_NAME, cv, KEY_ID + " <= ? ", new String[]{sLastReadMaxId + ""});
        } catch (Exception e) {

        } finally {
            if(cs != null) {
                cs.close();
            }
        }

    }

    /**
     * Removes every check of one line on one date, whatever its upload status.
     */
    public static void deleteTickets(long lineId, String date) {
        Cursor cs = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            db.delete(TABLE_NAME,KEY_LINE_ID + " = ?  AND " + KEY_START_DATE + " = ? ",new String[]{lineId+"",date});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cs != null) {
                cs.close();
            }
        }

    }

    /**
     * The sign of section picks the comparison: negative deletes dates before date, zero deletes
     * that date and positive deletes dates after it. start_date is compared as text, so this only
     * follows the calendar when all dates share one fixed-width format.
     */
    public static void deleteTickets(String date, int section) {
        Cursor cs = null;
        SQLiteDatabase db = DatabaseManager.open();
        try {
            if(section < 0) {
                db.delete(TABLE_NAME,KEY_START_DATE + " < ? ",new String[]{date});
            } else if(section == 0){
                db.delete(TABLE_NAME,KEY_START_DATE + " = ? ",new String[]{date});
            } else {
                db.delete(TABLE_NAME,KEY_START_DATE + " > ? ",new String[]{date});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cs != null) {
                cs.close();
            }
        }
    }
}
