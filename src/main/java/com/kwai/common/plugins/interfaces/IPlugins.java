package com.kwai.common.plugins.interfaces;

/**
 * An SDK module that is set up lazily and tells which of its methods the channel supports.
 */
public interface IPlugins {

    void init();

    /**
     * Whether the named method works with the channel in use.
     */
    boolean isSupport(String methodName);
}
