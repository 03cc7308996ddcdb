/*
 * Runs one link of a chain of preload attempts for one ad type and position; setTaskLink joins
 * tasks into a doubly linked list ordered by mTaskIndex. preloadAD reports the start, arms a
 * timeout on the main handler and loads through ADApiV2, and whichever of the real result or the
 * timeout comes first decides the outcome. Success notifies ADPreloadManager listeners and may
 * start the next task; failure retries or hands off along the chain, and each handled result ends
 * by asking the owning BaseADPreloadManager whether to preload again. The first task also starts
 * the second alongside its first attempt, and ADPostTaskHolder lets a finished later task defer to
 * a still-loading earlier one.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主要包含的是对应广告的预加载
 */

public class ADPreloadTask {

    private static final String TAG = ADPreloadTask.class.getSimpleName();
    /**
     * Timeout in milliseconds, 5000 by default; being static, setLoadTimeOut changes it for every
     * task, and each attempt reads it when arming its timer.
     */
    private static int LOAD_TIME_OUT = 5 * 1000;

    /**
     * Pairs the task still loading (mWaitResultTask) with the task to start once it finishes
     * (mPostNextTask); stored on the waiting task and consumed by isPostTaskIntercept.
     */
    static class ADPostTaskHolder {
        private ADPreloadTask mWaitResultTask;
        private ADPreloadTask mPostNextTask;

        public ADPostTaskHolder(ADPreloadTask waitTask, ADPreloadTask postTask) {
            mWaitResultTask = waitTask;
            mPostNextTask = postTask;
        }

        @Override
        public String toString() {
            return "ADPostTaskHolder{" +
                    "mWaitResultTask=" + (mWaitResultTask == null ? null : mWaitResultTask
                    .mTaskIndex) +
                    ", mPostNextTask=" + (mPostNextTask != null ? mPostNextTask.mTaskIndex : null) +
                    '}';
        }
    }

    /**
     * Because failTimes is compared with >, a task gets one first attempt plus two retries: the
     * third failure sets failTimes to 3, which exceeds 2 and stops it.
     */
    private final int RETRY_TIMES = 2; // 重试2次
    private final int MAX_CACHE_AD = 2;// 缓存2个

    /**
     * isLoading blocks a second attempt while one is in flight, isLoadSuccess makes a loaded task
     * ignore later preloadAD calls, and failTimes counts failed results across attempts.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private AtomicBoolean isLoadSuccess = new AtomicBoolean(false);
    private AtomicInteger failTimes = new AtomicInteger(0);


    private IAD  mIad;
    private String mSlotId, mFrom;
    private  String mPosition;
    private int mAdTpe;

    // 任务在链中的序号，默认为-1
    private int mTaskIndex = -1;

    private Runnable timeoutRun;
    private ADPostTaskHolder mPostHolder;

    private ADPreloadTask mPreviousTask, mNextTask;
    private BaseADPreloadManager mLoadManager;

    public ADPreloadTask(IAD channel, String pid, String from, int adType, int taskIndex, String
            position) {
        mIad = channel;
        mSlotId = pid;
        mFrom = from;
        mAdTpe = adType;
        mTaskIndex = taskIndex;
        mPosition = position;
    }

    /**
     * Also sets the back-pointer on the next task, and returns this so links can be chained.
     */
    public ADPreloadTask setTaskLink(ADPreloadTask nextTask) {
        mNextTask = nextTask;
        if (mNextTask != null) {
            mNextTask.mPreviousTask = this;
        }
        return this;
    }

    public void setADPreloadManager(BaseADPreloadManager loadManager) {
        mLoadManager = loadManager;
    }

    /**
     * 修改预加载超时时间
     *
     * @param time_out
     */
    public static void setLoadTimeOut(int time_out){
        LOAD_TIME_OUT = time_out;
    }

