/*
 * Reads and writes SDK state in Android SharedPreferences spread over four files:
 * "<channel>_open_sdk" for tokens, phone number and version info, "<channel>_open_sdk_store" for
 * per-game or per-biz flags and times, "open_sdk_store_common" for the server time, and
 * "all_in_sdk" for the device id. Most methods take a Context and a channel, and most of them
 * return a fixed default (null, "", false, 0 or true) when the context is null. The key-only get
 * and save overloads instead use the application context held by KwaiGameSDK and the channel from
 * CommonConfig. Gson turns GameLoginBean and MockUserInfo into JSON strings, while VersionInfo
 * goes through Java serialization plus Base64. Writes use the blocking commit, except the phone
 * number, which uses apply.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.google.gson.Gson;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.user.bean.MockUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class PreferenceUtil {

    /**
     * Format pattern that yields "<channel>_open_sdk" once filled with the configured channel, the
     * same name the Context-taking methods build by concatenation, so both groups share one file
     * when the channels agree.
     */
    private static final String SP_NAME = "%1$s_open_sdk";

    private static final String KEY_GAME_LOGIN = "gameLogin";

    private static final String KEY_USER_INFO = "userInfo";

    /**
     * Wipes every key in the channel's "_open_sdk" file (tokens, phone, version info, key-only
     * values) but leaves the "_open_sdk_store" flags and times untouched.
     */
    public static void clear(Context ct, String channel) {
        SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns "" instead of failing when the SDK has no application context yet, and also when the
     * key is absent.
     */
    public static String get(String key) {
        if (KwaiGameSDK.getApplicationContext() == null) {
            return "";
        }

        return getSharedPreferences().getString(key, "");
    }

    /**
     * Same as the one-argument form, but def stands in both for a missing context and for a
     * missing key.
     */
    public static String get(String key, String def) {
        if (KwaiGameSDK.getApplicationContext() == null) {
            return def;
        }

        return getSharedPreferences().getString(key, def);
    }

    /**
     * The device id lives in a channel-independent file, so it survives clear; null means
     * saveDeviceId never stored one.
     */
    public static String getDeviceId(Context ct) {
        return ct
                .getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE)
                .getString("DeviceId", null);
    }

    /**
     * Null for a missing or empty value; otherwise the JSON written by saveGameLogin is parsed,
     * and a malformed value lets Gson's exception reach the caller.
     */
    public static GameLoginBean getGameLogin() {
        String gameLoginJsonStr = get(KEY_GAME_LOGIN);
        if (TextUtils.isEmpty(gameLoginJsonStr)) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(gameLoginJsonStr, GameLoginBean.class);
    }

    /**
     * Null for a null context or a missing or empty string; otherwise a GameToken is rebuilt from
     * the JSON that saveGameToken wrote with toJSON.
     */
    public static GameToken getGameToken(Context ct, String channel) {
        GameToken gameToken = null;
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk",
                    Context.MODE_PRIVATE);
            String tokenStr = pref.getString("gameToken", null);
            if (!TextUtils.isEmpty(tokenStr)) {
                gameToken = new GameToken(tokenStr);
            }
        }
        return gameToken;
    }

    /**
     * Unlike most readers, there is no null check on ct; "" when no phone number was saved.
     */
    public static String getLastInputPhoneNum(Context ct, String channel) {
        SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk",
                Context.MODE_PRIVATE);
        return pref.getString("phone", "");
    }

    /**
     * Single value per channel, not per biz; null both for a null context and when never saved.
     */
    public static String getLastSaveTime(Context ct, String channel) {
        String time = null;
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            time = pref.getString("gameShowLastTime", null);
        }

        return time;
    }

    /**
     * Key is "lastStatus" plus bizId; a null context gives null but a missing key gives "", so
     * callers can see two different empty results.
     */
    public static String getLastStatus(Context ct, String bizId, String channel) {
        String time = null;
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            time = pref.getString("lastStatus" + bizId, "");
        }

        return time;
    }

    /**
     * Reads the token that save(Context, String, String, String) stored under "other_token"; null
     * if absent.
     */
    public static String getOpenSToken(Context ct, String channel) {
        return ct
                .getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE)
                .getString("other_token", null);
    }

    /**
     * Refresh tokens are kept per game: gameId "123" reads key "refreshToken_123". A stored empty
     * string is treated like a missing one and yields null.
     */
    public static String getRefreshToken(Context ct, String gameId, String channel) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            String refreshToken = pref.getString("refreshToken_" + gameId, null);
            if (!TextUtils.isEmpty(refreshToken)) {
                return refreshToken;
            }
        }
        return null;
    }

    /**
     * 0 both for a null context and for a biz with no stored value.
     */
    public static long getRestTimeWithoutUI(Context ct, String bizId, String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            return pref.getLong("restTime" + bizId, 0l);
        }

        return 0l;
    }

    /**
     * The key spelling "servert_time" must stay identical to the one in saveServerTime.
     */
    public static String getServerTime(Context ct) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences("open_sdk_store_common",
                    Context.MODE_PRIVATE);
            return pref.getString("servert_time", "");
        }

        return "";
    }

    /**
     * Callers must first check that the application context is non-null, as get and save do. With
     * channel "abc" the file name becomes "abc_open_sdk".
     */
    private static SharedPreferences getSharedPreferences() {
        String spName = String.format(SP_NAME, CommonConfig.getInstance().getChannel());
        return KwaiGameSDK.getApplicationContext()
                .getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Null for a missing or empty value; otherwise the JSON written by saveUserInfo is parsed with
     * Gson.
     */
    public static MockUserInfo getUserInfo() {
        String userInfoJson = get(KEY_USER_INFO);
        if (TextUtils.isEmpty(userInfoJson)) {
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(userInfoJson, MockUserInfo.class);
    }

    /**
     * Returns "" rather than null for a null context, a missing key or an empty value.
     */
    public static String getUserPlayGameTime(Context ct, String bizId, String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            String time = pref.getString("userGameTime" + bizId, null);
            if (!TextUtils.isEmpty(time)) {
                return time;
            }
        }

        return "";
    }

    /**
     * Reverses saveVersion: Base64-decode the stored string, then Java-deserialize it. IOException
     * and ClassNotFoundException are swallowed and leave the result null.
     */
    public static VersionInfo getVersion(Context ct, String channel) {
        VersionInfo versionInfo = null;
        try {
            SharedPreferences perf = ct.getSharedPreferences(channel + "_open_sdk",
                    Context.MODE_PRIVATE);
            String savedVersion = perf.getString("version_info", null);
            if (!TextUtils.isEmpty(savedVersion)) {
                byte[] base64Bytes = Base64.decode(savedVersion.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                versionInfo = (VersionInfo) ois.readObject();
            }
        } catch (IOException e) {
            //nothing to do
        } catch (ClassNotFoundException e) {
            //nothing to do
        }

        return versionInfo;
    }

    /**
     * Tells a never-stored flag apart from a stored false, which isAdults cannot do because it
     * defaults to false.
     */
    public static boolean hasAdultKey(Context ct, String gameId, String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            boolean had = pref.contains("isAdults" + gameId);
            return had;
        }

        return false;
    }

    /**
     * Defaults to true, so a biz with no stored flag, or a null context, counts as "show the tip".
     */
    public static boolean hasShowTip(Context ct, String bizId, String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            return pref.getBoolean("gameShow" + bizId, true);
        }

        return true;
    }

    /**
     * Migrates the legacy single "refreshToken" key to the per-game key, using the gameId of the
     * stored GameToken. If no GameToken is stored yet, the legacy value is kept for a later call.
     * After copying, the legacy key is overwritten with "", which the isEmpty check then treats as
     * done, so repeated calls do nothing.
     */
    public static void hotfixOldVersionRefreshToken(Context ct, String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk",
                    Context.MODE_PRIVATE);
            String refreshToken = pref.getString("refreshToken", null);
            if (!TextUtils.isEmpty(refreshToken)) {
                GameToken gameToken = getGameToken(ct, channel);
                if (gameToken != null) {
                    saveRefreshToken(ct, gameToken.getGameId(), refreshToken, channel);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("refreshToken", "");
                    editor.commit();
                }
            }
        }
    }

    /**
     * False for a null context and for a missing key; use hasAdultKey to tell those apart from a
     * stored false.
     */
    public static boolean isAdults(Context ct, String gameId, String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            return pref.getBoolean("isAdults" + gameId, false);
        }

        return false;
    }

    /**
     * In this class the flag is only ever set to true, by saveRealNameRegisterAsTrue.
     */
    public static boolean isRealNameRegister(Context ct, String gameId, String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            return pref.getBoolean("realNameRegister" + gameId, false);
        }

        return false;
    }

    /**
     * Both values go into one commit, so they are stored together; getOpenSToken reads the first
     * one back. ct must not be null.
     */
    public static void save(Context ct, String channel, String openSToken, String openS) {
        SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("other_token", openSToken);
        editor.putString("other_s", openS);
        editor.commit();
    }

    /**
     * Stored in "all_in_sdk", which clear does not touch; a null deviceId makes putString behave
     * as a removal of the key.
     */
    public static void saveDeviceId(
            Context ct,
            String deviceId) {
        SharedPreferences pref =
                ct.getSharedPreferences(
                        "all_in_sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("DeviceId", deviceId);
        editor.commit();
    }

    /**
     * False both when no application context exists and when commit reports a failed write.
     */
    public static boolean save(String key, String value) {
        boolean result;
        if (KwaiGameSDK.getApplicationContext() == null) {
            result = false;
        } else {
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            edit.putString(key, value);
            result = edit.commit();
        }

        return result;
    }

    /**
     * Stored as Gson JSON under "gameLogin" in the configured channel's file; the result is that
     * of save.
     */
    public static boolean saveGameLogin(GameLoginBean gameLogin) {
        Gson gson = new Gson();
        String gameLoginJson = gson.toJson(gameLogin);
        return save(KEY_GAME_LOGIN, gameLoginJson);
    }

    /**
     * A null context or token is ignored without writing anything.
     */
    public static void saveGameToken(Context ct, GameToken gameToken, String channel) {
        if (ct != null && gameToken != null) {
            SharedPreferences pref =
                    ct.getSharedPreferences(channel + "_open_sdk",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("gameToken", gameToken.toJSON());
            editor.commit();
        }
    }

    public static void saveIsAdults(Context ct, String gameId,
            boolean isAdults,
            String channel) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.
                            getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isAdults" + gameId, isAdults);
            editor.commit();
        }
    }

    /**
     * Uses apply, so the write happens in the background and no success result is available,
     * unlike the commit-based setters.
     */
    public static void saveLastInputPhoneNum(Context ct, String channel, String phone) {
        SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("phone", phone);
        editor.apply();
    }

    /**
     * Only one time per channel is kept; each call overwrites the previous one.
     */
    public static void saveLastSaveTime(Context ct, String channel, String time) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.
                            getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("gameShowLastTime", time);
            editor.commit();
        }
    }

    /**
     * Per-biz key "lastStatus" plus bizId, read back by getLastStatus.
     */
    public static void saveLastStatus(Context ct, String bizId, String status, String channel) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.
                            getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("lastStatus" + bizId, status);
            editor.commit();
        }
    }

    public static void saveRealNameRegisterAsTrue(Context ct, String gameId, String channel) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.
                            getSharedPreferences(channel + "_open_sdk_store",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("realNameRegister" + gameId, true);
            editor.commit();
        }
    }

    /**
     * An empty or null token is skipped, so this method cannot clear a stored refresh token.
     */
    public static void saveRefreshToken(Context ct, String gameId, String refreshToken,
            String channel) {
        if (ct != null) {
            if (!TextUtils.isEmpty(refreshToken)) {
                SharedPreferences pref =
                        ct.getSharedPreferences(channel + "_open_sdk",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("refreshToken_" + gameId, refreshToken);
                editor.commit();
            }
        }
    }

    /**
     * Per-biz long under "restTime" plus bizId, read back by getRestTimeWithoutUI.
     */
    public static void saveRestTimeWithoutUI(Context ct, String bizId, long milSecond,
            String channel) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences(channel + "_open_sdk_store",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("restTime" + bizId, milSecond);

            editor.commit();
        }
    }

    /**
     * Channel-independent: written to "open_sdk_store_common" so every channel reads the same
     * value.
     */
    public static void saveServerTime(Context ct, String time) {
        if (ct != null) {
            SharedPreferences pref = ct.getSharedPreferences("open_sdk_store_common",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("servert_time", time);
            editor.commit();
        }
    }

    /**
     * Pairs with hasShowTip, which treats a missing flag as true.
     */
    public static void saveShowTip(Context ct, String bizId, boolean show, String channel) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("gameShow" + bizId, show);
            editor.commit();
        }
    }

    /**
     * Stored under "relaxTime" plus bizId; no getter in this class reads that key.
     */
    public static void saveUserDissmissRexlaxDialogTime(Context ct, String bizId, long milSecond,
            String channel) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.
                            getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("relaxTime" + bizId, milSecond);
            editor.commit();
        }
    }

    /**
     * Same JSON-through-save path as saveGameLogin, under the "userInfo" key.
     */
    public static boolean saveUserInfo(MockUserInfo userInfo) {
        Gson gson = new Gson();
        String userInfoJson = gson.toJson(userInfo);
        return save(KEY_USER_INFO, userInfoJson);
    }

    /**
     * Per-biz string under "userGameTime" plus bizId, read back by getUserPlayGameTime.
     */
    public static void saveUserPlayGameTime(Context ct, String bizId, String time, String channel) {
        if (ct != null) {
            SharedPreferences pref =
                    ct.
                            getSharedPreferences(channel + "_open_sdk_store", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("userGameTime" + bizId, time);
            editor.commit();
        }
    }

    /**
     * Java-serializes versionInfo, then Base64-encodes it so the bytes fit in a string preference.
     * An IOException, such as a non-serializable field, drops the write silently and keeps any
     * older stored value.
     */
    public static void saveVersion(Context ct, VersionInfo versionInfo, String channel) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(versionInfo);
            byte[] base64Bytes = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            String base64Str = new String(base64Bytes);
            SharedPreferences perf =
                    ct.
                            getSharedPreferences(channel + "_open_sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = perf.edit();
            editor.putString("version_info", base64Str);
            editor.commit();
        } catch (IOException e) {
            //nothing to do
        }
    }

}
