/*
 * Stand-in for the phone that hosts the app: Robolectric plays the device, and this fills what its
 * SDK 35 host leaves empty (the system context that LocalActivityManager needs to embed the shells'
 * screens, a mounted SD card with free space). Tests and the start call prepare() before they open
 * a screen; waitFor() lets the main looper run while the app's background work and HTTP calls finish.
 */
package com.evdazo.f3.stub;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private Host() {
    }

    public static void prepare() throws Exception {
        Object thread = ReflectionHelpers.callStaticMethod(ActivityThread.class, "currentActivityThread");
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        Object apm = base.getPackageManager();
        Object pm = ReflectionHelpers.getField(apm, "mPM");
        Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
        ReflectionHelpers.setField(apm, "mPM", Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] {ipm}, (p, m, a) -> {
            if (m.getName().equals("getSdkSandboxPackageName")) {
                return "com.android.sdksandbox";
            }
            try {
                return m.invoke(pm, a);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
        ReflectionHelpers.setField(thread, "mSystemContext", base);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 80000, 80000);
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; false when
     * the time is up first.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
