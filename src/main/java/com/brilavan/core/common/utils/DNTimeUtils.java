/*
 * Corrects the device clock using the Date header from the statistics server. checkTime fetches
 * that header on a new thread and stores its difference from local time, and getDate adds the
 * difference to each reading. Until a check succeeds the offset is 0, so getDate returns plain
 * device time.
 */
package com.brilavan.core.common.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.brilavan.core.kinetic.jni.MmChnlManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Server time: checkTime asks the statistics server (tj_url) for its time and keeps the offset.
 */
public class DNTimeUtils {

    private static final String TAG = "core-time";
    private static DNTimeUtils instance;
    /**
     * Becomes true only after a reply carries a positive Date header; failures leave it unchanged.
     */
    public volatile boolean isCalibrated = false;
    private volatile long offset = 0;

    public static synchronized DNTimeUtils getInstance() {
        if (instance == null) {
            instance = new DNTimeUtils();
        }
        return instance;
    }

    public void checkTime() {
        final String url = MmChnlManager.getValueForKey("tj_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                long serverTime = connection.getDate();
                connection.disconnect();
                if (serverTime > 0) {
                    // A server 1500 ms ahead of the device gives an offset of 1500, which getDate
                    // adds back.
                    offset = serverTime - System.currentTimeMillis();
                    isCalibrated = true;
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "时间校准失败: " + e);
            }
        }).start();
    }

    public Date getDate() {
        return new Date(System.currentTimeMillis() + offset);
    }

    /**
     * Time since boot, unaffected by the server offset and by changes to the device clock.
     */
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
