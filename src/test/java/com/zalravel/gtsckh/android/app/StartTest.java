/*
 * Checks the whole start path: with the broker running, the main screen's web view opens the home
 * page on the local HTTP server, and that served page contains an action:10061 link.
 */
package com.zalravel.gtsckh.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalravel.tzt.android.widget.server.HttpServer;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {
    @Test
    public void launcherLeadsToTheMainScreenOnTheHomePageThatTheLocalServerServes() throws Exception {
        server();
        MainActivity main = startMain();
        assertEquals("http://127.0.0.1:8888/kh/index.htm", page(main.webView));
        try (Scanner home = new Scanner(new URL(HttpServer.getBaseUrl() + "/kh/index.htm").openStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(home.useDelimiter("\\A").next().contains("http://action:10061/"));
        }
    }
}
