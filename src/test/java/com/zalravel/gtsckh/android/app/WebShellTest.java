package com.zalravel.gtsckh.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.zalravel.tzt.android.config.AppConfig;
import com.zalravel.tzt.android.widget.server.HttpServer;
import com.zalravel.tzt.android.widget.webview.TztWebView;

import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest extends AppTestSupport {
    /**
     * The home URL that the INI gives in section 1, which the main screen opens at start.
     */
    static final String HOME = "http://127.0.0.1:8888/kh/index.htm";
    static final String INNER = "http://127.0.0.1:8888/kh/inner.htm";
    /**
     * One key-down event reused for every back press; onKeyDown gets the key code separately.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void progressShowsWhileAPageLoads() throws Exception {
        MainActivity main = startMain();
        // The client is taken from the shadow and called by hand, so the loading bar can be
        // checked after each callback.
        WebViewClient client = shadowOf(main.webView.getCurWebView()).getWebViewClient();
        client.onPageStarted(main.webView.getCurWebView(), HOME, null);
        assertEquals(View.VISIBLE, main.loadingBar.getVisibility());
        client.onPageFinished(main.webView.getCurWebView(), HOME);
        assertEquals(View.INVISIBLE, main.loadingBar.getVisibility());
    }

    @Test
    public void startedWithoutNetworkTheUserIsToldAndTheStartPageOpens() {
        // Clearing the active network info makes the app see no connection, which should bring the
        // toast but still load the url extra.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = open(MainActivity.class, new Intent().putExtra("url", INNER));
        assertEquals(INNER, page(main.webView));
        assertEquals("网络连接不可用，请检查网络设置", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheHomePageAsksToExit() throws Exception {
        MainActivity main = startMain();
        // The first back press is answered negative and the screen stays. The second is answered
        // positive, which finishes it, drops the HTTP server and kills the process.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("确定退出手机开户吗?", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertNull(main.appConfig.getHttpServer());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void returnOnAnInnerPageAsksToGoHome() throws Exception {
        MainActivity main = startMain();
        follow(main.webView, INNER);
        assertEquals(INNER, page(main.webView));
        // On an inner page, action:10002 asks to go home; confirming loads HOME with the history
        // cleared, so canGoBack is false.
        follow(main.webView, "http://action:10002/");
        assertEquals("确定要返回到开户首页吗?", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(HOME, page(main.webView));
        assertFalse(main.webView.canGoBack());
    }

    @Test
    public void networkTypeIsRecordedOnceForThePages() throws Exception {
        // Only the mobile network's info is cleared, so the recorded type may still be wifi, 3g or
        // unknown; the regex accepts any of them.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        MainActivity main = startMain();
        HttpServer server = main.appConfig.getHttpServer();
        follow(main.webView, INNER);
        try (Scanner value = new Scanner(new URL(HttpServer.getBaseUrl() + "/value?key=SURFMETHOD").openStream())) {
            assertTrue(value.nextLine().matches("\\{\"SURFMETHOD\":\"(wifi|3g|unknown)\"\\}"));
        }
        // Overwriting SURFMETHOD and then loading another page checks that the value is not
        // written again on later loads.
        server.putValues(Collections.singletonMap("SURFMETHOD", "kept"));
        follow(main.webView, HOME);
        assertEquals("{\"SURFMETHOD\":\"kept\"}", server.getValue("SURFMETHOD"));
    }

    @Test
    public void infoActionOpensTheInfoPageAndBackClosesIt() throws Exception {
        MainActivity main = startMain();
        // The target URL travels encoded in the url parameter and comes back as the started
        // screen's url extra.
        follow(main.webView, "http://action:10061/?url=" + java.net.URLEncoder.encode(INNER, "UTF-8"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity10061 info = open(Activity10061.class, intent);
        assertEquals(INNER, page(info.webView));
        // The app's Activity10061 has no title bar, and its progress bar is invisible once the
        // page is open.
        assertNull(info.titleBar);
        assertEquals(View.INVISIBLE, info.progressBar.getVisibility());
        // Back first goes back in the web history to INNER; only when no history is left does it
        // finish the screen.
        follow(info.webView, HOME);
        info.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(INNER, page(info.webView));
        info.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(info.isFinishing());
    }

    @Test
    public void frameworkInfoPageHasABackTitleBar() {
        Intent intent = new Intent().putExtra("url", INNER);
        // Unlike the app's subclass, the framework Activity10061 has a title bar whose first child
        // finishes the screen.
        com.zalravel.tzt.android.app.Activity10061 info = open(com.zalravel.tzt.android.app.Activity10061.class, intent);
        assertEquals(INNER, page(info.webView));
        info.titleBar.getChildAt(0).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void taggedInfoPageIsShownByTheFrameworkClassItself() {
        Intent intent = new Intent().putExtra("url", INNER);
        com.zalravel.tzt.android.app.Activity10061 info = tagged(com.zalravel.tzt.android.app.Activity10061.class, intent);
        // With the tag, the framework class shows the page itself and starts nothing; the app's
        // subclass finishes at once and starts the framework class instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(INNER, page(info.webView));
        assertTrue(tagged(Activity10061.class, intent).isFinishing());
        assertEquals(com.zalravel.tzt.android.app.Activity10061.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen with its layout's container tagged "dealwithselfclass". */
    static <T extends android.app.Activity> T tagged(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent);
        // The factory must be set before setup inflates the layout. It builds every LinearLayout
        // itself with the tag, and returns null for other views so the inflater creates them
        // normally.
        controller.get().getLayoutInflater().setFactory((name, context, attrs) -> {
            if (!name.equals("LinearLayout"))
                return null;
            android.widget.LinearLayout view = new android.widget.LinearLayout(context, attrs);
            view.setTag("dealwithselfclass");
            return view;
        });
        return controller.setup().get();
    }

    @Test
    public void onlyActionUrlsReachTheActionListeners() throws Exception {
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        // A standalone TztWebView given the app's UrlDealListener tests the listener's URL filter
        // apart from MainActivity's own web view.
        TztWebView webView = new TztWebView(RuntimeEnvironment.getApplication());
        MainActivity main = startMain();
        webView.setTztWebViewClientUrlDealListener(new UrlDealListener(main));
        // An unknown action number starts nothing, and a real host on port 10061 loads as an
        // ordinary page. Only action:10061 starts a screen, passing the url value x as its extra.
        follow(webView, "http://action:99999/?url=x");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        follow(webView, "http://localhost:10061/?url=x");
        assertEquals("http://localhost:10061/?url=x", page(webView));
        follow(webView, "http://action:10061/?url=x");
        assertEquals("x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }
}
