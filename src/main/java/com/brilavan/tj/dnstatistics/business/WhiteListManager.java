/*
 * Decides how events are handled from the channel's tj_config and aggregates count events.
 * handleWhiteConfig stores the two flags and replaces the three name lists, which the lookups then
 * test for membership. Count events merge per name in memory until the report timer calls
 * saveCountEvents, which stores each name as one row and starts over. All state is guarded by this
 * instance's lock.
 */
package com.brilavan.tj.dnstatistics.business;

import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tj_config channel value: {"enable":0|1, "white_flag":"0"|"1", "white_list":[..],
 * "realtime_list":[..], "count_list":[..]}.
 */
public class WhiteListManager {

    private static final String TAG = "tj-dnstatistics";
    private static WhiteListManager instance;
    private final List<String> whiteList = new ArrayList<>();
    private final List<String> realtimeList = new ArrayList<>();
    private final List<String> countList = new ArrayList<>();
    //统计事件：事件名 => 合并的属性，count 为次数
    private final Map<String, Map<String, Object>> countEventMaps = new HashMap<>();

    public static synchronized WhiteListManager getInstance() {
        if (instance == null) {
            instance = new WhiteListManager();
        }
        return instance;
    }

    public synchronized void handleWhiteConfig() {
        String config = MmChnlManager.getValueForKey("tj_config");
        try {
            // A missing or empty value parses as an empty object, which stores enable 1 and white
            // flag 0 and empties all three lists.
            JSONObject json = new JSONObject(TextUtils.isEmpty(config) ? "{}" : config);
            MMKVUtils.putInt("mmkv_enable", json.optInt("enable", 1));
            MMKVUtils.putString("mmkv_white_flag", json.optString("white_flag", "0"));
            toList(json.optJSONArray("white_list"), whiteList);
            toList(json.optJSONArray("realtime_list"), realtimeList);
            toList(json.optJSONArray("count_list"), countList);
        } catch (JSONException e) {
            LogUtil.i(TAG, "tj_config error: " + e);
        }
    }

    private void toList(JSONArray array, List<String> list) {
        list.clear();
        // A missing array leaves the list empty; items that are not strings are kept in their
        // string form.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
    }

    public synchronized boolean isWhiteList(String eventName) {
        return whiteList.contains(eventName);
    }

    public synchronized boolean containsRealtimeEventList(String eventName) {
        return realtimeList.contains(eventName);
    }

    public synchronized int isCountEvent(String eventName) {
        // Returns the position in count_list, or -1 when the name is not listed.
        return countList.indexOf(eventName);
    }

    public synchronized void trackCountEvent(int countEventIndex, String eventName, Map<String, Object> eventMaps) {
        Map<String, Object> map = countEventMaps.get(eventName);
        // The tally is read before the merge and written after it, so a count property in the
        // event never replaces it. Three calls give count 3, and for other repeated keys the
        // latest value wins.
        int count = map == null ? 1 : (Integer) map.get("count") + 1;
        if (map == null) {
            map = new HashMap<>();
            countEventMaps.put(eventName, map);
        }
        if (eventMaps != null) {
            map.putAll(eventMaps);
        }
        map.put("count", count);
    }

    //定时把累计的统计事件存入数据库
    public synchronized void saveCountEvents() {
        for (Map.Entry<String, Map<String, Object>> entry : countEventMaps.entrySet()) {
            DNLogicManager.getInstance().addPresetProperties(entry.getKey(), entry.getValue());
            DNSQLManager.getInstance().save(entry.getKey(), new JSONObject(entry.getValue()).toString());
        }
        // Clearing inside the same lock means events tracked after the flush start a new tally.
        countEventMaps.clear();
    }
}
