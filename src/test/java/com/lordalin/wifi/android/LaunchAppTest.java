/*
 * Starts the app as a launcher would and follows its own screen changes. It finds the single
 * LAUNCHER activity in the package and builds it under Robolectric, then draws its window into a
 * bitmap and saves it. It then waits for the next activity that screen starts and repeats with
 * that intent. The loop ends after MAX_SCREENS screens or when nothing is started within the wait.
 */
package com.lordalin.wifi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start command (README): with the stand-in server up, starts the LAUNCHER activity of the
 * manifest under Robolectric, follows the screens the app opens by itself from there (splash, then
 * EULA, account or main screen) and writes a PNG of each to target/screenshots.
 * Run alone with: mvn -q test -Dtest=LaunchAppTest
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {
    /**
     * Upper bound on followed screens, so an app that keeps opening activities cannot loop
     * forever.
     */
    private static final int MAX_SCREENS = 4;

    @Test
    @SuppressWarnings("unchecked")
    public void launchLauncherActivityAndScreenshot() throws Exception {
        StandInServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one launcher activity must exist; the message lists what was found.
        assertEquals("launcher activities: " + found, 1, found.size());
        // Making the intent explicit gives it a component, whose class name the loop loads.
        intent.setClassName(ctx, found.get(0).activityInfo.name);
        System.out.println("LAUNCHER activity = " + found.get(0).activityInfo.name);

        // The splash prepares the databases in the background before it opens the next screen.
        long waitMs = 30000;
        // The first screen may take up to 30 seconds to move on; every later screen gets 2
        // seconds.
        for (int screen = 1; screen <= MAX_SCREENS && intent != null; screen++) {
            // The class comes from the component of the intent the previous screen started, or the
            // launcher intent on the first pass.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            screenshot(activity, screen + "-" + cls.getSimpleName());
            // A null result, when nothing is started in time, ends the loop.
            intent = nextStarted(activity, waitMs);
            waitMs = 2000;
        }
    }

    private static Intent nextStarted(Activity activity, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs work posted to it, so a screen that starts its successor
            // from a posted task does so before the check.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Started intents without a component are skipped, and polling goes on until the wait
            // ends.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Walks the view tree depth first and prints the last URL loaded into each WebView.
     */
    private static void printWebPages(View view) {
        if (view instanceof WebView) {
            System.out.println("  web view (not drawn here) shows " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWebPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480 by 800 size; exact measure specs and a layout give every view its bounds
        // before draw.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));

        // The system property screenshot.dir overrides the default folder.
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when encoding fails, which fails the test.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("SCREENSHOT " + out.getAbsolutePath() + " " + out.length() + " bytes");
        // Robolectric draws no web page: say which page a web view holds
        printWebPages(root);
        assertTrue(out.length() > 0);
    }
}
