// Stand-in for the ad SDK's GMMediationAdSdk (the ad SDK is not available here): the mediation config counts as
// loaded once initialize first ran (App.init); callbacks registered before that are called then, and only then.
package com.bytedance.msdk.api.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {
    private static boolean configLoaded;
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();

    /**
     * context and appId are ignored here; the SDK uses the app id to fetch its mediation config.
     */
    public static void initialize(Context context, String appId) {
        if (configLoaded) {
            return;
        }
        configLoaded = true;
        for (GMSettingConfigCallback callback : new ArrayList<>(callbacks)) {
            callback.configLoad();
        }
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        callbacks.add(callback);
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        callbacks.remove(callback);
    }
}
