/*
 * An unchangeable pair of a context and an owner number; the one-argument constructor uses owner
 * 0.
 */
package com.zalravel.tzt.android.data;

import android.content.Context;

/** The run's data holder: the context it belongs to and which screen made it (0 the settings). */
public class DataStore {
	public final Context context;
	public final int owner;

	public DataStore(Context context) {
		this(context, 0);
	}

	public DataStore(Context context, int owner) {
		this.context = context;
		this.owner = owner;
	}
}
