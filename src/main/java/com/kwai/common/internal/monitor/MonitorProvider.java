/*
 * Exposes one SQLite table, tb_cost, through a content provider whose authority is the app package
 * name plus .monitor. attachInfo builds the URI and matcher and publishes the URI statically for
 * MonitorHelper, and onCreate creates ReportDB. insert, query, update and delete act on the table
 * only for that URI, passing the caller's selection straight through. Errors are logged and turn
 * into a null, partial or zero result rather than an exception.
 */
package com.kwai.common.internal.monitor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.CheckManager;

import java.util.ArrayList;
import java.util.List;

public class MonitorProvider extends ContentProvider {

    private static final String STRING_MONITOR_LOG = "MONITOR_LOG";
    private static final int INT_MONITOR_LOG = 1;

    /**
     * Set by attachInfo and null until then, so in a process where this provider was not attached
     * MonitorHelper gets null.
     */
    private static Uri contentUri;

    public static Uri getContentUri() {
        return contentUri;
    }

    private final UriMatcher mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private ReportDB db;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        CheckManager.getInstance().init(context);

        String uriPath = context.getPackageName() + ".monitor";
        contentUri = Uri.parse("content://" + uriPath + "/" + "tb_cost");
        mURIMatcher.addURI(uriPath, "tb_cost", INT_MONITOR_LOG);
    }

    @Override
    public boolean onCreate() {
        db = new ReportDB(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (mURIMatcher.match(uri)) {
            case INT_MONITOR_LOG:
                return STRING_MONITOR_LOG;
            default:
        }
        return null;
    }

    /**
     * Returns the table URI with the new row id appended, which MonitorHelper parses back; null
     * when the URI does not match or the insert throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (uri == null) return null;
        Uri result = null;
        switch (mURIMatcher.match(uri)) {
            case INT_MONITOR_LOG:
                try {
                    long id = db.getWritableDatabase().insert("tb_cost", null, contentValues);
                    result = ContentUris.withAppendedId(getContentUri(), id);
                } catch (Throwable e) {
                    Flog.e("monitor", e.getMessage());
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Copies the rows into a MatrixCursor so the database cursor can be closed here before the
     * result is returned; on an exception the partly filled cursor, or null, is returned.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        MatrixCursor result = null;
        try {
            switch (mURIMatcher.match(uri)) {
                case INT_MONITOR_LOG:
                    cursor = db.getWritableDatabase().query("tb_cost", strings, s, strings1, null, null, s1);
                    if (cursor == null) {
                        return null;
                    }
                    // The result's column names come from the caller's projection, strings.
                    result = new MatrixCursor(strings, cursor.getCount());

                    int count = cursor.getColumnIndex(MonitorHelper.COLUMN_CALL_ID);
                    int timestampIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_TIME_STAMP);
                    int uidIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_UID);
                    int commandIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_PATH);
                    int errorCodeIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_CODE);
                    int costIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_COST);
                    int appIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_APP_VERSION);
                    int sdkIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_SDK_VERSION);
                    int apnIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_APN_TYPE);
                    int remoteIndex = cursor.getColumnIndex(MonitorHelper.COLUMN_REMOTE_IP);

                    // Values are added in a fixed order of ten columns, so the projection must
                    // name these same ten columns in this order, as MonitorHelper's query does; a
                    // row that fails to copy is skipped.
                    while (cursor.moveToNext()) {
                        try {
                            List<Object> list = new ArrayList<>();
                            list.add(cursor.getLong(count));//当做主键
                            list.add(cursor.getLong(timestampIndex));
                            list.add(cursor.getString(uidIndex));
                            list.add(cursor.getString(commandIndex));
                            list.add(cursor.getString(errorCodeIndex));
                            list.add(cursor.getInt(costIndex));
                            list.add(cursor.getString(appIndex));
                            list.add(cursor.getString(sdkIndex));
                            list.add(cursor.getInt(apnIndex));
                            list.add(cursor.getString(remoteIndex));

                            result.addRow(list);
                        } catch (Exception ignored) {
                        }
                    }
                default:
                    break;
            }
        } catch (Throwable e) {
            Flog.e("monitor", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Applies the caller's selection and arguments to the table; returns rows changed, or 0 when
     * the URI does not match or the update throws.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        if (uri == null) {
            return 0;
        }
        int rows = 0;
        switch (mURIMatcher.match(uri)) {
            case INT_MONITOR_LOG:
                try {
                    rows = db.getWritableDatabase().update("tb_cost", contentValues, s, strings);
                } catch (Throwable e) {
                    Flog.e("monitor", e.getMessage());
                }
                break;
            default:
                break;
        }
        return rows;
    }

    /**
     * Same as update for deletion; MonitorHelper's constructor probe with id -1 comes through
     * here.
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        if (uri == null) {
            return 0;
        }
        int rows = 0;
        switch (mURIMatcher.match(uri)) {
            case INT_MONITOR_LOG:
                try {
                    rows = db.getWritableDatabase().delete("tb_cost", s, strings);
                } catch (Throwable e) {
                    Flog.e("monitor", e.getMessage());
                }
                break;
            default:
                break;
        }
        return rows;
    }

}
