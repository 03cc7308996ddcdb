package com.kwai.common.internal.check;

import android.content.Context;

/**
 * One integration check CheckManager runs on its check thread. Problems are logged under
 * CheckManager.TAG; a check never throws.
 */
public interface ICheck {
    void check(Context context);
}
