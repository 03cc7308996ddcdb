/*
 * Keeps one process-wide MXSec holding the init params, the context taken from them, and a
 * security wrapper that callers fetch for challenge, signing, encryption and environment checks.
 * init should run before getInitParams, isDebugMode or isTest, which throw IllegalStateException
 * while the params are null. getWrapper also works before setWrapper, but then it returns a fresh
 * do-nothing implementation and logs an error on each call.
 */
package com.dranorix.security;

import android.content.Context;
import android.util.Log;

import com.dranorix.security.configs.IMXSecInitParams;
import com.dranorix.security.wrapper.IKSecurityBase;

public class MXSec {
    /**
     * Set only by init from the params' getContext(), and null again after init(null).
     */
    private Context mContext;
    private IMXSecInitParams mInitParams;
    private IKSecurityBase mWrapper;

    /**
     * Holder idiom: the JVM creates sInstance when Holder is first loaded, on the first get()
     * call, and class initialization does this once without explicit locking.
     */
    private static final class Holder {
        private static final MXSec sInstance = new MXSec();
    }

    public static MXSec get() {
        return Holder.sInstance;
    }

    public Context getContext() {
        return this.mContext;
    }

    public IMXSecInitParams getInitParams() {
        IMXSecInitParams initParams = this.mInitParams;
        if (initParams != null) {
            return initParams;
        }
        throw new IllegalStateException("IMXSecInitParams cannot not null");
    }

    public IKSecurityBase getWrapper() {
        IKSecurityBase wrapper = this.mWrapper;
        if (wrapper == null) {
            // Fallback stub; not stored, so setWrapper() can still install the real one
            wrapper = new IKSecurityBase() {
                @Override
                public String challenge(String name, String key, int mode, String input) {
                    return "";
                }

                @Override
                public String localChallenge(String name, String key, int mode) {
                    return "";
                }

                @Override
                public String getSecurityValue(String name, String key, int mode, int flag) {
                    return "";
                }

                @Override
                public String atlasSign(String name, String key, int mode, String input) {
                    return "";
                }

                @Override
                public String atlasSignLite(String name, String key, int mode, String input) {
                    return "";
                }

                @Override
                public byte[] atlasEncrypt(String name, String key, int mode, byte[] data) {
                    return new byte[0];
                }

                @Override
                public byte[] atlasDecrypt(String name, String key, int mode, byte[] data) {
                    return new byte[0];
                }

                @Override
                public byte[] uEncrypt(String name, String key, int mode, byte[] data) {
                    return new byte[0];
                }

                @Override
                public byte[] uDecrypt(String name, String key, int mode, byte[] data) {
                    return new byte[0];
                }

                @Override
                public boolean detectEnvironment(String name, String key, int mode, int flag) {
                    return false;
                }
            };
            // Because the stub is rebuilt rather than stored, this error is logged on every
            // getWrapper call until a wrapper is set.
            Log.e("安全sdk", "必须先集成安全sdk https://wiki.example/pages/viewpage.action?pageId=111359014，调用 setWrapper() 接口 \n如果引用了安全SDK，请先初始化安全SDK模块，当前实现为默认实现。");
        }
        return wrapper;
    }

    /**
     * Replaces any earlier params and their context. Passing null makes later getInitParams calls
     * throw.
     */
    public MXSec init(IMXSecInitParams initParams) {
        this.mInitParams = initParams;
        this.mContext = initParams == null ? null : initParams.getContext();
        return this;
    }

    public boolean isDebugMode() {
        // Goes through getInitParams, so it throws IllegalStateException if init has not supplied
        // params; isTest behaves the same.
        return getInitParams().getCommonParams().isDebugMode();
    }

    public boolean isTest() {
        return getInitParams().getCommonParams().isTestMode();
    }

    public MXSec setWrapper(IKSecurityBase wrapper) {
        // Only the first non-null wrapper is kept: setWrapper(a) then setWrapper(b) leaves a
        // installed. setWrapper(null) on an empty slot leaves it empty, so a later call can still
        // install one.
        if (this.mWrapper == null) {
            this.mWrapper = wrapper;
        }
        return this;
    }
}
