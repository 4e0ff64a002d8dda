/*
 * Coordinates event statistics through one shared instance. init wires up the session counter,
 * whitelist config, time correction, the cache database, device info, the report timer and cached
 * parameters. trackEvents then runs each event through filtering, property enrichment and business
 * handling. Each event is either uploaded in real time or cached in the database, and the cache is
 * flushed once it holds 30 or more events. Lifecycle hooks use startTime to time foreground spans
 * and flush the cache when an IBase activity pauses. The first-launch time and login id persist in
 * MMKV.
 */
package com.brilavan.tj.dnstatistics.business;

import android.app.Activity;
import android.content.Context;

import com.qq.e.base.IBase;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DNLogicManager {

    private static final String TAG = "tj-dnstatistics";

    public Context mContext;
    private static DNLogicManager instance;
    /**
     * Zero means no foreground span is being timed. onCreate and onResume set it only while it is
     * zero, and onPause resets it to zero after measuring.
     */
    private long startTime = 0;

    private DNLogicManager() {
    }

    /**
     * Unlike startTime, this is overwritten on every onCreate call.
     */
    public long initTime = 0;

    public static DNLogicManager getInstance() {
        if (instance == null) {
            instance = new DNLogicManager();
        }
        return instance;
    }

    public void init(Context context) {
        LogUtil.i(TAG, "DNStatistics SDK => init.");
        this.mContext = context;
        // All steps share one try block, so an exception in any step skips every later step and is
        // only logged.
        try {
            //初始化session保证，登录时候session_id是否从1开始
            DNDataUtils.getInstance().reset("mmkv_event_session_id", 0);
            //初始化白名单缓存数据
            WhiteListManager.getInstance().handleWhiteConfig();
            //时间矫正
            DNTimeUtils.getInstance().checkTime();
            //初始化缓存数据库
            DNSQLManager.getInstance().initDB(context);
            //设备信息重新初始化
            SystemInformation.getInstance().init();
            //游戏业务初始化
            DNGameBusinessManager.getInstance().gameBusinessInit();
            //定时上报
            DNDataReprotManager.getInstance().startTimer();
            //缓存的自定义公参采集到内存中
            DNDataUtils.getInstance().historyCustomParameterToMap();
            //缓存的公参内存中
            DNDataUtils.getInstance().historyCommonParameterToMap();
            //实时上报认为退出的事件
            DNSQLManager.getInstance().crashRealtTimeUpload();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i(TAG, "init Throwable: " + e);
        }
    }


    /**
     * track 事件上报统一入口函数 ，用户自定义参数也会通过此函数上报。
     *
     * @param eventName 事件名。
     * @param eventMaps 事件自定义属性。
     */
    public synchronized void trackEvents(String eventName, Map<String, Object> eventMaps) {
        try {

            //预处理 事件属性
            if (isEventLimitTrack(eventName, eventMaps)) {
                return;
            }

            // A null map is replaced with an empty one. A non-null map from the caller is modified
            // in place by the steps below.
            if (eventMaps == null) {
                eventMaps = new HashMap<>();
            }
            //补充字段
            if ("sdk_mmc_parse_succ".equals(eventName) || "sdk_b_ch".equals(eventName)) {
                Map<String, Object> fieldSupplementMap = DNDataUtils.getInstance().getFieldSupplementMap(eventName, 0);
                // Supplement fields go in before the preset properties, so a preset key with the
                // same name overwrites them.
                eventMaps.putAll(fieldSupplementMap);
            }
            //属性赋值
            addPresetProperties(eventName, eventMaps);
            //业务逻辑处理
            DNGameBusinessManager.getInstance().gameBusinessHandle(eventName, eventMaps);

            //实时上报判断,如果参数有设置针对当前事件为实时上报，则直接实时上报，不进行数据库缓存
            if (!isRealtimeEvents(eventName, eventMaps)) {
                //数据保存数据库
                DNSQLManager.getInstance().save(eventName, new JSONObject(eventMaps).toString());
            }
            //条件判断上传采集的事件数据
            if (DNSQLManager.getInstance().getEventCount() >= 30) {
                // The count check also runs after a real-time event, so a real-time event can
                // still trigger a flush of the cached ones.
                DNSQLManager.getInstance().queryAndSend();
            }

        } catch (Throwable e) {
            // Any throwable is swallowed and logged, so callers never see a tracking failure.
            e.printStackTrace();
            LogUtil.d(TAG, "trackEvents Throwable: " + e);
        }
    }

    /**
     * This check has a side effect: a listed real-time event is sent here, and the true result
     * stops trackEvents from also saving it.
     */
    private boolean isRealtimeEvents(String eventName, Map<String, Object> eventMaps) {
        if (WhiteListManager.getInstance().containsRealtimeEventList(eventName)) {
            DNSQLManager.getInstance().realtTimeReporting(eventName, eventMaps);
            return true;
        }
        return false;
    }

    /**
     * 所有事件上报时，会统一调用这个方法，先进行判断，
     * 判断事件是否要合并累计参数上报
     * 判断是否开启采集开关
     * 判断是否开启白名单模式
     */
    public boolean isEventLimitTrack(String eventName, Map<String, Object> eventMaps) {
        //判断采集开关
        int enable = DNDataUtils.getInstance().getEnable();
        // The checks run in order, so a closed switch stops every event before the whitelist or
        // count-event checks are consulted.
        if (enable == 0) {
            LogUtil.i(TAG, "track switch is close => return.");
            return true;
        }
        // 检查白名单
        String whiteFlag = MMKVUtils.getString("mmkv_white_flag", "");
        // Whitelist filtering applies only when the stored flag is exactly "1". Any other value
        // lets every event on to the count-event check.
        if ("1".equals(whiteFlag)) {
            if (!WhiteListManager.getInstance().isWhiteList(eventName)) {
                LogUtil.i(TAG, eventName + "white_flag: " + whiteFlag + ",not in whiteList => return.");
                return true;
            }
        }
        //统计事件，只进行累计操作，定时发送
        int countEventIndex = WhiteListManager.getInstance().isCountEvent(eventName);
        // -1 means the event is not a count event. Any other index hands the event to
        // WhiteListManager for accumulation instead of per-event storage.
        if (countEventIndex != -1) {
            LogUtil.i(TAG, "is countEvent: " + eventName + " ,eventMaps: " + eventMaps);
            WhiteListManager.getInstance().trackCountEvent(countEventIndex, eventName, eventMaps);
            return true;
        }
        return false;
    }

    //添加属性
    public void addPresetProperties(String eventName, Map<String, Object> eventMaps) {
        //事件名称
        eventMaps.put("event_name", eventName);
        //事件发生的时间
        eventMaps.put("event_time", DNTimeUtils.getInstance().getDate().getTime());
        //唯一id
        eventMaps.put("_none_id", UUID.randomUUID().toString());
        //登录session_id
        eventMaps.put("_session_id", DNDataUtils.getInstance().increasing("mmkv_event_session_id", 1));
        //进程session_id
        eventMaps.put("_life_session_id", DNDataUtils.getInstance().increasing("mmkv_event_life_session_id", 1));
        //初始标识，1表示校准时间成功，0表示没有校准时间成功
        eventMaps.put("data_status", DNTimeUtils.getInstance().isCalibrated ? 1 : 0);
        //ry_deviceId 上报
        eventMaps.put("ry_deviceId", MMKVUtils.getString("mmkv_reyun_deviceId", ""));
        //当前启动开始到此刻的毫秒数,时间不受时区影响。
        eventMaps.put("elapsed_real_time", DNTimeUtils.getInstance().getElapsedRealtime());
        //判断公参不为空，把公参添加
        HashMap<String, Object> commonFieldMap = DNDataUtils.getInstance().commonFieldMap;
        // Common fields are merged last, so a common field whose key matches a preset one, such as
        // event_time, replaces the preset value.
        if (commonFieldMap != null && commonFieldMap.size() > 0) {
            LogUtil.i(TAG, "addPresetProperties commonFieldMap :" + commonFieldMap);
            eventMaps.putAll(commonFieldMap);
        }
    }

    public void setAccountId(String loginId) {
        MMKVUtils.putString("mmkv_login_id", loginId);
    }

    public void onCreate() {
        // initTime is reset on each call, while startTime is kept if a span is already open.
        initTime = DNTimeUtils.getInstance().getDate().getTime();
        if (startTime == 0) {
            startTime = DNTimeUtils.getInstance().getDate().getTime();
        }
    }

    public void onResume(Activity activity) {
        LogUtil.i(TAG, "onResume ,activity:" + activity.getLocalClassName());
        // Only activities implementing IBase start a timed span; all others are just logged.
        if (activity instanceof IBase) {
            //另外判断是否是出后台之后第一页面，开启计时上传时长
            if (startTime == 0) {
                startTime = DNTimeUtils.getInstance().getDate().getTime();
            }
        }
    }

    /**
     * onPause中加锁，避免多次触发发送时长事件
     */
    public void onPause(Activity activity) {
        LogUtil.i(TAG, "onPause ,activity:" + activity.getLocalClassName());
        if (activity instanceof IBase) {
            //触发上传时长
            LogUtil.i(TAG, "back to the background,startTime:" + startTime);
            // startTime is read and reset under the lock, so only one pause sends the duration.
            // For example, with startTime 1000 and a pause at 6000, 5000 ms is sent and startTime
            // becomes 0, so a second pause finds nothing to send.
            synchronized (this) {
                if (startTime > 0) {
                    int durationTime = (int) (DNTimeUtils.getInstance().getDate().getTime() - startTime);
                    startTime = 0;
                    // A zero or negative difference is not sent, but startTime has already been
                    // cleared.
                    if (durationTime > 0) {
                        DNGameBusinessManager.getInstance().sendDurationEvent(durationTime);
                    }
                }
            }
            //转到后台，数据实时上报
            DNSQLManager.getInstance().queryAndSend();
        }
    }

    //onDestroy的时候，取消定时器
    public void onDestroy() {
        DNDataReprotManager.getInstance().stopTimer();
    }


    public String getUserType() {
        // Returns "0" once at least 86,400,000 ms (24 hours) have passed since the stored first
        // launch. With nothing stored, the default 0 makes the difference the whole current time,
        // so the result is also "0".
        if (DNTimeUtils.getInstance().getDate().getTime() - MMKVUtils.getLong("sdk_kafka_launch_time", 0) >= 1000 * 60 * 60 * 24) {
            return "0";
        } else {
            return "1";
        }
    }

    //记录用户首次启动时间
    public void saveLaunchTimeKey() {
        // The value is written only when nothing is stored yet, so the first launch time survives
        // later launches.
        if (MMKVUtils.getLong("sdk_kafka_launch_time", 0) == 0) {
            MMKVUtils.putLong("sdk_kafka_launch_time", DNTimeUtils.getInstance().getDate().getTime());
        }
    }

    public void trackAdEevents(String adSource, HashMap<String, String> adid) {
        DNDataUtils.getInstance().trackAdEevents(adSource, adid);
    }

    //缓存初始化时间
    public void saveInitTime() {
        DNDataUtils.getInstance().saveInitTime();
    }

    //设置数据自定义预制参数
    public void trackCustomParameter(String customParameter) {
        DNDataUtils.getInstance().trackCustomParameter(customParameter);
    }

    //游戏关卡事件上报
    public void trackGameLevelDataEvents(int levelType, String levelId, String status) {
        // This goes through trackEvents, so level events get the same filtering, enrichment and
        // caching as any other event.
        trackEvents("um_plus_game_level", DNGameBusinessManager.getInstance().getGameLevelDataMap(levelType, levelId, status));
    }

    //设置公共参数
    public void trackCommonFields(Map<String, Object> eventsMap) {
        DNDataUtils.getInstance().setCommonFields(eventsMap);
    }

    //添加埋点，需要实时上报的点
    public void realTimeUpload(String eventName, HashMap<String, Object> eventMaps) {
        // This sends directly and skips the filtering, preset properties and business handling
        // that trackEvents applies.
        DNSQLManager.getInstance().realtTimeReporting(eventName, eventMaps);
    }

    //实时上报退出应用的点
    public void crashUpload(String eventName, HashMap<String, Object> eventMaps) {
        // The event is saved before the upload call, so it is already stored when
        // crashRealtTimeUpload runs.
        DNSQLManager.getInstance().saveCrashEvent(eventName, new JSONObject(eventMaps).toString());
        DNSQLManager.getInstance().crashRealtTimeUpload();
    }
}
