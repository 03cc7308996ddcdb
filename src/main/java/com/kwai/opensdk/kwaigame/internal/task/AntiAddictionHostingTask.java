/*
 * Hosts the built-in anti-addiction prompt: after init succeeds, and only if hosting is needed, a
 * processor is registered for the "addiction" action. Each payload is parsed into an AddictionInfo
 * and handed first to the dispatcher's delegate. Unless custom UI is enabled, it is then shown on
 * the UI thread over the last activity. A normal status clears the prompt frames; any other status
 * refreshes the top frame through onNewIntent or adds a new prompt view, and is skipped while the
 * delegate reports gaming.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.app.Activity;
import android.content.Intent;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.action.ActionTask;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.internal.antiaddictionhosting.KwaiGameAntiAddictionFrameViewContainer;
import com.kwai.opensdk.kwaigame.internal.antiaddictionhosting.KwaiGameAntiAddictionView;

import org.json.JSONObject;

public class AntiAddictionHostingTask extends TaskDespatchManager.Task {
    private static final String TAG = "AntiAddictionHostingTas";
    /**
     * 防沉迷信息
     */
    private ActionTask.ActionProcesser mAddictionProcesser = new ActionTask.ActionProcesser() {
        @Override
        public void process(Object resultData) {
            // The toString of resultData must be a JSON object; a null result is ignored, and
            // parse errors are logged with the raw value instead of being thrown.
            if (resultData != null) {
                try {
                    JSONObject resultJson = new JSONObject(resultData.toString());

                    AddictionInfo addictInfo = new AddictionInfo();
                    // The opt getters fill absent keys with false, "" or 0, so a sparse payload
                    // still yields an AddictionInfo.
                    addictInfo.setAnonymous(resultJson.optBoolean("anonymous"));
                    addictInfo.setCanClose(resultJson.optBoolean("canClose"));
                    addictInfo.setMessage(resultJson.optString("message"));
                    addictInfo.setStatus(resultJson.optInt("status"));
                    addictInfo.setRemindStatus(resultJson.optInt("remind_status"));
                    try {
                        // remind_way is optional: getJSONObject throws when it is missing and the
                        // inner catch swallows that, while a type of 0 keeps the info's default
                        // remind way.
                        JSONObject remindJon = resultJson.getJSONObject("remind_way");
                        int type = remindJon.optInt("type");
                        if (type != 0) {
                            addictInfo.setRemindWay(type);
                        }
                    } catch (Exception e) {

                    }
                    if (KwaiAntiAddictionDispatcher.getIns().getDelegate() != null) {
                        KwaiAntiAddictionDispatcher.getIns().getDelegate().didAddictInfoUpdate(addictInfo);
                    }
                    // The delegate always sees the update; the hosted UI is used only when custom
                    // UI is not enabled.
                    if(!KwaiAntiAddictionDispatcher.enableCustomUI()){
                        processAntiAddictionInfo(addictInfo);
                    }

                } catch (Exception e) {
                    Flog.e(TAG, e.getMessage() + "  value " + resultData);
                }
            }
        }


        @Override
        public void onFailed() {

        }


        @Override
        public void onNoConfig() {

        }
    };

    private void processAntiAddictionInfo(final AddictionInfo addictInfo) {
        // Checked again here so the method stays a no-op under custom UI, whoever calls it.
        if(addictInfo == null || KwaiAntiAddictionDispatcher.enableCustomUI()){
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Activity foregroundActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (foregroundActivity != null) {
                    // For a normal status nothing is shown, and any existing prompt frames are
                    // removed.
                    if(addictInfo.isNormal()){
                        KwaiGameAntiAddictionFrameViewContainer container = KwaiGameAntiAddictionFrameViewContainer.getCurrent(foregroundActivity);
                        if(container != null){
                            container.removeAll();
                        }
                    }else {

                        // While the delegate reports the game as in progress, the prompt is
                        // neither shown nor refreshed.
                        if(KwaiAntiAddictionDispatcher.getIns().getDelegate() != null && KwaiAntiAddictionDispatcher.getIns().getDelegate().isGaming()){
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("extra_tip_info", addictInfo.getMessage());
                        intent.putExtra("extra_can_close", addictInfo.isCanClose());

                        KwaiGameAntiAddictionFrameViewContainer container = KwaiGameAntiAddictionFrameViewContainer.getCurrent(foregroundActivity);
                        // Reusing the top frame updates the message and close flag in place
                        // instead of stacking a second prompt.
                        if (container != null && container.getTopFrame() != null) {
                            container.getTopFrame().onNewIntent(intent);

                            Flog.v(TAG," onNewIntent ");

                        } else {
                            KwaiGameAntiAddictionView KwaiGameAntiAddictionView = new KwaiGameAntiAddictionView(foregroundActivity, intent);
                            KwaiGameAntiAddictionFrameViewContainer.newInstance(foregroundActivity).addFrame(KwaiGameAntiAddictionView);

                            Flog.v(TAG," add Frame ");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
        // Without hosting the processor is never registered, so "addiction" results never reach
        // it.
        if (KwaiAntiAddictionDispatcher.needHostingAntiAddiction()) {
            ActionTask.registerActionProcess("addiction", mAddictionProcesser);
        }
    }



}
