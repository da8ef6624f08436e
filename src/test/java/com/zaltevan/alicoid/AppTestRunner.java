package com.zaltevan.alicoid;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries 13 old org.apache.http classes (e.g. conn.ssl.SSLSocketFactory). Inside the
 * sandbox those shadow httpclient 4.5's copies and DefaultHttpClient fails on https:// with
 * IncompatibleClassChangeError. Loading all of org.apache.http outside the sandbox, from the
 * class path (where httpclient is listed before android-all), gives one consistent set.
 * Use it for every Robolectric test class (one shared sandbox, one set of classes).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                // Sandboxes are cached by InstrumentationConfiguration.equals(), which ignores
                // doNotAcquirePackage: without a class entry too, a sandbox made earlier by the
                // plain RobolectricTestRunner (same JVM) is reused and the fix silently vanishes.
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
