/*
 * Queries the user status through MockUserModel and turns a successful answer into an
 * anti-addiction update. syncAntiAddictStatus copies the addiction entry and the surrounding
 * action settings into an AddictionInfo and passes it to the delegate held by
 * KwaiAntiAddictionDispatcher. enableCustomUI and registerAntiAddictDelegate accept their
 * arguments and do nothing, so the dispatcher's delegate has to be set elsewhere for any update to
 * arrive.
 */
package com.kwai.common.mock;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.interfaces.IAddicted;

public class KwaiMockAddicted implements IAddicted {

    @Override
    public void enableCustomUI(boolean enable) {

    }

    @Override
    public void registerAntiAddictDelegate(AllInAntiAddictDelegate allInAntiAddictDelegate) {

    }

    @Override
    public void syncAntiAddictStatus() {
        // A null describer ends the sync silently, and the delegate gets no callback.
        KwaiHttp.KwaiHttpDescriber<UserStatusBean> userStatusBeanKwaiHttpDescriber = MockUserModel.getInstance().requestUserStatus("QUERY", "0");
        if (userStatusBeanKwaiHttpDescriber != null) {
            userStatusBeanKwaiHttpDescriber.subscribe(new KwaiHttp.KwaiHttpSubscriber<UserStatusBean>() {
                @Override
                public void onResponse(UserStatusBean userStatusBean) {
                    // Unsuccessful responses and failures are dropped without telling the
                    // delegate, so it only ever hears of successful updates that carry an
                    // addiction entry.
                    if (userStatusBean.isSuccess()){
                        UserStatusBean.ActionsBean.AddictionBean addiction = userStatusBean.getActions().getAddiction();
                        if (addiction != null) {
                            AddictionInfo addictionInfo = new AddictionInfo();
                            addictionInfo.setStatus(addiction.getStatus());
                            addictionInfo.setRemindStatus(addiction.getRemind_status());
                            addictionInfo.setMessage(addiction.getMessage());
                            // Interval, close, anonymous and remind-way values come from the
                            // enclosing actions object, not from the addiction entry itself.
                            addictionInfo.setInterval(userStatusBean.getActions().getInterval());
                            addictionInfo.setCanClose(userStatusBean.getActions().isCanClose());
                            addictionInfo.setAnonymous(userStatusBean.getActions().isAnonymous());
                            addictionInfo.setRemindWay(userStatusBean.getActions().getRemind_way().getType());
                            if (KwaiAntiAddictionDispatcher.getIns().getDelegate() != null){
                                KwaiAntiAddictionDispatcher.getIns().getDelegate().didAddictInfoUpdate(addictionInfo);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }
}
