/*
 * Uses InitProgressListener's behaviour unchanged on the info page.
 */
package com.zalravel.tzt.android.app;

/** The info page's progress, as on every screen. */
class InfoProgressListener extends InitProgressListener {
	InfoProgressListener(BaseActivity activity) {
		super(activity);
	}
}
