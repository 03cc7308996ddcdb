package com.kwai.standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so the app's static state (the ad layer's singletons,
 * the channels' caches, loads still in flight) starts fresh for every test, as it does for each
 * launch of the app. Costs a few seconds per test.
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
}
