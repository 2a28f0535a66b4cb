package com.cylerix.standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's device. Each test runs in a process of its own, as each start of the app
 * does on a phone: the app's singletons begin anew (a sandbox per test method, which a class name
 * that exists nowhere tells apart). android.Manifest.permission stays as on a phone, holding only
 * its constants (instrumented, it gains an instance field, and PermissionManager reads every field
 * of it as a permission name).
 */
public class DeviceTestRunner extends RobolectricTestRunner {

    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("android.Manifest$permission")
                .addInstrumentedClass("process.of." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
