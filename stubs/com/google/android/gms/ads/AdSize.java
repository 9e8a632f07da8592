// Plain stand-in for the banner sizes of the Google Mobile Ads SDK (not served).
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
