/*
 * Pairs a status code with its text, so showStatus can pass both to onVideoStatus in one object.
 */
package com.zalravel.tzt.android.app;

/** A video status for the screen: 0 shows message, 1 marks the video ready. */
public class VideoStatusInfo {
	public int status;
	public String message;

	public VideoStatusInfo(int status, String message) {
		this.status = status;
		this.message = message;
	}
}
