package com.kwai.opensdk.allin.internal.log;

/**
 * The host's log sink. KwaiAPIFactory.init hands one to {@link Log}, which then forwards every
 * line to it.
 */
public interface ILog {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
