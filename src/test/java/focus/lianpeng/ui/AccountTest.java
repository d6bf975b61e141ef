/*
 * Checks the account screens against the stub server. open() starts the server, sets up
 * MainActivity and the App, puts u1 in memory with token t1 stored in prefs, and then opens the
 * screen under test. Binding through QQ, WeChat or Google is expected to make the server give u1 a
 * new token. assertRebound checks that the token reaches the game in NATIVE_RELOGIN, is saved in
 * prefs, and that the screen closes. Profile edits and logout are checked against both the
 * server's state and the scripts sent to the game.
 */
package focus.lianpeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import focus.lianpeng.App;
import focus.lianpeng.AppTest;
import focus.lianpeng.R;
import focus.lianpeng.data.User;
import focus.lianpeng.util.PrefsHelper;
import focus.lianpeng.wxapi.WXEntryActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /** The game has signed in u1 (SAVE_TOKEN) and the user agreed (AGREE_USE). */
    private <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
        // start() comes first so that every call a screen makes reaches the server, which has no
        // trains here.
        start();
        Robolectric.buildActivity(focus.lianpeng.ui.MainActivity.class).setup();
        App.getInstance().init();
        App.setUser(User.create(new JSONObject("{\"userName\":\"u1\",\"nickName\":\"甲\",\"motto\":\"m1\","
                + "\"loginType\":\"qq\",\"loginName\":\"甲\"}")));
        PrefsHelper.getInstance().putString("token", "t1").commit();
        return Robolectric.buildActivity(screen).setup();
    }

    private void assertRebound(Activity activity) {
        // script() waits for the relogin. The token is then read back from the server: it must
        // differ from t1 and be the exact token embedded in the script.
        String relogin = script("cc.game.emit('NATIVE_RELOGIN'");
        String token = user("u1").get("token").getAsString();
        assertNotEquals("t1", token);
        assertEquals("cc.game.emit('NATIVE_RELOGIN','" + token + "');", relogin);
        assertEquals(token, PrefsHelper.getInstance().getString("token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqSignInBindsTheAccount() throws Exception {
        LoginActivity activity = open(LoginActivity.class).get();
        assertEquals("用户ID：u1", ((TextView) activity.findViewById(R.id.user_id)).getText().toString());
        // The QQ button starts the QQ login for a result with Constants.REQUEST_LOGIN.
        activity.findViewById(R.id.login_qq).performClick();
        ShadowActivity.IntentForResult qqLogin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_LOGIN, qqLogin.requestCode);

        // A cancelled result and an OK result without token extras each give their own failure
        // toast, and neither binds anything.
        shadowOf(activity).receiveResult(qqLogin.intent, Activity.RESULT_CANCELED, null);
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_OK, new Intent());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        // With a token, an expiry and an openid, binding succeeds. The server stores the openId
        // and the QQ info, whose ret is 0.
        activity.onActivityResult(Constants.REQUEST_LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "qq-token").putExtra("expires_in", "7776000").putExtra("openid", "OPEN42"));
        assertRebound(activity);
        JsonObject qq = user("u1").getAsJsonObject("accounts").getAsJsonObject("qq");
        assertEquals("OPEN42", qq.get("openId").getAsString());
        assertEquals(0, qq.getAsJsonObject("info").get("ret").getAsInt());
    }

    @Test
    public void weChatAnswerBindsTheAccount() throws Exception {
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        login.get().findViewById(R.id.login_wx).performClick();
        // The WeChat answer goes through WXEntryActivity, which must finish and start
        // LoginActivity with the code.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-9";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), answer.getComponent().getClassName());
        // The answer is delivered to the login screen that is still open, as a new intent, and not
        // to a fresh instance.
        login.newIntent(answer);
        assertRebound(login.get());
        assertEquals("wx-code-9", user("u1").getAsJsonObject("accounts").getAsJsonObject("wx").get("code").getAsString());
    }

    @Test
    public void googleSignInBindsTheAccount() throws Exception {
        LoginActivity activity = open(LoginActivity.class).get();
        activity.findViewById(R.id.login_google).performClick();
        // Google sign-in uses request code 1000.
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // the play-services-auth factory (obfuscated name) for an account with these fields
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-7", null, "a@b.example", "Ann Lee", "Ann", "Lee",
                Uri.parse("https://photo.example/ann.png"), 0L, "obfuscated", new java.util.HashSet<>());
        // The result carries the account and a success status under the keys the screen reads. The
        // server is expected to store the account's id, email, names and picture.
        activity.onActivityResult(1000, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertRebound(activity);
        JsonObject google = user("u1").getAsJsonObject("accounts").getAsJsonObject("google");
        assertEquals("g-7", google.get("userId").getAsString());
        assertEquals("a@b.example", google.get("email").getAsString());
        assertEquals("Ann Lee", google.get("displayName").getAsString());
        assertEquals("Lee", google.get("familyName").getAsString());
        assertEquals("https://photo.example/ann.png", google.get("picture").getAsString());
    }

    @Test
    public void profileEditsAreSavedAndSentToTheGame() throws Exception {
        EditUserActivity activity = open(EditUserActivity.class).get();
        assertEquals("u1", ((TextView) activity.findViewById(R.id.user_id)).getText().toString());
        assertEquals("已登录（甲）", ((TextView) activity.findViewById(R.id.login_name)).getText().toString());
        EditText nickname = activity.findViewById(R.id.input_nickname);
        EditText motto = activity.findViewById(R.id.input_motto);

        // A save with an empty nickname is refused with a toast. Back then returns to display mode
        // instead of leaving the screen.
        activity.findViewById(R.id.btn_edit).performClick();
        nickname.setText("");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("没有填写昵称", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_display).getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_edit).performClick();
        // A save with nothing changed: after settling, no NATIVE_SETUSER may have been sent.
        activity.findViewById(R.id.btn_save).performClick();
        settle();
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.stream().noneMatch(s -> s.contains("NATIVE_SETUSER")));

        activity.findViewById(R.id.btn_edit).performClick();
        // A changed motto must reach the game's script and the server, and show in display mode
        // with the edit panel hidden.
        motto.setText("再坚持一下");
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(script("cc.game.emit('NATIVE_SETUSER'").contains("\"motto\":\"再坚持一下\""));
        assertEquals("再坚持一下", user("u1").get("motto").getAsString());
        assertEquals("再坚持一下", ((TextView) activity.findViewById(R.id.motto)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_edit).getVisibility());
        // the binding screen reloads the saved user; the profile opened after it keeps the new motto
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The profile opened after the binding screen must still show the motto saved above.
        ActivityController<EditUserActivity> controller = Robolectric.buildActivity(EditUserActivity.class).setup();
        EditUserActivity again = controller.get();
        assertEquals("再坚持一下", ((TextView) again.findViewById(R.id.motto)).getText().toString());
        // leaving while a save runs closes its dialog; the answer still reaches the game
        again.findViewById(R.id.btn_edit).performClick();
        ((EditText) again.findViewById(R.id.input_motto)).setText("不分心");
        // The save is started and the screen is torn down before the answer comes back.
        again.findViewById(R.id.btn_save).performClick();
        controller.pause().stop().destroy();
        // The latest dialog is the save's progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await(() -> Cocos2dxJavascriptJavaBridge.scripts.stream()
                .anyMatch(s -> s.startsWith("cc.game.emit('NATIVE_SETUSER'") && s.contains("\"motto\":\"不分心\"")));
    }

    @Test
    public void confirmedLogoutErasesTheUser() throws Exception {
        EditUserActivity activity = open(EditUserActivity.class).get();
        activity.findViewById(R.id.logout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("cc.game.emit('NATIVE_LOGOUT');", script("cc.game.emit('NATIVE_LOGOUT'"));
        assertNull(user("u1"));
        assertEquals("", PrefsHelper.getInstance().getString("token"));
        assertTrue(activity.isFinishing());
    }
}
