/*
 * Copies the app package's generated R.id values into static int fields when the class loads; the
 * fields are not final, so any code can reassign them.
 */
package com.quaberix.flexcoder2.activities;

import com.elrorix.turkiye.havadurumu.R;

/**
 * View ids inside the runtime's layouts.
 */
public final class ViewIds {
	public static int rootLayout = R.id.rootLayout;

	public static int messageBody = R.id.messageBody;
	public static int messageTime = R.id.messageTime;
	public static int messageText = R.id.messageText;
	public static int senderName = R.id.senderName;
	public static int statusIcon = R.id.statusIcon;
	public static int messagePicture = R.id.messagePicture;
	public static int uploadProgress = R.id.uploadProgress;
}
