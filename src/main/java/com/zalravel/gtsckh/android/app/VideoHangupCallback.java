/*
 * Listener for the request sent by the close-wait button. Whether data or an error arrives, it
 * calls exitVideo on the video activity without reading the reply.
 */
package com.zalravel.gtsckh.android.app;

class VideoHangupCallback implements TztNetWork.ResponseListener {
    final VideoButtonClickListener owner;

    VideoHangupCallback(VideoButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDataReceived(Object packet, TztNetWork.Packet request, TztNetWork.Packet response) {
        owner.activity.exitVideo();
    }

    @Override
    public void onErrorReceived(Object packet, TztNetWork.Packet request, String error) {
        owner.activity.exitVideo();
    }
}
