package com.kwai.common.plugins.interfaces;

import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;

/**
 * The account calls added after {@link IUser}: typed login, bind, token refresh and user info.
 */
public interface IUserV2 {

    /**
     * Logs in with the given type; false when the type is not supported.
     */
    boolean login(AllInUserListener listener, UserType.Login type, boolean needCheckPermission);

    boolean isSupportLoginWithoutUi(UserType.Login type);

    void switchLogin(UserType.Login type);

    boolean bind();

    boolean bind(UserType.Login type);

    void closeFloat();

    /**
     * Refreshes the login token; false when it cannot be done.
     */
    boolean refreshToken(AllInUserListener listener);

    void queryUserInfo(AllInUserInfoListener listener);

    void reportGameConsumption(double amount);
}
