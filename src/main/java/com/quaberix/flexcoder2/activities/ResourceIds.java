package com.quaberix.flexcoder2.activities;

import com.elrorix.turkiye.havadurumu.R;

/**
 * String resources of the push registration.
 */
public final class ResourceIds {
	public static int registeredMessage = R.string.registeredMessage;
	public static int registerFailedMessage = R.string.registerFailedMessage;
}
