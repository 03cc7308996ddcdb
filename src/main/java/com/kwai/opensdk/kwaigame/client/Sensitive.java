/*
 * Offers a static front for sensitive-word checks that forwards to the single implementation held
 * in the public static field sensitive, plus a parser that turns a JSON match report into a
 * SensitiveResult. The field must be set first. Otherwise the async call does nothing and never
 * calls the listener, and the sync call returns a fresh SensitiveResult.
 */
package com.kwai.opensdk.kwaigame.client;

import android.text.TextUtils;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.client.listener.SensitiveListener;
import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;
import com.kwai.opensdk.kwaigame.client.model.Word;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Sensitive {
    protected static final String TAG = "Sensitive";

    public static Sensitive sensitive;

    public static void isSensitiveWord(final String str, final List<String> type, final SensitiveListener detectSensitiveWordListener) {
        if (sensitive != null) {
            // The check runs in a Runnable handed to ThreadUtil.execute, so the listener is called
            // from wherever that runs, not from the caller.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    sensitive.isSensitiveWordImpl(str, type, detectSensitiveWordListener);
                }
            });
        }
    }

    public static SensitiveResult isSensitiveWordSync(String str, List<String> type) {
        if (sensitive != null) {
            return sensitive.isSensitiveWordImpl(str, type);
        } else {
            return new SensitiveResult();
        }
    }

    /**
     * Empty input gives code 1000. A parse error keeps the raw text in msg with no words. An empty
     * or missing matchResults array leaves code and words untouched.
     */
    public static SensitiveResult getTaboos(String matchResults) {
        SensitiveResult result = new SensitiveResult();
        if (!TextUtils.isEmpty(matchResults)) {
            try {
                JSONObject jsonObject = new JSONObject(matchResults);
                JSONArray matchResultsArray = jsonObject.optJSONArray("matchResults");
                if (matchResultsArray != null && matchResultsArray.length() > 0) {
                    result.words = new Word[matchResultsArray.length()];
                    for (int i = 0; i < matchResultsArray.length(); ++i) {
                        // A non-object element throws here, and the catch below replaces any words
                        // already filled with an empty array.
                        JSONObject map = (JSONObject) matchResultsArray.get(i);
                        result.words[i] = new Word();
                        // Missing keys read as empty text or 0; for example, position 3 and length
                        // 2 mark the two characters starting at index 3.
                        result.words[i].text = map.optString("matchedText");
                        result.words[i].startIndex = map.optInt("position");
                        result.words[i].length = map.optInt("length");
                        result.words[i].action = map.optString("action");
                    }

                    result.code = 0;
                }
            } catch (Exception e) {
                result.msg = matchResults;
                result.words = new Word[0];
            }
        } else {
            result.code = 1000;
            result.words = new Word[0];
        }
        return result;
    }

    protected abstract SensitiveResult isSensitiveWordImpl(final String str, final List<String> type);

    protected abstract void isSensitiveWordImpl(final String str, final List<String> type, final SensitiveListener detectSensitiveWordListener);
}
