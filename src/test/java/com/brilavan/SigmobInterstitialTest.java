package com.brilavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ad.sigmob.SigmobInterstitial;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADParam.Status;
import com.sigmob.windad.interstitial.WindInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SigmobInterstitialTest {

    private final SigmobInterstitial interstitial = new SigmobInterstitial();
    private ADContainer container;

    @Before
    public void setUp() {
        TestHost.start();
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
        assertEquals(Arrays.asList(Status.DATA_LOADED, Status.LOAD_SUCCESS), load("p1", false).getStatusList());
        ADParam empty = load("", false);
        assertEquals(Arrays.asList(Status.LOAD_FAIL), empty.getStatusList());
        assertEquals("600100", empty.getFailCode());
        assertEquals("placement id is empty", empty.getFailMsg());
    }

    @Test
    public void biddingLoadIsSettledByTheCaller() {
        ADParam won = load("p1", true);
        assertEquals(200, won.getEcpm());
        assertEquals(Status.BIDDING_LOADED, won.getStatusList().get(1));
        won.setBiddingWin(true);
        assertEquals(Status.LOAD_SUCCESS, won.getStatusList().get(2));

        ADParam lost = load("p1", true);
        WindInterstitialAd ad = WindInterstitialAd.lastAd;
        lost.setBiddingWin(false);
        assertEquals(220, ad.lossNotice.get("AUCTION_PRICE"));
        assertEquals(1, ad.lossNotice.get("LOSS_REASON"));
        assertEquals("10001", ad.lossNotice.get("ADN_ID"));
        interstitial.showInterstitial(lost, container);
        assertEquals(Status.OPEN_FAIL, lost.getStatusList().get(2));
    }

    @Test
    public void showPlaysAndBiddingAdSendsItsWinNotice() {
        ADParam param = load("p1", true);
        param.setBiddingWin(true);
        WindInterstitialAd ad = WindInterstitialAd.lastAd;
        interstitial.showInterstitial(param, container);
        ad.click();
        assertEquals(Arrays.asList(Status.SHOW, Status.OPEN_SUCCESS, Status.CLOSED, Status.CLICKED),
                param.getStatusList().subList(3, 7));
        assertEquals("200", ad.winNotice.get("AUCTION_PRICE"));
        assertEquals(180, ad.winNotice.get("HIGHEST_LOSS_PRICE"));
        assertEquals(200, ad.bidEcpm);
    }

    @Test
    public void showWithoutAdOrActivityFails() {
        ADParam notLoaded = new ADParam(2, "p2", "plaque", false);
        interstitial.showInterstitial(notLoaded, container);
        assertEquals(Arrays.asList(Status.OPEN_FAIL, Status.CLOSED), notLoaded.getStatusList());

        ADParam noActivity = load("p1", false);
        interstitial.showInterstitial(noActivity, new ADContainer(null));
        assertEquals(Status.OPEN_FAIL, noActivity.getStatusList().get(2));
    }

    @Test
    public void reportBiddingLossNotifiesAndDropsTheAd() {
        ADParam param = load("p1", true);
        WindInterstitialAd ad = WindInterstitialAd.lastAd;
        interstitial.reportBiddingLoss(param);
        assertEquals(220, ad.lossNotice.get("AUCTION_PRICE"));
        assertNull(ad.winNotice);
        interstitial.showInterstitial(param, container);
        assertEquals(Status.OPEN_FAIL, param.getStatusList().get(2));
    }
}
