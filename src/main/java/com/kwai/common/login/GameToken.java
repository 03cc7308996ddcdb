/*
 * Represents a game login token with its flags (tourist, standalone, new user, obtained by
 * refresh) plus anti-addiction and certification info. It can be built from explicit values
 * through a chain of constructors that fill in defaults, from a GameLoginBean, or by parsing JSON.
 * toJSON writes the JSON that the string constructor reads back. certificationInfo, openId,
 * errorMsg and touristsUserInfo are not written. "result" is written but not read, so after a
 * round trip resultCode is 0.
 */
package com.kwai.common.login;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.mock.login.bean.GameLoginBean;

import org.json.JSONObject;

public class GameToken {
    /**
     * Key names used by toJSON. The JSON constructor spells the same names as literals and also
     * accepts camelCase fallbacks.
     */
    private final static String KEY_GAME_ID = "game_id";
    private final static String KEY_GAME_TOKEN = "game_token";
    private final static String KEY_TOKEN_SIGN = "token_sign";
    private final static String KEY_TOURIST = "tourist";
    private final static String KEY_TOURIST_WITH_ACCOUNT = "tourist_with_account";
    private final static String KEY_STANDALONE = "standalone";
    private final static String KEY_NEW_USER = "new_user";
    private final static String KEY_ADDICTION_INFO = "addictionInfo";


    private static final String TAG = "GameToken";

    /**
     * 防沉迷信息AddictionInfo
     */
    private AddictionInfo addictionInfo;
    private String gameId;
    private String gameToken;
    private String tokenSign;
    private boolean isNewUser = false;//是否为新用户
    private boolean isTourist;
    private boolean isStandAlone;//该Token是否为单机的Token
    /**
     * Written and read under the key "loginByRefreshToken", which has no constant.
     */
    private boolean loginByRefreshToken;//是否通过refreshGameToken获取的Token
    /**
     * Starts as "" rather than null and is never serialized.
     */
    private String openId = "";
    /**
     * Stored in JSON under "loginScope".
     */
    private String scope;
    private boolean isTouristWithAccount;
    /**
     * Never written by toJSON. GameLoginResponse sets it from its own bundle key.
     */
    private CertificationInfo certificationInfo;

    private String errorMsg = "";

    /**
     * Written to JSON as "result" but not read back by the JSON constructor.
     */
    private int resultCode;

    private KwaiTouristsUserInfo touristsUserInfo;


    /**
     * Defaults loginByRefreshToken to false.
     */
    public GameToken(String gameId, String gameToken, String tokenSign, boolean isTourist, boolean isStandAlone) {
        this(gameId, gameToken, tokenSign, isTourist, isStandAlone, false);
    }

    public GameToken(String gameId, String gameToken, String tokenSign, boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken) {
        this(gameId, gameToken, tokenSign, isTourist, isStandAlone, loginByRefreshToken, false);
    }


    /**
     * Defaults addictionInfo to null.
     */
    public GameToken(String gameId, String gameToken, String tokenSign,
                     boolean isTourist, boolean isStandAlone,
                     boolean loginByRefreshToken, boolean isNewUser) {
        this(gameId, gameToken, tokenSign, isTourist, isStandAlone, loginByRefreshToken, isNewUser, null);
    }

