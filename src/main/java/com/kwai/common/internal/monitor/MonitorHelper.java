/*
 * Queues per-call monitoring records in a table and uploads them in batches as JSON to the monitor
 * URL. insert and report hand work to UploadTask, a HandlerThread that runs insert, upload and
 * delete messages one at a time on its looper. They rebuild that thread under lock after an idle
 * RELEASE has quit it. An upload reads the lowest call ids, keeps the highest one sent in tempId
 * and posts them. A success answer deletes rows up to that id and sends the next batch, until the
 * table is empty. ReportDBHelper stores rows through MonitorProvider, or through a local ReportDB
 * when the provider call fails.
 */
package com.kwai.common.internal.monitor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorHelper {

    /**
     * Column names of the stored rows, reused as ContentValues keys and as JSON field names in the
     * upload; call_id is the row key and is left out of every uploaded record.
     */
    public static final String COLUMN_CALL_ID = "call_id";
    public static final String COLUMN_TIME_STAMP = "clientTimestamp";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_PATH = "cmd";
    public static final String COLUMN_CODE = "errorCode";
    public static final String COLUMN_COST = "cost";
    public static final String COLUMN_APP_VERSION = "appVersion";
    public static final String COLUMN_SDK_VERSION = "kwaiGameSDKVersion";
    public static final String COLUMN_APN_TYPE = "apnType";
    public static final String COLUMN_REMOTE_IP = "remoteip";

    public static final boolean DEBUG = false;
    public static final String TAG = "monitor";
    public static final boolean HTTP = false;

    /**
     * Created by init; until then both store attempts in insertImpl throw and are caught, so
     * insertImpl sends the record straight to the server.
     */
    private static ReportDBHelper db;

    /**
     * Row limit handed to getReportData for one batch.
     */
    static final int REPORT_COUNT = 50;
    /**
     * 5 * 60 * 1000 = 300000 ms, the delay of the first UPLOAD posted when the worker's looper
     * starts in the main process.
     */
    private static final int REPORT_INTERVAL = 5 * 60 * 1000;
    /**
     * 60 * 1000 = 60000 ms that an idle worker waits before RELEASE tries to quit it; each
     * deferral restarts this wait.
     */
    private static final int DELAY_MILLIS = 60 * 1000;

    //默认参数
    private static JSONObject json;

    /**
     * The worker thread; the RELEASE handler quits it and sets this to null, after which insert
     * and report build a new one under lock.
     */
    private static UploadTask uploadTask = new UploadTask();

    /**
     * Database errors are logged and dropped, so a failed delete leaves the rows in the table, and
     * the next batch, which always starts from the lowest id, reads them again.
     */
    private static void delete(long callid) {
        try {
            db.delete(callid);
        } catch (Throwable e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    private static List<ContentValues> getReportData(int reportNumebr, long lastCallId) {
        return db.getReportData(reportNumebr, lastCallId);
    }

    /**
     * Replaces the database helper on every call and starts the worker only when its thread is not
     * running.
     */
    public static void init(Context context) {
        db = new ReportDBHelper();

        if (uploadTask == null) {
            uploadTask = new UploadTask();
        }
        if (!uploadTask.isAlive()) {
            uploadTask.start();
        }

    }

    /**
     * Builds the device fields shared by every upload request; reportHttpCost calls it only while
     * json is still null and afterwards keeps adding to the same object.
     */
    private static void initDefault() {
        json = new JSONObject();
        try {
            Flog.encode(DataUtil.getDeviceId() + " " + DataUtil.getKanasId() + " " + DataUtil.getOaId());
            json.put("model", DataUtil.getDeviceModel());
            json.put("deviceId", DataUtil.getDeviceId());
            json.put("oaid", DataUtil.getOaId());
            json.put("clientType", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a record to the worker under lock, so it cannot race with RELEASE quitting the thread
     * and clearing uploadTask.
     */
    public static void insert(final ContentValues contentValues) {
        synchronized (lock) {
            // After a quit, a fresh worker is built whose onLooperPrepared sends the record once
            // its looper exists, right after the base method has made the handler.
            if (uploadTask == null) {
                uploadTask = new UploadTask() {
                    @Override
                    protected void onLooperPrepared() {
                        super.onLooperPrepared();
                        uploadTask.insert(contentValues);
                    }
                };
                uploadTask.start();
            } else {
                uploadTask.insert(contentValues);
            }
        }

    }

    /**
     * Guards the replacement of uploadTask by insert, report and the RELEASE handler.
     */
    private static final Object lock = new Object();

    /**
     * Asks the worker for an upload; like insert, it rebuilds a quit worker and sends the request
     * from the new looper's onLooperPrepared.
     */
    public static void report() {
        synchronized (lock) {
            if (uploadTask == null) {
                uploadTask = new UploadTask() {
                    @Override
                    protected void onLooperPrepared() {
                        super.onLooperPrepared();
                        uploadTask.upload();
                    }
                };
                uploadTask.start();
            } else {
                uploadTask.upload();
            }
        }

    }

    /**
     * Worker thread whose handleMessage runs every message code below on one looper, so database
     * reads, writes and batch bookkeeping happen one at a time; network answers arrive on OkHttp
     * threads and come back through delete and cancel.
     */
    public static class UploadTask extends HandlerThread implements Handler.Callback {

        /**
         * RELEASE quits an idle thread; UPLOAD starts a batch, DELETE removes a confirmed batch
         * and INSERT stores one record.
         */
        private static final int RELEASE = -1;
        private static final int UPLOAD = 1;
        private static final int DELETE = 2;
        private static final int INSERT = 3;

        /**
         * Created lazily by handler(); uploadDelay, delete and cancel use it directly and so need
         * it to exist already.
         */
        private Handler mHandler;

        /**
         * Highest call id of the batch in flight; written on the worker in report and read by
         * delete on an OkHttp callback thread, hence volatile.
         */
        private volatile long tempId;

        /**
         * True while a batch is in flight; uploadImpl skips UPLOAD and RELEASE will not quit while
         * it is set. It is cleared when the table is empty, when a batch is not confirmed, and
         * when the last batch is deleted.
         */
        private volatile boolean isUpload = false;

        UploadTask() {
            super("monitor_upload");
        }

        /**
         * Goes through handler(), so it can be called from another thread right after start.
         */
        void upload() {
            Message message = handler().obtainMessage(UPLOAD);
            mHandler.sendMessage(message);
        }

        /**
         * Dropping a pending RELEASE keeps the thread alive for this record; nothing here
         * schedules RELEASE again, which is left to cancel and deleteImpl.
         */
        void insert(ContentValues contentValues) {
            handler().removeMessages(RELEASE);
            Message message = mHandler.obtainMessage(INSERT);
            message.obj = contentValues;
            mHandler.sendMessage(message);
        }

        /**
         * The handler, made here when a caller comes right after start, before onLooperPrepared:
         * getLooper waits for the looper.
         */
        private synchronized Handler handler() {
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
            return mHandler;
        }

        void uploadDelay(int i) {
            Message message = mHandler.obtainMessage(UPLOAD);
            mHandler.sendMessageDelayed(message, i);
        }

        /**
         * handler() makes the handler before the overrides in insert and report send their
         * message; only the main process schedules the first upload, REPORT_INTERVAL later.
         */
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            handler();
            if (AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                uploadDelay(REPORT_INTERVAL);
            }

        }

        /**
         * The current tempId becomes the DELETE payload, so the id is fixed when the server answer
         * arrives, not when the message is handled.
         */
        void delete() {
            Message message = mHandler.obtainMessage(DELETE);
            message.obj = tempId;

            mHandler.sendMessage(message);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INSERT:
                    insertImpl((ContentValues) msg.obj);
                    break;
                case UPLOAD:
                    uploadImpl();
                    break;
                case RELEASE:
                    // Under the lock that insert and report take, so none of their work is sent
                    // to a looper that is quitting.
                    synchronized (lock) {
                        if (uploadTask != null) {
                            // Any queued work, or a batch still awaiting its answer, postpones
                            // quitting by another DELAY_MILLIS.
                            if (mHandler != null && (isUpload || mHandler.hasMessages(UPLOAD) || mHandler.hasMessages(INSERT) || mHandler.hasMessages(DELETE))) {
                                mHandler.removeMessages(RELEASE);
                                mHandler.sendEmptyMessageDelayed(RELEASE, DELAY_MILLIS);
                            } else {
                                if (Build.VERSION.SDK_INT >= 18) {
                                    uploadTask.quitSafely();
                                } else {
                                    uploadTask.quit();
                                }
                                uploadTask = null;
                            }
                        }
                    }
                    break;
                case DELETE:
                    deleteImpl((Long) msg.obj);
                    break;
                default:
            }
            return true;
        }

        /**
         * Stamps app version, SDK version and network subtype onto the record, overwriting any
         * such values from the caller, then stores it.
         */
        private static void insertImpl(ContentValues obj) {
            obj.put(COLUMN_APP_VERSION, DataUtil.getAppVersionName());
            obj.put(COLUMN_SDK_VERSION, DataUtil.getSDKVersion());

            obj.put(COLUMN_APN_TYPE, NetworkUtil.getActiveNetworkSubType(GlobalData.getContext()));

            long insertId;
            try {
                insertId = db.insert(obj);
            } catch (Throwable e) {
                Flog.e(TAG, e.getMessage());
                insertId = 0;
            }

            obj.getAsLong(COLUMN_CALL_ID).longValue();
            // A return of 0, or an exception, counts as not stored and triggers one more attempt.
            if (insertId == 0) {
                //再入库
                long retryId;
                try {
                    retryId = db.insert(obj);
                } catch (Throwable e) {
                    Flog.e(TAG, e.getMessage());
                    // -1 is set only when the second attempt throws, and only that case sends the
                    // record directly.
                    retryId = -1;
                }
                // storing failed twice, send the record directly
                if (retryId == -1) {
                    reportHttpCost(obj);
                }
            }
        }

        private static void updateImpl(long callId, ContentValues contentValues) {
            try {
                db.update(callId, contentValues);
            } catch (Throwable e) {
                Flog.e(TAG, e.getMessage());
            }
        }

        /**
         * Removes every row up to the confirmed id and at once sends the next batch, keeping
         * isUpload set; only when no rows remain does it clear the flag and schedule RELEASE 60 s
         * later.
         */
        private void deleteImpl(long obj) {
            MonitorHelper.delete(obj);
            int count = report();
            if (count <= 0) {
                isUpload = false;
                mHandler.removeMessages(RELEASE);
                mHandler.sendEmptyMessageDelayed(RELEASE, DELAY_MILLIS);
            }
        }

        /**
         * isUpload makes a second UPLOAD do nothing while a batch is in flight; the next batch is
         * started by deleteImpl instead.
         */
        private void uploadImpl() {
            if (!isUpload) {
                isUpload = true;
                report();
            }
        }

        /**
         * Sends the lowest call ids first and returns how many were sent, 0 when the table is
         * empty. A lastId of 0 selects every row with a positive call id.
         */
        private int report() {
            // Starting from 0 re-reads the oldest rows each time, so progress depends on
            // deleteImpl removing each confirmed batch; an unconfirmed batch is sent again next
            // time.
            long lastId = 0;
            //1.db查询
            List<ContentValues> reportData = MonitorHelper.getReportData(REPORT_COUNT, lastId);

            if (reportData.size() <= 0) {
                isUpload = false;
                return 0;
            }

            List<JSONObject> values = new ArrayList<>();

            // Each row becomes a JSON object of its columns without call_id; a JSONException drops
            // only that one field.
            for (ContentValues contentValues : reportData) {
                JSONObject data = new JSONObject();
                for (String key : contentValues.keySet()) {
                    try {
                        if (!COLUMN_CALL_ID.equals(key)) {
                            data.put(key, contentValues.get(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                values.add(data);
            }

            // Rows come back in ascending call id order, so the last one holds the highest id; for
            // ids 7, 8 and 12, tempId is 12 and the later delete removes all three.
            tempId = reportData.get(reportData.size() - 1).getAsLong(MonitorHelper.COLUMN_CALL_ID);
            MonitorHelper.reportHttpCost(values);
            return reportData.size();
        }

        /**
         * Called from the network callback when a batch is not confirmed: the rows stay in the
         * table, and the worker may quit after DELAY_MILLIS if nothing else is pending.
         */
        void cancel() {
            isUpload = false;
            mHandler.removeMessages(RELEASE);
            mHandler.sendEmptyMessageDelayed(RELEASE, DELAY_MILLIS);
        }
    }

    /**
     * Wraps one record that could not be stored, minus call_id, into a one-item batch for the
     * upload below.
     */
    private static void reportHttpCost(ContentValues data) {
        List<JSONObject> values = new ArrayList<>();
        JSONObject js = new JSONObject();
        for (String key : data.keySet()) {
            try {
                if (!COLUMN_CALL_ID.equals(key)) {
                    js.put(key, data.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        values.add(js);
        reportHttpCost(values);
    }

    /**
     * Sends one batch in a POST and handles the answer on an OkHttp thread; an empty list sends
     * nothing and leaves isUpload unchanged.
     */
    private static void reportHttpCost(final List<JSONObject> data) {
        if (data.size() > 0) {
            // json is one static object reused for every request: the device fields are built
            // once, while monitorInfos is replaced by each new batch.
            if (json == null) {
                initDefault();
            }
            JSONArray array = new JSONArray();
            for (JSONObject contentValues : data) {
                try {
                    // Adds app, user, system and channel fields to each record; the uid put here
                    // replaces the uid column copied from the row, since both use the key uid.
                    contentValues.put("gameAppId", GlobalData.getPropertieByKey("kwai_app_id", ""));
                    contentValues.put("uid", KwaiUserDispatcher.getInstance().getGameId());
                    contentValues.put("systemVersion", DataUtil.getSystemVersion());
                    contentValues.put("packageChannel", CommonConfig.getInstance().getChannel());

                    array.put(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                if (!TextUtils.isEmpty(DataUtil.getGlobalId())) {
                    json.put("gid", DataUtil.getGlobalId());
                }
                json.put("monitorInfos", array);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is the whole shared json object serialized: device fields, gid when known,
            // and this batch.
            final RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild().post(body).url(KwaiGameConstant.getMonitorUrl());

            Call call = OkHttpManager.getOkHttpClient(null).newCall(builder.build());
            call.enqueue(new OkHttpManager.OkHttpCallBack("monitor", new Callback() {

                // A network failure leaves the rows stored; cancel clears isUpload and schedules
                // RELEASE.
                @Override
                public void onFailure(Call call, IOException e) {
                    uploadTask.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response != null && response.isSuccessful() && response.body() != null) {

                            String result = response.body().string();

                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);

                                // status 0 confirms the batch: delete removes rows up to tempId,
                                // and return skips cancel, so isUpload stays set while deleteImpl
                                // sends the next batch.
                                int status = jsonObject.optInt("status", -1);
                                //假如后台成功 删除数据库
                                if (status == 0) {
                                    //收到service回应，则批量删除
                                    uploadTask.delete();
                                    return;
                                }
                                // With result 99999 the rows are deleted too, but execution goes
                                // on to cancel, which clears isUpload and schedules RELEASE
                                // alongside the DELETE message.
                                if (jsonObject.optInt("result", -1) == 99999) {
                                    //删除数据库
                                    uploadTask.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Apart from the 99999 case, any other answer, empty body, non-success code or
                    // parse error ends here with the rows kept.
                    uploadTask.cancel();
                }
            }));
        }
    }


    /**
     * Routes each row operation through MonitorProvider's content URI or, when the constructor's
     * probe failed, through a local ReportDB that is written only from the main process.
     */
    public static class ReportDBHelper {
        private ContentResolver mResolver;

        private ReportDB db;

        /**
         * Probes the provider with a delete that matches only call ids of -1 or below; if that
         * throws, mResolver is cleared and the local database is used from then on.
         */
        ReportDBHelper() {
            mResolver = GlobalData.getContext().getContentResolver();
            try {
                delete(-1L);
            } catch (Exception e) {
                e.printStackTrace();
                mResolver = null;
                db = new ReportDB(GlobalData.getContext());
            }
        }

        int delete(long callId) {
            int rows = 0;
            if (mResolver != null) {
                Uri uri = MonitorProvider.getContentUri();
                if (uri != null) {
                    // Matches ids below or equal to callId: for 120, every row from the start up
                    // to 120. Nothing is deleted when the provider's URI is not set in this
                    // process.
                    rows = mResolver.delete(uri, COLUMN_CALL_ID + "<? or " + COLUMN_CALL_ID + " =?", new String[]{callId + "", callId + ""});
                }
            } else {
                if (db != null && AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                    try {
                        rows = db.delete(callId);
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
            return rows;
        }

        List<ContentValues> getReportData(int reportNumber, long lastCallId) {
            // The provider is queried when it is usable or when running outside the main process;
            // otherwise the local database answers.
            if (mResolver != null || !AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                List<ContentValues> list = new ArrayList<>();
                Cursor cursor = null;

                try {
                    // Only rows after lastCallId are read, lowest id first, so a batch holds the
                    // oldest pending records.
                    cursor = mResolver.query(
                            MonitorProvider.getContentUri(),
                            new String[]{
                                    COLUMN_CALL_ID, COLUMN_TIME_STAMP, COLUMN_UID,
                                    COLUMN_PATH, COLUMN_CODE, COLUMN_COST, COLUMN_APP_VERSION,
                                    COLUMN_SDK_VERSION, COLUMN_APN_TYPE, COLUMN_REMOTE_IP,
                            },
                            COLUMN_CALL_ID + ">?",
                            new String[]{lastCallId + ""},
                            COLUMN_CALL_ID + " asc");
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            int count = cursor.getColumnIndex(COLUMN_CALL_ID);
                            int timestampIndex = cursor.getColumnIndex(COLUMN_TIME_STAMP);
                            int uidIndex = cursor.getColumnIndex(COLUMN_UID);
                            int commandIndex = cursor.getColumnIndex(COLUMN_PATH);
                            int errorCodeIndex = cursor.getColumnIndex(COLUMN_CODE);
                            int costIndex = cursor.getColumnIndex(COLUMN_COST);
                            int appIndex = cursor.getColumnIndex(COLUMN_APP_VERSION);
                            int sdkIndex = cursor.getColumnIndex(COLUMN_SDK_VERSION);
                            int apnIndex = cursor.getColumnIndex(COLUMN_APN_TYPE);
                            int remoteIndex = cursor.getColumnIndex(COLUMN_REMOTE_IP);

                            while (cursor.moveToNext() && list.size() <= reportNumber) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(COLUMN_CALL_ID, cursor.getLong(count));//当做主键
                                contentValues.put(COLUMN_TIME_STAMP, cursor.getLong(timestampIndex));
                                contentValues.put(COLUMN_UID, cursor.getString(uidIndex));
                                contentValues.put(COLUMN_PATH, cursor.getString(commandIndex));
                                contentValues.put(COLUMN_CODE, cursor.getString(errorCodeIndex));
                                contentValues.put(COLUMN_COST, cursor.getInt(costIndex));
                                contentValues.put(COLUMN_APP_VERSION, cursor.getString(appIndex));
                                contentValues.put(COLUMN_SDK_VERSION, cursor.getString(sdkIndex));
                                contentValues.put(COLUMN_APN_TYPE, cursor.getInt(apnIndex));
                                contentValues.put(COLUMN_REMOTE_IP, cursor.getString(remoteIndex));
                                list.add(contentValues);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A failure is printed, and the rows read so far are returned; an empty list
                    // makes report treat the table as empty.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return list;
            } else {
                return db.getReportData(reportNumber, lastCallId);
            }
        }

        /**
         * Returns the new row id, or 0 when nothing could be stored through the local database;
         * insertImpl treats 0 as a failed store.
         */
        long insert(ContentValues contentValues) {
            if (mResolver != null) {
                Uri result = mResolver.insert(MonitorProvider.getContentUri(), contentValues);
                // parseId reads the id that MonitorProvider.insert appended to the URI; a null
                // result makes it throw, which insertImpl catches.
                return ContentUris.parseId(result);
            } else {
                if (db != null && AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                    try {
                        return db.insert(contentValues);
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
            return 0;
        }

        /**
         * Updates the row with exactly this call id and returns how many rows changed.
         */
        int update(long callId, ContentValues contentValues) {
            int rows = 0;
            if (mResolver != null) {
                rows = mResolver.update(MonitorProvider.getContentUri(), contentValues, COLUMN_CALL_ID + " =?", new String[]{callId + ""});
            } else {
                if (db != null && AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
                    try {
                        rows = db.update(callId, contentValues);
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
            return rows;
        }
    }
}
