/*
 * Inherits InitAlertOkListener's download-and-exit click under a second name.
 */
package com.zalravel.tzt.android.app;

/** OK on the debug build's dialog, as on the plain one. */
class InitDialogOkCallback extends InitAlertOkListener {
	InitDialogOkCallback(TztInitActivity activity) {
		super(activity);
	}
}
