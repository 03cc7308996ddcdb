/*
 * Carries one anti-addiction state: whether play is restricted, how and when to remind, the
 * message to show and remaining play time. toAddictionInfo reads it from JSON, and toJSONObject
 * writes it back under the same keys, with remind_way nested as an object holding "type". interval
 * is read by neither conversion, so it stays 0 unless setInterval is called.
 */
package com.kwai.common.antiaddict;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 沉迷消息
 */
public class AddictionInfo {

    //防沉迷状态
    public static final int STATUS_NORMAL = 0;

    //提醒状态
    public static final int STATUS_REMIND_NORMAL = 0;
    /**
     * STATUS_REMIND_TIME_LIMIT_TIP and STATUS_VISITOR_TIME_LIMIT share the value 1, so the two
     * can't be told apart by value alone.
     */
    public static final int STATUS_REMIND_TIME_LIMIT_TIP = 1;
    public static final int STATUS_VISITOR_TIME_LIMIT = 1;

    public static final int STATUS_REMIND_WAY_ALERT = 1;
    public static final int STATUS_REMIND_WAY_TOAST = 2;

    private int status;
    private boolean canClose;
    private String message;
    private boolean anonymous;
    private long interval;
    private int remindStatus;
    private int gameTimeLeft;
    /**
     * Alert is the default and is kept when the JSON gives no usable remind_way type.
     */
    private int remindWay = STATUS_REMIND_WAY_ALERT;


    /**
     * Returns null for null input. Missing keys fall back to the opt defaults: false for booleans
     * and 0 for ints, so a missing status counts as normal.
     */
    public static AddictionInfo toAddictionInfo(JSONObject jsonObject) {
        AddictionInfo addictionInfo = null;
        if (jsonObject != null) {
            addictionInfo = new AddictionInfo();
            addictionInfo.setCanClose(jsonObject.optBoolean("canClose"));
            // The isNull check leaves message null when the key is absent or JSON null.
            if (!jsonObject.isNull("message")) {
                addictionInfo.setMessage(jsonObject.optString("message"));
            }
            addictionInfo.setStatus(jsonObject.optInt("status"));
            addictionInfo.setAnonymous(jsonObject.optBoolean("anonymous"));
            addictionInfo.setRemindStatus(jsonObject.optInt("remind_status"));
            addictionInfo.setGameTimeLeft(jsonObject.optInt("gameTimeLeft"));
            try {
                // getJSONObject throws when remind_way is missing or not an object. The empty
                // catch then keeps the alert default.
                JSONObject remindWay = jsonObject.getJSONObject("remind_way");
                int type = remindWay.optInt("type");
                // A missing type reads as 0 and is ignored, so only a non-zero type overrides the
                // default.
                if (type != 0) {
                    addictionInfo.setRemindWay(type);
                }
            } catch (Exception e) {
            }
        }
        return addictionInfo;
    }

    public int getGameTimeLeft() {
        return gameTimeLeft;
    }

    public long getInterval() {
        return interval;
    }

    public String getMessage() {
        return message;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public int getRemindWay() {
        return remindWay;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public boolean isNormal() {
        return status == STATUS_NORMAL;
    }

    public boolean isRemindNormal() {
        return remindStatus == STATUS_REMIND_NORMAL;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public void setGameTimeLeft(int gameTimeLeft) {
        this.gameTimeLeft = gameTimeLeft;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public void setRemindWay(int remindWay) {
        this.remindWay = remindWay;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("canClose", canClose);
            jsonObject.put("gameTimeLeft", gameTimeLeft);
            // An empty or null message is left out, which toAddictionInfo reads back as a null
            // message.
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            jsonObject.put("anonymous", anonymous);
            jsonObject.put("remind_status", remindStatus);
            JSONObject remindWayObject = new JSONObject();
            remindWayObject.put("type", remindWay);
            jsonObject.put("remind_way", remindWayObject);
        } catch (Exception e) {
        }
        return jsonObject;
    }
}
