/*
 * Dialog click handler for a confirm dialog's positive button: each click calls triggerPositive on
 * the ShowConfirmAction it was built with, ignoring the dialog and which arguments.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.actions.ShowConfirmAction;

final class ConfirmPositiveListener implements DialogInterface.OnClickListener {
	final DynamicActivity activity;

	final ShowConfirmAction action;

	ConfirmPositiveListener(final DynamicActivity activity, final ShowConfirmAction action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.action.triggerPositive();
	}
}
