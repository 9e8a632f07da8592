/*
 * Download outcome; notifyResult posts no UI runnable for DOWNLOAD_CANCEL.
 */
package com.quaberix.flexcoder2.activities;

public enum DownloadResult {
    DOWNLOAD_SUCCESS,
    DOWNLOAD_ERROR,
    DOWNLOAD_CANCEL
}
