/*
 * Title bar callbacks for a screen. Left and right clicks are ignored, and back becomes a
 * synthetic back key down event, so the screen's onKeyDown logic runs just as it does for the
 * hardware key.
 */
package com.zalravel.tzt.android.app;

import android.view.KeyEvent;
import android.view.View;

import com.zalravel.tzt.android.widget.title.TitleBarListener;

/** A screen's title bar: its back button does what the back key does on that screen. */
class InfoTitleListener implements TitleBarListener {
	final BaseActivity activity;

	InfoTitleListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftClick(View view, int button) {
	}

	@Override
	public void onRightClick(View view, int button) {
	}

	@Override
	public void onBackClick(View view, int button) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
