/*
 * For eight rounds, opens the activity the latest intent named, then sleeps half a second of real
 * time and advances the main looper one second before taking the next started activity. A round
 * with no new activity opens nothing, so screens print in the order the app starts them. A dialog
 * still showing at the end is printed too.
 */
package com.zalravel.gtsckh.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalravel.tzt.android.app.BaseActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The program's start, Android's part only (run by ./start, after the stand-in server): it
 * launches the manifest's launcher activity under Robolectric, runs the main looper through the
 * splash delay, opens each screen the app starts, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher, and then nothing opens.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int second = 0; second < 8; second++) {
            if (intent != null) {
                show(Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                        intent).setup().get());
            }
            // The real sleep gives background threads time before the looper runs what they
            // posted.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = shadowOf(app).getNextStartedActivity();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
    }

    static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        // Screens without the app's web view print only their class name.
        if (activity instanceof BaseActivity && ((BaseActivity) activity).webView != null)
            System.out.println("  page: " + ((BaseActivity) activity).webView.getCurrWebTag());
    }
}
