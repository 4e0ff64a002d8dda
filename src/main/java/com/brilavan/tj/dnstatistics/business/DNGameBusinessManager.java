/*
 * Tags each event passed to gameBusinessHandle with the player's current level, which is kept in
 * the store across restarts. gameBusinessInit must run first to reload it; before that, or before
 * any um_plus_game_level event, events carry an empty level. The helpers build a level-event
 * property map and send an sdk_duration event through DNLogicManager.
 */
package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.MMKVUtils;

import java.util.HashMap;
import java.util.Map;

public class DNGameBusinessManager {

    private static DNGameBusinessManager instance;
    private String gameLevel = "";

    public static synchronized DNGameBusinessManager getInstance() {
        if (instance == null) {
            instance = new DNGameBusinessManager();
        }
        return instance;
    }

    public void gameBusinessInit() {
        gameLevel = MMKVUtils.getString("mmkv_game_level", "");
    }

    //关卡事件保存当前关卡，每个事件带上当前关卡
    public void gameBusinessHandle(String eventName, Map<String, Object> eventMaps) {
        if ("um_plus_game_level".equals(eventName)) {
            // The level comes from the event's level_id property and is saved at once, so the
            // level event itself also carries the new value.
            gameLevel = String.valueOf(eventMaps.get("level_id"));
            MMKVUtils.putString("mmkv_game_level", gameLevel);
        }
        eventMaps.put("game_level", gameLevel);
    }

    public Map<String, Object> getGameLevelDataMap(int levelType, String levelId, String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("level_type", levelType);
        map.put("level_id", levelId);
        map.put("status", status);
        return map;
    }

    public void sendDurationEvent(int durationTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("duration", durationTime);
        DNLogicManager.getInstance().trackEvents("sdk_duration", map);
    }
}
