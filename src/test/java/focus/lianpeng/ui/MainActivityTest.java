/*
 * Drives MainActivity the way the game does, through GameMessage.call. send() turns single quotes
 * into double quotes and then settles the looper. Results are checked through the scripts recorded
 * on the bridge, the started activities and services, prefs and the stub server's state. The tests
 * cover the permission report on start and resume, a second instance, agreement, token saving, ad
 * rewards, relays of account events, routing to screens, bad commands, the back key and flip
 * detection.
 */
package focus.lianpeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import focus.lianpeng.App;
import focus.lianpeng.AppTest;
import focus.lianpeng.message.GameMessage;
import focus.lianpeng.util.PrefsHelper;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class MainActivityTest extends AppTest {

    private MainActivity launch() throws Exception {
        // The server is started first, so calls made during setup reach it.
        start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void send(String json) {
        // Because every apostrophe becomes a double quote, no value in a test message may contain
        // one.
        GameMessage.call(json.replace('\'', '"'));
        settle();
    }

    @Test
    public void startsListeningAndReportsPermissions() throws Exception {
        // Granted before launch, so the first report is true.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        assertEquals("cc.game.emit('NATIVE_PERMISSIONS',true);", script("cc.game.emit('NATIVE_PERMISSIONS'"));
        send("{'cmd':'ACT_ABOUT'}");
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondInstanceOutsideTheTaskRootFinishes() {
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        // Marked as not the task root before create. Create must finish it, and destroy then tears
        // it down.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        second.destroy();
    }

    @Test
    public void agreeUseStoresAgreementAndStartsSdks() throws Exception {
        launch();
        // AGREE_USE must store AGREE, load the ad config and create the QQ and WeChat entry
        // points.
        send("{'cmd':'AGREE_USE'}");
        assertTrue(PrefsHelper.getInstance().getBoolean("AGREE"));
        assertTrue(GMMediationAdSdk.configLoadSuccess());
        assertNotNull(App.tencent);
        assertNotNull(App.wxApi);
    }

    @Test
    public void saveTokenStoresUserAndReportsDevice() throws Exception {
        // Brand and board are set before launch. The device report must carry the brand and
        // app_ver 1.4, and the server must gain one device record for u1.
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setBoard("sdm845");
        launch();
        send("{'cmd':'SAVE_TOKEN','token':'t1','user':{'userName':'u1','nickName':'甲'}}");
        assertEquals("t1", PrefsHelper.getInstance().getString("token"));
        assertEquals("甲", App.loadUser().getNickName());
        String device = script("cc.game.emit('NATIVE_DEVICE'");
        assertTrue(device.contains("\"app_ver\":\"1.4\"") && device.contains("\"brand\":\"Xiaomi\""));
        await(() -> server.state.getAsJsonArray("devices").size() == 1);
        assertEquals("u1", server.state.getAsJsonArray("devices").get(0).getAsJsonObject().get("userName").getAsString());
    }

    @Test
    public void rewardAdReportsBaseRewardAndGivesGameTheMultipliedOne() throws Exception {
        // the ad config loads once, at the first AGREE_USE; an ad asked for before that waits for it
        Field configLoaded = GMMediationAdSdk.class.getDeclaredField("configLoaded");
        configLoaded.setAccessible(true);
        // The flag is static and an earlier test may have set it, so it is cleared to start from
        // "not yet loaded".
        configLoaded.set(null, false);
        launch();
        send("{'cmd':'SAVE_TOKEN','token':'t1','user':{'userName':'u1'}}");
        // The ad is asked for before AGREE_USE, so its reward must wait for the config. Reward 10
        // with ratio 3 gives the game 10 × 3 = 30, while the server is credited only the base 10
        // coins.
        send("{'cmd':'SHOW_AD','codeId':'c1','name':'金币','reward':10,'ratio':3}");
        send("{'cmd':'AGREE_USE'}");
        assertEquals("cc.game.emit('NATIVE_AD_REWARD','c1','金币',30);", script("cc.game.emit('NATIVE_AD_REWARD'"));
        await(() -> user("u1").get("coins").getAsInt() == 10);
        // A second AGREE_USE must not repeat the pending reward, so there is still just one
        // emission.
        send("{'cmd':'AGREE_USE'}");
        assertEquals(1, Cocos2dxJavascriptJavaBridge.scripts.stream().filter(s -> s.contains("NATIVE_AD_REWARD")).count());
        // without a ratio the reward counts once
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        send("{'cmd':'SHOW_AD','codeId':'c1','name':'金币','reward':10}");
        assertEquals("cc.game.emit('NATIVE_AD_REWARD','c1','金币',10);", script("cc.game.emit('NATIVE_AD_REWARD'"));
        // A boatId ad tells the game the boat and adds b7 to u1's boats on the server.
        send("{'cmd':'SHOW_AD','boatId':'b7'}");
        assertEquals("cc.game.emit('NATIVE_AD_BOAT','b7');", script("cc.game.emit('NATIVE_AD_BOAT'"));
        await(() -> user("u1").getAsJsonArray("boats").toString().contains("b7"));
    }

    @Test
    public void relaysAccountEventsToTheGame() throws Exception {
        launch();
        send("{'cmd':'RELOGIN','token':'new'}");
        assertEquals("cc.game.emit('NATIVE_RELOGIN','new');", script("cc.game.emit('NATIVE_RELOGIN'"));
        // SET_USER is passed on as the whole message JSON, not only the changed field.
        send("{'cmd':'SET_USER','nickname':'丙'}");
        assertEquals("cc.game.emit('NATIVE_SETUSER',{\"cmd\":\"SET_USER\",\"nickname\":\"丙\"});",
                script("cc.game.emit('NATIVE_SETUSER'"));
        send("{'cmd':'LOGOUT'}");
        assertEquals("cc.game.emit('NATIVE_LOGOUT');", script("cc.game.emit('NATIVE_LOGOUT'"));
    }

    @Test
    public void screenCommandsOpenTheirScreens() throws Exception {
        launch();
        String[][] screens = {{"ACT_PROFILE", "EditUserActivity"}, {"ACT_LOGIN", "LoginActivity"},
                {"ACT_COMMENT", "CommentActivity"}, {"ACT_PROTOCOL", "WebActivity"}, {"ACT_ABOUT", "AboutActivity"},
                {"ACT_APPLIST", "AppListActivity"}, {"ACT_PERMISSIO", "PermissionActivity"},
                {"ACT_FEEDBACK", "FeedbackActivity"}, {"ACT_MSG", "WebActivity"}, {"ACT_RECORD", "RecordActivity"},
                {"ACT_RANKING", "RankActivity"}};
        for (String[] screen : screens) {
            send("{'cmd':'" + screen[0] + "','trainId':'x1'}");
            Intent intent = shadowOf(app).getNextStartedActivity();
            // The command is the assertion message, so a failure names the command that went
            // wrong. ACT_PROTOCOL and ACT_MSG both open WebActivity.
            assertEquals(screen[0], "focus.lianpeng.ui." + screen[1], intent.getComponent().getClassName());
        }
        // SHARE_CODE opens a chooser that wraps an intent carrying the code as text.
        send("{'cmd':'SHARE_CODE','code':'ABC123'}");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("ABC123", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void vibratesExitsAndDropsBadCommands() throws Exception {
        MainActivity activity = launch();
        // An unknown command, input that is not JSON and a HIDE_APP with no fields must emit
        // nothing, start no service and leave the activity open.
        int before = Cocos2dxJavascriptJavaBridge.scripts.size();
        send("{'cmd':'NO_SUCH'}");
        send("not json");
        send("{'cmd':'HIDE_APP'}");
        assertEquals(before, Cocos2dxJavascriptJavaBridge.scripts.size());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
        // ACT_VIBRATE vibrates for 300 ms, and BACK finishes the activity.
        send("{'cmd':'ACT_VIBRATE'}");
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        send("{'cmd':'BACK'}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAndFlipGoToTheGame() throws Exception {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before launch, so it exists when the activity looks for it.
        sensors.addSensor(accelerometer);
        MainActivity activity = launch();
        // A full down and up press of the back key goes to the game with an empty argument,
        // instead of closing the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("cc.game.emit('NATIVE_BACK','');", script("cc.game.emit('NATIVE_BACK'"));
        assertFalse(activity.isFinishing());

        // near 0 (on its edge) nothing changes; each change of side is told once
        for (float z : new float[]{9.8f, 9.5f, 0.5f, -0.5f, -9.8f, -9.6f, 1f}) {
            // 9.8 and 9.5 are expected to send nothing, and 0.5, −0.5 and 1 fall in the band
            // around 0. So only the move to −9.8 counts, and −9.6 stays on that side.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
        }
        assertEquals("cc.game.emit('NATIVE_FLIP',false);", script("cc.game.emit('NATIVE_FLIP'"));
        // Settling before counting lets any late second emission show up.
        settle();
        assertEquals(1, Cocos2dxJavascriptJavaBridge.scripts.stream().filter(s -> s.contains("NATIVE_FLIP")).count());
    }

    @Test
    public void resumeReportsPermissionsAndStopsTheTimer() throws Exception {
        start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Set up without the storage permission, so the first report is false.
        assertEquals("cc.game.emit('NATIVE_PERMISSIONS',false);", script("cc.game.emit('NATIVE_PERMISSIONS'"));
        controller.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // The permission is granted while stopped and the scripts are cleared. On resume, the
        // report must be true again and FloatTimeWindowService must be asked to stop.
        controller.restart().start().resume();
        assertEquals("cc.game.emit('NATIVE_PERMISSIONS',true);", script("cc.game.emit('NATIVE_PERMISSIONS'"));
        assertEquals("focus.lianpeng.service.FloatTimeWindowService",
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
