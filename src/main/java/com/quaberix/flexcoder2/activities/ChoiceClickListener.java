/*
 * Adapts a dialog's list-item click into a ChoiceListener callback, passing the clicked index and
 * the string at that index in the items array.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.interfaces.ChoiceListener;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	final DynamicActivity activity;
	final ChoiceListener listener;

	final String[] items;

	/** ChoiceClickListener class constructor */
	ChoiceClickListener(final DynamicActivity activity,
			final ChoiceListener listener, final String[] items) {
		this.activity = activity;
		this.listener = listener;
		this.items = items;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// `which` must be a valid index into items, or this throws ArrayIndexOutOfBoundsException.
		this.listener.onChoice(which, this.items[which]);
	}
}
