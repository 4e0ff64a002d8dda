package com.sigmob.windad.interstitial;

import com.sigmob.windad.WindAdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Sigmob ad SDK's interstitial ad (the ad network's SDK is not served). It answers
 * at once: a load of a non-empty placement succeeds, an empty one fails; a show plays start, end and
 * close. The host's side: ecpm is the price the network bids, lastAd the newest ad, click() a tap,
 * and the notices that the ad received.
 */
public class WindInterstitialAd {

    public static String ecpm = "100";
    public static WindInterstitialAd lastAd;
    public Map<String, Object> winNotice;
    public Map<String, Object> lossNotice;
    public int bidEcpm;
    private final WindInterstitialAdRequest request;
    private WindInterstitialAdListener listener;
    private boolean ready;

    public WindInterstitialAd(WindInterstitialAdRequest request) {
        this.request = request;
        lastAd = this;
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        if (placementId == null || placementId.isEmpty()) {
            listener.onInterstitialAdLoadError(new WindAdError(600100, "placement id is empty"), placementId);
            return;
        }
        listener.onInterstitialAdPreLoadSuccess(placementId);
        ready = true;
        listener.onInterstitialAdLoadSuccess(placementId);
    }

    public boolean isReady() {
        return ready;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setBidEcpm(int bidEcpm) {
        this.bidEcpm = bidEcpm;
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        winNotice = info;
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        lossNotice = info;
    }

    public void show(HashMap<String, String> options) {
        String placementId = request.getPlacementId();
        ready = false;
        listener.onInterstitialAdPlayStart(placementId);
        listener.onInterstitialAdPlayEnd(placementId);
        listener.onInterstitialAdClosed(placementId);
    }

    public void click() {
        listener.onInterstitialAdClicked(request.getPlacementId());
    }
}
