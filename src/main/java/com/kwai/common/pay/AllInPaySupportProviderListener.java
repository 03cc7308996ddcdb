package com.kwai.common.pay;

import java.util.List;

/**
 * Answer to which pay providers can sign an auto-renewal agreement.
 */
public interface AllInPaySupportProviderListener {

  void onSuccess(List<Integer> providers);

  void onFailed(int code, String msg);
}
