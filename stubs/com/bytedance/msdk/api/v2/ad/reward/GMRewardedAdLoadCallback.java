// Stand-in for the ad SDK's GMRewardedAdLoadCallback (the ad SDK is not available here).
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;

public interface GMRewardedAdLoadCallback {
    void onRewardVideoAdLoad();
    void onRewardVideoLoadFail(AdError adError);
    void onRewardVideoCached();
}
