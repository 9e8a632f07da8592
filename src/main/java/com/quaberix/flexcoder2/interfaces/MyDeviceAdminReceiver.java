package com.quaberix.flexcoder2.interfaces;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver that lets the app lock the screen.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
