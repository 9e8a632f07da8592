/*
 * Runs the activity's startup work off the UI thread: managers first, then app data init and load,
 * then the launch intent's extras.
 */
package com.quaberix.flexcoder2.activities;

import android.os.Bundle;

import com.quaberix.flexcoder2.managers.AppDataLoader;

final class InitThread extends Thread {
	final DynamicActivity activity;

	/** Thread class constructor */
	InitThread(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// An exception in any step skips the later ones and is only printed.
		try {
			this.activity.initManagers();
			AppDataLoader.init();
			AppDataLoader.load();
			final Bundle extras = this.activity.getIntent().getExtras();
			this.activity.handleIntentExtras(extras, false);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}
}
