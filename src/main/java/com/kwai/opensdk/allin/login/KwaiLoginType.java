/*
 * Enumerates the kinds of login, each a plain constant without data.
 */
package com.kwai.opensdk.allin.login;

public enum KwaiLoginType {
    APP,
    H5,
    VISITOR,
    STAND_ALONE,
    REFRESH,
    QQ,
    WEIXIN
}
