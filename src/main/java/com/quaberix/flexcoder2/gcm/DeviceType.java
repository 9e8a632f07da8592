package com.quaberix.flexcoder2.gcm;

/**
 * Platform of the device as told to the push server.
 */
public enum DeviceType {
	DEVICE_ANDROID
}
