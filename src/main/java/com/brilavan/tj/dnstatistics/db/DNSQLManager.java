/*
 * Events go into one SQLite table, marked by the crash column, and leave it only after the server
 * accepts them. Every send runs on one background thread, so requests never overlap. Database
 * access holds this instance's lock for reading and deleting but not during the request, so
 * inserts continue while a batch is on the network. initDB must run before any other method.
 */
package com.brilavan.tj.dnstatistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.tj.dnstatistics.SystemInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stored events (crash = 1 for the exit events) and their upload to tj_url, one request at a time.
 */
public class DNSQLManager {

    private static final String TAG = "tj-dnstatistics";
    private static DNSQLManager instance;
    /**
     * A single thread, so stored batches and realtime posts go out in the order they were
     * submitted.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private SQLiteDatabase db;

    public static synchronized DNSQLManager getInstance() {
        if (instance == null) {
            instance = new DNSQLManager();
        }
        return instance;
    }

    public synchronized void initDB(Context context) {
        if (db != null) {
            db.close();
        }
        // Version 1 with an empty onUpgrade: the table is created only when the file is first
        // made, and calling initDB again closes the earlier connection first.
        db = new SQLiteOpenHelper(context, "dn_statistics.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, data TEXT, crash INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public void save(String eventName, String json) {
        insert(eventName, json, 0);
    }

    public void saveCrashEvent(String eventName, String json) {
        insert(eventName, json, 1);
    }

    private synchronized void insert(String eventName, String json, int crash) {
        ContentValues values = new ContentValues();
        values.put("name", eventName);
        values.put("data", json);
        values.put("crash", crash);
        db.insert("events", null, values);
    }

    public synchronized int getEventCount() {
        // Counts only stored non-crash rows, which are the ones waiting for queryAndSend.
        return (int) DatabaseUtils.queryNumEntries(db, "events", "crash = ?", new String[]{"0"});
    }

    public void queryAndSend() {
        sendStored(0);
    }

    public void crashRealtTimeUpload() {
        sendStored(1);
    }

    //实时上报，不存库
    public void realtTimeReporting(String eventName, Map<String, Object> eventMaps) {
        // The caller's map is copied before event_name is added. The event is posted once and
        // never stored, so a failed request loses it.
        Map<String, Object> event = new HashMap<>(eventMaps);
        event.put("event_name", eventName);
        final JSONArray events = new JSONArray().put(new JSONObject(event));
        sender.execute(() -> post(events));
    }

    private void sendStored(final int crash) {
        sender.execute(() -> {
            String lastId = null;
            JSONArray events = new JSONArray();
            // Inside the lambda, this is the DNSQLManager, so this is the same lock the
            // synchronized methods use.
            synchronized (this) {
                try (Cursor cursor = db.query("events", new String[]{"_id", "name", "data"}, "crash = ?",
                        new String[]{String.valueOf(crash)}, null, null, "_id")) {
                    while (cursor.moveToNext()) {
                        // Rows arrive in _id order, so the last row read holds the highest id of
                        // the batch.
                        lastId = cursor.getString(0);
                        events.put(new JSONObject(cursor.getString(2)).put("event_name", cursor.getString(1)));
                    }
                } catch (JSONException e) {
                    // A row whose data is not a JSON object ends the task before anything is sent
                    // or deleted.
                    LogUtil.i(TAG, "query error: " + e);
                    return;
                }
            }
            //只删除服务器收下的事件
            if (lastId != null && post(events)) {
                synchronized (this) {
                    db.delete("events", "_id <= ? AND crash = ?", new String[]{lastId, String.valueOf(crash)});
                }
            }
        });
    }

    //上报成功返回true
    private boolean post(JSONArray events) {
        // Without tj_url nothing is sent, and returning false keeps the rows stored.
        String url = MmChnlManager.getValueForKey("tj_url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            for (int i = 0; i < events.length(); i++) {
                // Device fields are added to each event just before sending, not when it is
                // stored.
                SystemInformation.getInstance().fill(events.getJSONObject(i));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(events.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Only HTTP 200 counts as accepted; any other code, or any exception, returns false.
            return code == 200;
        } catch (Exception e) {
            LogUtil.i(TAG, "上报失败: " + e);
            return false;
        }
    }
}
