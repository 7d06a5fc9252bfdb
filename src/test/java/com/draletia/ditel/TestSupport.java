package com.draletia.ditel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend replacement, started before Conf is first read, and a wait
 * that runs the main looper while the app's HTTP clients answer on their own threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static backend.BackendServer backend() {
        return backend.BackendServer.start();
    }

    /**
     * A phone's external storage holds its DCIM folder, where the camera writes; FileProvider keeps
     * the roots it first resolved, from an earlier test's storage, so they are resolved anew.
     */
    public static void phoneStorage() {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
