/*
 * Routes anti-addiction calls either to the SDK's own hosting, which polls through ActionTask, or
 * to an IAddicted plugin, depending on ISdk.needHostingAddictionByAllIn. It is a lazily created
 * singleton. The delegate and custom-UI flag are kept in static fields whichever route is taken,
 * so hosted code can read them through getDelegate and enableCustomUI().
 */
package com.kwai.common.antiaddict;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.action.ActionTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IAddicted;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.plugins.router.KwaiBaseDispatcher;

import java.util.List;

public class KwaiAntiAddictionDispatcher extends KwaiBaseDispatcher<IAddicted> implements IAddicted {

    private static final String TAG = "AntiAddictionHostingMan";
    private static AllInAntiAddictDelegate sDelegate;
    private static boolean sEnableCustomUI;

    public static boolean enableCustomUI(){
        return sEnableCustomUI;
    }

    private static ISdk getISDK() {
        return PluginsManager.getInstance().getPluginInstance(ISdk.class);
    }

    private KwaiAntiAddictionDispatcher() {

    }

    private static class KwaiAntiAddictionDispatcherHolder {
        /**
         * The holder class is loaded on first getIns call, which creates the single instance
         * lazily and thread-safely.
         */
        private static KwaiAntiAddictionDispatcher INSTANCE = new KwaiAntiAddictionDispatcher();
    }

    public static KwaiAntiAddictionDispatcher getIns() {
        return KwaiAntiAddictionDispatcherHolder.INSTANCE;
    }

    /**
     * Without an ISdk plugin, hosting is off and calls go to the IAddicted plugin.
     */
    public static boolean needHostingAntiAddiction(){
        ISdk iSDK = getISDK();
        if(iSDK!=null){
            return iSDK.needHostingAddictionByAllIn();
        }
        return false;
    }

    public AllInAntiAddictDelegate getDelegate(){
        return sDelegate;
    }

    @Override
    public void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate) {
        Flog.v(TAG," has setupAntiAddictDelegate");
        // Stored before the routing check, so getDelegate returns it in both modes. It is
        // forwarded only when a plugin handles anti-addiction.
        sDelegate = delegate;
        if (!needHostingAntiAddiction()) {
            IAddicted addictedPlugin = getPlugin();
            if (addictedPlugin != null) {
                addictedPlugin.registerAntiAddictDelegate(delegate);
            }
        }
    }

    @Override
    public void syncAntiAddictStatus() {
        Flog.v(TAG," syncAntiAddictStatus ");
        if (needHostingAntiAddiction()) {
            // Only the first ActionTask found is started. onImmediateStart marks it running and
            // posts a heartbeat at once. With no ActionTask registered, the sync does nothing.
            List<TaskDespatchManager.Task> tasks = TaskDespatchManager.getTasks();
            if(tasks!=null&&tasks.size()>0){
                for(TaskDespatchManager.Task task:tasks){
                    if(task instanceof ActionTask){
                        ((ActionTask)task).onImmediateStart();
                        break;
                    }
                }
            }
        }else{
            IAddicted addictedPlugin = getPlugin();
            if(addictedPlugin!=null){
                addictedPlugin.syncAntiAddictStatus();
            }
        }
    }

    @Override
    public void enableCustomUI(boolean enabled) {
        Flog.v(TAG," enableCustomUi "+enabled);
        // Recorded in both modes. Hosted code reads it through the static enableCustomUI().
        sEnableCustomUI = enabled;
        if (!needHostingAntiAddiction()) {
            IAddicted addictedPlugin = getPlugin();
            if (addictedPlugin != null) {
                addictedPlugin.enableCustomUI(enabled);
            }
        }
    }
}
