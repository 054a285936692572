package com.zalravel.tzt.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Shows a message dialog at once: OK, and cancel when a cancel listener is given. */
public class DialogHelper {
	public final int dialogId;
	public final AlertDialog dialog;

	public DialogHelper(Context context, int dialogId, String title, String message, int style,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		this.dialogId = dialogId;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setPositiveButton("确定", ok);
		if (cancel != null)
			builder.setNegativeButton("取消", cancel);
		dialog = builder.show();
	}
}
