/*
 * Inherits InitAlertCancelListener's empty click under a second name.
 */
package com.zalravel.tzt.android.app;

/** Cancel on the debug build's dialog, as on the plain one. */
class InitDialogCancelCallback extends InitAlertCancelListener {
	InitDialogCancelCallback(TztInitActivity activity) {
		super(activity);
	}
}
