// Stand-in for the QQ SDK's UserInfo (the QQ SDK and its profile service are not available here): answers the
// profile of the session's openid, ret 0 with a nickname and picture, or ret 1 without a valid
// session.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        try {
            JSONObject profile = new JSONObject();
            if (!token.isSessionValid()) {
                listener.onComplete(profile.put("ret", 1).put("msg", "no session"));
                return;
            }
            String openId = token.getOpenId();
            // The real SDK fetches the profile; here openid "abc12345" gives nickname "QQabc123".
            listener.onComplete(profile.put("ret", 0)
                    .put("nickname", "QQ" + openId.substring(0, Math.min(6, openId.length())))
                    .put("figureurl_qq", "qq://avatar/" + openId));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }
}
