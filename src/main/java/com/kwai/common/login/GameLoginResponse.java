/*
 * Carries a game-login result as Bundle or Intent extras. It holds the error code and message from
 * Response, a GameToken serialized as JSON, a switch-account flag, and certification info
 * serialized as JSON. fromBundle rebuilds the object and toIntent writes it back. On read the
 * certification info is attached to the token, and toIntent takes it from the token, so it
 * survives a round trip only when a token is present.
 */
package com.kwai.common.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.antiaddict.CertificationInfo;

import org.json.JSONObject;

public class GameLoginResponse extends Response {


    /**
     * 是否切换用户：用来控制账户提示
     */
    public static final String GAME_IS_SWITCH_ACCOUNT = "switch_account";

    /**
     * 登录完结果文本
     */
    public static final String GAME_LOGIN_RESPONSE_GAME_TOKEN = "game_token";

    /**
     * 防沉迷
     */
    public static final String GAME_CERTIFICATION_INFO = "certificationInfo";

    /**
     * 是否切换账号
     */
    private boolean isSwitchAccount;

    //登录获得的token信息
    private GameToken gameToken;

    /**
     * 实名制、防沉迷信息
     */
    private CertificationInfo certificationInfo;

    public GameLoginResponse() {
    }

    public GameLoginResponse(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        String gameTokenJson = bundle.getString(GAME_LOGIN_RESPONSE_GAME_TOKEN);
        isSwitchAccount = bundle.getBoolean(GAME_IS_SWITCH_ACCOUNT);
        String certificationInfoString = bundle.getString(GAME_CERTIFICATION_INFO);
        if (!TextUtils.isEmpty(certificationInfoString)) {
            // Malformed certification JSON is ignored, which leaves certificationInfo null and
            // makes every certification check below return false.
            try {
                certificationInfo = CertificationInfo.toCertificationInfo(new JSONObject(certificationInfoString));
            } catch (Exception ignored) {
            }
        }
        // Certification is parsed first so it can be attached to the new token. With no token
        // JSON, gameToken stays null and the certification info is kept only on this object.
        if (!TextUtils.isEmpty(gameTokenJson)) {
            gameToken = new GameToken(gameTokenJson);
            gameToken.setCertificationInfo(certificationInfo);
        }
    }

    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }


    /**
     * The message is returned only when certification info exists, certification is not required,
     * and the message is non-empty. Otherwise the result is "".
     */
    public String getCertificationMsg() {
        if (certificationInfo != null && !isNeedCertification() && !TextUtils.isEmpty(certificationInfo.getMessage())) {
            return certificationInfo.getMessage();
        } else {
            return "";
        }
    }

    public GameToken getGameToken() {
        return gameToken;
    }

    /**
     * Forced means certification is required and cannot be closed. Without certification info the
     * result is false.
     */
    public boolean isForceCertification() {
        if (certificationInfo == null) {
            return false;
        } else {
            return isNeedCertification() && !certificationInfo.isCanClose();
        }
    }

    public boolean isNeedCertification() {
        return certificationInfo != null && certificationInfo.isNeedCertificate();
    }

    /**
     * Success means an error code of exactly 1.
     */
    public boolean isSuccess() {
        return getErrorCode() == 1;
    }

    public boolean isSwitchAccount() {
        return isSwitchAccount;
    }

    public void setGameToken(GameToken gameToken) {
        this.gameToken = gameToken;
    }

    public void setSwitchAccount(boolean switchAccount) {
        isSwitchAccount = switchAccount;
    }

    public void toIntent(Intent destIntent) {
        destIntent.putExtra("kwai_command", getCommand());
        Bundle fromBundle = new Bundle();

        fromBundle.putInt("kwai_response_error_code", getErrorCode());
        fromBundle.putString("kwai_response_error_msg", getErrorMsg());

        // With no token, the token key is left out, so a reader's fromBundle leaves gameToken
        // null.
        if (gameToken != null)
            fromBundle.putString(GAME_LOGIN_RESPONSE_GAME_TOKEN, gameToken.toJSON());

        fromBundle.putBoolean(GAME_IS_SWITCH_ACCOUNT, isSwitchAccount);

        // Certification comes from the token, not from this object's certificationInfo field. A
        // response whose certification info has no token therefore drops it.
        if (gameToken != null && gameToken.getCertificationInfo() != null)
            fromBundle.putString(GAME_CERTIFICATION_INFO, CertificationInfo.toJsonObject(gameToken.getCertificationInfo()));

        destIntent.putExtras(fromBundle);
    }
}
