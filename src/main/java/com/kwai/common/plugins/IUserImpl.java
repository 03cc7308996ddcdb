package com.kwai.common.plugins;

import com.kwai.common.plugins.interfaces.IUser;

/**
 * Base of a channel's user plugin that declares which methods it supports: the subclass fills
 * methods (in its static initialiser) with the names KwaiUserDispatcher asks about.
 */
public abstract class IUserImpl implements IUser {

    /**
     * Names of the supported methods; null means none.
     */
    protected static String[] methods;

    public boolean isMethodSupport(String methodName) {
        String[] supported = methods;
        if (supported == null || methodName == null) {
            return false;
        }
        for (String name : supported) {
            if (methodName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dispatcher passes purchases on as GamePurchaseEvent itself, so a plugin need not act.
     */
    public void reportGameConsumption(double amount) {
    }
}
