/*
 * Callbacks for account outcomes: success or account switch with an AccountModel, a failure with
 * code and message, or logout.
 */
package com.kwai.common.user;

import com.kwai.common.user.account.AccountModel;

public interface AllInUserListener {

  @Deprecated void onQueryResult(String accountData);

  void onSuccess(AccountModel account);

  void onError(int code, String message);

  void onSwitchAccount(AccountModel account);

  void onLogout();
}
