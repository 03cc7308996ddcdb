/*
 * Carries the response to a game account-bind command: the base error code, message and command,
 * plus optional real-name certification data. fromBundle decodes the certification JSON string
 * from a Bundle, and toIntent writes the same fields under the same key into an Intent's extras,
 * so the two round-trip. The two predicates use that data to decide whether the certification page
 * is shown and whether the user may close it.
 */
package com.kwai.opensdk.allin.internal.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.login.Response;
import com.kwai.opensdk.allin.internal.log.Log;

import org.json.JSONObject;

/**
 * 游戏绑定账号的响应类
 *
 */
public class GameBindKwaiResponse extends Response {

    private static final String KEY_CERTIFICATION = "certification";
    private CertificationInfo certificationInfo;

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        String certificationInfoString = bundle.getString(KEY_CERTIFICATION);
        // An absent or empty string leaves certificationInfo as it was. Invalid JSON is logged and
        // also leaves it unchanged.
        if (!TextUtils.isEmpty(certificationInfoString)) {
            try {
                JSONObject jsonObject = new JSONObject(certificationInfoString);
                certificationInfo = CertificationInfo.toCertificationInfo(jsonObject);
            } catch (Exception e) {
                Log.e(" GameBindKwaiResponse", "" + e.getMessage());
            }
        }
    }

    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }


    /**
     * 是否强制实名认证。
     * 1. 检查{@link #needCertification()}，如果实名认证标志为{@code false}，直接返回{@code false}；
     * 2. 否则检查canClose标志，可以关闭时返回{@code false}
     *
     * @return {@code true} is force certification.
     * @see #needCertification()
     * @see #getCertificationInfo()
     */
    public boolean isForceCertification() {
        // 如果needCertify为true，检查canClose标志，
        // 如果canClose为true，说明可以关闭实名认证，则直接返回false；
        return certificationInfo != null && certificationInfo.isNeedCertificate() && !certificationInfo.isCanClose();
    }

    /**
     * 是否显示实名认证页面
     *
     * @return {@code true} need certification
     * @see #isForceCertification()
     * @see #getCertificationInfo()
     */
    public boolean needCertification() {
        return certificationInfo != null && certificationInfo.isNeedCertificate();
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public void toIntent(Intent intent) {
        // The command goes both into a top-level extra and into the bundle below.
        intent.putExtra("kwai_command", getCommand());

        Bundle bundle = new Bundle();
        bundle.putInt("kwai_response_error_code", getErrorCode());
        bundle.putString("kwai_response_error_msg", getErrorMsg());
        bundle.putString("kwai_command", getCommand());
        if (certificationInfo != null) {
            // Written under the key fromBundle reads, so the receiving side can rebuild the
            // certification data.
            bundle.putString(KEY_CERTIFICATION,  CertificationInfo.toJsonObject(certificationInfo));
        }
        intent.putExtras(bundle);
    }
}
