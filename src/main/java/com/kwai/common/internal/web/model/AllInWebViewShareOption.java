package com.kwai.common.internal.web.model;

/**
 * Share targets of the game web view. Each has its own bit, so a set of targets is the OR of
 * their values (the "share_options" int of the web view).
 */
public enum AllInWebViewShareOption {
    KWAI(1),
    WECHAT(1 << 1),
    FRIEND(1 << 2),
    QQ(1 << 3),
    QZONE(1 << 4),
    WEIBO(1 << 5);

    private final int value;

    AllInWebViewShareOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The OR of the given options' bits; null entries are skipped.
     */
    public static int toValue(AllInWebViewShareOption... options) {
        int value = 0;
        if (options != null) {
            for (AllInWebViewShareOption option : options) {
                if (option != null) {
                    value |= option.value;
                }
            }
        }
        return value;
    }
}
