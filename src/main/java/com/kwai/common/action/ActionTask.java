/*
 * Polls a server for per-action configuration and hands each returned entry to a processor
 * registered under the same action name. Lifecycle callbacks post heartbeat messages to a handler
 * on a dedicated HandlerThread, so every network request and processor callback runs off the
 * caller's thread. Foreground and plain heartbeats reschedule themselves every
 * mLastSyncIntervalTime while the task is running, but a background heartbeat runs once. Login
 * success or an immediate start marks the task running, and logout stops it. The processor map is
 * static, so all instances share it.
 */
package com.kwai.common.action;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.NetworkUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ActionTask extends TaskDespatchManager.Task{

    private static final String TAG = "ActionManager";

    private static final long TEST_SYNC_INTERVAL_TIME = 20*1000l;

    private static final long DEFAULT_SYNC_INTERVAL_TIME = 5*60*1000l;

    private static final int TYPE_MESSAGE_HEARTBEAT = 1;

    /**
     * Delay in milliseconds between repeating heartbeats: 20000 for test users, otherwise 300000
     * (5 minutes). A positive "interval" from the server replaces it and is used as milliseconds
     * for the next reschedule.
     */
    private long mLastSyncIntervalTime = KwaiGameConstant.isUserTest ? TEST_SYNC_INTERVAL_TIME : DEFAULT_SYNC_INTERVAL_TIME;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private static final int STATUS_NONE = 0;

    private static final int STATUS_RUNING = 1;

    /**
     * Only STATUS_RUNING lets a heartbeat schedule the next one. onLoginSuccess and
     * onImmediateStart set it, and onLogout clears it.
     */
    private int mCurrentRunStatus = STATUS_NONE;


    /**
     * Values carried in arg1 that pick the "type" query parameter. A message with arg1 0, as sent
     * by sendEmptyMessage, adds no type parameter and still counts as repeating.
     */
    private static final int ARG_HEART_BEAT_TYPE_FOR_FRONT = 1;

    private static final int ARG_HEART_BEAT_TYPE_FOR_BACKEND = 2;


    /**
     * 指定用户动作的回调接口
     */
    public interface ActionProcesser {

        // 处理服务端下发的该动作的配置
        void process(Object config);

       // 接口失败
        void onFailed();

        //没有action需要执行
        void onNoConfig();
    }

    /**
     * Keyed by action name and shared by all instances, so a second ActionTask replaces the
     * "upload_log" processor of the first.
     */
    private static Map<String, ActionProcesser> sActionProcesserMap = new HashMap<String, ActionProcesser>(1);

    public ActionTask(ActionProcesser gameActivityGoBackman) {

       sActionProcesserMap.put("upload_log",gameActivityGoBackman);

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // The handler is bound to the worker thread's looper, so processAction's blocking network
        // call never runs on the main thread.
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TYPE_MESSAGE_HEARTBEAT: {
                        int arg1 = msg.arg1;
                        processAction(arg1);
                        // Rescheduled messages are empty (arg1 0), so after the first cycle
                        // requests go out without a type parameter. For example, after
                        // onForeground the first request has type=FOR_FRONT and later ones have
                        // none.
                        if(msg.arg1 != ARG_HEART_BEAT_TYPE_FOR_BACKEND) {
                            // 后台心跳不再持续请求下一次
                            if (mCurrentRunStatus == STATUS_RUNING) {
                                mHandler.sendEmptyMessageDelayed(TYPE_MESSAGE_HEARTBEAT, mLastSyncIntervalTime);
                            }
                        }
                    }
                    break;
                }
            }
        };

    }

    /**
     * 注册动作处理器，key为动作名
     */
    public static void registerActionProcess(String key,ActionProcesser value){
        sActionProcesserMap.put(key, value);
    }

    @Override
    public void onForeground() {
        Flog.v(TAG," on foreground,so load action");
        // Clearing pending heartbeats first keeps at most one chain queued, so repeated lifecycle
        // calls do not multiply the polling rate.
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        Message message = Message.obtain();
        message.what = TYPE_MESSAGE_HEARTBEAT;
        message.arg1 = ARG_HEART_BEAT_TYPE_FOR_FRONT;
        mHandler.sendMessage(message);
    }

    @Override
    public void onLogout() {
        Flog.v(TAG," on loginOut ,so  stop load action");
        mCurrentRunStatus = STATUS_NONE;
        // Removing queued messages stops a pending delayed heartbeat. A heartbeat already
        // executing finishes but will not reschedule, because the status is now none.
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
    }

    @Override
    public void onBackground() {
        Flog.v(TAG,"on backgroud,so load action");
        // The backend heartbeat does one request and then stops, because the handler never
        // reschedules arg1 ARG_HEART_BEAT_TYPE_FOR_BACKEND.
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        Message message = Message.obtain();
        message.what = TYPE_MESSAGE_HEARTBEAT;
        message.arg1 = ARG_HEART_BEAT_TYPE_FOR_BACKEND;
        mHandler.sendMessage(message);
    }

    @Override
    public void onLoginSuccess() {
        Flog.v(TAG," onLoginSuccess , so reload action");
        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }

    public void onImmediateStart(){
        Flog.v(TAG,"on immediateStart,so load action");
        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }

    private static String getUrl(){
        return KwaiGameConstant.getUserStatusUrl()+"app_id="+CommonConfigManager.getAppId();
    }

    /**
     * Without a game id, nothing is requested and no processor is called, so callers get neither a
     * success nor a failure callback.
     */
    private void processAction(int sceneType) {
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        if(!TextUtils.isEmpty(gameId)){
            String url = getUrl();
            if(sceneType == ARG_HEART_BEAT_TYPE_FOR_FRONT){
                url += "&type=FOR_FRONT";
            }else if(sceneType == ARG_HEART_BEAT_TYPE_FOR_BACKEND){
                url += "&type=FOR_BACKEND";
            }
            // Blocking GET with cookie headers, run on the handler thread.
            String jsonString = NetworkUtil.get(url,null,NetworkUtil.getCookieWithDefaultHeaders(null));
            KwaiSDKlog.v(TAG,jsonString);

            if(!TextUtils.isEmpty(jsonString)){
                try {
                    JSONObject result = new JSONObject(jsonString);
                    // Only result 1 counts as success. Any other value falls through to the
                    // onFailed loop.
                    if(result.optInt("result") == 1){
                        if(result.optLong("interval")>0){
                            mLastSyncIntervalTime = result.optLong("interval");
                        }

                        // getJSONObject throws when "actions" is missing or is not an object. The
                        // catch then sends every processor to onFailed. An exception thrown inside
                        // a processor's process call takes the same path.
                        JSONObject actions = result.getJSONObject("actions");
                        if(actions!=null){
                            // Worked case: processors {upload_log, A} and actions {upload_log:
                            // {...}, B: 1} call upload_log.process with its value. B has no
                            // processor and is skipped, and A gets onNoConfig.
                            Set<String> remainActions = new HashSet<String>(sActionProcesserMap.keySet());
                            Iterator<String> iterator = actions.keys();
                            while(iterator.hasNext()){
                                String name = iterator.next();
                                if(!TextUtils.isEmpty(name)&& sActionProcesserMap.get(name)!=null){
                                    sActionProcesserMap.get(name).process(actions.opt(name));
                                }
                                //用户请求成功后，将不在callback中的action回调置为noconfig
                                remainActions.remove(name);
                            }

                            //将用户没有config的callback调用noconfig接口
                            for(String actionName : remainActions){
                                if(sActionProcesserMap.get(actionName)!=null){
                                    sActionProcesserMap.get(actionName).onNoConfig();
                                }
                            }
                        }
                      // Returning here keeps a successful response from also reaching the failure
                      // loop below.
                      return;
                    }
                }catch (Exception e){
                    KwaiSDKlog.e(TAG,e.getMessage());
                }
            }

            // 网络错误、解析失败或result不为1时所有的回调都置为失败
            for(String actionName:sActionProcesserMap.keySet()){
                if(sActionProcesserMap.get(actionName)!=null){
                    sActionProcesserMap.get(actionName).onFailed();
                }
            }
        }


    }
}
