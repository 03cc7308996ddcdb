/*
 * Translates Kwai SDK results into the codes used by the AllIn layer. Integer codes and payment
 * status names each run through an if-chain that starts from a fixed default. A helper joins a
 * code and a message into one text.
 */
package com.kwai.sdk;

/***
 * 错误码转换
 */

public class ErrorCodeUtils {



    /**
     * Checks five known values. For example, 1001 returns 1005, and an unmatched value such as
     * 1003 keeps the default of 2002.
     */
    public static int toAllInErrorCode(int code) {
        int newCode = 2002;
        if(code == 1001) {
            newCode = 1005;
        } else if(code == 1002) {
            newCode = 2007;
        }else if(code == 1004) {
            newCode = 2004;
        }else if(code == -100300100) {
            // This value passes through unchanged, while every other matched code is replaced.
            newCode = -100300100;
        }else if(code == -100300101) {
            newCode = 2007;
        }
        return newCode;

    }

    /**
     * For code 1002 and msg "x" this returns "code:1002-msg:x". String concatenation prints a null
     * msg as "null".
     */
    public static String toAllInMsg(Object code, String msg) {
        return "code:" + code + "-" + "msg:" + msg;
    }


    /**
     * kwaicode must be non-null because equals is called on it. Matching is exact and
     * case-sensitive, so "cancel" yields the default 3002. Several names share a result: four of
     * them give 3004, and two give 3019.
     */
    public static int toAllInPayErrorCode( String kwaicode) {
        int code = 3002;
        if(kwaicode.equals("NOT LOGIN")) {
            code = 3016;
        } else if(kwaicode.equals("CANCEL")) {
            code = 3003;
        }else if(kwaicode.equals("FAILURE")) {
            code = 3002;
        }else if(kwaicode.equals("SYSTEM_ERROR_RETRY_LATER")) {
            code = 3009;
        }else if(kwaicode.equals("MERCHANT_PERMISSIONS_DENIED")) {
            code = 3018;
        }else if(kwaicode.equals("INVALID_PARAM")) {
            code = 3004;
        }else if(kwaicode.equals("SIGN_INVALID_TIMESTAMP")){
            code = 3011;
        }else if(kwaicode.equals("SIGN_INVALID_SIGN")){
            code = 3015;
        }else if(kwaicode.equals("INVALID_MERCHANT_ID")){
            code = 3019;
        }else if(kwaicode.equals("MERCHANT_STATUS_ILLEGAL")){
            code = 3019;
        }else if(kwaicode.equals("SIGN_INVALID_VERSION")){
            code = 3004;
        }else if(kwaicode.equals("SIGN_INVALID_BIZ_CONTENT")){
            code = 3004;
        }else if(kwaicode.equals("RETURN_URL_INVALID")){
            code = 3004;
        }else if(kwaicode.equals("ERROR_FINISH")){
            code = 3024;
        }else if(kwaicode.equals("UNKNOWN")){
            code = 3021;
        }
        return code;

    }

}
