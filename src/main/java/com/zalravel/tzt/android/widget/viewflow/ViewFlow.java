package com.zalravel.tzt.android.widget.viewflow;

/** The splash screen's guide pages; the splash screen only declares one, and shows none. */
public class ViewFlow {
}
