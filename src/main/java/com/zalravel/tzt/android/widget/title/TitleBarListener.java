/*
 * Three click callbacks from a title bar, for its left, right and back buttons.
 */
package com.zalravel.tzt.android.widget.title;

import android.view.View;

/** Hears the buttons of a title bar; button is the bar's index of the button. */
public interface TitleBarListener {
	void onLeftClick(View view, int button);

	void onRightClick(View view, int button);

	void onBackClick(View view, int button);
}
