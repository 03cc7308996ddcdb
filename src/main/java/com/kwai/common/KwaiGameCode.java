/*
 * Extends Code with extra error codes and a Server interface of server reply codes. Its VERSION
 * and LOGIN_FAIL_CERTIFICATION hide Code's fields of the same name with the same values, and
 * Server.SUCCESS matches Code.SERVER_SUCCESS.
 */
package com.kwai.common;

public class KwaiGameCode extends Code {
    public static final String VERSION = "1.14.7";

    public static final int ERROR_CODE_INTERFACE_CHANNEL_NOT_SUPPORT = -1008;
    public static final int ERROR_CODE_FILE_RESOURCE_NOT_FOUND = 5000;
    public static final int ERROR_CODE_PAY_ACCOUNT = 3006;
    public static final int ERROR_CODE_PAY_FAIL = 3001;
    public static final int ERROR_CODE_PAY_ORDER_FAIL = 3002;
    public static final int ERROR_CODE_PAY_SERVER = 3004;
    public static final int ERROR_CODE_PAY_PRODUCT = 3005;
    public static final int ERROR_CODE_PAY_INVALID_ORDER = 3003;

    public static final int LOGIN_FAIL_CERTIFICATION = -100300101;

    public interface Server {
        // 服务端返回码
        int SUCCESS = 1;
        // 完全未成年
        int PAY_FAIL_NO_ADULT = 120;
        int PAY_FAIL_NO_REAL_NAME = 119;
    }


}