    /**
     * @param loginByRefreshToken  true 刷新得到
     */
    public GameToken(String gameId, String gameToken, String tokenSign,
                     boolean isTourist, boolean isStandAlone,
                     boolean loginByRefreshToken, boolean isNewUser, AddictionInfo addictionInfo) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.tokenSign = tokenSign;
        this.isTourist = isTourist;
        this.isStandAlone = isStandAlone;
        this.loginByRefreshToken = loginByRefreshToken;
        this.addictionInfo = addictionInfo;
        this.isNewUser = isNewUser;
    }

    /**
     * getAddiction() and its getRemind_way() must be non-null because both are dereferenced
     * without checks. Scope, openId and certification info are left at their defaults.
     */
    public GameToken(GameLoginBean gameLoginBean, boolean isTourist, boolean isStandAlone, boolean loginByRefreshToken) {
        this.gameId = gameLoginBean.getGame_id();
        this.gameToken = gameLoginBean.getGame_token();
        this.tokenSign = gameLoginBean.getToken_sign();
        this.isTourist = isTourist;
        this.isStandAlone = isStandAlone;
        this.loginByRefreshToken = loginByRefreshToken;

        GameLoginBean.AddictionBean addictionBean = gameLoginBean.getAddiction();
        // Copies each bean field into a new AddictionInfo. The remind way keeps only its type.
        AddictionInfo addictBean = new AddictionInfo();
        addictBean.setAnonymous(addictionBean.isAnonymous());
        addictBean.setCanClose(addictionBean.isCanClose());
        addictBean.setGameTimeLeft(addictionBean.getGameTimeLeft());
        addictBean.setInterval(addictionBean.getInterval());
        addictBean.setMessage(addictionBean.getMessage());
        addictBean.setRemindStatus(addictionBean.getRemind_status());
        addictBean.setRemindWay(addictionBean.getRemind_way().getType());
        addictBean.setStatus(addictionBean.getStatus());
        this.addictionInfo = addictBean;
        this.isNewUser = gameLoginBean.isNew_user();
    }


    /**
     * If parsing fails, the error is logged and the fields not yet assigned keep their defaults.
     * For input that is not JSON at all, gameId, gameToken and tokenSign stay null, openId stays
     * "" and every flag is false.
     */
    public GameToken(String gameTokenJSON) {
        try {
            JSONObject json = new JSONObject(gameTokenJSON);
            // 兼容原来的返回
            gameId = json.optString("game_id");
            if (TextUtils.isEmpty(gameId))
                gameId = json.optString("gameId");

            gameToken = json.optString("game_token");
            if (TextUtils.isEmpty(gameToken))
                gameToken = json.optString("gameToken");

            tokenSign = json.optString("token_sign");
            if (TextUtils.isEmpty(tokenSign))
                tokenSign = json.optString("tokenSign");

            // Missing or non-boolean values read as false.
            isTourist = json.optBoolean("tourist");
            isStandAlone = json.optBoolean("standalone");
            isNewUser = json.optBoolean("new_user");
            loginByRefreshToken = json.optBoolean("loginByRefreshToken");
            scope = json.optString("loginScope");

            // If "addictionInfo" is present but not an object, getJSONObject throws. Parsing stops
            // there, so isTouristWithAccount below stays false.
            if (json.has("addictionInfo")) {
                JSONObject addictionInfoJson = json.getJSONObject("addictionInfo");
                if (addictionInfoJson != null) {
                    addictionInfo = AddictionInfo.toAddictionInfo(addictionInfoJson);
                }
            }

            // Read last, so any exception earlier in this block leaves it false.
            this.isTouristWithAccount = json.optBoolean(KEY_TOURIST_WITH_ACCOUNT, false);
        } catch (Exception e) {
            Log.e("GameToken", "GameToken parse " + e.getMessage());
        }
    }

    /**
     * After an account is bound, the token is neither tourist nor standalone. The other flags,
     * including isTouristWithAccount, are unchanged.
     */
    public void bindSuccess() {
        isTourist = false;
        isStandAlone = false;
    }

    public AddictionInfo getAddictionInfo() {
        return addictionInfo;
    }

    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getOpenId() {
        return openId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenSign() {
        return tokenSign;
    }

    public KwaiTouristsUserInfo getTouristsUserInfo() {
        return touristsUserInfo;
    }

    public boolean isLoginByRefreshToken() {
        return loginByRefreshToken;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public boolean isStandAlone() {
        return isStandAlone;
    }

    public boolean isTourist() {
        return isTourist;
    }

    public boolean isTouristWithAccount() {
        return isTouristWithAccount;
    }

    public void setAddictionInfo(AddictionInfo addictionInfo) {
        this.addictionInfo = addictionInfo;
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public void setLoginByRefreshToken(boolean loginByRefreshToken) {
        this.loginByRefreshToken = loginByRefreshToken;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setStandAlone(boolean standAlone) {
        isStandAlone = standAlone;
    }

    public void setTokenSign(String tokenSign) {
        this.tokenSign = tokenSign;
    }

    public void setTourist(boolean tourist) {
        isTourist = tourist;
    }

    public void setTouristWithAccount(boolean touristWithAccount) {
        isTouristWithAccount = touristWithAccount;
    }

    public void setTouristsUserInfo(KwaiTouristsUserInfo touristsUserInfo) {
        this.touristsUserInfo = touristsUserInfo;
    }

    /**
     * Returns "" if building the JSON throws.
     */
    public String toJSON() {
        String gameTokenJSON = "";
        try {
            JSONObject json = new JSONObject();
            // org.json's put with a null value removes the key. A null gameId is therefore
            // omitted, and on reading back optString returns "" for it.
            json.put(KEY_GAME_ID, gameId);
            json.put(KEY_GAME_TOKEN, gameToken);
            json.put(KEY_TOKEN_SIGN, tokenSign);
            json.put(KEY_TOURIST, isTourist);
            json.put("loginByRefreshToken", loginByRefreshToken);
            json.put(KEY_STANDALONE, isStandAlone);
            json.put("loginScope", scope);
            json.put(KEY_NEW_USER, isNewUser);
            if (addictionInfo != null) {
                // Nested as an object so the JSON constructor can rebuild it with
                // AddictionInfo.toAddictionInfo.
                json.put(KEY_ADDICTION_INFO, addictionInfo.toJSONObject());

            }

            json.put(KEY_TOURIST_WITH_ACCOUNT, isTouristWithAccount);
            json.put("result", getResultCode());

            gameTokenJSON = json.toString();
        } catch (Exception e) {
            Log.e(TAG, " toJson error " + e.getMessage());
        }
        return gameTokenJSON;
    }


}
