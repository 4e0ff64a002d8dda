/*
 * Callbacks that the stub interstitial ad fires on load, show and click; that stub never calls the
 * preload-fail or play-error callbacks.
 */
package com.sigmob.windad.interstitial;

import com.sigmob.windad.WindAdError;

/**
 * Stand-in for the Sigmob ad SDK's interstitial listener (not served).
 */
public interface WindInterstitialAdListener {

    void onInterstitialAdPreLoadSuccess(String placementId);

    void onInterstitialAdPreLoadFail(String placementId);

    void onInterstitialAdLoadSuccess(String placementId);

    void onInterstitialAdPlayStart(String placementId);

    void onInterstitialAdPlayEnd(String placementId);

    void onInterstitialAdPlayError(WindAdError windAdError, String placementId);

    void onInterstitialAdClosed(String placementId);

    void onInterstitialAdClicked(String placementId);

    void onInterstitialAdLoadError(WindAdError windAdError, String placementId);
}
