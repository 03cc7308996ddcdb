/*
 * Builds comma-separated authorization scope strings from user_info plus the scopes configured in
 * CommonConfig.
 */
package com.kwai.opensdk;

import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfig;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Description: 业务自己设置的配置项,比如授权
 */
public class BuzConfig {

  private static String SCOPE_USER_INFO = "user_info";
  public  static String STATE = "1234";
  public static String TYPE="code";

  /**
   * 获取登录的scope
   */
  public static String getLoginScope() {
    return SCOPE_USER_INFO + getTempScope(SCOPE_USER_INFO);
  }

  /**
   * 获取临时的scope
   */
  public static String getTempScope() {
    return getTempScope(null);
  }

  /**
   * 获取临时的scope
   *
   * @param exclude 要排除掉的scope
   */
  public static String getTempScope(String exclude) {
    // LinkedHashSet keeps insertion order and drops duplicates. When exclude is given, that scope
    // is removed, and a non-empty remainder gets a leading comma so it can be appended to that
    // scope. With configured scopes [live], getLoginScope gives user_info,live and getLiveScope
    // gives live,user_info. With none configured, getLoginScope gives just user_info, because the
    // remainder is empty and no comma is added.
    LinkedHashSet<String> scopeSet = new LinkedHashSet<String>();
    scopeSet.add(SCOPE_USER_INFO);
    Collection<String> scope = CommonConfig.getInstance().getScope();
    if (null != scope && scope.size() > 0) {
      scopeSet.addAll(scope);
    }
    if (!TextUtils.isEmpty(exclude)) {
      scopeSet.remove(exclude);
    }
    String scopeTemp = TextUtils.join(",", scopeSet);
    if (!TextUtils.isEmpty(scopeTemp)) {
      if (!TextUtils.isEmpty(exclude)) {
        scopeTemp = "," + scopeTemp;
      }
    } else {
      scopeTemp = "";
    }

    return scopeTemp;
  }

  public static String getLiveScope() {
    return "live" + getTempScope("live");
  }

  public static String getWatchScope() {
    return "watch_live" + getTempScope("watch_live");
  }
}
