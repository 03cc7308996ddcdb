package com.kwai.opensdk;

import java.util.Map;

public interface ResultCallback {
  /**
   * params holds the first value of each non-empty query name. schemeHost is the matched
   * registered entry, and path is "/" plus the URI path.
   */
  void onResult(Map<String, String> params, String path, String schemeHost);
}
