/*
 * Wraps the Sigmob interstitial SDK for the ad framework. loadInterstitial creates a
 * WindInterstitialAd for each ADParam and registers a listener that relays SDK events to that
 * ADParam. When an ad finishes loading, it is cached under the ADParam id. showInterstitial later
 * takes the ad out of that cache and displays it, while reportBiddingLoss discards it after a lost
 * auction. Two SparseArrays keyed by ADParam id are shared by these calls and the listener:
 * adCache holds loaded ads, and playingState records whether playback began, so the close callback
 * can decide whether the show counts as a success. A load must complete before show or loss
 * reporting finds an ad.
 */
package com.ad.sigmob;

import android.util.Log;
import android.util.SparseArray;

import com.libAD.adapter.SigmobAdapter;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class SigmobInterstitial {

    /**
     * 广告位和广告对象Map
     */
    private final SparseArray<WindInterstitialAd> adCache = new SparseArray<>();
    /**
     * Per-id flag: set to false before each show, set to true in the play-start callback, then
     * read and removed when the ad closes.
     */
    private SparseArray<Boolean> playingState = new SparseArray<>();

    /**
     * Acts only when a cached ad exists for this id. It sends the SDK a low-price loss notice
     * whose price comes from CommonUtils.getLossNotice applied to the ad's own eCPM, then drops
     * the ad so a later show for this id finds nothing.
     */
    public void reportBiddingLoss(ADParam adParam) {
        if (adParam != null && adCache.get(adParam.getId()) != null) {
            Map<String, Object> ecpmInfo = new HashMap<>();
            // getEcpm yields a string here, so it is parsed with Integer.valueOf before the
            // conversion.
            ecpmInfo.put("AUCTION_PRICE", CommonUtils.getLossNotice(Integer.valueOf(adCache.get(adParam.getId()).getEcpm())));
            ecpmInfo.put("CURRENCY", "CNY");
            ecpmInfo.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
            ecpmInfo.put("ADN_ID", "10001");
            adCache.get(adParam.getId()).sendLossNotificationWithInfo(ecpmInfo);
            adCache.remove(adParam.getId());
        }
    }

    public void showInterstitial(final ADParam adParam, final ADContainer adContainer) {
        // Reset before showing, so that a close without a play-start is not counted as a
        // successful show.
        playingState.put(adParam.getId(),false);
        HashMap<String, String> options = new HashMap<>();
        final WindInterstitialAd windInterstitialAd = adCache.get(adParam.getId());
        // The ad leaves the cache before the readiness check, so each loaded ad is shown at most
        // once, and a failed attempt also discards it.
        adCache.remove(adParam.getId());
        // All four conditions must hold; otherwise the else branch reports an open failure and
        // closes the slot.
        if (windInterstitialAd != null && windInterstitialAd.isReady() && adContainer != null && adContainer.getActivity() != null) {
            // Bidding ads first send a win notice. Its auction price is the ad's eCPM string, and
            // its highest losing price comes from CommonUtils.getSecondWinNotice applied to the
            // parsed eCPM.
            if(adParam.isBidding()) {
                Map<String, Object> ecpmInfo = new HashMap<>();
                ecpmInfo.put("AUCTION_PRICE", windInterstitialAd.getEcpm());
                ecpmInfo.put("HIGHEST_LOSS_PRICE", CommonUtils.getSecondWinNotice(Integer.valueOf(windInterstitialAd.getEcpm())));
                ecpmInfo.put("CURRENCY", "CNY");
                windInterstitialAd.sendWinNotificationWithInfo(ecpmInfo);
                // The ADParam's code and type are handed to the SDK as the scene id and scene
                // description for this show.
                HashMap<String, String> sceneOptions = new HashMap<>();
                sceneOptions.put("scene_id", adParam.getCode());
                sceneOptions.put("scene_desc", adParam.getType());
                // The ad's own parsed eCPM is set as the bid price just before showing.
                windInterstitialAd.setBidEcpm(Integer.valueOf(windInterstitialAd.getEcpm()));
                windInterstitialAd.show(sceneOptions);
            }else {
                // Non-bidding ads are shown with an empty options map.
                windInterstitialAd.show(options);
            }
        } else {
            // Reports the failure and then sets the closed status, ending this show attempt.
            adParam.openFail("", "windFullScreenVideoAd is null or adContainer is null");
            adParam.setStatusClosed();
        }
    }

    /**
     * Each call builds a new request and ad object, using the ADParam's code as the placement id.
     * The anonymous listener captures both adParam and this ad object, so every callback reports
     * to the ADParam that started the load.
     */
    public void loadInterstitial(final ADParam adParam) {
        Log.i(SigmobAdapter.TAG, " SigmobAgent loadInterstitial,id=" + adParam.getId());
        WindInterstitialAdRequest windInterstitialAdRequest = new WindInterstitialAdRequest(adParam.getCode(), null, null);
        final WindInterstitialAd windInterstitialAd = new WindInterstitialAd(windInterstitialAdRequest);
        windInterstitialAd.setWindInterstitialAdListener(new WindInterstitialAdListener() {

            @Override
            public void onInterstitialAdPreLoadSuccess(String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial 插屏全屏视频广告数据返回成功,id=" + adParam.getId());
                // Preload success only signals that data arrived; the ad is cached only in the
                // load-success callback.
                adParam.onDataLoaded();
            }

            @Override
            public void onInterstitialAdPreLoadFail(String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial插屏全屏视频广告数据返回失败,id=" + adParam.getId());
                adParam.setStatusLoadFail("", "FullScreen VideoAd PreLoad Fail");
            }

            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial 插屏全屏视频广告缓存加载成功,id=" + adParam.getId() + "--ecpm =" + windInterstitialAd.getEcpm());
                // Cached before any status is reported; if a bid is later lost, onFail removes it
                // again.
                adCache.put(adParam.getId(), windInterstitialAd);
                // For bidding, load success waits for the auction. biddingLoaded submits the
                // parsed eCPM, and the registered result then either marks load success on a win,
                // or sends a low-price loss notice and drops the cached ad.
                if(adParam.isBidding()) {
                    adParam.setBiddingResult(new ADParam.BiddingResult() {
                        @Override
                        public void onWin() {
                            adParam.setStatusLoadSuccess();
                        }

                        @Override
                        public void onFail() {
                            Map<String, Object> ecpmInfo = new HashMap<>();
                            ecpmInfo.put("AUCTION_PRICE", CommonUtils.getLossNotice(Integer.valueOf(windInterstitialAd.getEcpm())));
                            ecpmInfo.put("CURRENCY", "CNY");
                            ecpmInfo.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                            ecpmInfo.put("ADN_ID", "10001");
                            windInterstitialAd.sendLossNotificationWithInfo(ecpmInfo);
                            adCache.remove(adParam.getId());
                        }
                    });
                    adParam.biddingLoaded(Integer.valueOf(windInterstitialAd.getEcpm()));
                } else {
                    adParam.setStatusLoadSuccess();
                }
            }

            @Override
            public void onInterstitialAdPlayStart(String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial 插屏全屏视频广告播放开始,id=" + adParam.getId());
                // Marks that playback really started; the close callback relies on this flag.
                playingState.put(adParam.getId(), true);
                adParam.onADShow();
            }

            @Override
            public void onInterstitialAdPlayEnd(String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial 插屏全屏视频播放结束,id=" + adParam.getId());
            }

            @Override
            public void onInterstitialAdPlayError(WindAdError windAdError, String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial插屏全屏视频广告播放错误，errorCode=" + windAdError.getErrorCode() + ",errorMsg=" + windAdError.getMessage());
                // A play error reports an open failure but leaves playingState unchanged.
                adParam.openFail("" + windAdError.getErrorCode(), windAdError.getMessage());
            }

            /**
             * 广告关闭：播放开始过才算展示成功
             */
            @Override
            public void onInterstitialAdClosed(String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial插屏全屏视频广告关闭,id=" + adParam.getId());
                // A missing flag or a false flag counts as not shown, so openSuccess fires only
                // after a play start. The flag is then removed and the slot is closed whether or
                // not playback happened.
                if (playingState.get(adParam.getId()) != null && playingState.get(adParam.getId())) {
                    adParam.openSuccess();
                }
                playingState.remove(adParam.getId());
                adParam.setStatusClosed();
            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial 插屏全屏视频广告CTA点击事件监听,id=" + adParam.getId());
                adParam.onClicked();
            }

            @Override
            public void onInterstitialAdLoadError(WindAdError windAdError, String placementId) {
                Log.i(SigmobAdapter.TAG, " SigmobAgent Interstitial插屏全屏视频广告加载错误，errorCode="
                        + windAdError.getErrorCode() + ",errorMsg=" + windAdError.getMessage());
                // The SDK error code is turned into a string for the failure status.
                adParam.setStatusLoadFail("" + windAdError.getErrorCode(), windAdError.getMessage());
            }
        });
        windInterstitialAd.loadAd();
    }
}
