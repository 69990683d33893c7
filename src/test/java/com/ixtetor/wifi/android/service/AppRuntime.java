/*
 * Helpers that drive the app's runtime from a Robolectric test. startService starts ACNService the
 * way the app does and then builds the service from the recorded intent. until pumps the main
 * looper while polling a condition, and awaitWorkers joins the app's own threads. joinWhenAsked
 * combines them: it waits, with the looper running, until the app has added a network config for
 * the SSID, and only then tells TestSdk the phone is on that network.
 */
package com.ixtetor.wifi.android.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lordalin.wifi.android.TestSdk;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's runtime as the app starts it, for the tests: the service started by class with its
 * action, the app's worker threads, and the phone's Wi-Fi joining the network the app asks for.
 */
public final class AppRuntime {
    /**
     * Static helpers only; never instantiated.
     */
    private AppRuntime() {
    }

    /** Login, check, upload and update threads of one test end before the next test starts. */
    public static void awaitWorkers() throws InterruptedException {
        String[] packages = { "com.ixtetor.", "com.lordalin." };
        // The thread set is a snapshot taken now, so threads started after this loop begins are
        // not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joining the calling thread would block for the whole timeout, so it is skipped.
            if (thread == Thread.currentThread()) {
                continue;
            }
            // A thread counts as the app's if any stack frame is in one of the prefixes; it is
            // joined for up to 20 seconds, and the labelled break makes sure it is joined only
            // once.
            search: for (StackTraceElement frame : thread.getStackTrace()) {
                for (String pkg : packages) {
                    if (frame.getClassName().startsWith(pkg)) {
                        thread.join(20000);
                        break search;
                    }
                }
            }
        }
    }

    /** ACNService.startService as the app calls it; the service is created from the intent it sent. */
    public static ACNService startService(Context context, String action) {
        ACNService.startService(context, action);
        // The real call only records the intent, so building the service from it gives
        // onStartCommand the same action the app sent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ACNService service = Robolectric.buildService(ACNService.class, intent).create().startCommand(0, 1).get();
        // Runs what the service posted to the main looper during start-up before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Runs the main looper until the condition holds (or fails after timeoutMs). */
    public static void until(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper is idled before every check, so the condition is tested at least once
            // even when the timeout has already passed; the assertion fails only after a check
            // returns false past the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Plays the phone's Wi-Fi: once the app has asked to join ssid, the phone is connected to it
     * (and sees the given networks).
     */
    public static void joinWhenAsked(final String ssid, String... scanned) throws Exception {
        final WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        until("the app asks to join " + ssid, 10000, new Callable<Boolean>() {
            public Boolean call() {
                for (WifiConfiguration config : wm.getConfiguredNetworks()) {
                    // WifiConfiguration.SSID stores the name in double quotes, so the match
                    // compares against the quoted ssid.
                    if (("\"" + ssid + "\"").equals(config.SSID)) {
                        return true;
                    }
                }
                return false;
            }
        });
        TestSdk.wifi(ssid, scanned);
    }
}
