/*
 * Builds and shows a two-button alert dialog in one step; the caller's two listeners receive the
 * button presses.
 */
package com.zalravel.tzt.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message dialog at once, with OK and cancel. The id and the style are not used.
 */
public class DialogHelper {
	public DialogHelper(Context context, int dialogId, String title, String message, int style,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// show() runs inside the constructor, so no later call is needed.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
	}
}
