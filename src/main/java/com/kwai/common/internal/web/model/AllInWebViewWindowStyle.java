package com.kwai.common.internal.web.model;

/**
 * How the game web view is shown: a full-screen activity, or a floating window laid over the
 * game's own activity.
 */
public enum AllInWebViewWindowStyle {
    FullScreen,
    Floating
}
