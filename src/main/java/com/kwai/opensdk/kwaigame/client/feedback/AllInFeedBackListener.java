package com.kwai.opensdk.kwaigame.client.feedback;

/**
 * Tells the game whether the player's feedback has a reply not read yet, each time that changes.
 */
public interface AllInFeedBackListener {

    void onNewReplyChange(boolean hasNew);
}
