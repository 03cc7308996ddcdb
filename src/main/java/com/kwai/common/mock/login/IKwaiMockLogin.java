package com.kwai.common.mock.login;

import com.kwai.common.mock.login.bean.MobileTokenBean;

import java.util.List;

/**
 * The screen side of the SDK's own phone login, driven by MockLoginPresenter.
 */
public interface IKwaiMockLogin {
    /** The phone is bound to several accounts: let the player pick one. */
    void showMultiUserSelect(List<MobileTokenBean.UserInfo> userInfos, String phone, String multiUserToken);

    void showWelcome(String userName);
}
