/*
 * Runs the SDK through one session as a host game would and prints each result with the
 * "[example]" prefix, with no assertions. TestHost.start has to set the meta-data first, namely
 * the TjServerStub URL, the customer switch and the realtime and count lists, because
 * DNLogicManager.init reads them. Statistics events come first, and idling the main looper for
 * INTERVAL fires the timed upload. The run then goes through the Sigmob interstitial, Inspent ad
 * info, the anti-addiction login service and the no-argument UnityCallAndroid getters. onPause
 * then flushes the stored events, and the run waits for "headline" before it prints everything the
 * server received.
 */
package com.brilavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.*;
import android.os.*;
import com.ad.sigmob.SigmobInterstitial;
import com.blankj.utilcode.util.Utils;
import com.brilavan.ad.common.*;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.stubs.TjServerStub;
import com.brilavan.tj.dnstatistics.business.*;
import com.bytedance.sdk.openadsdk.Inspent;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.unity3d.player.UnityCallAndroid;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * The example host app (mvn test -Dtest=HostExample): the SDK started as a game does, with the
 * statistics server stand-in on 127.0.0.1; each job runs once and what comes back is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static void print(String job, Object result) {
        System.out.println("[example] " + job + " => " + result);
    }

    @Test
    public void run() throws Exception {
        TjServerStub server = new TjServerStub(0);
        // a_info_flag 1 lets Inspent.tjEvent store its ad-data event, "pay" is sent at once as a
        // realtime event, and "tap" is counted and sent by the timer, as StatisticsTest checks.
        Application app = TestHost.start("tj_url", server.getUrl(), "customer", "{\"a_info_flag\":1}",
                "tj_config", "{\"realtime_list\":[\"pay\"],\"count_list\":[\"tap\"]}");
        // UnityCallAndroidTest also initialises Utils with the app before it calls the
        // UnityCallAndroid getters.
        Utils.init(app);
        TestHost.GameActivity activity = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
        // Map.of is immutable, so it is copied into a HashMap, and again at each call below, so
        // that no two calls receive the same map.
        HashMap<String, String> fields = new HashMap<>(Map.of("money", "6"));

        DNLogicManager tj = DNLogicManager.getInstance();
        tj.init(app);
        // The launch time is saved just before getUserType, so the player counts as new and "1" is
        // printed, since StatisticsTest shows "1" within 24 hours of launch.
        tj.saveLaunchTimeKey();
        tj.saveInitTime();
        print("getUserType", tj.getUserType());
        tj.setAccountId("player-1");
        tj.trackCommonFields(new HashMap<>(fields));
        tj.trackCustomParameter("{\"vip\":1}");
        tj.onCreate();
        tj.onResume(activity);
        tj.trackEvents("pay", new HashMap<>(fields));
        // Sent with a null map; "tap" is only counted here and not stored.
        tj.trackEvents("tap", null);
        // sdk_b_ch is the event that receives the init_time and user_type supplement fields.
        tj.trackEvents("sdk_b_ch", null);
        // Sends um_plus_game_level with status "win", and level "3" rides on later events as
        // game_level.
        tj.trackGameLevelDataEvents(1, "3", "win");
        tj.trackAdEevents("ad_show", fields);
        tj.realTimeUpload("realtime", new HashMap<>());
        tj.crashUpload("sdk_exit", new HashMap<>());
        ManagerService.TjManagerServiceImp.event(app, "service_event", fields);
        // Advancing the looper by one INTERVAL fires the upload timer, which sends the counted
        // "tap".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DNDataReprotManager.INTERVAL));

        SigmobInterstitial sigmob = new SigmobInterstitial();
        ADParam plaque = new ADParam(1, "sigmob-plaque", "plaque", true);
        sigmob.loadInterstitial(plaque);
        // The win is settled before show, so showing the ad sends its win notice, which is printed
        // from the ad created last.
        plaque.setBiddingWin(true);
        sigmob.showInterstitial(plaque, new ADContainer(activity));
        print("Sigmob load, win, show", plaque.getStatusList() + " " + WindInterstitialAd.lastAd.winNotice);
        ADParam lost = new ADParam(2, "sigmob-plaque", "plaque", true);
        sigmob.loadInterstitial(lost);
        // lastAd is now the ad loaded for lost, so its loss notice is the one printed.
        sigmob.reportBiddingLoss(lost);
        print("Sigmob reportBiddingLoss", WindInterstitialAd.lastAd.lossNotice);

        Inspent.setAdStyle("945123456", "2");
        // Registers ad style "2" for this posId and keeps the response under request id "req-1",
        // which the ADParam below carries in its extra map to find it.
        Inspent.emdance(StatisticsTest.response("req-1"), "g");
        ADParam headline = new ADParam(3, "945123456", "plaque", false);
        headline.getExtraMap().put("request_id", "req-1");
        Inspent.tjEvent(headline, "120");
        // The event stored by tjShowEvent is uploaded as "headline", the event awaited after
        // onPause.
        print("Inspent tjShowEvent", Inspent.tjShowEvent(headline));

        NoLoginAntiAddictionExtService login = ManagerService.NoLoginAntiAddictionExtServiceImp;
        login.init(activity);
        login.setForceClose(true);
        login.gameHolidays();
        // The quotes make the empty string visible, which means the ID passed every check.
        print("identityCardVerification", "'" + login.identityCardVerification("11010519491231002X") + "'");
        // Before any certification the level is 0, as LoginExtensionTest expects.
        login.getAccountLevel(level -> print("getAccountLevel", level));
        login.adjustRealNameDialogShow();
        print("adjustRealNameDialogShow", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        login.certification("张三", "11010519491231002X", (ok, msg) -> print("certification", ok + " " + msg));
        login.eventFee(30);
        // Prints 30, the only fee added in this run.
        print("getMonPrice", login.getMonPrice());

        UnityCallAndroid.DoVibrator(200);
        // The shadow vibrator records the 200 ms requested.
        print("DoVibrator", shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
        // A connected wifi network makes GetNetwork report "wifi" in the loop below.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every public no-argument method is invoked with a null receiver, so each must be static;
        // getDeclaredMethods gives no fixed order, so the printed order can vary.
        for (Method method : UnityCallAndroid.class.getDeclaredMethods()) {
            if (method.getParameterCount() == 0 && Modifier.isPublic(method.getModifiers())) {
                print("Unity " + method.getName(), method.invoke(null));
            }
        }

        tj.onPause(activity);
        // Waits up to 5000 ms; the server's event list is printed even if "headline" never
        // arrives.
        server.awaitEvent("headline", 5000);
        for (JSONObject event : server.getEvents()) {
            print("server received " + event.getString("event_name"), event);
        }
        // onDestroy runs while the server is still up, in the same order as StatisticsTest's
        // tearDown.
        tj.onDestroy();
        server.stop();
    }
}
