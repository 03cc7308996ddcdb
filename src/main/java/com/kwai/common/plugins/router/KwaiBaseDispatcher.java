package com.kwai.common.plugins.router;

import com.kwai.common.plugins.PluginsManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the dispatchers that route calls to the plugin of one interface, T (the type argument
 * of the subclass). The plugin comes from PluginsManager; a dispatcher that also implements T is
 * never its own plugin.
 */
public abstract class KwaiBaseDispatcher<T> {

    private volatile T mPlugin;

    /**
     * Looks the plugin up again, dropping the one found before.
     */
    public void init() {
        mPlugin = lookup();
    }

    /**
     * The plugin for T, looked up on first use and kept once found; null while there is none.
     */
    protected T getPlugin() {
        T plugin = mPlugin;
        if (plugin == null) {
            plugin = lookup();
            mPlugin = plugin;
        }
        return plugin;
    }

    private T lookup() {
        Class<T> type = pluginType();
        return type == null ? null : PluginsManager.getInstance().getPluginInstance(type, this);
    }

    @SuppressWarnings("unchecked")
    private Class<T> pluginType() {
        Class<?> cls = getClass();
        while (cls != null && cls.getSuperclass() != KwaiBaseDispatcher.class) {
            cls = cls.getSuperclass();
        }
        if (cls == null) {
            return null;
        }
        Type type = cls.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<T>) arg;
            }
            if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                return (Class<T>) ((ParameterizedType) arg).getRawType();
            }
        }
        return null;
    }
}
