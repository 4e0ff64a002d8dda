/*
 * Tests SigmobInterstitial loading, showing and bidding through the status list each ADParam
 * records. setUp sets the class-wide WindInterstitialAd.ecpm to "200", so bidding loads report an
 * ecpm of 200. WindInterstitialAd.lastAd is the ad made by the latest load, and the tests read its
 * win and loss notices.
 */
package com.brilavan;

import static org.junit.Assert.*;

import com.ad.sigmob.SigmobInterstitial;
import com.brilavan.ad.common.*;
import com.brilavan.ad.common.ADParam.Status;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SigmobInterstitialTest {

    private final SigmobInterstitial interstitial = new SigmobInterstitial();
    private ADContainer container;

    @Before
    public void setUp() {
        TestHost.start();
        // Wraps a fully set-up activity; one test passes a container without an activity to hit
        // the fail path.
        container = new ADContainer(Robolectric.buildActivity(TestHost.GameActivity.class).setup().get());
        WindInterstitialAd.ecpm = "200";
    }

    private ADParam load(String code, boolean bidding) {
        ADParam param = new ADParam(1, code, "plaque", bidding);
        interstitial.loadInterstitial(param);
        return param;
    }

    @Test
    public void loadEndsLoadedOrFailed() {
        // A plain load ends DATA_LOADED then LOAD_SUCCESS, while an empty placement code gives
        // only LOAD_FAIL, with code 600100.
        assertEquals(List.of(Status.DATA_LOADED, Status.LOAD_SUCCESS), load("p1", false).getStatusList());
        ADParam empty = load("", false);
        assertEquals(List.of(Status.LOAD_FAIL), empty.getStatusList());
        assertEquals("600100 placement id is empty", empty.failCode + " " + empty.failMsg);
    }

    @Test
    public void biddingLoadIsSettledByTheCaller() {
        ADParam won = load("p1", true);
        // The ecpm of "200" set in setUp comes back as the int 200.
        assertEquals(200, won.getEcpm());
        won.setBiddingWin(true);
        // BIDDING_LOADED sits between the two, and LOAD_SUCCESS is added only once the caller
        // marks the bid won.
        assertEquals(List.of(Status.DATA_LOADED, Status.BIDDING_LOADED, Status.LOAD_SUCCESS), won.getStatusList());

        ADParam lost = load("p1", true);
        WindInterstitialAd ad = WindInterstitialAd.lastAd;
        lost.setBiddingWin(false);
        // A lost bid sends the loss notice at once, with the fields in this order.
        assertEquals("{CURRENCY=CNY, ADN_ID=10001, AUCTION_PRICE=220, LOSS_REASON=1}", ad.lossNotice.toString());
        interstitial.reportBiddingLoss(lost);
        interstitial.showInterstitial(lost, container);
        // Index 2 follows DATA_LOADED and BIDDING_LOADED; no LOAD_SUCCESS was added, and showing
        // the lost ad fails.
        assertEquals(Status.OPEN_FAIL, lost.getStatusList().get(2));
    }

    @Test
    public void showPlaysAndBiddingAdSendsItsWinNotice() {
        ADParam param = load("p1", true);
        param.setBiddingWin(true);
        WindInterstitialAd ad = WindInterstitialAd.lastAd;
        interstitial.showInterstitial(param, container);
        ad.click();
        // subList(3, 7) skips the three load statuses; CLOSED comes before CLICKED because the
        // click is made only after show returns.
        assertEquals(List.of(Status.SHOW, Status.OPEN_SUCCESS, Status.CLOSED, Status.CLICKED), param.getStatusList().subList(3, 7));
        // The win notice's AUCTION_PRICE and bidEcpm both equal the 200 ecpm.
        assertEquals("{CURRENCY=CNY, HIGHEST_LOSS_PRICE=180, AUCTION_PRICE=200}", ad.winNotice.toString());
        assertEquals(200, ad.bidEcpm);
    }

    @Test
    public void showWithoutAdOrActivityFails() {
        ADParam notLoaded = new ADParam(2, "p2", "plaque", false);
        interstitial.showInterstitial(notLoaded, container);
        // Showing a param that never loaded gives OPEN_FAIL followed by CLOSED.
        assertEquals(List.of(Status.OPEN_FAIL, Status.CLOSED), notLoaded.getStatusList());
        ADParam noActivity = load("p1", false);
        interstitial.showInterstitial(noActivity, new ADContainer(null));
        // Index 2 follows DATA_LOADED and LOAD_SUCCESS, so a missing activity makes show fail.
        assertEquals(Status.OPEN_FAIL, noActivity.getStatusList().get(2));
    }

    @Test
    public void reportBiddingLossNotifiesAndDropsTheAd() {
        ADParam param = load("p1", true);
        WindInterstitialAd ad = WindInterstitialAd.lastAd;
        interstitial.reportBiddingLoss(param);
        // reportBiddingLoss sends the notice by itself, and the later show fails, so the ad was
        // dropped.
        assertEquals(220, ad.lossNotice.get("AUCTION_PRICE"));
        param.setBiddingWin(false);
        interstitial.showInterstitial(param, container);
        assertEquals(Status.OPEN_FAIL, param.getStatusList().get(2));
    }
}
