/*
 * Dialog click handler that forwards a click on an alert button to the bound ShowAlertAction's
 * default trigger, whatever dialog and which values it receives.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

import com.quaberix.flexcoder2.actions.ShowAlertAction;

final class AlertButtonListener implements DialogInterface.OnClickListener {
	final DynamicActivity activity;

	final ShowAlertAction action;

	AlertButtonListener(final DynamicActivity activity, final ShowAlertAction action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.action.triggerDefault();
	}
}
