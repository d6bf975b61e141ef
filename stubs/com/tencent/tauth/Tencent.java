// Stand-in for the QQ SDK's Tencent client (the QQ SDK and the QQ app are not available here): login asks the
// QQ app for a sign-in with REQUEST_LOGIN; onActivityResultData hands the returned access_token,
// expires_in and openid to the listener as JSON; the session then holds what the caller sets.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /**
     * The context is ignored in this stub, while the real SDK uses it.
     */
    public static Tencent createInstance(String appId, android.content.Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("appid", token.appId);
        intent.putExtra(Constants.KEY_SCOPE, String.valueOf(params.get(Constants.KEY_SCOPE)));
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN) {
            return false;
        }
        if (data == null) {
            listener.onCancel();
            return true;
        }
        JSONObject result = new JSONObject();
        try {
            // Only these three extras are passed on, all as strings; the real SDK's login response
            // carries more fields.
            for (String key : new String[]{"access_token", "expires_in", "openid"}) {
                if (data.hasExtra(key)) {
                    result.put(key, data.getStringExtra(key));
                }
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
            return true;
        }
        listener.onComplete(result);
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }
}
