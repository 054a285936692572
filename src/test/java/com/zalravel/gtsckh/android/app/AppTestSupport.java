/*
 * Gives Robolectric tests a lazily started broker server on port 7001, held in a static field; a
 * start from the launcher through the splash delay; and simulated link clicks on a TztWebView.
 * AppConfig's singleton is released after every test, but the server keeps running into later
 * tests until stopServer.
 */
package com.zalravel.gtsckh.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import broker.BrokerServer;

import com.zalravel.tzt.android.app.TztInitActivity;
import com.zalravel.tzt.android.config.AppConfig;
import com.zalravel.tzt.android.widget.webview.TztWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the stand-in server, the start from the launcher, a page's link. */
public abstract class AppTestSupport {
    static BrokerServer server;

    /**
     * The first call starts the server; later calls return it until stopServer clears the field.
     */
    static BrokerServer server() throws Exception {
        if (server == null) {
            server = new BrokerServer(7001);
            server.start();
        }
        return server;
    }

    static void stopServer() throws Exception {
        if (server != null)
            server.stop();
        server = null;
    }

    @After
    public void releaseApp() {
        AppConfig.getInstance().release();
    }

    /** Runs the main looper until cond holds, the other threads given real time. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds in all, each running the main looper's
        // due tasks.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a condition met in the last round still passes.
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** The launcher's screen through its splash delay, and the screen it opens next. */
    static Intent startFromLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(TztInitActivity.class, launch).setup();
        // The real sleep gives other threads time before three seconds of looper time pass the
        // splash delay.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Null if nothing was started in that time.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static MainActivity startMain() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, startFromLauncher()).setup().get();
    }

    /** The user follows a link on the page, as Android does: the client first, then the load. */
    static void follow(TztWebView webView, String url) {
        WebView view = webView.getCurWebView();
        // A true answer means TztWebView took the URL as an action or its listener claimed it, so
        // nothing loads.
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            // The current URL is pushed only while history is empty, so the page being left is
            // recorded once and goBack can return to it.
            if (view.copyBackForwardList().getSize() == 0 && view.getUrl() != null)
                shadowOf(view).pushEntryToHistory(view.getUrl());
            view.loadUrl(url);
            shadowOf(view).pushEntryToHistory(url);
        }
    }

    static String page(TztWebView webView) {
        return webView.getCurWebView().getUrl();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click's posted work before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
