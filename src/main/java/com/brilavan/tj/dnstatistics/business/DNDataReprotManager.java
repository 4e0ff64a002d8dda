/*
 * The task runs on the main thread and reposts itself after each run, so a single chain repeats
 * every 60000 ms until stopTimer. startTimer clears any pending run first, so calling it twice
 * does not start a second chain. The first report comes one interval after the start.
 */
package com.brilavan.tj.dnstatistics.business;

import android.os.Handler;
import android.os.Looper;

import com.brilavan.tj.dnstatistics.db.DNSQLManager;

/**
 * Every interval: stores the counted events and sends what is stored.
 */
public class DNDataReprotManager {

    public static final long INTERVAL = 60 * 1000;
    private static DNDataReprotManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            WhiteListManager.getInstance().saveCountEvents();
            DNSQLManager.getInstance().queryAndSend();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static synchronized DNDataReprotManager getInstance() {
        if (instance == null) {
            instance = new DNDataReprotManager();
        }
        return instance;
    }

    public void startTimer() {
        handler.removeCallbacks(reportTask);
        handler.postDelayed(reportTask, INTERVAL);
    }

    public void stopTimer() {
        handler.removeCallbacks(reportTask);
    }
}
