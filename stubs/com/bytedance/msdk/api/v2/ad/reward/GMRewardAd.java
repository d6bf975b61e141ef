// Stand-in for the ad SDK's GMRewardAd (the ad SDK is not available here): a load reports the ad loaded and
// cached, and it is then ready; showing it plays straight through: shown, reward verified, video
// complete, closed. Callbacks come on the main thread, as the SDK's do.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.ArrayList;
import java.util.List;

public class GMRewardAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final List<String> loadInfos = new ArrayList<>();
    private GMRewardedAdListener listener;
    private boolean ready;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loading never fails here, unlike the SDK's network fetch, which can.
     */
    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        handler.post(() -> {
            ready = true;
            loadInfos.add(adUnitId + " user=" + slot.getUserID());
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and no ad appears, unlike the SDK, which shows the ad in that
     * activity.
     */
    public void showRewardAd(Activity activity) {
        ready = false;
        handler.post(() -> {
            listener.onRewardedAdShow();
            listener.onRewardVerify(new RewardItem() {
            });
            listener.onVideoComplete();
            listener.onRewardedAdClosed();
        });
    }

    public List<GMAdEcpmInfo> getMultiBiddingEcpm() {
        return null;
    }

    public GMAdEcpmInfo getBestEcpm() {
        return null;
    }

    public List<GMAdEcpmInfo> getCacheList() {
        return null;
    }

    public List<String> getAdLoadInfoList() {
        return loadInfos;
    }

    public void destroy() {
        ready = false;
    }
}
