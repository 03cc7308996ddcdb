package com.kwai.common.antiaddict;

/**
 * The game's side of anti-addiction: the SDK asks whether play is going on and tells the game
 * when the player's limits change or the player must be logged out.
 */
public interface AllInAntiAddictDelegate {

    /**
     * Whether the player is in a game session right now (time counts only then).
     */
    boolean isGaming();

    /**
     * The player's play time is used up; the game must log the player out.
     */
    void forceLogout();

    void didAddictInfoUpdate(AddictionInfo info);
}
