package com.norrobex.util2;

import android.os.Environment;

/**
 * External storage (SD card) location.
 */
public class StorageUtil {

    /**
     * Absolute path of the external storage root, without a trailing separator, or null when no
     * external storage is mounted.
     */
    public static String getSdRoot() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
