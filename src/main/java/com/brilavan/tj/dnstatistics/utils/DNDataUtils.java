/*
 * Keeps the statistics module's settings and counters in MMKV storage and mirrors the common event
 * fields in commonFieldMap, a map held in memory. setCommonFields writes to both the map and the
 * JSON stored under "mmkv_common_parameter". trackCustomParameter stores its JSON string whole and
 * then merges it into the map. The two history methods read stored JSON back into the map, so
 * fields come back after the map has been emptied. User type and ad events are handed to the
 * DNLogicManager singleton.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DNDataUtils {

    private static final String TAG = "tj-dnstatistics";
    /**
     * Created on first use; getInstance is synchronized so that two threads cannot each build an
     * instance.
     */
    private static DNDataUtils instance;
    /**
     * Public and unsynchronized; later merges overwrite entries of the same name, so a custom key
     * equal to a common field name replaces that field.
     */
    public HashMap<String, Object> commonFieldMap = new HashMap<>();

    public static synchronized DNDataUtils getInstance() {
        if (instance == null) {
            instance = new DNDataUtils();
        }
        return instance;
    }

    public void reset(String key, int value) {
        MMKVUtils.putInt(key, value);
    }

    /**
     * Synchronized so the read, add and write run as one step on this instance; an absent key
     * counts from 0, so step 1 on a new key stores and returns 1.
     */
    public synchronized int increasing(String key, int step) {
        int value = MMKVUtils.getInt(key, 0) + step;
        MMKVUtils.putInt(key, value);
        return value;
    }

    //采集开关，默认开启
    public int getEnable() {
        return MMKVUtils.getInt("mmkv_enable", 1);
    }

    public void setCommonFields(Map<String, Object> map) {
        // The map is updated first, so if the stored JSON fails to parse the fields are kept in
        // memory but not persisted, and the error is only logged.
        commonFieldMap.putAll(map);
        try {
            // Merges into the stored object rather than replacing it: stored {"a":1} plus map
            // {b=2} saves {"a":1,"b":2}.
            JSONObject saved = new JSONObject(MMKVUtils.getString("mmkv_common_parameter", "{}"));
            for (Map.Entry<String, Object> field : map.entrySet()) {
                saved.put(field.getKey(), field.getValue());
            }
            MMKVUtils.putString("mmkv_common_parameter", saved.toString());
        } catch (JSONException e) {
            LogUtil.i(TAG, "parameter error: " + e);
        }
    }

    public void trackCustomParameter(String customParameter) {
        // Overwrites the whole stored custom string; keys from an earlier custom string stay in
        // commonFieldMap until it is cleared.
        MMKVUtils.putString("mmkv_custom_parameter", customParameter);
        historyCustomParameterToMap();
    }

    public void historyCommonParameterToMap() {
        putToMap("mmkv_common_parameter");
    }

    public void historyCustomParameterToMap() {
        putToMap("mmkv_custom_parameter");
    }

    public void saveInitTime() {
        MMKVUtils.putLong("mmkv_init_time", DNTimeUtils.getInstance().getDate().getTime());
    }

    /**
     * Builds a fresh map with the same two fields whatever eventName and type are; init_time is 0
     * if saveInitTime never ran.
     */
    public Map<String, Object> getFieldSupplementMap(String eventName, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("init_time", MMKVUtils.getLong("mmkv_init_time", 0));
        map.put("user_type", DNLogicManager.getInstance().getUserType());
        return map;
    }

    public void trackAdEevents(String adSource, HashMap<String, String> adid) {
        // Copies into a HashMap<String, Object> because trackEvents takes Object values; the copy
        // constructor throws on a null adid.
        DNLogicManager.getInstance().trackEvents(adSource, new HashMap<String, Object>(adid));
    }

    //缓存的参数合并到公参
    private void putToMap(String key) {
        try {
            // An absent key parses "{}" and merges nothing; opt keeps parsed types, so {"vip":3}
            // puts the Integer 3.
            JSONObject values = new JSONObject(MMKVUtils.getString(key, "{}"));
            Iterator<String> names = values.keys();
            while (names.hasNext()) {
                String name = names.next();
                commonFieldMap.put(name, values.opt(name));
            }
        } catch (JSONException e) {
            LogUtil.i(TAG, "parameter error: " + e);
        }
    }
}
