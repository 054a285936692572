/*
 * Builds a horizontal row of views in code. setTitleType followed by initTitle decides whether a
 * back button comes before the title text, and a click on that button goes to the listener given
 * to setListener. initTitle has to run before setTitleText, because titleView is created only
 * there.
 */
package com.zalravel.tzt.android.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.tzt.android.widget.title.TitleBarListener;

/** A screen's title bar: the title, and with type 11 a back button before it. */
public class InfoTitleBar extends LinearLayout implements View.OnClickListener {
	public static final int TYPE_BACK_TITLE = 11;

	private int titleType;
	private TitleBarListener listener;
	private TextView titleView;

	public InfoTitleBar(BaseActivity activity, Context context) {
		super(context);
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	public void initTitle() {
		// Clearing first lets initTitle run again after a type change without adding the views
		// twice.
		removeAllViews();
		if (titleType == TYPE_BACK_TITLE) {
			Button backButton = new Button(getContext());
			backButton.setText("返回");
			backButton.setOnClickListener(this);
			addView(backButton);
		}
		titleView = new TextView(getContext());
		addView(titleView);
	}

	public void setListener(TitleBarListener listener) {
		this.listener = listener;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	@Override
	public void onClick(View view) {
		// With no listener set, the button does nothing; the button index passed on is always 0.
		if (listener != null)
			listener.onBackClick(view, 0);
	}
}
