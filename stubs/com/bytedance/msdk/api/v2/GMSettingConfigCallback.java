// Stand-in for the ad SDK's GMSettingConfigCallback (the ad SDK is not available here).
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
