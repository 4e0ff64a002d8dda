/*
 * Tests the statistics path of DNLogicManager against a TjServerStub server. An event is stored in
 * DNSQLManager, sent at once if it is on the realtime list, or counted and sent by the timer;
 * getEventCount reads the store and queryAndSend flushes it. init restarts the host with new
 * manifest meta-data and re-inits the singleton, so a test can change config partway through. The
 * Inspent ad-info cache, which reports through the same store, is tested at the end.
 */
package com.brilavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.utils.*;
import com.brilavan.stubs.TjServerStub;
import com.brilavan.tj.dnstatistics.business.*;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.bytedance.sdk.openadsdk.Inspent;
import java.time.Duration;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final DNLogicManager tj = DNLogicManager.getInstance();
    private final DNSQLManager db = DNSQLManager.getInstance();
    private TjServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TjServerStub(0);
        // Every init also sets tj_url, so uploads go to this test's server.
        init("tj_config", "{}");
    }

    @After
    public void tearDown() {
        tj.onDestroy();
        server.stop();
    }

    private void init(String key, String value) {
        app = TestHost.start("tj_url", server.getUrl(), key, value);
        tj.init(app);
    }

    private JSONObject received(String eventName) throws Exception {
        // Returns null after five seconds without the event, and can be asked again for an event
        // already received.
        return server.awaitEvent(eventName, 5000);
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void initSendsCrashEventsLeftFromEarlierRun() throws Exception {
        // Without tj_url the crash event is only kept; the second init sends it, with package_name
        // added.
        tj.init(TestHost.start());
        tj.crashUpload("sdk_exit", map("stage", 2));
        assertNull(server.awaitEvent("sdk_exit", 300));
        init("tj_config", "{}");
        assertEquals(2, received("sdk_exit").getInt("stage"));
        assertEquals(app.getPackageName(), received("sdk_exit").getString("package_name"));
    }

    @Test
    public void switchAndWhiteListDropEvents() {
        init("tj_config", "{\"enable\":0}");
        tj.trackEvents("a", null);
        // With enable 0, nothing is stored.
        assertEquals(0, db.getEventCount());
        init("tj_config", "{\"white_flag\":\"1\",\"white_list\":[\"a\"]}");
        tj.trackEvents("a", null);
        tj.trackEvents("b", null);
        // white_flag "1" with white_list ["a"] keeps "a" and drops "b".
        assertEquals(1, db.getEventCount());
    }

    @Test
    public void countEventsAreStoredAndSentByTheTimer() throws Exception {
        init("tj_config", "{\"count_list\":[\"tap\"]}");
        tj.trackEvents("tap", map("button", "ok"));
        tj.trackEvents("tap", null);
        // Count events are not stored at all.
        assertEquals(0, db.getEventCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DNDataReprotManager.INTERVAL));
        // The timer sends one "tap" with count 2, carrying the field from the first call.
        assertEquals(2, received("tap").getInt("count"));
        assertEquals("ok", received("tap").getString("button"));
    }

    @Test
    public void realtimeEventIsSentAtOnceAndOthersStored() throws Exception {
        init("tj_config", "{\"realtime_list\":[\"pay\"]}");
        tj.trackEvents("pay", map("money", 6));
        tj.trackEvents("other", null);
        assertEquals(6, received("pay").getInt("money"));
        // "pay" arrives at once with its money field, and only "other" is stored.
        assertEquals(1, db.getEventCount());
    }

    @Test
    public void supplementFieldsGoOnlyOnTheirEvents() throws Exception {
        tj.saveLaunchTimeKey();
        tj.saveInitTime();
        tj.trackEvents("sdk_b_ch", null);
        tj.trackEvents("other", null);
        db.queryAndSend();
        assertEquals("1", received("sdk_b_ch").getString("user_type"));
        // sdk_b_ch gets user_type "1" and the init time saved in MMKV, while "other" gets no
        // user_type.
        assertEquals(MMKVUtils.getLong("mmkv_init_time", 0), received("sdk_b_ch").getLong("init_time"));
        assertFalse(received("other").has("user_type"));
    }

    @Test
    public void thirtyStoredEventsAreSent() throws Exception {
        for (int i = 1; i < 30; i++) {
            tj.trackEvents("e" + i, null);
        }
        // Twenty-nine stored events are not sent within 300 ms.
        assertNull(server.awaitEvent("e1", 300));
        tj.trackEvents("e30", null);
        // The thirtieth stored event triggers the upload of the stored batch.
        assertNotNull(received("e1"));
    }

    @Test
    public void pauseSendsOneDurationAndTheStoredEvents() throws Exception {
        // get() without setup(): only the object is needed for the lifecycle calls.
        TestHost.GameActivity activity = Robolectric.buildActivity(TestHost.GameActivity.class).get();
        tj.onCreate();
        tj.onResume(activity);
        tj.trackEvents("level_up", null);
        // A 20 ms sleep, so the duration reported must be at least 20.
        Thread.sleep(20);
        tj.onPause(activity);
        tj.onPause(activity);
        assertNotNull(received("level_up"));
        assertTrue(received("sdk_duration").getInt("duration") >= 20);
        // The second onPause adds no second sdk_duration.
        assertEquals(1, server.getEvents().stream().filter(e -> e.optString("event_name").equals("sdk_duration")).count());
    }

    @Test
    public void userTypeIsNewWithin24Hours() {
        tj.saveLaunchTimeKey();
        assertEquals("1", tj.getUserType());
        long dayAgo = DNTimeUtils.getInstance().getDate().getTime() - 24 * 60 * 60 * 1000L;
        MMKVUtils.putLong("sdk_kafka_launch_time", dayAgo + 60000);
        // A launch 23 hours 59 minutes ago is still new.
        assertEquals("1", tj.getUserType());
        MMKVUtils.putLong("sdk_kafka_launch_time", dayAgo);
        // Exactly 24 hours ago is no longer new, giving "0".
        assertEquals("0", tj.getUserType());
    }

    @Test
    public void keptValuesComeBackAfterRestart() throws Exception {
        tj.setAccountId("user-7");
        tj.trackCustomParameter("{\"vip\":2}");
        tj.trackCommonFields(map("channel", "store"));
        tj.trackCustomParameter("{\"vip\":3}");
        tj.trackGameLevelDataEvents(1, "12", "start");
        // Empties the in-memory fields, so the values checked below must come back from storage on
        // the next init.
        DNDataUtils.getInstance().commonFieldMap.clear();
        init("tj_config", "{}");
        tj.trackEvents("next", null);
        db.queryAndSend();
        JSONObject next = received("next");
        assertEquals("store", next.getString("channel"));
        // vip is 3, because each trackCustomParameter replaces the stored string whole.
        assertEquals(3, next.getInt("vip"));
        assertEquals("12", next.getString("game_level"));
        assertEquals("user-7", next.getString("account_id"));
        assertEquals("start", received("um_plus_game_level").getString("status"));
    }

    @Test
    public void adRealtimeAndServiceEventsReachTheServer() throws Exception {
        HashMap<String, String> ad = new HashMap<>();
        ad.put("adid", "9");
        tj.trackAdEevents("ad_click", ad);
        ManagerService.TjManagerServiceImp.event(app, "from_service", ad);
        // The ad event and the service event are both stored, not sent.
        assertEquals(2, db.getEventCount());
        tj.realTimeUpload("now", map("x", 1));
        assertEquals(1, received("now").getInt("x"));
        db.queryAndSend();
        assertEquals("9", received("ad_click").getString("adid"));
        assertEquals("9", received("from_service").getString("adid"));
    }

    @Test
    public void failedUploadKeepsTheEvents() throws Exception {
        tj.trackEvents("kept", null);
        // An upload to a stopped server fails, and the event stays stored for the next flush.
        server.stop();
        db.queryAndSend();
        server = new TjServerStub(0);
        TestHost.start("tj_url", server.getUrl());
        db.queryAndSend();
        assertNotNull(received("kept"));
    }

    // Headline ad info (Inspent), which reports through the statistics module.

    static JSONObject response(String requestId) throws Exception {
        // The response fields reappear in tjShowEvent's map: package_name as pkgName, source as
        // title, and request_id as the key the entry is kept under.
        return new JSONObject().put("app_manage", new JSONObject().put("app_name", "").put("package_name", "com.game.x"))
                .put("url", "https://ad.example/c?rit=945123456&t=1").put("button_text", "立即下载")
                .put("source", "Game X").put("request_id", requestId);
    }

    private static ADParam param(String requestId) {
        ADParam param = new ADParam(1, "945123456", "plaque", true);
        param.getExtraMap().put("request_id", requestId);
        // Supplies the ecpm of 300 that tjShowEvent reports.
        param.biddingLoaded(300);
        return param;
    }

    @Test
    public void responseIsKeptOncePerRequestId() throws Exception {
        Inspent.setAdStyle("945123456", "2");
        Inspent.emdance(response("keep-1"), "g");
        // The same request id twice is kept only once.
        Inspent.emdance(response("keep-1"), "g");
        assertEquals("{requst_id=keep-1, posId=945123456, adType=2, ecpm=300, interactionType=2, appName=, pkgName=com.game.x, title=Game X}",
                Inspent.tjShowEvent(param("keep-1")).toString());
        Inspent.emdance(response(""), "g");
        // A response with an empty request id is not kept, so nothing is found.
        assertTrue(Inspent.tjShowEvent(param("")).isEmpty());
        // Only the show that found data stored an event.
        assertEquals(1, db.getEventCount());
    }

    @Test
    public void adDataEventFollowsTheCustomerSwitch() throws Exception {
        Inspent.emdance(response("tt-1"), "g");
        Inspent.emdance(response("tt-2"), "g");
        init("customer", "{\"a_info_flag\":0}");
        Inspent.tjEvent(param("tt-1"), "150");
        init("customer", null);
        Inspent.tjEvent(param("tt-1"), "150");
        // a_info_flag 0, or the value missing, stores no ad-data event.
        assertEquals(0, db.getEventCount());

        init("customer", "{\"a_info_flag\":1}");
        Inspent.tjEvent(param("tt-1"), "150");
        assertEquals(1, db.getEventCount());
        db.queryAndSend();
        JSONObject event = received("ad_tt_data");
        // ecpm comes from the tjEvent argument, "150", not from the param's 300.
        assertEquals("150", event.getString("ecpm"));
        assertEquals("tt-1", event.getString("requst_id"));
    }

    @Test
    public void showEventReportsTheAdAndTrimsPast500() throws Exception {
        for (int i = 0; i < 501; i++) {
            Inspent.emdance(response("trim-" + i), "g");
        }
        assertEquals(300, Inspent.tjShowEvent(param("trim-300")).get("ecpm"));
        db.queryAndSend();
        assertEquals("trim-300", received("headline").getString("requst_id"));
        // After 501 responses and a show, trim-1 and trim-2 are gone while trim-200 and trim-300
        // stay.
        assertTrue(Inspent.tjShowEvent(param("trim-1")).isEmpty());
        assertTrue(Inspent.tjShowEvent(param("trim-2")).isEmpty());
        assertEquals(300, Inspent.tjShowEvent(param("trim-200")).get("ecpm"));
    }
}
