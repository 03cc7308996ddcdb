package com.kwai.allin.ad;

/**
 * The listener the game passes for an ad position or scene. It hears every callback an ad can
 * give: load, show, click, close, completion and reward.
 */
public abstract class OnADSceneListener extends OnADRewardListener {
}
