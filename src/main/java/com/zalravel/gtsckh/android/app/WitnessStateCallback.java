/*
 * Handles witness-state replies for the video activity. A negative ErrorNo shows the server's
 * message as status. Otherwise the state and reason are turned into a status message by
 * buildWitnessMessage and shown, and some states trigger a further step.
 */
package com.zalravel.gtsckh.android.app;

import android.util.Log;

import java.util.Map;

class WitnessStateCallback implements TztNetWork.ResponseListener {
    final TztAnyChatVideoActivity activity;

    WitnessStateCallback(TztAnyChatVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataReceived(Object packet, TztNetWork.Packet request, TztNetWork.Packet response) {
        for (Map.Entry<String, TztNetWork.PacketValue> entry : response.fields.entrySet()) {
            TztNetWork.PacketValue pv = entry.getValue();
            Log.e("DealData", pv.name + "=" + new String(pv.data));
        }
        if (response.getInt("ErrorNo") < 0) {
            activity.showStatus(response.getString("ErrorMessage"), 0);
        } else {
            int state = response.getInt("witnessState");
            String reason = response.getString("witnessReason");
            String msg = activity.buildWitnessMessage(state, reason, 0);
            activity.showStatus(msg, 0);
            // States 0, 1, 2, 4, 5, 8 and 9 also show an empty status in mode 1. States 3, 6 and
            // 10 do nothing more. State 7 releases the video and then calls finishWithUrl. Any
            // other value shows only the message.
            if (state == 0 || state == 1 || state == 2 || state == 4 || state == 5 || state == 8
                    || state == 9) {
                activity.showStatus("", 1);
            } else if (state == 3) {
            } else if (state == 6) {
            } else if (state == 10) {
            } else if (state == 7) {
                activity.releaseVideo();
                activity.finishWithUrl();
            }
        }
    }

    @Override
    public void onErrorReceived(Object packet, TztNetWork.Packet request, String error) {
        // A transport error shows the error text itself as the status.
        activity.showStatus(error, 0);
    }
}
