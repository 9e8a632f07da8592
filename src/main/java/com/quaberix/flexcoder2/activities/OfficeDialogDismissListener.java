/*
 * Dialog button listener that closes the office file downloader activity for any button, since the
 * button index is ignored.
 */
package com.quaberix.flexcoder2.activities;

import android.content.DialogInterface;

final class OfficeDialogDismissListener implements DialogInterface.OnClickListener  {

	final OfficeFileDownloaderActivity activity;
	
	OfficeDialogDismissListener(final OfficeFileDownloaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int button) {
		this.activity.finish();
		
	}
}
