package com.kwai.standin;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs each test in a sandbox of its own, so the app's static state (the ad layer's singletons,
 * the channels' caches, loads still in flight) starts fresh for every test, as it does for each
 * launch of the app. Costs a few seconds per test. As a device does, it creates the manifest's
 * content providers before the Application's onCreate, and a service of the manifest that the app
 * starts is created on its first start and given each start.
 */
public class FreshAppRunner extends RobolectricTestRunner {

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a class name no code has, unique to the test, makes the sandbox's configuration unique
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("fresh.app." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // the environment is the sandbox's own class, so it is reached by name
        ReflectionHelpers.callInstanceMethod(((AndroidSandbox) sandbox).getTestEnvironment(), "setInstallContentProviders",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[] {ServiceHost.class};
    }

    /**
     * The system's part of a service start: the manifest's service the intent resolves to is
     * created once, on the main thread, and given each start.
     */
    @Implements(Instrumentation.class)
    public static class ServiceHost extends ShadowInstrumentation {
        private final Map<ComponentName, Service> running = new HashMap<>();
        private int startId;

        @Override
        protected ComponentName startService(final Intent intent) {
            final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return super.startService(intent);
            }
            final ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            new Handler(Looper.getMainLooper()).post(() -> {
                Service service = running.get(name);
                if (service == null) {
                    try {
                        service = Robolectric.buildService(
                                Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    running.put(name, service);
                }
                service.onStartCommand(intent, 0, ++startId);
            });
            super.startService(intent);
            return name;
        }
    }
}
