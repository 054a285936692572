/*
 * Handles the reply to a network request for the video activity: it logs every response field,
 * copies waitcount into the activity, and then takes one of three branches. A negative ErrorNo
 * shows an error hint. A non-empty spserverip stores the server address and room. Any other reply
 * shows a status saying the server address could not be fetched.
 */
package com.zalravel.gtsckh.android.app;

import TztNetWork.Packet;
import TztNetWork.PacketValue;
import TztNetWork.ResponseListener;

import android.util.Log;

import com.zalravel.tzt.android.data.util.ResUtils;

import java.util.Map;

class NetDataCallback implements ResponseListener{
	final TztAnyChatVideoActivity activity;
	NetDataCallback(TztAnyChatVideoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onDataReceived(Object caller, Packet requestData,
			Packet responseData) {
		for(Map.Entry<String, PacketValue> entry : responseData.fields.entrySet()){
			PacketValue data = entry.getValue();
			Log.e("DealData",data.name + "=" + new String(data.data));
		}
		int iRet = responseData.getInt("ErrorNo");
		String errorMessage = responseData.getString("ErrorMessage");
		// A missing waitcount sets retryCount to 0, and this runs before the branch, so it is
		// updated even on error replies.
		activity.retryCount = responseData.getInt("waitcount",0);
		if (iRet < 0)
		{
			activity.runOnUiThread(new VideoErrorHintTask(this,errorMessage));
		}
		else if (responseData.getString("spserverip") != null && !responseData.getString("spserverip").equals(""))
		{
			activity.serverAddress = responseData.getString("spserverip");
			activity.serverPort = responseData.getInt("spserverport", 8906);
			String roomId = responseData.getString("Idno");
			if (roomId != null)
			{
				activity.runOnUiThread(new VideoWaitHintTask(this,errorMessage));
				activity.roomId = roomId;
				// idCode is the last nine characters of Idno as converted by ResUtils.toInt, e.g.
				// "AB0123456789" gives "123456789".
				activity.idCode = ResUtils.toInt(activity.roomId.substring(activity.roomId.length() - 9));
				activity.handleRoomId(activity.roomId);
			}
		}
		else
		{
			activity.showStatus("获取服务器地址失败!", 0);
		}
	}
	@Override
	public void onErrorReceived(Object caller, Packet requestData,
			String error) {
		Log.e("DealData","ErrorMessage="+error);
		activity.showStatus(error,6);
	}

}
