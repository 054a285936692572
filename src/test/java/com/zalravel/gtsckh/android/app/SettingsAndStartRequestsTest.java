/*
 * Robolectric tests of start-up settings and requests. They check how AppConfig reads INI settings
 * by section and parses config text, and that a saved trade host beats the INI. They also check
 * that the JunHeng answer moves the trade connection to the address the broker hands out, and that
 * a newer version code raises an update dialog. The rest cover how the splash screen's dialog,
 * start button and back key behave, and what happens with the server down. Each test gets
 * AppConfig through config(); the server, startMain, dialog, press and waitFor helpers are
 * inherited from AppTestSupport.
 */
package com.zalravel.gtsckh.android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import TztNetWork.Packet;
import TztNetWork.Request;
import TztNetWork.ResponseListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalravel.tzt.android.app.TztInitActivity;
import com.zalravel.tzt.android.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndStartRequestsTest extends AppTestSupport {
    /**
     * setContext runs before getInstance on every call, so the instance is always bound to the
     * current test's Robolectric application.
     */
    private AppConfig config() {
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        return AppConfig.getInstance();
    }

    @Test
    public void iniSettingsAreReadBySectionAndParsed() {
        AppConfig config = config();
        assertEquals("7001", config.getSysSetting("tztJHPort", 0));
        // The second argument picks the INI section: the same key tztiniturlhtsc holds the home
        // URL in section 1 and is empty in section 0.
        assertEquals("http://127.0.0.1:8888/kh/index.htm", config.getSysSetting("tztiniturlhtsc", 1));
        assertEquals("", config.getSysSetting("tztiniturlhtsc", 0));
        // These fields are already parsed when getInstance returns; viewFlowIds comes from a
        // '|'-separated value, here 1|2|3.
        assertTrue(config.junHengEnabled);
        assertEquals("1.0", config.upVersion);
        assertArrayEquals(new int[] {1, 2, 3}, config.viewFlowIds);
    }

    @Test
    public void configTextRules() {
        // findConfigValue matches a key only at the start of a line, so xmaxcount=3 does not
        // count. With the flag true, MaxCount still matches maxcount. A missing key or null text
        // gives the string "-1", not null.
        assertEquals("5", AppConfig.findConfigValue("a=1\r\nmaxcount=5\r\n", "maxcount", true));
        assertEquals("7", AppConfig.findConfigValue("MaxCount=7", "maxcount", true));
        assertEquals("-1", AppConfig.findConfigValue("a=1\r\nxmaxcount=3\r\n", "maxcount", true));
        assertEquals("-1", AppConfig.findConfigValue(null, "maxcount", true));
        // When maxcount appears only as a value on earlier lines, the search skips those lines and
        // finds the line where it is the key.
        assertEquals("5", AppConfig.findConfigValue("a=maxcount\r\nb=maxcount\r\nmaxcount=5", "maxcount", true));
        assertArrayEquals(new String[] {"1", "2", "3"}, AppConfig.splitString("1|2|3", '|'));
        // splitString keeps an empty field between two separators but drops the trailing one, so
        // '1||2|' gives 1, "", 2; after '1|2' followed by \r\n only "1" is returned.
        assertArrayEquals(new String[] {"1", "", "2"}, AppConfig.splitString("1||2|", '|'));
        assertArrayEquals(new String[] {"1"}, AppConfig.splitString("1|2\r\n", '|'));
        AppConfig config = config();
        // getIntValue returns the default 9 both for a missing key and for a stored -1.
        assertEquals(9, config.getIntValue("a=1\r\n", "maxcount", 9));
        assertEquals(9, config.getIntValue("maxcount=-1\r\n", "maxcount", 9));
        // Writing systemSetting directly and calling parseViewFlowIds re-parses it; a non-numeric
        // entry such as x, and an empty setting, both leave viewFlowIds as {0}.
        config.getSysSettings().systemSetting = "tztViewFlowKey=1|x\r\n";
        config.parseViewFlowIds();
        assertArrayEquals(new int[] {0}, config.viewFlowIds);
        config.getSysSettings().systemSetting = "";
        config.parseViewFlowIds();
        assertArrayEquals(new int[] {0}, config.viewFlowIds);
    }

    @Test
    public void savedHostWinsOverTheIniAndTheLaunchCountIsKept() throws Exception {
        AppConfig config = config();
        // The saved host replaces only the trade host: the trade connection keeps the INI port
        // 7001, while the JunHeng connection stays at 127.0.0.1.
        config.saveConfig("tztJyHost", "localhost");
        assertEquals("localhost:7001", config.buildJyConnection().getAddress());
        assertEquals("127.0.0.1:7001", config.buildJhConnection().getAddress());
        server();
        startMain();
        // After release, config() is asked again, and the count it reports is 1, from the single
        // startMain above.
        config.release();
        assertEquals(1, config().maxCount);
    }

    @Test
    public void junHengAnswerMovesTheTradeConnection() throws Exception {
        server();
        startMain();
        AppConfig config = AppConfig.getInstance();
        // The JunHeng answer arrives asynchronously, so the test polls until the trade address
        // becomes port 7002, the JyAddress the broker builds as its port plus one.
        waitFor(() -> config.getJyConnection().getAddress().equals("127.0.0.1:7002"));
        // execute() returns the answer directly, so no listener is given; function 2 needs a
        // Version parameter, or the broker refuses it.
        Request request = new Request(config.getJyConnection(), 2, null);
        request.addParam("Version", "1.0");
        assertEquals("127.0.0.1:7002", request.execute().getString("JyAddress"));
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // A versionCode of 2, above the default 1, makes the launcher start offer an update titled
        // from the server's updateTitle.
        server().versionCode = "2";
        server.versionName = "2.0";
        server.downloadUrl = "http://localhost/kh.apk";
        try {
            startFromLauncher();
            waitFor(() -> dialog() != null);
            AlertDialog dialog = dialog();
            assertEquals("发现新版本2.0", String.valueOf(shadowOf(dialog).getTitle()));
            assertTrue(message(dialog).contains("2.0"));
            // The positive button opens downloadUrl through an ACTION_VIEW intent and then kills
            // the process.
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://localhost/kh.apk", view.getDataString());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            server.versionCode = "1";
        }
    }

    @Test
    public void messageDialogShowsTheGivenMessageAndCancelOnlyCloses() {
        TztInitActivity splash = Robolectric.buildActivity(TztInitActivity.class).setup().get();
        // An empty message shows no dialog at all. A non-empty one shows a dialog whose negative
        // button only dismisses it, without killing the process.
        splash.showMessageDialog(0, 0, "", "");
        assertNull(dialog());
        splash.showMessageDialog(0, 0, "", "新的提示");
        assertEquals("新的提示", message(dialog()));
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void startButtonGoesOnAndBackLeavesTheApp() {
        TztInitActivity splash = Robolectric.buildActivity(TztInitActivity.class).setup().get();
        splash.findViewById(splash.getResources().getIdentifier("tzt_starttogo", "id", splash.getPackageName())).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        splash = Robolectric.buildActivity(TztInitActivity.class).setup().get();
        // Back on the splash screen finishes it and kills the process, unlike the message dialog's
        // negative button.
        splash.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void withTheServerDownTheErrorIsHeardAndTheMainScreenStillComes() throws Exception {
        stopServer();
        // A one-element array carries the message out, because the anonymous listener can only
        // capture effectively final locals.
        String[] error = new String[1];
        Request request = new Request(config().getJhConnection(), 2, new ResponseListener() {
            public void onDataReceived(Object caller, Packet request, Packet response) {
            }

            public void onErrorReceived(Object caller, Packet request, String message) {
                error[0] = message;
            }
        });
        request.send();
        waitFor(() -> error[0] != null);
        // Passing error[0] as the assertion message shows the actual error text if it lacks
        // "refused".
        assertTrue(error[0], error[0].contains("refused"));
        assertNotNull(startMain().webView);
        assertEquals("127.0.0.1:7001", AppConfig.getInstance().getJyConnection().getAddress());
    }
}
