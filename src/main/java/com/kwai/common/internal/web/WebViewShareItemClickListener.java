package com.kwai.common.internal.web;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;

/**
 * Told which share target was picked in WebViewShareDialog.
 */
public interface WebViewShareItemClickListener {
    void onClick(AllInWebViewShareOption shareOption);
}