    public void preloadAD() {

        if (isLoading.get()) {
            log("isLoading:" + isLoading);
            return;
        }
        if (isLoadSuccess.get()) {
            log("isLoadingSuccess:" + isLoadSuccess);
            return;
        }

        int failMaxNum = RETRY_TIMES; //默认每个渠道只需要执行重试2次，不成功则不执行
                if (failTimes.get() > failMaxNum) {
                    log("over retry times:" + failTimes.get());
                    return;
                }

        log("start preloadAD......");

        // Current time in milliseconds serves as the request id of the start report.
        String request_id = String.valueOf(System.currentTimeMillis());
        Statistics.reportStartPreload(mIad.getSDKChannel(), mSlotId, mAdTpe,
                3, request_id, mPosition, 0L,"");

        // A fresh flag per attempt, so a retry is not blocked by the previous attempt's flag.
        final AtomicBoolean resultHandled = new AtomicBoolean(false);
        OnADSceneListener onADSceneListener = new OnADSceneListener() {
            @Override
            public void onAdReward(String channel, String slotId, int code, String msg) {

            }

            @Override
            public void onAdCompletion(String channel, int code, String msg) {

            }

            @Override
            public void onAdLoad(String channel, String slotId, int code, String msg, ADHandler
                    handler) {

                // Each attempt handles only its first result, whether it is the load or the timeout.
                if (!resultHandled.compareAndSet(false, true)) {
                    return;
                }

                if (timeoutRun != null) {
                    ADApi.getMainHandler().removeCallbacks(timeoutRun);
                }
                // Cleared before any retry below, because preloadAD returns at once while
                // isLoading is true.
                isLoading.set(false);
                isLoadSuccess.set(code == 0);
                log(" ADPreloadTask " + channel + ":" + code + " " + msg);
                if (code == 0) {
                    ADPreloadManager.onADLoadSuccess(mAdTpe, channel, slotId, handler);

                    // If the earlier task is still loading, this success is parked in that task's
                    // holder together with the next task, which the earlier task's
                    // isPostTaskIntercept starts later.
                    if (mPreviousTask != null && mPreviousTask.isLoading.get()) // 判断同渠道的优先任务的结果
                    {
                        ADPostTaskHolder postTaskHolder = new ADPostTaskHolder(mPreviousTask,
                                mNextTask);
                        mPreviousTask.mPostHolder = postTaskHolder;// 回传后续任务
                        log("wait previous task result......" + postTaskHolder);

                        return;
                    } else {

                        if (isPostTaskIntercept()) {
                            return;
                        }
                    }

                    //获取当前任务前 成功任务数
                    int num = getPreviousSuccessCount(ADPreloadTask.this);

                    if (num < 1) {  //之前没有成功的任务时才继续加载下一个
                        if (mNextTask != null) {
                            mNextTask.preloadAD();
                        }
                    }

                } else {
                    failTimes.getAndIncrement();
                    // Tasks 0 and 1 retry up to the limit; later tasks never retry and pass on at
                    // once unless a parked holder takes over.
                    if (mTaskIndex < 2) {

                        // The first and second failures give failTimes 1 and 2, so the task
                        // retries; the third gives 3 and the chain moves on.
                        if ((failTimes.get() <= failMaxNum)) {
                            // 失败次数未超过重试次数，重新加载
                            preloadAD();
                        } else { // 不是post任务 才传递，否则结束
                            if (!isPostTaskIntercept()) {
                                // Task 0 does not start the next task here, since task 1 was
                                // already started alongside task 0's first attempt.
                                if (mTaskIndex != 0) { // 第一个任务不会去请求
                                    if (mNextTask != null) {
                                        mNextTask.preloadAD();
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    } else if (!isPostTaskIntercept()) {

                        if (mNextTask != null) {
                            mNextTask.preloadAD();
                        }
                    } else {
                        return;
                    }

                    // Also reached after a retry has been started, so listeners hear of every
                    // failed attempt except those ending in a holder handoff.
                    ADPreloadManager.onADLoadFail(mAdTpe, channel, slotId);
                }

                    // Reached from both success and failure paths unless an earlier return left
                    // the handling to a holder.
                    if (mLoadManager != null) {
                        mLoadManager.checkNeedRetryPreload(); //本次请求结束，判断当前渠道是否需要重试预加载
                    }

            }

            @Override
            public void onAdShow(String channel, String slotId) {

            }

            @Override
            public void onAdClick(String channel, String slotId) {

            }

            @Override
            public void onAdClose(String channel, String slotId) {

            }
        };

        //设置超时监听回调
        ADTimeOutListener timeOutListener = new ADTimeOutListener(onADSceneListener);
        // Only the wrapper's timeout runnable is used: the cell below is given onADSceneListener
        // itself, and a timeout reaches it as onAdLoad with code 109, which is handled as a
        // failure.
        timeoutRun = timeOutListener.getTimeRunnable();


        if (timeoutRun != null) {
            ADApi.getMainHandler().postDelayed(timeoutRun, LOAD_TIME_OUT);
        }


        ADCell adCell = ADControl.createCell(mSlotId, mAdTpe, 3, mIad
                .getSDKChannel(), onADSceneListener);
        adCell.justLoad();
        ADApiV2.getInstance().loadADByIAD(mIad, adCell);
        isLoading.set(true);

        if (mNextTask != null) {
            if (mTaskIndex == 0 && failTimes.get() == 0) { // 第一优先级任务首次加载时同时启动后续任务
                mNextTask.preloadAD();
            }
        }

    }


    /**
     * 获取当前任务之前成功的任务数
     *
     * @param currentTask
     * @return
     */
    private int getPreviousSuccessCount(ADPreloadTask currentTask) {
        // Walks mPreviousTask pointers back to the head and counts tasks with isLoadSuccess set;
        // e.g. for task 2, with task 0 loaded and task 1 failed, it returns 1.
        int num = 0;
        if (currentTask == null) {
            return num;
        }
        ADPreloadTask previousTask = currentTask.mPreviousTask;

        while (previousTask != null) {
            if (previousTask.isLoadSuccess.get()) {
                num++;
            }
            previousTask = previousTask.mPreviousTask;
        }
        return num;
    }


    /**
     * Returns true when this task owns a parked holder and has acted on it: with two or more
     * successes before the parked next task the holder is dropped, otherwise that next task is
     * started. Either way the holder is cleared so it fires once; a holder with no next task and
     * fewer than two successes stays and the method returns false.
     */
    private boolean isPostTaskIntercept() {
        log("isPostTaskIntercept" + mPostHolder);
        if (mPostHolder != null && mPostHolder.mWaitResultTask != null && mPostHolder
                .mWaitResultTask == this) { // 回传post任务，并且影响到缓存中则中断后续任务
            int num = getPreviousSuccessCount(mPostHolder.mPostNextTask);
            if (num >= 2) {  //已有2个成功，后续任务丢弃
                mPostHolder = null;
                log("post task cancel, cache is enough...");
                return true;
            } else if (mPostHolder.mPostNextTask != null) {
                mPostHolder.mPostNextTask.preloadAD();
                mPostHolder = null;
                log("post task invoke ......");
                return true;
            }
        }
        return false;
    }

    /**
     * Logs nothing when mIad is null.
     */
    protected void log(String msg) {
        if (mIad != null) {
            Log.v(TAG, " position:" + mPosition + " taskIndex:" + mTaskIndex + " " + mIad
                    .getSDKChannel() + " " + mSlotId + " " + "failTimes:" + failTimes + " " +
                    "adType:" + mAdTpe + " msg " + msg + " from:" + mFrom);
        }

    }
}
