/*
 * Base for the video witness screen. onCreate takes the phone number and card id from the intent.
 * requestVideoInfo and sendRequest(listener) send the room and leave-queue calls on the trade
 * connection, and handleRoomId raises the connect event. That event starts a daemon timer that
 * runs WitnessWatchTask every second and feeds state changes back through onVideoEvent. Subclasses
 * supply onVideoStatus and finishWithUrl, and showStatus routes text to onVideoStatus with
 * topclass 0.
 */
package com.zalravel.tzt.android.app;

import TztNetWork.Request;
import TztNetWork.ResponseListener;

import android.os.Bundle;

import java.util.Timer;

/**
 * The video witness screen's base: the card's requests to the broker's server (its room, leaving
 * the queue) and, from the video's connect (event 2) until stopVideoTimer, a watch on the card's
 * witness state that hands each change to onVideoEvent as event = state.
 */
public abstract class TztVideoBaseActivity extends BaseActivity {
	public static final int FUNCTION_WITNESS_STATE = 26855;
	public static final int FUNCTION_ROOM = 26856;
	public static final int FUNCTION_LEAVE_QUEUE = 26857;
	public static final int EVENT_CONNECT = 2;
	/**
	 * Indexed by the witness state number from the server; buildWitnessMessage uses a generic text
	 * for any number outside 0 to 10.
	 */
	static final String[] WITNESS_STATES = { "等待视频见证", "见证人已受理，请稍候", "视频见证中",
			"视频见证暂停", "视频见证中断", "视频见证等待复核", "视频见证未通过", "视频见证已通过",
			"视频见证排队中", "视频见证重新排队", "视频见证已关闭" };

	public String mobile = "";
	public String companyName = "";
	public String yybCode = "";
	public int videoRoomId;
	public String roomId;
	public int idCode;
	String cardNo = "";
	private Timer videoTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each extra replaces the empty default only when it is present, so a missing extra never
		// leaves these fields null.
		if (getIntent().getStringExtra("MobileCode") != null)
			mobile = getIntent().getStringExtra("MobileCode");
		if (getIntent().getStringExtra("CardId") != null)
			cardNo = getIntent().getStringExtra("CardId");
	}

	/** Text and code for the screen: 0 shows the text, 1 marks the video ready. */
	public void showStatus(String message, int status) {
		onVideoStatus(0, new VideoStatusInfo(status, message));
	}

	public abstract void onVideoStatus(int topclass, VideoStatusInfo info);

	protected abstract void finishWithUrl();

	/** Asks the card's room: the video server's address and port, the room, the queue. */
	public void requestVideoInfo(String cardId, String staffNo, ResponseListener listener) {
		Request request = new Request(appConfig.getJyConnection(), FUNCTION_ROOM, listener);
		request.addParam("Idno", cardId);
		request.addParam("MobileCode", mobile);
		request.addParam("gonghao", staffNo);
		// Stamps this screen as the caller before send, so the listener receives it.
		sendRequest(request);
		request.send();
	}

	/** Takes the card out of the witness queue. */
	public void sendRequest(ResponseListener listener) {
		Request request = new Request(appConfig.getJyConnection(), FUNCTION_LEAVE_QUEUE, listener);
		request.addParam("Idno", cardNo);
		request.addParam("MobileCode", mobile);
		sendRequest(request);
		request.send();
	}

	/** The room is known: its number is the id code, and the video server is next. */
	public void handleRoomId(String roomId) {
		videoRoomId = idCode;
		// Raising EVENT_CONNECT through onVideoEvent is what starts the witness watch timer.
		onVideoEvent(EVENT_CONNECT, "正在连接视频服务器");
	}

	/** The state's text, the reason after it, and the queue ahead when there is one. */
	public String buildWitnessMessage(int state, String reason, int waitCount) {
		// For example, state 2 with reason "x" and waitCount 3 gives the third table text, then
		// "x" after a full-width colon, then the queue count. State 12 gives the generic prefix
		// followed by 12.
		String message = state >= 0 && state < WITNESS_STATES.length ? WITNESS_STATES[state]
				: "视频见证状态" + state;
		if (reason != null && reason.length() > 0)
			message += "：" + reason;
		if (waitCount > 0)
			message += "，前面还有" + waitCount + "人";
		return message;
	}

	protected void onVideoEvent(int topclass, String messageinfo) {
		// The null check means repeated connect events start only one timer; other event numbers
		// have no effect here.
		if (topclass == EVENT_CONNECT && videoTimer == null) {
			// A daemon timer does not keep the process alive; the first check runs after 1 s and
			// then every 1 s.
			videoTimer = new Timer(true);
			videoTimer.schedule(new WitnessWatchTask(this), 1000, 1000);
		}
	}

	protected void stopVideoTimer() {
		// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
		// connect event creates a new timer.
		if (videoTimer != null)
			videoTimer.cancel();
		videoTimer = null;
	}

	boolean isWatching() {
		// WitnessWatchTask reads this to drop answers that arrive after stopVideoTimer.
		return videoTimer != null;
	}
}
