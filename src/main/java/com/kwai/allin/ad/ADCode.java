package com.kwai.allin.ad;

/**
 * Result codes the ad layer gives its listeners, and their messages. 0 is success; 101 to 109 come
 * from a load or a show; the negative codes come from the position API (ADApiV2).
 */
public class ADCode {

    public static String code2msg(int code) {
        switch (code) {
            case 0:
                return "success";
            case 101:
                return "ad load failed";
            case 102:
                return "params error, slotId is null";
            case 103:
                return "ad type not supported";
            case 104:
                return "ad skipped";
            case 106:
                return "ad is loading";
            case 107:
                return "no network or no ad";
            case 108:
                return "ad closed without show";
            case 109:
                return "ad load time out";
            case -200003:
                return "no slot id for the position";
            case -200004:
                return "no ad channel for the position";
            case -200005:
                return "ad config or channel not ready";
            case -200006:
                return "position not registered";
            case -200007:
                return "local ad play limit reached";
            case -200008:
                return "reward video closed without show too often";
            case -200009:
                return "ad exposure limit reached";
            case -200010:
                return "ad exposure interval too short";
            default:
                return "unknown error:" + code;
        }
    }
}
