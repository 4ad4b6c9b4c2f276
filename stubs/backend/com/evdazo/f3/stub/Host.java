/*
 * Stand-in for the phone that hosts the app: Robolectric plays the device, and this fills what its
 * SDK 35 host leaves empty (the system context that LocalActivityManager needs to embed the shells'
 * screens) and gives the device what a phone has: a mounted SD card with free space, a SIM card, a
 * device id, the phone-state permission granted, and the media provider's file scan. Tests and the start call prepare() before they open
 * a screen; waitFor() lets the main looper run while the app's background work and HTTP calls finish.
 */
package com.evdazo.f3.stub;

import android.Manifest;
import android.app.ActivityThread;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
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

    /** The phone's IMEI and its SIM card's IMSI. */
    public static final String DEVICE_ID = "860000000000017";
    public static final String SUBSCRIBER_ID = "460001234567890";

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) base.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(DEVICE_ID);
        shadowOf(telephony).setSubscriberId(SUBSCRIBER_ID);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 80000, 80000);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone's media provider, in the one call the platform makes of it here: an intent that
     * hands the camera a file:// output (the app targets SDK 23) has that file scanned and carries
     * the content address the scan gives.
     */
    public static class MediaProvider extends ContentProvider {
        private long nextId = 1;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return null;
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), nextId++));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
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
