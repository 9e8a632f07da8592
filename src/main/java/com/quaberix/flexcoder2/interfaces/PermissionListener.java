package com.quaberix.flexcoder2.interfaces;

/**
 * Receives the result of a runtime permission request that DynamicActivity relays.
 */
public interface PermissionListener {
	void onPermissionResult(int requestCode, int[] grantResults);
}
