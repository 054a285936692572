/*
 * Part of the stand-in for the video chat SDK (see TztAnyChatSDK): what it reports, on the main
 * thread.
 */
package com.zalravel.anychat;

public interface TztAnyChatEventListener {
	void OnVideoConnect(boolean success);

	void OnVideoLogin(int userId, boolean success);

	/** This user is in the room. */
	void OnVideoBegin(int userId, int errorCode);

	/** Who else is in the room on entering it. */
	void OnVideoOnLine(int[] userArray, int length);

	/** Another user came into the room. */
	void OnVideoCheck(int userId);

	void OnVideoCheckLeave(int userId);

	void OnVideoConnectDis(int errorCode);
}
