/*
 * Keeps request-cost rows in one SQLite table keyed by call_id, with column names taken from
 * MonitorHelper constants. A caller can page through rows with getReportData, passing the last
 * call_id it got as lastCallId. It can then clear them with delete(lastCallId), which drops that
 * row and every older one. A change of DB_VERSION drops the table, so any stored rows are lost.
 */
package com.kwai.common.internal.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of request-cost records (table tb_cost) that MonitorHelper uploads in batches,
 * directly or through MonitorProvider. A record's call_id is its key.
 */
public class ReportDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "allin_monitor.db";
    private static final int DB_VERSION = 1;
    static final String TABLE = "tb_cost";

    public ReportDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because call_id is an INTEGER PRIMARY KEY, SQLite fills it in, usually one above the
        // largest present, when a record arrives without one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + MonitorHelper.COLUMN_CALL_ID + " INTEGER PRIMARY KEY, "
                + MonitorHelper.COLUMN_TIME_STAMP + " INTEGER, "
                + MonitorHelper.COLUMN_UID + " TEXT, "
                + MonitorHelper.COLUMN_PATH + " TEXT, "
                + MonitorHelper.COLUMN_CODE + " TEXT, "
                + MonitorHelper.COLUMN_COST + " INTEGER, "
                + MonitorHelper.COLUMN_APP_VERSION + " TEXT, "
                + MonitorHelper.COLUMN_SDK_VERSION + " TEXT, "
                + MonitorHelper.COLUMN_APN_TYPE + " INTEGER, "
                + MonitorHelper.COLUMN_REMOTE_IP + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows not yet uploaded are discarded; nothing is carried over between versions.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the record; returns its call_id, or -1 when it could not be stored (e.g. the call_id
     * is taken already).
     */
    public long insert(ContentValues values) {
        // A key in values that names no column also makes the insert fail and return -1.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Removes every record whose call_id is at or below callId; returns how many.
     */
    public int delete(long callId) {
        // With rows 40, 41, 42 and 50 stored, delete(42) removes three rows and returns 3, leaving
        // 50.
        return getWritableDatabase().delete(TABLE, MonitorHelper.COLUMN_CALL_ID + " <= ?",
                new String[]{String.valueOf(callId)});
    }

    public int update(long callId, ContentValues values) {
        // Only the columns present in values are changed; the result is 0 when no row has that
        // call_id.
        return getWritableDatabase().update(TABLE, values, MonitorHelper.COLUMN_CALL_ID + " = ?",
                new String[]{String.valueOf(callId)});
    }

    /**
     * Up to count records with a call_id above lastCallId, in ascending call_id order.
     */
    public List<ContentValues> getReportData(int count, long lastCallId) {
        List<ContentValues> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A negative count becomes LIMIT 0 and returns nothing. With rows 40, 41, 42 and 50,
            // getReportData(2, 41) gives 42 and then 50.
            cursor = getReadableDatabase().query(TABLE, null, MonitorHelper.COLUMN_CALL_ID + " > ?",
                    new String[]{String.valueOf(lastCallId)}, null, null,
                    MonitorHelper.COLUMN_CALL_ID + " ASC", String.valueOf(Math.max(count, 0)));
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // getColumnIndexOrThrow throws if a column is missing; the exception leaves this
                // method after the cursor is closed.
                values.put(MonitorHelper.COLUMN_CALL_ID, cursor.getLong(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_CALL_ID)));
                values.put(MonitorHelper.COLUMN_TIME_STAMP, cursor.getLong(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_TIME_STAMP)));
                values.put(MonitorHelper.COLUMN_UID, cursor.getString(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_UID)));
                values.put(MonitorHelper.COLUMN_PATH, cursor.getString(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_PATH)));
                values.put(MonitorHelper.COLUMN_CODE, cursor.getString(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_CODE)));
                values.put(MonitorHelper.COLUMN_COST, cursor.getInt(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_COST)));
                values.put(MonitorHelper.COLUMN_APP_VERSION, cursor.getString(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_APP_VERSION)));
                values.put(MonitorHelper.COLUMN_SDK_VERSION, cursor.getString(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_SDK_VERSION)));
                values.put(MonitorHelper.COLUMN_APN_TYPE, cursor.getInt(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_APN_TYPE)));
                values.put(MonitorHelper.COLUMN_REMOTE_IP, cursor.getString(cursor.getColumnIndexOrThrow(MonitorHelper.COLUMN_REMOTE_IP)));
                list.add(values);
            }
        } finally {
            // The cursor stays null when the query itself throws, so only an opened cursor is
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
