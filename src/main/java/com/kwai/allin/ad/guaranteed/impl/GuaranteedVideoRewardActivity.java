/*
 * Plays a rewarded video ad full screen, counts down the watch time and offers a button that
 * opens, installs or downloads the advertised app. startActivity launches the screen only when the
 * video file exists on disk. onCreate then reads the extras and builds the views. A self-repeating
 * handler message ticks the countdown once per second through updateTime, which shows the close
 * button at 0 and sends the reward and complete callbacks once the count goes below 0. The
 * download button label is redrawn by one runnable posted on the same handler, and every
 * GuaranteedAD callback carries the seq given at launch.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.NetworkUtil;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.common.internal.manager.ResourceManager;

import java.io.File;

public class GuaranteedVideoRewardActivity extends Activity {
    private static final int MESSAGE_GET_DURATION = 1;

    private RewardVideoInfo videoInfo;
    /**
     * Identifier handed to every GuaranteedAD callback so the caller can match the events to its
     * request; it defaults to 0 when the extra is missing.
     */
    private long seq;
    private TextView appNameTv;
    private TextView appGuideTv;
    private TextView downloadTv;
    private TextView playTimeTv;
    private TextView closeIv;
    private ImageView gameIconIv;
    private ImageView voiceIv;
    private VideoView videoView;
    private ImageView videoCoverIv;

    private MediaPlayer mediaPlayer;

    private boolean isMuteVoice = false;
    /**
     * These three flags make close, reward and complete one-shot: the countdown keeps ticking
     * below 0 and close can come from both the button and onDestroy.
     */
    private boolean hasCallClose;
    private boolean hasCallReward;
    private boolean hasCallComplete;
    private static final String EXTRA_VIDEO_INFO = "extra_video_info";
    private static final String EXTRA_SEQ = "extra_seq";
    // Counts the remaining play time down once per second.
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_DURATION:
                    // The first message is sent with no delay, so the display starts at 14; it
                    // shows 0 after about 14 seconds (close appears) and -1 after about 15 (reward
                    // and complete fire).
                    hasPlayTime = hasPlayTime - 1;
                    updateTime();
                    // The message re-posts itself unconditionally; only removeMessages in
                    // onDestroy stops the loop.
                    sendEmptyMessageDelayed(MESSAGE_GET_DURATION, 1000);
                    break;
            }
        }
    };
    /**
     * Seconds left; the count only moves down, through the ticks or the close button.
     */
    private long hasPlayTime = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a video info object and a non-empty local path there is nothing to play, so the
        // activity closes before any layout is set.
        if (!processIntent(getIntent())) {
            finish();
            return;
        }
        setContentView(ViewUtil.getLayout(this, "guaranteed_view_video"));
        initView();
    }

    private boolean processIntent(Intent intent) {
        videoInfo = (RewardVideoInfo) intent.getSerializableExtra(EXTRA_VIDEO_INFO);
        seq = intent.getLongExtra(EXTRA_SEQ, 0);
        return videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoPath());
    }

    public static void startActivity(Activity activity, long seq, RewardVideoInfo rewardVideoInfo) {
        if (activity == null)
            return;
        // A missing file makes this return silently, so the caller gets no callback at all in that
        // case.
        if (rewardVideoInfo == null || TextUtils.isEmpty(rewardVideoInfo.getVideoPath())
                || !new File(rewardVideoInfo.getVideoPath()).exists())
            return;
        Intent intent = new Intent(activity, GuaranteedVideoRewardActivity.class);
        intent.putExtra(EXTRA_VIDEO_INFO, rewardVideoInfo);
        intent.putExtra(EXTRA_SEQ, seq);
        activity.startActivity(intent);
    }

    private void initView() {
        videoView = (VideoView) findViewById(ViewUtil.getId(this, "video"));
        videoCoverIv = (ImageView) findViewById(ViewUtil.getId(this, "iv_cover"));
        voiceIv = (ImageView) findViewById(ViewUtil.getId(this, "iv_voice"));
        appNameTv = (TextView) findViewById(ViewUtil.getId(this, "tv_apk_name"));
        appGuideTv = (TextView) findViewById(ViewUtil.getId(this, "tv_apk_desc"));
        downloadTv = (TextView) findViewById(ViewUtil.getId(this, "download_bt"));
        playTimeTv = (TextView) findViewById(ViewUtil.getId(this, "play_time"));
        closeIv = (TextView) findViewById(ViewUtil.getId(this, "tv_close"));
        gameIconIv = (ImageView) findViewById(ViewUtil.getId(this, "game_icon"));

        closeIv.setVisibility(View.GONE);

        // Keeps the video surface drawn above other surfaces in the window.
        videoView.setZOrderMediaOverlay(true);

        appNameTv.setText(videoInfo.getApkName());
        appGuideTv.setText(videoInfo.getApkDesc());
        if (!TextUtils.isEmpty(videoInfo.getApkIconPath())) {
            Uri uri = Uri.fromFile(new File(videoInfo.getApkIconPath()));
            gameIconIv.setImageURI(uri);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Looping keeps the video playing while the countdown, not the clip length,
                // decides when the reward is earned.
                mp.setLooping(true);
                videoCoverIv.setVisibility(View.GONE);
            }
        });
        if (TextUtils.isEmpty(videoInfo.getVideoPath())) {
            videoView.setVideoURI(Uri.parse(videoInfo.getVideoADUrl()));
        } else {
            videoView.setVideoURI(Uri.parse(videoInfo.getVideoPath()));
        }
        videoView.start();

        voiceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVoice();
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Close is only shown once the countdown reaches 0, so the reward is earned here.
                hasPlayTime = -1;
                // updateTime runs before onADClose, so reward and complete always reach the
                // listener ahead of close.
                updateTime();
                hasCallClose = true;
                GuaranteedAD.onADClose(seq);
                finish();
            }
        });
        downloadTv.setOnClickListener(onDownloadBtnClick);

        mainHandler.sendEmptyMessage(MESSAGE_GET_DURATION);
        initDownloadInfo();

        // Video source type reported with the show statistics.
        int position = 3;
        if (!TextUtils.isEmpty(videoInfo.getVideoADUrl())) {
            if (TextUtils.isEmpty(videoInfo.getVideoPath())) {
                position = 1;
            } else {
                position = 2;
            }
        }
        // The MD5 of the ad URL identifies the ad in statistics; an empty string is sent when
        // there is no URL.
        String adPosition = TextUtils.isEmpty(videoInfo.getVideoADUrl()) ? ""
                : FileUtils.getMd5Digest(videoInfo.getVideoADUrl());
        Statistics.reportGuaranteedVideoShow(videoInfo.getAppId(), adPosition, position);
        // A download that has some progress and status 3 is started again at once. Status 3 is
        // also the state for which the button shows a bare percentage.
        if (GameApkDownloadManager.getInstance().getProgress(this,
                videoInfo.getApkDownloadUrl()) > 0
                && GameApkDownloadManager.getInstance().getStatus(this,
                        videoInfo.getApkDownloadUrl()) == 3) {
            GameApkDownloadManager.getInstance().startDownloadGame(this, videoInfo.getAppId(),
                    videoInfo.getApkDownloadUrl(), videoInfo.getApkMd5(), downloadListener);
        }

        GuaranteedAD.onADShow(seq);
    }

    View.OnClickListener onDownloadBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same identifier as in the show report: the MD5 of the ad URL, or an empty string.
            String md5 = "";
            if (!TextUtils.isEmpty(videoInfo.getVideoADUrl())) {
                md5 = FileUtils.getMd5Digest(videoInfo.getVideoADUrl());
            }
            // The first case that applies wins: launch the installed app, install an APK already
            // on disk, or else start a download.
            if (AppUtil.isAppInstalled(GuaranteedVideoRewardActivity.this,
                    videoInfo.getApkPackageName())) {
                AppUtil.launchApp(GuaranteedVideoRewardActivity.this,
                        videoInfo.getApkPackageName());
                Statistics.reportGuaranteedAdAppLaunch(videoInfo.getAppId(), md5);
            } else {
                File apkFile = new File(GameApkDownloadManager.getInstance().getFilePath(
                        GuaranteedVideoRewardActivity.this, videoInfo.getApkDownloadUrl()));
                if (apkFile.exists()) {
                    GameApkDownloadManager.getInstance().gotoInstallApk(
                            GuaranteedVideoRewardActivity.this,
                            videoInfo.getApkMd5(),
                            GameApkDownloadManager.getInstance().getFilePath(
                                    GuaranteedVideoRewardActivity.this,
                                    videoInfo.getApkDownloadUrl()));
                } else {
                    GameApkDownloadManager.getInstance().startDownloadGame(
                            GuaranteedVideoRewardActivity.this, videoInfo.getAppId(),
                            videoInfo.getApkDownloadUrl(), videoInfo.getApkMd5(), downloadListener);
                    // The download is started even without a network; the toast only tells the
                    // user why it may not progress.
                    if (!NetworkUtil.hasNetwork(GuaranteedVideoRewardActivity.this)) {
                        Toast.makeText(GuaranteedVideoRewardActivity.this,
                                ResourceManager.getString(GuaranteedVideoRewardActivity.this,
                                        "guaranteed_network_tip"),
                                Toast.LENGTH_LONG).show();
                    }
                    Statistics.reportGuaranteedAdApkDownloadClick(videoInfo.getAppId(), md5);
                }
            }
        }
    };

    GameApkDownloadListener downloadListener = new GameApkDownloadListener() {
        // Last reported percent; equal values are not re-posted, so repeated callbacks with the
        // same progress cost no UI work.
        int lastProgress = 0;

        @Override
        public void onProgress(int progress) {
            if (progress != lastProgress) {
                final int finalProgress = progress;
                // Posting to mainHandler puts the label change on the handler's thread, whatever
                // thread reports the progress.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        downloadTv.setText(finalProgress + "%");
                    }
                });
            }
            lastProgress = progress;
        }

        @Override
        public void onError() {
            // Error and finish both rebuild the label from the download manager's stored state
            // instead of keeping the last percent.
            initDownloadInfo();
        }

        @Override
        public void onFinish() {
            initDownloadInfo();
        }
    };

    Runnable updataDownloadInfoRunnable = new Runnable() {

        @Override
        public void run() {
            // With no package name the button keeps its current label and listener.
            if (!TextUtils.isEmpty(videoInfo.getApkPackageName())) {
                downloadTv.setOnClickListener(onDownloadBtnClick);

                if (AppUtil.isAppInstalled(GuaranteedVideoRewardActivity.this,
                        videoInfo.getApkPackageName())) {
                    downloadTv.setText(ViewUtil.getString(GuaranteedVideoRewardActivity.this,
                            "guaranteed_open"));
                } else {
                    File apkFile = new File(GameApkDownloadManager.getInstance().getFilePath(
                            GuaranteedVideoRewardActivity.this, videoInfo.getApkDownloadUrl()));

                    if (apkFile.exists()) {
                        downloadTv.setText(ViewUtil.getString(GuaranteedVideoRewardActivity.this,
                                "guaranteed_install"));
                    } else {
                        // Example: 42 with status 3 shows "42%"; 42 with any other status is
                        // formatted into the continue string, e.g. "Continue 42%" if that string
                        // is "Continue %s".
                        int progress = GameApkDownloadManager.getInstance().getProgress(
                                GuaranteedVideoRewardActivity.this, videoInfo.getApkDownloadUrl());
                        if (progress <= 0) {
                            downloadTv.setText(ViewUtil.getString(GuaranteedVideoRewardActivity.this,
                                    "guaranteed_download"));
                        } else {
                            if (3 == GameApkDownloadManager
                                    .getInstance().getStatus(GuaranteedVideoRewardActivity.this,
                                            videoInfo.getApkDownloadUrl())) {
                                downloadTv.setText(progress + "%");
                            } else {
                                String prefix = ViewUtil.getString(GuaranteedVideoRewardActivity.this,
                                        "guaranteed_continue");
                                downloadTv.setText(String.format(prefix, progress + "%"));
                            }
                        }
                    }
                }
            }
        }
    };

    protected void initDownloadInfo() {
        // Removing before posting merges several quick refresh requests into a single pending run.
        mainHandler.removeCallbacks(updataDownloadInfoRunnable);
        mainHandler.post(updataDownloadInfoRunnable);
    }

    protected void updateTime() {
        // Below 0 only the one-shot callbacks happen; the label keeps its last shown value.
        if (hasPlayTime < 0) {
            if (!hasCallReward) {
                GuaranteedAD.onADReward(seq);
                hasCallReward = true;
            }

            if (!hasCallComplete) {
                GuaranteedAD.onADComplete(seq);
                hasCallComplete = true;
            }
        } else {
            playTimeTv.setText(hasPlayTime + "");

            // Only the tick that lands on 0 shows the close button, since the negative case skips
            // this branch.
            if (hasPlayTime <= 0) {
                closeIv.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void updateVoice() {
        // mediaPlayer is set only in onPrepared, so a tap before the video is prepared changes
        // neither the volume nor the icon.
        if (mediaPlayer != null) {
            if (isMuteVoice) {
                isMuteVoice = false;
                mediaPlayer.setVolume(1, 1);
                voiceIv.setImageResource(ViewUtil.getDrawable(this, "guaranteed_voice_open"));
            } else {
                isMuteVoice = true;
                mediaPlayer.setVolume(0, 0);
                voiceIv.setImageResource(ViewUtil.getDrawable(this, "guaranteed_voice_close"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The countdown handler is not paused here, so time left keeps dropping while the activity
        // is in the background.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        videoView.stopPlayback();
        mediaPlayer = null;

        // Stops the self-repeating tick so it does not outlive the activity.
        mainHandler.removeMessages(MESSAGE_GET_DURATION);
        // Covers exits that bypass the close button, so the listener still receives exactly one
        // close.
        if (!hasCallClose) {
            GuaranteedAD.onADClose(seq);
            hasCallClose = true;
        }
    }

    // The back key is ignored while the ad is shown.
    @Override
    public void onBackPressed() {
    }
}
