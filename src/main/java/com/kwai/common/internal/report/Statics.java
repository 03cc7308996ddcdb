package com.kwai.common.internal.report;

import com.kwai.common.pay.model.PayModel;
import com.kwai.common.user.UserType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The login, pay and privacy statistics of the SDK. Each call becomes one event, sent with
 * SDKReport.report; a null map is sent as no parameters, and the caller's map is not changed.
 */
public class Statics {

    private static void log(String event, Map<String, String> params) {
        Map<String, String> copy = new HashMap<>();
        if (params != null) {
            copy.putAll(params);
        }
        SDKReport.report(event, copy);
    }

    /**
     * The outcome of a login: result 1 success, 2 failed, 3 cancelled, with its details.
     */
    public static void logAllinLoginResult(Map<String, String> customInfo) {
        log(SDKReport.ALLIN_SDK_LOGIN, customInfo);
    }

    /**
     * A login-funnel event of the channel SDK.
     */
    public static void logAllinLoginShowOrClickEvent(String event, Map<String, String> params) {
        log(event, params);
    }

    /**
     * A pay-funnel event of the channel SDK.
     */
    public static void logAllinPayEvent(String event, Map<String, String> params) {
        log(event, params);
    }

    /**
     * The game asked for a login of this type (null: the channel's own login UI).
     */
    public static void logLoginClickWithType(UserType.Login type) {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", type == null ? "ui" : type.name().toLowerCase(Locale.US));
        log(SDKReport.ALLIN_SDK_CLICK_LOGIN, params);
    }

    /**
     * The game asked for a login with the SDK's UI.
     */
    public static void logLoginClickWithUI() {
        logLoginClickWithType(null);
    }

    /**
     * A login or real-name screen was shown or clicked.
     */
    public static void logLoginShowOrClick(String event, Map<String, String> params) {
        log(event, params);
    }

    public static void logLoginShowOrClick(String event) {
        log(event, null);
    }

    /**
     * The game called pay; the order's product, amount and role are sent (nothing for a null
     * model).
     */
    public static void logPayFuncCall(PayModel model) {
        Map<String, String> params = new HashMap<>();
        if (model != null) {
            params.put("order_id", model.getOrderId());
            params.put("product_id", model.getProductId());
            params.put("product_num", String.valueOf(model.getProductNum()));
            params.put("price", String.valueOf(model.getPrice()));
            params.put("server_id", model.getServerId());
            params.put("role_id", model.getRoleId());
        }
        log(SDKReport.ALLIN_SDK_GAME_CALL_PAY_FUNC, params);
    }

    /**
     * The outcome of a pay: result 1 paid, 2 failed or cancelled, with the order in extension.
     */
    public static void logPayResult(Map<String, String> customInfo) {
        log(SDKReport.ALLIN_SDK_PAY, customInfo);
    }

    /**
     * An order is being placed with the server.
     */
    public static void logPayStart() {
        log(SDKReport.ALLIN_SDK_PAY_START, null);
    }

    /**
     * The server's answer to placing the order: its code (1 success), message and order id.
     */
    public static void logPreparePayResult(int code, String message, String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(code));
        params.put("error_msg", message == null ? "" : message);
        params.put("order_id", orderId == null ? "" : orderId);
        log(SDKReport.ALLIN_SDK_PREPARE_PAY_RESULT, params);
    }

    /**
     * The privacy dialog was shown, agreed to or declined.
     */
    public static void privacyDialogEvent(String event, Map<String, String> params) {
        log(event, params);
    }
}
