// Stand-in for the ad SDK's TTAdSdk (the ad SDK is not available here): it asks for no permissions of its own.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static AdManager getAdManager() {
        return new AdManager();
    }

    public static class AdManager {
        public void requestPermissionIfNecessary(Context context) {
        }
    }
}
