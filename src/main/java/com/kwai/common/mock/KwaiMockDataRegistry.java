/*
 * Builds a fixed list of mock plugin objects once, when the class loads. inject installs a default
 * creator in PluginsManager that answers each plugin request with the first listed object that is
 * an instance of the requested class, or null if none is.
 */
package com.kwai.common.mock;

import com.kwai.common.plugins.PluginsManager;

import java.util.ArrayList;
import java.util.List;

public class KwaiMockDataRegistry {

    private static List<Object> sMockDataPlugins = new ArrayList<>();

    static {
        sMockDataPlugins.add(new KwaiMockUser());
        sMockDataPlugins.add(new KwaiMockPay());
        sMockDataPlugins.add(new KwaiMockSDK());
        sMockDataPlugins.add(new KwaiMockCash());
        sMockDataPlugins.add(new KwaiMockAddicted());
        sMockDataPlugins.add(new KwaiMockAutoRenewal());
        sMockDataPlugins.add(new KwaiMockCash());
        sMockDataPlugins.add(new KwaiMockAddicted());
    }

    public static void inject() {

        PluginsManager.getInstance().setDefaultPluginCreator(new PluginsManager.DefaultPluginCreator() {
            @Override
            public Object getPlugin(Class cls) {
                // The lookup is a linear scan in list order, so the position of an object in the
                // list decides which one serves a given type.
                for (Object o: sMockDataPlugins) {
                    if (cls.isInstance(o)) {
                        return o;
                    }
                }
                return null;
            }
        });

    }

}
