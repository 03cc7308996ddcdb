/*
 * Keeps one process-wide list of fallback reward-video ads and picks one when asked. init starts a
 * single background task. That task first builds entries from the server-side ad config and starts
 * downloads for any video or icon not yet cached under an MD5-of-URL file name. It then adds
 * entries described by adinfo.json files in the app's assets, copying each asset directory to
 * local storage when it is absent. getRewardVideoInfo prefers a downloaded video whose app is not
 * installed, then any downloaded video, then an entry with a recorded path and a video URL.
 * Download callbacks fill in paths later, so the choice can change between calls, and calls made
 * before the task adds anything return null.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.config.model.LocalADConfig;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuaranteedVideoManager {

    private final static String TAG = "GuaranteedVideoManager";

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance, not a half-published reference.
     */
    private volatile static GuaranteedVideoManager sInstance = null;

    /**
     * Holds server entries first, then asset entries, in insertion order. All three lookups walk
     * it front to back and take the first match, so this order decides ties.
     */
    private List<RewardVideoInfo> mLocalRewardVideos = new ArrayList<>(2);
    /**
     * Set before the background task runs, so a second init returns at once even while the first
     * load is still in progress.
     */
    private boolean mInited;

    private GuaranteedVideoManager() {
    }

    public static GuaranteedVideoManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (GuaranteedVideoManager.class) {
                if (sInstance == null) {
                    sInstance = new GuaranteedVideoManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Runs the three lookups under the same lock that addServerRewardVideoInfo takes, so the list
     * is never walked while the loader appends to it. Example: A has a downloaded video and its
     * app installed, B has no file yet. The first lookup skips both, and the second returns A.
     */
    public synchronized RewardVideoInfo getRewardVideoInfo(Context context) {
        RewardVideoInfo rewardVideoInfo = null;
        if (mLocalRewardVideos != null && mLocalRewardVideos.size() > 0) {
            // 获取未安装的广告
            rewardVideoInfo = getUnInstallRewardVideo(context);
            // 获取已经下载过的广告视频
            if (rewardVideoInfo == null) {
                rewardVideoInfo = getRewardVideo();
            }
            // 获取有广告的地址
            if (rewardVideoInfo == null) {
                rewardVideoInfo = getFirstHasUrlVideo();
            }
        }
        return rewardVideoInfo;
    }

    /**
     * Checks that the video file is on disk before checking installation, so an undownloaded entry
     * is never returned even when its app is absent.
     */
    private RewardVideoInfo getUnInstallRewardVideo(Context context) {
        if (mLocalRewardVideos != null && mLocalRewardVideos.size() > 0) {
            for (RewardVideoInfo rewardVideoInfo : mLocalRewardVideos) {
                if (TextUtils.isEmpty(rewardVideoInfo.getVideoPath()) || !new File(rewardVideoInfo.getVideoPath()).exists()) {
                    // 视频文件还没有下载好
                    continue;
                }

                if (!AppUtil.isAppInstalled(context, rewardVideoInfo.getApkPackageName())) {
                    return rewardVideoInfo;
                }
            }
        }
        return null;
    }

    /**
     * Ignores install state. It is reached only when every downloaded entry's app is already
     * installed, or no entry has a downloaded video.
     */
    private RewardVideoInfo getRewardVideo() {
        if (mLocalRewardVideos != null && mLocalRewardVideos.size() > 0) {
            for (RewardVideoInfo rewardVideoInfo : mLocalRewardVideos) {
                if (TextUtils.isEmpty(rewardVideoInfo.getVideoPath()) || !(new File(rewardVideoInfo.getVideoPath()).exists())) {
                    // 视频文件还没有下载好
                    continue;
                } else {
                    return rewardVideoInfo;
                }
            }
        }
        return null;
    }


    /**
     * Checks only that a path string is recorded and a video URL is set, not that the file exists.
     * It is reached after getRewardVideo found no existing file, so any entry returned here has a
     * recorded path whose file is missing.
     */
    private RewardVideoInfo getFirstHasUrlVideo() {
        if (mLocalRewardVideos != null && mLocalRewardVideos.size() > 0) {
            for (RewardVideoInfo rewardVideoInfo : mLocalRewardVideos) {
                if (TextUtils.isEmpty(rewardVideoInfo.getVideoPath())) {
                    continue;
                }

                if (TextUtils.isEmpty(rewardVideoInfo.getVideoADUrl())) {
                    continue;
                }
                return rewardVideoInfo;
            }
        }
        return null;
    }


    /**
     * Runs on AsyncTask's shared executor. Server entries are added before asset entries, so they
     * come first in list order and win ties in getRewardVideoInfo. Loads at most once, as the
     * networks' channels init once: ADApi.init runs again after the SDK's init, and a second load
     * would add each entry again and start its downloads again, racing the first ones.
     */
    public synchronized void init(final Context context) {
        if (mInited) {
            return;
        }
        mInited = true;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                /**
                 *
                 从服务端获取视频广告
                 */
                getADVideoFromServer(context);
                /**
                 * 读取本地广告
                 */
                copyLocalVideoAD(context);
            }
        });

    }


    /**
     * 从服务端获取需要展示的视频广告
     * 判断是否已经下载，未下载则开始下载
     *
     * @param context
     */
    private void getADVideoFromServer(Context context) {
        // Each config yields one entry, which is always added to the list, whether or not its
        // files are cached yet.
        List<LocalADConfig> videoADConfigs = ADConfigManagerV2.getInstance().getLocalADConfig();
        List<RewardVideoInfo> needDownloadADVideo = new ArrayList<>();
        if (videoADConfigs != null && videoADConfigs.size() > 0) {
            for (LocalADConfig videoADConfig : videoADConfigs) {
                RewardVideoInfo rewardVideoInfo = new RewardVideoInfo();
                rewardVideoInfo.setApkName(videoADConfig.getName());
                rewardVideoInfo.setApkPackageName(videoADConfig.getPackageName());
                rewardVideoInfo.setApkDesc(videoADConfig.getDesc());
                rewardVideoInfo.setApkDownloadUrl(videoADConfig.getDownloadLink());
                rewardVideoInfo.setApkIconUrl(videoADConfig.getIcon());
                rewardVideoInfo.setVideoADUrl(videoADConfig.getResUrl());
                rewardVideoInfo.setApkMd5(videoADConfig.getMd5());
                rewardVideoInfo.setAppId(videoADConfig.getAppId());
                // Set when either the video or the icon is not cached. The entry then goes to
                // startDownloadADVideo, which checks the video and the icon separately.
                boolean needAddToDownloadList = false;

                if (!TextUtils.isEmpty(videoADConfig.getResUrl())) {
                    // getFileByUrl maps a URL to the same file name on every run, so a file
                    // downloaded in an earlier run is found here and used without downloading it
                    // again.
                    File file = getFileByUrl(context, videoADConfig.getResUrl());
                    if (file.exists()) {
                        rewardVideoInfo.setVideoPath(file.getAbsolutePath());
                    } else {
                        needAddToDownloadList = true;
                    }
                }

                if (!TextUtils.isEmpty(videoADConfig.getIcon())) {
                    // 缓存
                    File file = getFileByUrl(context, videoADConfig.getIcon());
                    if (file.exists()) {
                        rewardVideoInfo.setApkIconPath(file.getAbsolutePath());
                    } else {
                        needAddToDownloadList = true;
                    }
                }

                // 有任何一个条件不满足添加到下载列表
                if (needAddToDownloadList) {
                    needDownloadADVideo.add(rewardVideoInfo);
                }
                // The entry is added before its downloads finish. Its video path stays empty until
                // the download's completed callback sets it, so the first two lookups skip it
                // until then.
                addServerRewardVideoInfo(rewardVideoInfo);
            }
        }

        if (needDownloadADVideo != null && needDownloadADVideo.size() > 0) {
            startDownloadADVideo(context, needDownloadADVideo);
        }
    }

    /**
     * Builds the cache file name from the URL's MD5 digest plus its extension. The extension is
     * taken only when the last dot comes after the last slash. Example: "a.b/c/clip.mp4" gives the
     * digest plus ".mp4", while "a.b/c/clip" gives the digest alone, because its only dot lies in
     * the host part. Returns null for an empty URL, and callers skip that step.
     */
    private File getFileByUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int dotIndex = url.lastIndexOf(".");
        String resUrlSuffix = dotIndex > url.lastIndexOf("/") ? url.substring(dotIndex, url.length()) : "";
        String fileName = FileUtils.getMd5Digest(url) + resUrlSuffix;
        return FileUtils.getFile(context, fileName);
    }

    private void startDownloadADVideo(final Context context, List<RewardVideoInfo> videoADConfig) {

        for (final RewardVideoInfo rewardVideoInfo : videoADConfig) {
            String videoPath = rewardVideoInfo.getVideoPath();
            String apkIconPath = rewardVideoInfo.getApkIconPath();

            // Path is empty when the file was not cached at init. The exists check also covers a
            // path whose file has since gone.
            if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                final File videoFile = getFileByUrl(context, rewardVideoInfo.getVideoADUrl());
                if (videoFile == null) {
                    // This continue also skips the icon step below for this entry.
                    continue;
                }
                String videoUrl = "";
                if (!TextUtils.isEmpty(rewardVideoInfo.getVideoADUrl())) {
                    // The MD5 digest of the video URL, not the URL itself, identifies the video in
                    // the three download reports.
                    videoUrl = FileUtils.getMd5Digest(rewardVideoInfo.getVideoADUrl());
                }
                final String finalUrl = videoUrl;
                Statistics.reportGuaranteedVideoDownload(rewardVideoInfo.getAppId(), finalUrl);
                // Captured before the download starts and passed to the success report along with
                // the digest.
                final long startTime = System.currentTimeMillis();
                // FileDownloader retries a failed download up to two more times before calling
                // error.
                BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(rewardVideoInfo.getVideoADUrl())
                        .setAutoRetryTimes(2)
                        .setPath(videoFile.getAbsolutePath())
                        .setListener(new FileDownloadLargeFileListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // This is how a downloaded video becomes visible to
                                // getRewardVideoInfo. The path is set only here on success, so an
                                // entry whose download failed keeps an empty path.
                                rewardVideoInfo.setVideoPath(videoFile.getAbsolutePath());
                                Statistics.reportGuaranteedAdVideoDownloadSuccess(rewardVideoInfo.getAppId(), finalUrl, startTime);

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                // Reports -1 as the code, with the exception message as the
                                // reason.
                                Statistics.reportGuaranteedAdVideoDownloadFail(rewardVideoInfo.getAppId(), finalUrl, -1, "" + e.getMessage());
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }
                        });
                baseDownloadTask.start();

            }

            // Runs independently of the video step. An entry may need only its icon, since
            // needAddToDownloadList is set by either file.
            if (TextUtils.isEmpty(apkIconPath) || !new File(apkIconPath).exists()) {
                final File apkIconFile = getFileByUrl(context, rewardVideoInfo.getApkIconUrl());
                if (apkIconFile == null) {
                    continue;
                }
                BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(rewardVideoInfo.getApkIconUrl())
                        .setAutoRetryTimes(2)
                        .setPath(apkIconFile.getAbsolutePath())
                        .setListener(new FileDownloadLargeFileListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // The icon path is set only on success. A failure is only logged,
                                // with no report.
                                rewardVideoInfo.setApkIconPath(apkIconFile.getAbsolutePath());
                                Log.e(TAG, " download 完成 " + apkIconFile.getAbsolutePath());
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                Log.e(TAG, " download error " + e.getMessage() + apkIconFile.getAbsolutePath());
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }
                        });
                baseDownloadTask.start();
            }
        }
    }


    /**
     * Reads two asset sources in turn: the directory names from DefaultADConfigManager's
     * guaranteed config, then the array in ads.json. Entries from the first source come first in
     * the list. Each directory must hold an adinfo.json.
     */
    private void copyLocalVideoAD(Context context) {
        List<String> assetsVideoADList = DefaultADConfigManager.getInstance().getCustomGuaranteedADConfig();
        if (assetsVideoADList != null && assetsVideoADList.size() > 0) {
            for (String localVideoADDir : assetsVideoADList) {
                // The try sits inside the loop, so a bad or missing adinfo.json in one directory
                // is logged and the remaining directories are still loaded.
                try {
                    if (TextUtils.isEmpty(localVideoADDir)) {
                        continue;
                    }
                    String videoADConfig = readLocalVideoADConfig(context, localVideoADDir + "/adinfo.json");
                    // An empty string means the asset could not be read, so that directory is
                    // skipped without parsing.
                    if (!TextUtils.isEmpty(videoADConfig)) {
                        JSONObject videoADConfigJsonObject = new JSONObject(videoADConfig);
                        copyVideosIfNeed(context, localVideoADDir, videoADConfigJsonObject);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        }

        String adSetArrayStr = readLocalVideoADConfig(context, "ads.json");
        if (!TextUtils.isEmpty(adSetArrayStr)) {
            try {
                JSONArray adSetArray = new JSONArray(adSetArrayStr);
                parsePath(context, adSetArray);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * adInfo
     *
     * @param context
     * @param path
     * @return
     */
    private String readLocalVideoADConfig(Context context, String path) {
        // Reads a whole asset file into one string, joining lines with no separator, which keeps
        // JSON content intact. If the asset cannot be opened or read, the IOException is logged
        // and "" is returned.
        AssetManager manager = context.getAssets();
        BufferedReader reader = null;
        try {
            try {
                InputStream open = manager.open(path);
                InputStreamReader isr = new InputStreamReader(open);
                reader = new BufferedReader(isr);
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                return buffer.toString();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        } finally {
            // reader is null when open failed, so there is nothing to close. Closing the
            // BufferedReader also closes the wrapped asset stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.v(TAG, e.getMessage());
                }
            }
        }
        return "";
    }


    /**
     * 解析ads 文件
     *
     * @param adSetArray
     */
    private void parsePath(Context context, JSONArray adSetArray) {
        // Expects ads.json to be an array of objects, each naming an asset directory in "name".
        if (context == null || adSetArray == null) {
            return;
        }
        for (int i = 0; i < adSetArray.length(); i++) {
            // Per-element try: an element that is not an object, or a directory whose adinfo.json
            // is missing or unparsable, is logged and skipped. Unlike copyLocalVideoAD, an
            // unreadable file reaches the JSONObject constructor here and fails there.
            try {
                JSONObject jsonObject = adSetArray.getJSONObject(i);
                String localVideoADDir = jsonObject.optString("name");
                if (!TextUtils.isEmpty(localVideoADDir)) {
                    String videoADConfig = readLocalVideoADConfig(context, localVideoADDir + "/adinfo.json");
                    JSONObject videoADConfigJsonObject = new JSONObject(videoADConfig);
                    copyVideosIfNeed(context, localVideoADDir, videoADConfigJsonObject);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }


    /**
     * 如果本地没有，项本地拷贝资源
     *
     * @param context
     * @param path      相对路径
     * @param adInfoObj 广告配置文件
     */
    private void copyVideosIfNeed(Context context, String path, JSONObject adInfoObj) {
        if (adInfoObj == null) {
            return;
        }
        // optString returns "" for absent keys, so a field missing from adinfo.json becomes an
        // empty string, not null.
        String id = adInfoObj.optString("id");
        String apkName = adInfoObj.optString("name");
        String apkPackageName = adInfoObj.optString("package");
        String apkDesc = adInfoObj.optString("desc");
        String apkDownloadUrl = adInfoObj.optString("apkUrl");
        String appId = adInfoObj.optString("appId");

        // The assets are copied only when the target directory does not exist, so a directory left
        // from an earlier run is reused as is.
        File adVideoFileDir = FileUtils.getFile(context, path);
        if (!adVideoFileDir.exists()) {
            FileUtils.copyAssetDir(context, path);
        }

        RewardVideoInfo rewardVideoInfo = new RewardVideoInfo();
        rewardVideoInfo.setApkName(apkName);
        rewardVideoInfo.setApkPackageName(apkPackageName);
        rewardVideoInfo.setApkDesc(apkDesc);
        rewardVideoInfo.setApkDownloadUrl(apkDownloadUrl);
        rewardVideoInfo.setAppId(appId);
        String iconPath = adInfoObj.optString("icon");
        // The icon and video names in adinfo.json are relative to the copied directory. These
        // entries get local paths straight away but no video URL, so they compete only in the
        // first two lookups.
        rewardVideoInfo.setApkIconPath(new File(adVideoFileDir, iconPath).getAbsolutePath());
        String videoPath = adInfoObj.optString("video");
        rewardVideoInfo.setVideoPath(new File(adVideoFileDir, videoPath).getAbsolutePath());

        // Asset entries go through the same synchronized append as server entries.
        addServerRewardVideoInfo(rewardVideoInfo);
    }


    /**
     * Appends; init loads once, so each entry is added once. Synchronized with getRewardVideoInfo,
     * because init fills the list on a background thread.
     */
    private synchronized void addServerRewardVideoInfo(RewardVideoInfo rewardVideoInfo) {
        mLocalRewardVideos.add(rewardVideoInfo);
    }

}
