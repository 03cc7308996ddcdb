package com.kwai.common.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the plugin instances of this app (the channel SDK, user, pay, cash, logs, ...) and hands
 * them out by interface. A plugin registered for an interface wins; with none registered, the
 * default creator (set by KwaiMockDataRegistry) is asked; with neither there is no plugin (null).
 */
public class PluginsManager {

    /**
     * Supplies a plugin for an interface no registered plugin implements; null for none.
     */
    public interface DefaultPluginCreator {
        Object getPlugin(Class cls);
    }

    private static final PluginsManager INSTANCE = new PluginsManager();

    /**
     * Registration order is lookup order.
     */
    private final List<Object> mPlugins = new CopyOnWriteArrayList<>();
    private volatile DefaultPluginCreator mDefaultPluginCreator;

    private PluginsManager() {
    }

    public static PluginsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a plugin. A null plugin, the same instance again or a second instance of the same class
     * is ignored. Returns whether it was added.
     */
    public boolean registerPlugin(Object plugin) {
        if (plugin == null) {
            return false;
        }
        for (Object o : mPlugins) {
            if (o == plugin || o.getClass() == plugin.getClass()) {
                return false;
            }
        }
        mPlugins.add(plugin);
        return true;
    }

    /**
     * Forgets every registered plugin and the default creator.
     */
    public void clear() {
        mPlugins.clear();
        mDefaultPluginCreator = null;
    }

    public void setDefaultPluginCreator(DefaultPluginCreator creator) {
        mDefaultPluginCreator = creator;
    }

    /**
     * The first registered plugin implementing cls, else the default creator's plugin for cls
     * (when it does implement cls), else null.
     */
    public <T> T getPluginInstance(Class<T> cls) {
        return getPluginInstance(cls, null);
    }

    /**
     * As getPluginInstance(cls), passing over except; a dispatcher that implements the interface
     * it routes uses this so that it never routes to itself.
     */
    public <T> T getPluginInstance(Class<T> cls, Object except) {
        if (cls == null) {
            return null;
        }
        for (Object o : mPlugins) {
            if (o != except && cls.isInstance(o)) {
                return cls.cast(o);
            }
        }
        return fromDefaultCreator(cls, except);
    }

    /**
     * Every registered plugin implementing cls, in registration order. With none registered, a
     * list of the default creator's plugin for cls, or an empty list. Never null.
     */
    public <T> List<T> getPluginList(Class<T> cls) {
        List<T> result = new ArrayList<>();
        if (cls == null) {
            return result;
        }
        for (Object o : mPlugins) {
            if (cls.isInstance(o)) {
                result.add(cls.cast(o));
            }
        }
        if (result.isEmpty()) {
            T plugin = fromDefaultCreator(cls, null);
            if (plugin != null) {
                result.add(plugin);
            }
        }
        return result;
    }

    private <T> T fromDefaultCreator(Class<T> cls, Object except) {
        DefaultPluginCreator creator = mDefaultPluginCreator;
        if (creator == null) {
            return null;
        }
        Object plugin = creator.getPlugin(cls);
        return plugin != except && cls.isInstance(plugin) ? cls.cast(plugin) : null;
    }
}
