/*
 * Holds whether the user must complete real-name certification, the message to show, and whether
 * the prompt can be closed. It converts from a JSON object and to a JSON string using the keys
 * certificate, message and canClose.
 */
package com.kwai.common.antiaddict;

import android.util.Log;

import org.json.JSONObject;

/**
 * 认证信息
 */
public class CertificationInfo {
    private boolean needCertificate;
    private String message;
    private boolean canClose;

    public static CertificationInfo toCertificationInfo(JSONObject jsonObject) {
        CertificationInfo certificationInfo = null;
        if (jsonObject != null) {
            certificationInfo = new CertificationInfo();
            // A missing certificate key means no certification is required.
            certificationInfo.setNeedCertificate(jsonObject.optBoolean("certificate", false));
            if (!jsonObject.isNull("message")) {
                certificationInfo.setMessage(jsonObject.optString("message"));
            }
            certificationInfo.setCanClose(jsonObject.optBoolean("canClose"));
        }
        return certificationInfo;
    }

    /**
     * Returns an empty string for null input or on a JSON error, so callers must handle "" as well
     * as valid JSON.
     */
    public static String toJsonObject(CertificationInfo certificationInfo) {
        if (certificationInfo != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("certificate", certificationInfo.needCertificate);
                // org.json put removes a key given a null value, so a null message is simply
                // absent from the output.
                object.put("message", certificationInfo.message);
                object.put("canClose", certificationInfo.canClose);
                return object.toString();
            } catch (Exception e) {
                Log.e(" certificatioin error", "" + e.getMessage());
            }
        }
        return "";
    }

    public String getMessage() {
        return message;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public boolean isNeedCertificate() {
        return needCertificate;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNeedCertificate(boolean needCertificate) {
        this.needCertificate = needCertificate;
    }
}
