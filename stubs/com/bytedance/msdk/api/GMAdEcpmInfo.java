// Stand-in for the ad SDK's GMAdEcpmInfo (the ad SDK is not available here): bidding details, which the stand-in has none of.
package com.bytedance.msdk.api;

public interface GMAdEcpmInfo {
    String getAdNetworkPlatformId();
    String getAdNetworkRitId();
    int getReqBiddingType();
    String getPreEcpm();
    String getLevelTag();
    String getErrorMsg();
}
