/*
 * Lists login modes, each pairing a numeric value with a channel key, and maps channel keys back
 * to modes. Several modes share a key: Visitor, Kwai and KwaiWeb all use "ks". channelOf and
 * isSameChannel both compare by channel key, so modes sharing a key count as one channel.
 */
package com.kwai.common.user.login.model;

import android.text.TextUtils;

import java.util.List;

public enum LoginMode {
    Visitor(0, "ks"),
    Kwai(201, "ks"),
    KwaiWeb(202, "ks"),
    XiaoMi(301, "xiaomi"),
    QiHoo360(401, "360"),
    Baidu(501, "baidu"),
    YYBAO(601, "ysdk"),
    HUAWEI(701, "huawei"),
    OPPO(801, "oppo"),
    VIVO(901, "vivo"),
    LENOVO(1001, "lenovo"),
    Amigo(1101, "amigo"),
    MeiZu(1201, "meizu"),
    Coopad(1301, "coolpad"),
    Nubia(1401, "nubia"),
    Samsung(1501, "samsung"),
    M4399(1601, "4399"),
    UC(1701, "uc"),
    AnZhi(1801, "anzhi"),
    Dangle(1901, "dangle"),
    Bili(2001, "bili"),
    Douyu(2101, "douyu"),
    Guopan(2201, "guopan"),
    PengYouWan(2301, "pengyouwan"),
    PPS(2401, "pps"),
    Ifeng(2501, "ifeng"),
    TouTiao(2601, "toutiao"),
    YueWen(2701, "yuewen"),
    Letv(2801, "letv");

    /**
     * Numeric code exposed by getValue, for example 301 for XiaoMi.
     */
    int value;
    String channel;

    LoginMode(int value, String channel) {
        this.value = value;
        this.channel = channel;
    }

    public int getValue() {
        return value;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * False for a null or empty key; otherwise an exact, case-sensitive match on the channel key.
     */
    public boolean isChannel(String channel) {
        return !TextUtils.isEmpty(channel) && channel.equals(this.channel);
    }

    /**
     * Returns the first declared mode whose channel matches, so "ks" gives Visitor rather than
     * Kwai or KwaiWeb; an unknown, null or empty key gives null.
     */
    public static LoginMode channelOf(String channel) {
        LoginMode[] allModes = LoginMode.values();
        if (allModes != null && allModes.length > 0) {
            for (LoginMode mode : allModes) {
                if (mode.isChannel(channel)) {
                    return mode;
                }
            }
        }
        return null;
    }

    /** 某种渠道的登录, 是否含有其它渠道的登录 */
    public static boolean isSameChannel(List<LoginMode> channelModes) {
        // Null, empty and one-element lists count as one channel. Otherwise each mode is compared
        // with the first one's channel: [Visitor, KwaiWeb] gives true since both are "ks", while
        // [Visitor, XiaoMi] gives false.
        if (null != channelModes && channelModes.size() > 1) {
            String frist = channelModes.get(0).channel;
            for (int i = 1; i < channelModes.size(); i++) {
                LoginMode mode = channelModes.get(i);
                if (!frist.equals(mode.channel))
                    return false;
            }
            return true;
        } else {
            return true;
        }
    }
}
