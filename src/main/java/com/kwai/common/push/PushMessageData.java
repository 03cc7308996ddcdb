package com.kwai.common.push;

import android.text.TextUtils;

/**
 * One push message as PushProcess reads it from the payload. Text fields are "" when the payload
 * lacks them; mBadgeCount is -1 without a usable badge number.
 */
public class PushMessageData {

    /**
     * The notification text a vendor channel shows ("push_notification" of the payload).
     */
    public static class Content {
        public String mTitle;
        public String mBody;
    }

    /**
     * Whether a click hands the payload to the push channel ("click_payload").
     */
    public boolean mPayloadToPushChannel;
    public String mId;
    /**
     * The server's message id; the same message may arrive through more than one channel.
     */
    public String mPushId;
    public String mUri;
    public String mTitle;
    public String mBody;
    public String mSound;
    public String mServerKey;
    /**
     * The data sent back to the server with the arrive and click acks ("push_back").
     */
    public String mPushInfo;
    public int mBadgeCount = -1;
    /**
     * The whole payload as JSON text.
     */
    public String mPayloadJson;
    private Content mPushContent;

    /**
     * The message's title, or the notification text's title when the message has none.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(mTitle) && mPushContent != null) {
            return mPushContent.mTitle;
        }
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The message's body, or the notification text's body when the message has none.
     */
    public String getBody() {
        if (TextUtils.isEmpty(mBody) && mPushContent != null) {
            return mPushContent.mBody;
        }
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public Content getPushContent() {
        return mPushContent;
    }

    public void setPushContent(Content pushContent) {
        mPushContent = pushContent;
    }

    @Override
    public String toString() {
        return "PushMessageData{pushId='" + mPushId + "', title='" + getTitle() + "', uri='" + mUri + "'}";
    }
}
