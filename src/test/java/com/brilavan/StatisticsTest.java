package com.brilavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.utils.DNTimeUtils;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.stubs.TjServerStub;
import com.brilavan.tj.dnstatistics.business.DNDataReprotManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final DNLogicManager tj = DNLogicManager.getInstance();
    private final DNSQLManager db = DNSQLManager.getInstance();
    private TjServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TjServerStub(0);
        init("{}");
    }

    @After
    public void tearDown() {
        tj.onDestroy();
        server.stop();
    }

    private void init(String config) {
        app = TestHost.start("tj_url", server.getUrl(), "tj_config", config);
        tj.init(app);
    }

    private JSONObject received(String eventName) throws Exception {
        return server.awaitEvent(eventName, 5000);
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void initSendsCrashEventsLeftFromEarlierRun() throws Exception {
        TestHost.start();
        tj.init(app);
        tj.crashUpload("sdk_exit", map("stage", 2));
        assertNull(server.awaitEvent("sdk_exit", 300));

        init("{}");
        JSONObject exit = received("sdk_exit");
        assertEquals(2, exit.getInt("stage"));
        assertEquals(app.getPackageName(), exit.getString("package_name"));
    }

    @Test
    public void switchAndWhiteListDropEvents() {
        init("{\"enable\":0}");
        tj.trackEvents("a", null);
        assertEquals(0, db.getEventCount());

        init("{\"white_flag\":\"1\",\"white_list\":[\"a\"]}");
        tj.trackEvents("a", null);
        tj.trackEvents("b", null);
        assertEquals(1, db.getEventCount());
    }

    @Test
    public void countEventsAreStoredAndSentByTheTimer() throws Exception {
        init("{\"count_list\":[\"tap\"]}");
        tj.trackEvents("tap", map("button", "ok"));
        tj.trackEvents("tap", null);
        assertEquals(0, db.getEventCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DNDataReprotManager.INTERVAL));
        JSONObject tap = received("tap");
        assertEquals(2, tap.getInt("count"));
        assertEquals("ok", tap.getString("button"));
    }

    @Test
    public void realtimeEventIsSentAtOnceAndOthersStored() throws Exception {
        init("{\"realtime_list\":[\"pay\"]}");
        tj.trackEvents("pay", map("money", 6));
        tj.trackEvents("other", null);
        assertEquals(6, received("pay").getInt("money"));
        assertEquals(1, db.getEventCount());
    }

    @Test
    public void supplementFieldsGoOnlyOnTheirEvents() throws Exception {
        tj.saveLaunchTimeKey();
        tj.saveInitTime();
        tj.trackEvents("sdk_b_ch", null);
        tj.trackEvents("other", null);
        tj.realTimeUpload("flush", map("x", 1));
        db.queryAndSend();
        JSONObject ch = received("sdk_b_ch");
        assertEquals("1", ch.getString("user_type"));
        assertEquals(MMKVUtils.getLong("mmkv_init_time", 0), ch.getLong("init_time"));
        assertEquals(2, received("other").getInt("_session_id"));
        assertEquals(false, received("other").has("user_type"));
    }

    @Test
    public void thirtyStoredEventsAreSent() throws Exception {
        for (int i = 1; i < 30; i++) {
            tj.trackEvents("e" + i, null);
        }
        assertNull(server.awaitEvent("e1", 300));
        tj.trackEvents("e30", null);
        assertNotNull(received("e30"));
        assertNotNull(received("e1"));
    }

    @Test
    public void pauseSendsOneDurationAndTheStoredEvents() throws Exception {
        TestHost.GameActivity activity = Robolectric.buildActivity(TestHost.GameActivity.class).get();
        tj.onCreate();
        tj.onResume(activity);
        tj.trackEvents("level_up", null);
        Thread.sleep(20);
        tj.onPause(activity);
        tj.onPause(activity);
        assertNotNull(received("level_up"));
        assertEquals(true, received("sdk_duration").getInt("duration") >= 20);
        assertEquals(1, server.getEvents().stream().filter(e -> "sdk_duration".equals(e.optString("event_name"))).count());
    }

    @Test
    public void userTypeIsNewWithin24Hours() {
        tj.saveLaunchTimeKey();
        assertEquals("1", tj.getUserType());
        long day = 24 * 60 * 60 * 1000L;
        MMKVUtils.putLong("sdk_kafka_launch_time", DNTimeUtils.getInstance().getDate().getTime() - day + 60000);
        assertEquals("1", tj.getUserType());
        MMKVUtils.putLong("sdk_kafka_launch_time", DNTimeUtils.getInstance().getDate().getTime() - day);
        assertEquals("0", tj.getUserType());
    }

    @Test
    public void keptValuesComeBackAfterRestart() throws Exception {
        tj.setAccountId("user-7");
        Map<String, Object> common = map("channel", "store");
        tj.trackCommonFields(common);
        tj.trackCustomParameter("{\"vip\":3}");
        tj.trackGameLevelDataEvents(1, "12", "start");
        DNDataUtils.getInstance().commonFieldMap.clear();

        init("{}");
        tj.realTimeUpload("after_restart", new HashMap<>());
        tj.trackEvents("next", null);
        db.queryAndSend();
        JSONObject next = received("next");
        assertEquals("store", next.getString("channel"));
        assertEquals(3, next.getInt("vip"));
        assertEquals("12", next.getString("game_level"));
        assertEquals("user-7", received("after_restart").getString("account_id"));
        assertEquals("start", received("um_plus_game_level").getString("status"));
    }

    @Test
    public void adEventAndServiceEventAreTracked() throws Exception {
        HashMap<String, String> ad = new HashMap<>();
        ad.put("adid", "9");
        tj.trackAdEevents("ad_click", ad);
        ManagerService.TjManagerServiceImp.event(app, "from_service", ad);
        assertEquals(2, db.getEventCount());
        db.queryAndSend();
        assertEquals("9", received("ad_click").getString("adid"));
        assertEquals("9", received("from_service").getString("adid"));
    }

    @Test
    public void failedUploadKeepsTheEvents() throws Exception {
        tj.trackEvents("kept", null);
        server.stop();
        db.queryAndSend();
        server = new TjServerStub(0);
        TestHost.start("tj_url", server.getUrl());
        db.queryAndSend();
        assertNotNull(received("kept"));
    }
}
