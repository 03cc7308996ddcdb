package com.kwai.opensdk.allin.client.certificaiton;

import com.kwai.common.antiaddict.AddictionInfo;

/**
 * The game's side of anti-addiction: whether it is in play, and what to do on a forced logout or
 * a new addiction state.
 */
public interface GameAntiAddictListener {
    boolean isGaming();

    void onForceLogout();

    void onAddictInfoUpdate(AddictionInfo info);

    void syncAntiAddict();
}
