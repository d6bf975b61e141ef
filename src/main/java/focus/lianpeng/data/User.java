/*
 * Converts the user between JSON and fields. create reads the five strings with optString, and
 * toJson writes them back under the same keys, so App can store a user and rebuild it later. Only
 * nickName and motto can change after creation.
 */
package focus.lianpeng.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the game hands it over (SAVE_TOKEN's "user").
 */
public class User {
    private String userName;
    private String nickName;
    private String motto;
    private String loginType;
    private String loginName;

    /**
     * A missing object gives a user with empty fields.
     */
    public static User create(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        User user = new User();
        // optString gives "" for an absent key, so the fields read here are never null.
        user.userName = json.optString("userName");
        user.nickName = json.optString("nickName");
        user.motto = json.optString("motto");
        user.loginType = json.optString("loginType");
        user.loginName = json.optString("loginName");
        return user;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("userName", userName).put("nickName", nickName).put("motto", motto)
                    .put("loginType", loginType).put("loginName", loginName);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number. String values under fixed
            // keys are neither, so this case is treated as impossible.
            throw new IllegalStateException(e);
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getLoginName() {
        return loginName;
    }
}
