package com.kwai.opensdk.platform;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party logins (QQ, WeChat). A platform is offered only when a login for it has been
 * registered (its SDK is in the app) and its app is installed on the device. The login exchanges
 * the platform's grant through IKwaiAPI.thirdLogin and answers the response.
 */
public final class PlatformManager {
    private static final String TAG = "PlatformManager";
    private static final PlatformManager INSTANCE = new PlatformManager();

    /** A platform's login. */
    public interface IPlatform {
        /** The package of the platform's app. */
        String getPackageName();

        void login(ThirdLoginRequest request, ILoginResponse response);
    }

    private final Map<KwaiLoginType, IPlatform> mPlatforms = new HashMap<>();
    private Context mContext;

    private PlatformManager() {
    }

    public static PlatformManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public synchronized void registerPlatform(KwaiLoginType type, IPlatform platform) {
        if (type == null) {
            return;
        }
        if (platform == null) {
            mPlatforms.remove(type);
        } else {
            mPlatforms.put(type, platform);
        }
    }

    public synchronized boolean isSupport(KwaiLoginType type, Context context) {
        IPlatform platform = mPlatforms.get(type);
        Context ctx = context != null ? context : mContext;
        if (platform == null || ctx == null) {
            return false;
        }
        try {
            ctx.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the platform's login; an unsupported platform fails at once with -1.
     */
    public void execute(ThirdLoginRequest request, ILoginResponse response) {
        IPlatform platform;
        synchronized (this) {
            platform = request == null ? null : mPlatforms.get(request.getLoginType());
        }
        if (platform == null || !isSupport(request.getLoginType(), request.getActivity())) {
            Log.e(TAG, "platform not support " + (request == null ? null : request.getLoginType()));
            if (response != null) {
                response.onFailed(-1, "platform not support");
            }
            return;
        }
        platform.login(request, response);
    }
}
