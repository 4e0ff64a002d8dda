/*
 * Reads one string from the application's manifest meta-data on every call. Returns null when
 * there is no meta-data, when the key is missing or not a string, or when any lookup throws, as it
 * does before CoreManager.init.
 */
package com.brilavan.core.kinetic.jni;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * Channel values: the app's manifest meta-data.
 */
public class MmChnlManager {

    public static String getValueForKey(String key) {
        try {
            Application app = CoreManager.getInstance().getApplication();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
