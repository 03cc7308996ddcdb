/*
 * Turns CDN download progress and outcome events into analytics reports, and keeps interim
 * progress so that downloads cut short by process death are still reported.
 * onCDNResourceDownloadReport builds a JSON record on the caller's thread, then hands it to one
 * lazily created background HandlerThread; all map and storage work runs there in posting order.
 * Finished or failed events are reported at once, while DOWNLOADING events are saved as snapshots,
 * throttled to one per 5 MiB of progress. On the next main-process start, onAppStartMainProcess
 * reports any snapshots still stored and then clears them.
 */
package com.kwai.common.internal.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.report.KwaiGameSDKReport;
import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CDNDownloadTask extends TaskDespatchManager.Task {
    private static final String TAG = "CDNDownloadTask";
    /**
     * Last downloaded size saved per downloadId, so snapshots can be throttled; it is read and
     * written only inside runnables on the handler thread.
     */
    private static Map<String, Long> downloadIdMap;
    private static volatile Handler handler;
    private static HandlerThread handlerThread;

    public static void onCDNResourceDownloadReport(
        final String downloadId,
        String url,
        String host,
        String ip,
        final DownloadStatusType downloadStatus,
        String extraMsg,
        long totalCost,
        DownloadResourceType resourceType,
        final long downloadedSize,
        long totalSize,
        long totalFileSize,
        int retryCnt,
        String cache,
        String downloadType,
        String addr)
    {
        // A null resourceType or downloadStatus throws here; the catch below logs it, and the
        // partly filled object is still posted.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("biz_name", "game_platform");
            jsonObject.put("resource_type", resourceType.name());
            jsonObject.put("load_source", "NETWORK");
            jsonObject.put("ratio", "1");
            jsonObject.put("downloaded_size", downloadedSize);
            jsonObject.put("expected_size", totalSize);
            jsonObject.put("url", TextUtils.isEmpty(url) ? "" : url);
            jsonObject.put("host", TextUtils.isEmpty(host) ? "" : host);
            jsonObject.put("ip", TextUtils.isEmpty(ip) ? "" : ip);
            jsonObject.put("load_status", downloadStatus.name());
            jsonObject.put("network_cost", totalCost);
            jsonObject.put("total_cost", totalCost);
            jsonObject.put("extra_message", TextUtils.isEmpty(extraMsg) ? "" : extraMsg);
            jsonObject.put("total_file_size", totalFileSize);
            jsonObject.put("retry_cnt", retryCnt);
            jsonObject.put("x_ks_cache", TextUtils.isEmpty(cache) ? "" : cache);
            jsonObject.put("download_type",TextUtils.isEmpty(downloadType) ? "" : downloadType);
            jsonObject.put("redirect_ip", TextUtils.isEmpty(addr) ? "" : addr);
        } catch (Exception e) {
            KwaiSDKlog.e(TAG, e.getMessage());
        }

        // The handler thread and its map are created on first use; they are never torn down, so
        // all later calls reuse the same serial queue.
        if (handler == null) {
            synchronized (CDNDownloadTask.class) {
                if (downloadIdMap == null) {
                    downloadIdMap = new HashMap<>();
                }
                if (handlerThread == null) {
                    handlerThread = new HandlerThread(TAG);
                    handlerThread.start();
                    Looper looper = handlerThread.getLooper();
                    handler = new Handler(looper);
                }
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any other status, including null, counts as terminal and goes to the else
                // branch.
                if (DownloadStatusType.DOWNLOADING.equals(downloadStatus)) {
                    Long lastDownloadedSize = downloadIdMap.get(downloadId);
                    if (lastDownloadedSize == null) {
                        lastDownloadedSize = 0L;
                    }
                    // 5M
                    long downloadStatisticRangeSize = 5 * 1024 * 1024;
                    // Example: last saved 0, now 6 MiB, so 6−0 ≥ 5 and a snapshot is saved with 6
                    // MiB recorded; at 10 MiB the gap is 4 and nothing is saved; at 11 MiB the gap
                    // is 5 and it saves again. An empty downloadId is never saved.
                    if (!TextUtils.isEmpty(downloadId) && downloadedSize - lastDownloadedSize >= downloadStatisticRangeSize) {
                        try {
                            // The saved copy carries a cancelled status, so if the app dies before
                            // a terminal event, the record reported on the next start reads as
                            // cancelled.
                            jsonObject.put("load_status", DownloadStatusType.CANCELLED);
                        } catch (Exception e) {
                            KwaiSDKlog.e(TAG, e.getMessage());
                        }
                        DataUtil.saveCDNDownloadedStatistic(downloadId, jsonObject.toString());
                        downloadIdMap.put(downloadId, downloadedSize);
                    }
                } else {
                    // Terminal events are reported now, and the snapshot and progress entry are
                    // dropped so the same download is not reported again at startup.
                    KwaiGameSDKReport.reportCustom("allin_sdk_cdn_download", jsonObject.toString());
                    DataUtil.deleteCDNDownloadedStatistic(downloadId);
                    downloadIdMap.remove(downloadId);
                }
            }
        });
    }

    @Override
    public void onAppStartMainProcess() {
        // The stored value is parsed as a JSON object, and each of its non-empty string values is
        // sent as one report.
        String cdnDownloadedStatistic = DataUtil.getCDNDownloadedStatistic();
        if (!TextUtils.isEmpty(cdnDownloadedStatistic)) {
            // Storage is cleared before parsing, so a record that fails to parse is logged and
            // dropped rather than retried on every start.
            DataUtil.deleteCDNDownloadedStatistic();
            try {
                JSONObject jsonObject = new JSONObject(cdnDownloadedStatistic);
                Iterator<String> iterator = jsonObject.keys();
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = jsonObject.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        KwaiGameSDKReport.reportCustom("allin_sdk_cdn_download", value);
                    }
                }
            } catch (Exception e) {
                KwaiSDKlog.e(TAG, e.getMessage());
            }
        }
    }
}
