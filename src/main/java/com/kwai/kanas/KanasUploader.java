package com.kwai.kanas;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.kanas.interfaces.KanasConfig;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the kept events to the log service as a ClientLog.BatchReportEvent, oldest first, in
 * batches of MAX_BATCH. Events leave the store only once the service answers result 1; on any
 * failure they stay for the next try and the next host is used, and uploads asked for meanwhile
 * wait (5 s, doubling, up to the interval). Runs every logReportIntervalMs, at once for realtime
 * events, and when the app goes to the background.
 */
class KanasUploader {
    private static final String TAG = "KanasUploader";
    static final String LOG_PATH = "/rest/kanas/log/collect";
    static final int MAX_BATCH = 500;
    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    private final KanasLogStore store;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "kanas-upload");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private KanasConfig config;
    private OkHttpClient client;
    private int hostIndex;
    private ScheduledFuture<?> periodic;
    /** After a failed try, uploads asked for before this time (ms) wait for the schedule. */
    private volatile long retryAt;
    private long backoffMs;

    KanasUploader(KanasLogStore store) {
        this.store = store;
    }

    /**
     * Uploads with this config from now on, every logReportIntervalMs (a later call replaces the
     * schedule).
     */
    synchronized void start(KanasConfig config) {
        this.config = config;
        this.retryAt = 0;
        this.backoffMs = 0;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        OkHttpManager.applyServerSetting(builder);
        this.client = builder.build();
        long interval = config.logReportIntervalMs();
        if (periodic != null) {
            periodic.cancel(false);
        }
        periodic = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                uploadAll();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * Uploads everything kept, on the upload thread, unless a recent try failed (then the next
     * scheduled run does it); the future ends when that try is over.
     */
    Future<?> uploadSoon() {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() >= retryAt) {
                    uploadAll();
                }
            }
        });
    }

    /**
     * Uploads everything kept now, even right after a failed try.
     */
    Future<?> uploadNow() {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                uploadAll();
            }
        });
    }

    private void uploadAll() {
        if (client == null) {
            return;
        }
        try {
            while (store.size() > 0) {
                List<ClientLog.ReportEvent> batch = store.peek(MAX_BATCH);
                if (!send(batch)) {
                    // wait longer after each failure: 5 s, 10 s, ... up to the report interval
                    backoffMs = Math.min(Math.max(backoffMs * 2, 5000L), config.logReportIntervalMs());
                    retryAt = System.currentTimeMillis() + backoffMs;
                    return;
                }
                backoffMs = 0;
                retryAt = 0;
                store.remove(batch);
            }
        } catch (Throwable e) {
            Log.w(TAG, "upload failed", e);
        }
    }

    private boolean send(List<ClientLog.ReportEvent> batch) {
        List<String> hosts = config.hosts();
        String host = hosts.get(hostIndex % hosts.size()).trim();
        ClientLog.BatchReportEvent body = new ClientLog.BatchReportEvent();
        body.event = batch.toArray(new ClientLog.ReportEvent[0]);
        String url = "https://" + host + LOG_PATH + "?platform=" + config.platform();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(PROTOBUF, MessageNano.toByteArray(body)))
                .build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (response.isSuccessful() && new JSONObject(text).optInt("result") == 1) {
                return true;
            }
            Log.w(TAG, "log service refused " + batch.size() + " events: " + response.code() + " " + text);
        } catch (Exception e) {
            Log.w(TAG, "cannot reach " + host + ": " + e);
        }
        hostIndex++;
        return false;
    }
}
