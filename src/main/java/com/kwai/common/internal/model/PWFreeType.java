/*
 * Maps the integer codes 1, 2 and 3 to the three constants and back; toFreeType returns null for
 * any other code.
 */
package com.kwai.common.internal.model;

/**
 * 免单类型
 * 1 移动
 * 2 联通
 * 3 电信
 */
public enum PWFreeType {
    CMCC(1),
    CUCC(2),
    CTCC(3);

    int value;

    private PWFreeType(int value) {
        this.value = value;
    }

    public static PWFreeType toFreeType(int value) {
        if (value == 1) return CMCC;
        if (value == 2) return CUCC;
        if (value == 3) return CTCC;

        return null;
    }

    public int getValue() {
        return value;
    }

}
