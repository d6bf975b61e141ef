/*
 * Hosts the Cocos2d-x game view and serves as the native end of a JSON command bridge. GameMessage
 * delivers strings to handleMessage, which dispatches on "cmd" to open screens, share text, store
 * login data, start a foreground timer service or begin a rewarded ad, and results return to the
 * script layer as cc.game.emit calls run on the GL thread. For ads, SHOW_AD stores a PendingAd,
 * loadRewardAdWhenReady waits for the mediation config, loadRewardAd loads and shows once cached,
 * and rewardListener reports the reward to the server on verify and to the game after close.
 * Accelerometer z-values feed FlipDetector while the activity is between onResume and onStop, and
 * most lifecycle calls are forwarded to SDKWrapper.
 */
package focus.lianpeng.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import focus.lianpeng.App;
import focus.lianpeng.data.User;
import focus.lianpeng.message.GameMessage;
import focus.lianpeng.net.Api;
import focus.lianpeng.net.Response;
import focus.lianpeng.service.FloatTimeWindowService;
import focus.lianpeng.ui.view.ImmersiveDialog;
import focus.lianpeng.util.AppSettings;
import focus.lianpeng.util.AppUtils;
import focus.lianpeng.util.FlipDetector;
import focus.lianpeng.util.PrefsHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity implements SensorEventListener {
    /**
     * Replaced by a new instance on each loadRewardAd call; the last one is destroyed in
     * onDestroy.
     */
    GMRewardAd rewardAd;
    /**
     * Shown when an ad load starts and hidden by the load callbacks, by every rewardListener
     * callback except onRewardClick, and by onResume.
     */
    ImmersiveDialog loadingDialog;
    /**
     * The ad request currently awaited: set by SHOW_AD, read by the reward callbacks, and cleared
     * on the GL thread after the close event is emitted.
     */
    PendingAd pendingAd;
    /**
     * Its receiver is registered in onCreate and unregistered in onDestroy, so both calls happen
     * only in the task-root instance.
     */
    AppSettings settings;
    /**
     * Receives each accelerometer z-value from onSensorChanged and calls back with a face flag
     * that is emitted as NATIVE_FLIP.
     */
    FlipDetector flipDetector;
    SensorManager sensorManager;
    Sensor accelerometer;
    /**
     * Used only by the ACT_VIBRATE command.
     */
    private Vibrator vibrator;

    /**
     * Only JSONException is caught, so a field required through getString, getLong or getInt stops
     * its branch at that point with a stack trace, while optString and optInt fields fall back to
     * defaults. The value must be a String for the cast to succeed.
     */
    private void handleMessage(Object value) {
        try {
            String message = (String) value;
            JSONObject json = new JSONObject(message);
            // A message with no "cmd" throws here and no command runs.
            String cmd = json.getString("cmd");
            if ("BACK".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 退出");
                exit();
            } else if ("SHARE_CODE".equals(cmd)) {
                // Required field: without "code" no share chooser is opened.
                String code = json.getString("code");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "发送邀请码");
                intent.putExtra(Intent.EXTRA_TEXT, code);
                startActivity(Intent.createChooser(intent, "发送邀请码"));
            } else if ("SHOW_AD".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 显示广告");
                // optString/optInt give "" and 0 for absent fields; an absent "ratio" is 1, as in
                // PendingAd.
                String codeId = json.optString("codeId");
                int reward = json.optInt("reward");
                int ratio = json.optInt("ratio", 1);
                String title = json.optString("name");
                String boatId = json.optString("boatId");
                pendingAd = new PendingAd();
                pendingAd.name = title;
                pendingAd.reward = reward;
                pendingAd.codeId = codeId;
                pendingAd.ratio = ratio;
                pendingAd.boatId = boatId;
                // Overwrites any earlier request, so only the latest SHOW_AD is rewarded when an
                // ad closes.
                loadRewardAdWhenReady();
            } else if ("AGREE_USE".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 同意授权");
                PrefsHelper.getInstance()
                        .putBoolean("AGREE", true)
                        .commit();
                // The agreement flag is stored before App.init runs.
                App.getInstance().init();
            } else if ("SAVE_TOKEN".equals(cmd)) {
                String token = json.optString("token");
                Log.d("MainActivity", "bindMessage: 保存token");
                User user = User.create(json.optJSONObject("user"));
                App.setUser(user);
                PrefsHelper.getInstance()
                        .putString("token", token)
                        .commit();

                // 申请权限
                TTAdSdk.getAdManager().requestPermissionIfNecessary(MainActivity.this);
                updatePermissionState();
                String channel = App.CHANNEL;
                // 发送设备信息
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnGLThread(() -> {
                            JSONObject object = new JSONObject();
                            try {
                                // These version values match the ones passed to updateDeviceInfo
                                // below, where the code is sent as the string "8"; change both
                                // together.
                                object.put("app_ver", "1.4");
                                object.put("app_code", 8);
                                object.put("channel", channel);
                                object.put("brand", Build.BRAND);
                                object.put("sys_ver", Build.VERSION.RELEASE);
                                // The JSON text is inlined as a JavaScript object literal
                                // argument.
                                String script = "cc.game.emit('NATIVE_DEVICE'," + object.toString() + ");";
                                GameMessage.evalString(script);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }, 1000);
                // No observer is passed, so the server's response is discarded.
                Api.getInstance().updateDeviceInfo(channel, "1.4", "8", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();

            } else if ("HIDE_APP".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 切后台");
                // All five extras are required fields; if any is missing the service is not
                // started. onResume stops this service when the activity comes back.
                Intent intent = new Intent(this, FloatTimeWindowService.class);
                intent.putExtra("begin_time", json.getLong("begin_time"));
                intent.putExtra("duration", json.getInt("duration"));
                intent.putExtra("timeMode", json.getString("timeMode"));
                intent.putExtra("strictMode", json.getString("strictMode"));
                intent.putExtra("bgm", json.getString("bgm"));
                ContextCompat.startForegroundService(this, intent);
            } else if ("RELOGIN".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 绑定重新登录");
                String token = json.getString("token");
                runOnGLThread(() -> {
                    // The token is embedded as a single-quoted JavaScript string literal.
                    String script = "cc.game.emit('NATIVE_RELOGIN','" + token + "');";
                    GameMessage.evalString(script);
                });
            } else if ("SET_USER".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 更新用户信息");
                runOnGLThread(() -> {
                    // The whole received message, including its "cmd" field, is re-emitted as the
                    // event payload.
                    String script = "cc.game.emit('NATIVE_SETUSER'," + message + ");";
                    GameMessage.evalString(script);
                });
            } else if ("LOGOUT".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 注销用户信息");
                runOnGLThread(() -> {
                    String script = "cc.game.emit('NATIVE_LOGOUT');";
                    GameMessage.evalString(script);
                });
            } else if ("ACT_PROFILE".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开个人信息");
                startActivity(new Intent(this, EditUserActivity.class));
            } else if ("ACT_LOGIN".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开登录");
                startActivity(new Intent(this, LoginActivity.class));
            } else if ("ACT_COMMENT".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开备注");
                String trainId = json.optString("trainId");
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("trainId", trainId);
                startActivity(intent);
            } else if ("ACT_PROTOCOL".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开协议");
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "隐私协议");
                intent.putExtra("page", "protocol");
                startActivity(intent);
            } else if ("ACT_ABOUT".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开关于");
                startActivity(new Intent(this, AboutActivity.class));
            } else if ("ACT_APPLIST".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开白名单");
                startActivity(new Intent(this, AppListActivity.class));
            } else if ("ACT_PERMISSIO".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开权限");
                startActivity(new Intent(this, PermissionActivity.class));
            } else if ("ACT_FEEDBACK".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开反馈");
                startActivity(new Intent(this, FeedbackActivity.class));
            } else if ("ACT_MSG".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开公告");
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "消息");
                intent.putExtra("page", "msg");
                startActivity(intent);
            } else if ("ACT_RECORD".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开统计");
                startActivity(new Intent(this, RecordActivity.class));
            } else if ("ACT_RANKING".equals(cmd)) {
                Log.d("MainActivity", "bindMessage: 打开排行榜");
                startActivity(new Intent(this, RankActivity.class));
            } else if ("ACT_VIBRATE".equals(cmd)) {
                // Vibrates for 300 ms.
                vibrator.vibrate(300);
            } else {
                // Unknown commands are only logged.
                Log.d("MainActivity", "bindMessage: 指令错误=" + cmd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 加载广告
    private void loadRewardAdWhenReady() {
        // When the mediation config is already loaded the ad loads at once; otherwise
        // configCallback triggers the load when the config arrives. That callback is unregistered
        // only in onDestroy.
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadRewardAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }

    }

    /**
     * Shows the loading dialog and requests a muted, vertical rewarded video tagged with the
     * current user's name. The ad is shown from onRewardVideoCached, not onRewardVideoLoad. This
     * method is also the retry path after a show failure.
     */
    private void loadRewardAd() {
        loadingDialog.show();
        GMAdSlotRewardVideo adSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                .setMuted(true).setVolume(0.f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID(App.getUser().getUserName())
                .setOrientation(TTAdConstant.VERTICAL).build();
        rewardAd = new GMRewardAd(this, "YOUR_REWARD_AD_UNIT_ID");
        rewardAd.loadAd(adSlotRewardVideo, new GMRewardedAdLoadCallback() {

            @Override
            public void onRewardVideoAdLoad() {
                // A successful load only hides the dialog and logs bidding and cache details;
                // display waits for the cached callback.
                loadingDialog.hide();
                //多阶+client相关信息
                List<GMAdEcpmInfo> list = rewardAd.getMultiBiddingEcpm();
                if (list != null) {
                    for (GMAdEcpmInfo info : list) {
                        Log.e("MainActivity", "***多阶+client相关信息***" + " AdNetworkPlatformId" + info.getAdNetworkPlatformId()
                                + "  AdNetworkRitId:" + info.getAdNetworkRitId() + "  ReqBiddingType:" + info.getReqBiddingType()
                                + "  PreEcpm:" + info.getPreEcpm()
                                + "  LevelTag:" + info.getLevelTag() + "  ErrorMsg:" + info.getErrorMsg());
                    }
                }

                //实时填充/缓存池中价格最优的代码位信息
                GMAdEcpmInfo showEcpm = rewardAd.getBestEcpm();
                if (showEcpm != null) {
                    Log.e("MainActivity", "***实时填充/缓存池中价格最优的代码位信息***" + " AdNetworkPlatformId" + showEcpm.getAdNetworkPlatformId()
                            + "  AdNetworkRitId:" + showEcpm.getAdNetworkRitId() + "  ReqBiddingType:" + showEcpm.getReqBiddingType()
                            + "  PreEcpm:" + showEcpm.getPreEcpm()
                            + "  LevelTag:" + showEcpm.getLevelTag() + "  ErrorMsg:" + showEcpm.getErrorMsg());
                }

                //缓存池中的全部信息
                List<GMAdEcpmInfo> cacheList = rewardAd.getCacheList();
                if (cacheList != null) {
                    for (GMAdEcpmInfo cacheInfo : cacheList) {
                        Log.e("MainActivity", "***缓存池的全部信息***" + " AdNetworkPlatformId" + cacheInfo.getAdNetworkPlatformId()
                                + "  AdNetworkRitId:" + cacheInfo.getAdNetworkRitId() + "  ReqBiddingType:" + cacheInfo.getReqBiddingType()
                                + "  PreEcpm:" + cacheInfo.getPreEcpm() + "  LevelTag:" + cacheInfo.getLevelTag()
                                + "  ErrorMsg:" + cacheInfo.getErrorMsg());
                    }
                }
                Log.e("MainActivity", "load RewardVideo ad success !" + rewardAd.isReady());
                if (rewardAd != null) {
                    Log.d("MainActivity", "reward ad loadinfos: " + rewardAd.getAdLoadInfoList());
                }
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {

                // On load failure the dialog is hidden and nothing is emitted, so pendingAd stays
                // set until a later SHOW_AD replaces it.
                Log.e("MainActivity", "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                loadingDialog.hide();
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("MainActivity", "onRewardVideoCached...." + "缓存成功" + rewardAd.isReady());
                loadingDialog.hide();
                // The listener is attached before showAd so that every show, reward and close
                // callback reaches rewardListener.
                if (rewardAd.isReady()) {
                    rewardAd.setRewardAdListener(rewardListener);
                    rewardAd.showRewardAd(MainActivity.this);
                }
            }
        });
    }

    /**
     * Field defaults match the fallbacks handleMessage uses for absent JSON fields. A non-empty
     * boatId selects the boat reward path over the points reward path.
     */
    class PendingAd {
        String codeId = "";
        int reward = 0;
        int ratio = 1;
        String name = "";
        String boatId = "";
    }

    /**
     * Kept in a field so that onDestroy unregisters the same instance that loadRewardAdWhenReady
     * registered.
     */
    private GMSettingConfigCallback configCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            Log.e("MainActivity", "load ad 在config 回调中加载广告");
            loadRewardAd();
        }
    };

    public void exit() {
        Log.d("MainActivity", "backPressed: ");
        finish();
    }

    /**
     * Called once from onCreate, so each message from the script layer runs handleMessage.
     */
    public void registerMessageListener() {
        GameMessage.on(o -> {
            handleMessage(o);
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up and never reaches super. onBackPressed runs
        // only on ACTION_UP, so one press produces a single NATIVE_BACK.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //监控/拦截/屏蔽返回键
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    public void requestTempBoat(String boatId) {
        // Server request for the boat reward, made from onRewardVerify. The response is only
        // logged, and a failure shows a toast.
        Api.getInstance().tempBoat(boatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<String> response) {
                        Log.d("MainActivity", "onNext: " + response.errCode + "==" + response.errMsg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("MainActivity", "onError: " + e.getMessage());
                        e.printStackTrace();
                        AppUtils.showToast("发送失败");
                    }

                    @Override
                    public void onComplete() {
                        Log.d("MainActivity", "onComplete: ");
                    }
                });
    }

    /**
     * Permission results are read on the calling thread before the hop to the GL thread. The game
     * receives true only when storage and notification permissions are both granted.
     */
    public void updatePermissionState() {
        boolean storageGranted = AppUtils.hasStoragePermission(this);
        boolean notificationGranted = AppUtils.hasNotificationPermission(this);
        runOnGLThread(() -> {
            Log.d("MainActivity", "onResume: 权限" + storageGranted + "==" + notificationGranted);
            GameMessage.evalString("cc.game.emit('NATIVE_PERMISSIONS'," + (storageGranted && notificationGranted) + ");");
        });
    }

    /**
     * Callbacks for a shown rewarded ad. Verification reports to the server at once, while the
     * game is told only after the ad closes.
     */
    private GMRewardedAdListener rewardListener = new GMRewardedAdListener() {
        @Override
        public void onRewardedAdShow() {
            Log.d("MainActivity", "onRewardedAdShow");
            loadingDialog.hide();
        }

        @Override
        public void onRewardClick() {
            Log.d("MainActivity", "onRewardClick");
        }

        @Override
        public void onRewardedAdClosed() {
            loadingDialog.hide();
            Log.d("MainActivity", "onRewardedAdClosed");
            // No event is emitted if pendingAd is already null, as after an earlier close.
            if (pendingAd != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnGLThread(() -> {
                            // pendingAd is read when the delayed task runs, not when the ad
                            // closes. Without a boatId the game gets codeId, name and reward times
                            // ratio, so reward 10 with ratio 3 emits 30; with a boatId only the
                            // boat id is sent.
                            if (TextUtils.isEmpty(pendingAd.boatId)) {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('NATIVE_AD_REWARD','"
                                        + pendingAd.codeId
                                        + "','"
                                        + pendingAd.name
                                        + "'," + (pendingAd.reward * pendingAd.ratio) + ");");
                            } else {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('NATIVE_AD_BOAT','"
                                        + pendingAd.boatId + "');");
                            }

                            // Cleared here, on the GL thread, after the event is queued, so a
                            // second close callback emits nothing.
                            pendingAd = null;
                        });
                    }
                }, 500);

            }
        }

        @Override
        public void onVideoComplete() {
            Log.d("MainActivity", "onVideoComplete");
            loadingDialog.hide();
        }

        @Override
        public void onVideoError() {
            Log.d("MainActivity", "onVideoError");
            loadingDialog.hide();
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            loadingDialog.hide();
            Log.d("MainActivity", "onRewardVerify");
            // The server report uses the raw reward, not reward times ratio: with reward 10 and
            // ratio 3 it reports 10 while the game receives 30.
            if (TextUtils.isEmpty(pendingAd.boatId)) {
                reportPlayAd(pendingAd.codeId, pendingAd.name, pendingAd.reward);
            } else {
                requestTempBoat(pendingAd.boatId);
            }
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            loadingDialog.hide();
            // Without an AdError the log shows code 0 and an empty message.
            int errCode = 0;
            String errMsg = "";
            if (adError != null) {
                errCode = adError.thirdSdkErrorCode;
                errMsg = adError.thirdSdkErrorMessage;
            }
            Log.d("MainActivity", "onRewardedAdShowFail, errCode: " + errCode + ", errMsg: " + errMsg);
            // A show failure starts a fresh load, which shows the loading dialog again and
            // replaces rewardAd.
            loadRewardAd();
        }

        @Override
        public void onSkippedVideo() {
            loadingDialog.hide();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        Log.d("MainActivity", "onBackPressed: 后退");
        runOnGLThread(() -> {
            String script = "cc.game.emit('NATIVE_BACK','');";
            GameMessage.evalString(script);
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // SDKWrapper is notified before super handles the configuration change.
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance that is not the task root finishes at once, which leaves the user on
        // the task's running screen, and skips all setup. onDestroy repeats the check so it does
        // not touch members left unset here.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // The vibrator is taken from the Application context.
        vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        flipDetector = new FlipDetector();
        // Flips are reported on the sensor thread and moved to the GL thread before being emitted.
        flipDetector.setListener(new FlipDetector.FlipListener() {
            @Override
            public void onFlip(boolean face) {
                runOnGLThread(() -> {
                    GameMessage.evalString("cc.game.emit('NATIVE_FLIP'," + face + ");");
                });
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Stays null on a device without an accelerometer, and registering a null sensor in
        // onResume then returns false.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SDKWrapper is initialised before the message listener, so SDK state exists before any
        // command arrives.
        SDKWrapper.getInstance().init(this);
        registerMessageListener();
        loadingDialog = new ImmersiveDialog.ImmersiveDialogBuilder(this)
                .setMessage("loading")
                .build();
        settings = new AppSettings(this);
        // The receiver is registered before load is called.
        settings.registerReceiver();
        settings.load();

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the early return in onCreate, because settings were never created in a non-root
        // instance.
        if (!isTaskRoot()) {
            Log.d("MainActivity", "onDestroy: isTaskRoot");
            return;
        }
        settings.unregisterReceiver();
        SDKWrapper.getInstance().onDestroy();
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        // Stops the floating timer started by HIDE_APP, since the app is in the foreground again.
        stopService(new Intent(this, FloatTimeWindowService.class));
        updatePermissionState();
        // Clears a loading dialog left on screen when the user returns from an ad or another
        // screen.
        loadingDialog.hide();
        // Paired with unregisterListener in onStop, so flips are tracked only while the activity
        // is visible.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
        sensorManager.unregisterListener(this);
    }


    public void reportPlayAd(String codeId, String title, int reward) {
        // Reports a completed points ad to the server. Only a failure is shown, as a toast; a
        // success is logged.
        Api.getInstance().playAd(codeId, title, reward)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<String> response) {
                        Log.d("MainActivity", "onNext: " + response.errCode + "==" + response.errMsg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("MainActivity", "onError: " + e.getMessage());
                        e.printStackTrace();
                        AppUtils.showToast("发送失败");
                    }

                    @Override
                    public void onComplete() {
                        Log.d("MainActivity", "onComplete: ");
                    }
                });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        // For an accelerometer, index 2 is acceleration along the z axis, which is the only axis
        // FlipDetector receives.
        float value = values[2];
        flipDetector.update(value);
    }
}
