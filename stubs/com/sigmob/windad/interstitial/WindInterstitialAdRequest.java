package com.sigmob.windad.interstitial;

import java.util.Map;

/**
 * Stand-in for the Sigmob ad SDK's interstitial request (not served): the placement id.
 */
public class WindInterstitialAdRequest {

    private final String placementId;

    public WindInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
