/*
 * Drives the video-witness flow against the broker. openVideo loads an inner page and follows an
 * action:10051 link carrying the mobile number, card id and success and failure URLs. It then
 * catches the start-for-result with request code 102 and builds TztAnyChatVideoActivity from that
 * intent. Tests play the agent through server.command (take, join, pass), and poll the card's
 * inQueue flag, the activity's sdk and videoShown fields and the wait text with waitFor, since
 * these change asynchronously. The finished activity's CHECKSTATUS extra carries the outcome.
 */
package com.zalravel.gtsckh.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import broker.BrokerServer;

import com.zalravel.anychat.TztAnyChatSDK;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class VideoWitnessTest extends AppTestSupport {
    /**
     * Both urltrue (INNER plus ?video=ok) and urlfalse are built from this page, so the page
     * loaded afterwards shows which one the main screen chose.
     */
    static final String INNER = "http://127.0.0.1:8888/kh/inner.htm";
    /**
     * Set by openVideo, so tests can feed the result back to main and pause or resume the video
     * activity.
     */
    MainActivity main;
    IntentForResult request;
    ActivityController<TztAnyChatVideoActivity> controller;

    TztAnyChatVideoActivity openVideo(String cardId) throws Exception {
        server();
        main = startMain();
        follow(main.webView, INNER);
        // urltrue and urlfalse are URL-encoded because they are query values that contain their
        // own ? and : characters.
        follow(main.webView, "http://action:10051/?mobileNo=13800000000&cardId=" + cardId + "&urltrue="
                + URLEncoder.encode(INNER + "?video=ok", "UTF-8") + "&urlfalse=" + URLEncoder.encode(INNER, "UTF-8"));
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        controller = Robolectric.buildActivity(TztAnyChatVideoActivity.class, request.intent).setup();
        return controller.get();
    }

    /**
     * Reads the wait-status text view, found by resource name; tests compare it with the broker's
     * messages.
     */
    static String waitText(Activity video) {
        return ((TextView) video.findViewById(video.getResources().getIdentifier(
                "tztvideoviewwait_waitstatus_text", "id", video.getPackageName()))).getText().toString();
    }

    @Test
    public void agentTakesJoinsAndPassesAndTheMainScreenLoadsUrlTrue() throws Exception {
        TztAnyChatVideoActivity video = openVideo("110101199001010001");
        // server.command answers "no such card" until the queue request has created the card, so
        // the test waits for it and for the sdk before acting as the agent.
        waitFor(() -> server.cards.get("110101199001010001").inQueue && video.sdk != null);
        assertFalse(video.videoShown);
        // take sets the card to state 1 with staff 8001 and branch 0101, and the wait text then
        // begins with the accepted message. join adds the agent to the room, which makes the video
        // show.
        server.command("take 110101199001010001 8001 0101");
        waitFor(() -> waitText(video).startsWith("见证人已受理"));
        server.command("join 110101199001010001");
        waitFor(() -> video.videoShown);
        server.command("pass 110101199001010001");
        waitFor(video::isFinishing);
        Intent result = shadowOf(video).getResultIntent();
        // CHECKSTATUS "0" marks a pass; handing this result to main with RESULT_OK makes it load
        // urltrue.
        assertEquals("0", result.getStringExtra("CHECKSTATUS"));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(INNER + "?video=ok", page(main.webView));
    }

    @Test
    public void resumedWhileQueuedItConnectsAgainAndTheAgentLeavingShowsTheWaitViewUntilItReturns() throws Exception {
        TztAnyChatVideoActivity video = openVideo("110101199001010004");
        waitFor(() -> server.cards.get("110101199001010004").inQueue && video.sdk != null);
        TztAnyChatSDK first = video.sdk;
        // Pausing and resuming while queued replaces sdk, so the test waits for an instance other
        // than first.
        controller.pause().resume();
        waitFor(() -> video.sdk != null && video.sdk != first);
        server.command("take 110101199001010004 8001 0101");
        server.command("join 110101199001010004");
        waitFor(() -> video.videoShown);
        // OnVideoCheckLeave is called directly as the agent-left callback. It hides the video and
        // shows the wait layout, and a second join shows the video again.
        video.OnVideoCheckLeave(0);
        assertFalse(video.videoShown);
        assertEquals(View.VISIBLE, video.findViewById(video.getResources().getIdentifier(
                "tztvideoviewwait_layout", "id", video.getPackageName())).getVisibility());
        server.command("join 110101199001010004");
        waitFor(() -> video.videoShown);
    }

    @Test
    public void hangingUpLeavesTheQueueAndReturnsStatusOne() throws Exception {
        TztAnyChatVideoActivity video = openVideo("110101199001010002");
        waitFor(() -> server.cards.get("110101199001010002").inQueue);
        // Without any agent command, the broker clears inQueue only through function 26857, so
        // this check shows the close button sent the leave-queue request.
        video.closeWaitButton.performClick();
        waitFor(video::isFinishing);
        assertFalse(server.cards.get("110101199001010002").inQueue);
        assertEquals("1", shadowOf(video).getResultIntent().getStringExtra("CHECKSTATUS"));
    }

    @Test
    public void errorAnswerShowsItsMessageOnTheWaitScreen() throws Exception {
        // An empty card id makes the broker refuse with "证件号码不能为空", which the app shows word for
        // word on the visible wait layout.
        TztAnyChatVideoActivity video = openVideo("");
        waitFor(() -> waitText(video).equals("证件号码不能为空"));
        assertEquals(View.VISIBLE, video.findViewById(video.getResources().getIdentifier(
                "tztvideoviewwait_layout", "id", video.getPackageName())).getVisibility());
    }

    @Test
    public void rejectedCardDoesNotQueueAgain() throws Exception {
        // A card preset to state 6 with a reason makes the status query report a rejection, so the
        // app shows the reason and must neither queue nor create an sdk.
        BrokerServer.Card card = new BrokerServer.Card();
        card.state = 6;
        card.reason = "证件不清晰";
        server().cards.put("110101199001010003", card);
        TztAnyChatVideoActivity video = openVideo("110101199001010003");
        waitFor(() -> waitText(video).equals("视频见证未通过：证件不清晰"));
        // The fixed sleep gives a late queue request time to arrive, because the assertions that
        // follow check that something did not happen.
        Thread.sleep(300);
        assertFalse(card.inQueue);
        assertTrue(video.sdk == null);
    }
}
