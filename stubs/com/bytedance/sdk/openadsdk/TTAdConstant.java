// Stand-in for the ad SDK's TTAdConstant (the ad SDK is not available here).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
}
