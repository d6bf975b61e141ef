/*
 * Runs a foreground service that times one focus session from the values in its start intent. A
 * one-second ticker works out the shown time from the wall clock and the start time, and puts it
 * into a full-screen overlay view. The service may play a looping background track, and it
 * vibrates and plays a closing sound once when the session ends. In strict mode, each tick offers
 * the overlay whenever the package reported by AppUtils.getTopPackageName is neither this app nor
 * in the comma-separated "app_list" preference. onCreate must build the view and foreground
 * notification before ticks read floatView, and onDestroy cancels the ticker, frees the player and
 * removes the overlay.
 */
package focus.lianpeng.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import focus.lianpeng.R;
import focus.lianpeng.ui.MainActivity;
import focus.lianpeng.util.AppUtils;
import focus.lianpeng.util.PrefsHelper;
import focus.lianpeng.util.Ticker;

public class FloatTimeWindowService extends Service {
    /**
     * Static, so other classes can read it and it is shared by every instance. It is set once the
     * overlay is added and cleared in onDestroy, and shouldShowWindow checks it so the same view
     * is not added twice.
     */
    public static boolean showing = false;
    private LayoutInflater layoutInflater;
    //定义浮动窗口布局
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Created in onCreate, given its one-second interval in onStartCommand and cancelled in
     * onDestroy.
     */
    Ticker ticker;
    private Vibrator vibrator;
    /**
     * Holds either the looping background track or the closing sound, depending on the session
     * stage.
     */
    MediaPlayer mediaPlayer;

    public int duration;
    public long beginTime;

    String strictMode = "";
    String timeMode = "";
    String bgm = "";

    /**
     * Set on the tick that ends the session, so the closing sound and vibration fire once and no
     * overlay is offered after that.
     */
    boolean finished = false;

    /**
     * Turns a count of seconds into "mm:ss", or into "hh:mm:ss" once there is a full hour.
     * Example: 3725 gives h=1, ms=125, m=2, s=5, so "01:02:05"; 125 gives "02:05"; null, 0 or a
     * negative value gives "00:00".
     */
    public static String formatDuration(Integer duration) {
        if (duration == null || duration<1) {
            return "00:00";
        }

        int h, m, s;
        h = duration / 60 / 60;
        int ms = duration % 3600;
        m = ms / 60;
        s = ms % 60;
        String f;

        if (h > 0) {
            f = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            f = String.format("%02d:%02d", m, s);
        }

        return f;
    }

    /**
     * From API 26 (O) only TYPE_APPLICATION_OVERLAY may draw over other apps, so older releases
     * use TYPE_PHONE. MATCH_PARENT in both directions makes the window cover the whole screen. The
     * field is assigned as well as returned.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    /**
     * The overlay is inflated once with no parent, and that same view is added each time it is
     * shown. This must run before the first tick, which writes the time into floatView.
     */
    private void initViews() {
        //获取WindowManager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //设置LayoutParams(全局变量）相关参数
        layoutParams = createLayoutParams();


        //窗口布局文件所对应的View
        layoutInflater = LayoutInflater.from(getApplicationContext());
        floatView = layoutInflater
                .inflate(R.layout.layout_float_window, null); //浮动窗口布局文件
    }

    //显示浮动窗口
    private void showFloatingWindow() {

        // From API 23 (M) the overlay permission can be withheld at run time. Without it the view
        // is not added and showing stays false, so a later tick tries again. Older releases add
        // the view directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有悬浮窗权限
            if (Settings.canDrawOverlays(FloatTimeWindowService.this)) {
                // Tapping the header opens MainActivity. FLAG_ACTIVITY_NEW_TASK is needed because
                // the start comes from a service context, not an activity.
                floatView.findViewById(R.id.header)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                Log.d("FloatTimeWindowService", "返回专注");
                            }
                        });
                // showing is set only after addView succeeds, and onDestroy relies on it to know
                // whether removeView is needed.
                windowManager.addView(floatView, layoutParams);
                FloatTimeWindowService.showing = true; //标识浮动窗口已显示
                Log.d("FloatTimeWindowService", "showFloatingWindow: 显示窗口");
            } else {
                Log.d("FloatTimeWindowService", "showFloatingWindow: 没显示");

            }
        } else {
            floatView.findViewById(R.id.header)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            Log.d("FloatTimeWindowService", "返回专注");
                        }
                    });
            windowManager.addView(floatView, layoutParams);
            FloatTimeWindowService.showing = true; //标识浮动窗口已显示
            Log.d("FloatTimeWindowService", "showFloatingWindow: 显示窗口");
        }
    }

    /**
     * 判断窗口是否应该显示
     */
    public boolean shouldShowWindow(String pkgName) {
        // Returns true only when the overlay is not already up, the package name is non-empty, it
        // is not this app and it is not listed in "app_list". Any exception gives false, so a
        // failing check never raises the overlay.
        try {
            if (FloatTimeWindowService.showing) {
                Log.d("FloatTimeWindowService", "isShow: 已经显示");
                return false;
            }

            if (TextUtils.isEmpty(pkgName)) {
                Log.d("FloatTimeWindowService", "isShow: pagName:" + pkgName);
                return false;
            }


            if (pkgName.equals(getPackageName())) {
                Log.d("FloatTimeWindowService", "isShow: 当前应用");
                return false;
            }

            // The list is package names joined by commas, as AppListActivity's WhitelistStore
            // writes it. For "a.b,,c.d", the split yields "a.b", "" and "c.d"; the empty part is
            // skipped, and "c.d" returns false.
            String saved = PrefsHelper.getInstance().getString("app_list");
            String[] parts = saved.split(",");
            for (int i = 0; i < parts.length; i++) {
                if (TextUtils.isEmpty(parts[i])) {
                    continue;
                }
                if (pkgName.equals(parts[i])) {
                    Log.d("FloatTimeWindowService", "isShow: 白名单内");
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            Log.d("FloatTimeWindowService", "isShow: " + e);
            e.printStackTrace();
            return false;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ticker = new Ticker();
        vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);

        // 通知渠道 ID
        String CHANNEL_ID = getPackageName();
        // The notification channel ID is the package name.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);

        Intent notifyIntent = new Intent(this, MainActivity.class);
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(this, 0, notifyIntent, 0);

        Notification n = notification
                .setContentIntent(notifyPendingIntent) // 该通知要启动的Intent
                .setContentTitle("请保持专注") // 设置通知栏标题
                .setSmallIcon(R.mipmap.in_focus)// 设置通知小ICON
                .setContentText("专注中不要分心哦～")
                .setWhen(System.currentTimeMillis()).build(); // 通知产生的时间，会在通知信息里显示
        n.defaults = Notification.DEFAULT_SOUND;
        // startForeground keeps the service in the foreground with notification id 110. Views are
        // built only after that.
        startForeground(110, n);
        initViews();
    }

    @Override
    public void onDestroy() {
        Log.d("FloatTimeWindowService", "onDestroy: ");
        // The ticker is cancelled first, so no late tick touches a released player or a removed
        // view.
        ticker.cancel();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

        // removeView is called only when the view was actually added, because removing a view that
        // is not attached throws.
        if (windowManager != null && FloatTimeWindowService.showing) {
            windowManager.removeView(floatView);
            FloatTimeWindowService.showing = false;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Here duration is in minutes and begin_time is in epoch milliseconds, compared against
        // currentTimeMillis. A timeMode of "1" means countdown and anything else counts up. A
        // strictMode of "2" turns on the overlay. A sticky restart after the process was killed
        // brings no intent, and with it no session, so the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Missing extras fall back to 0 for the numbers and null for the strings. A null timeMode
        // counts up, and a null strictMode never shows the overlay.
        duration = intent.getIntExtra("duration", 0);
        beginTime = intent.getLongExtra("begin_time", 0);
        strictMode = intent.getStringExtra("strictMode");
        timeMode = intent.getStringExtra("timeMode");
        bgm = intent.getStringExtra("bgm");

        Log.d("FloatTimeWindowService", "onStartCommand: duration=" + duration +
                " beginTIme=" + beginTime + " mode=" + strictMode);

        // A non-empty bgm is looked up by name among the raw resources. Either a thrown exception
        // or a null player leaves no music, and the null check below guards start.
        if (!TextUtils.isEmpty(bgm)) {
            // Music from an earlier start is let go before the new player takes the field.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            try {
                // 按名称查找 raw 资源
                int resId = this.getResources().getIdentifier(bgm, "raw", this.getPackageName());
                mediaPlayer = MediaPlayer.create(FloatTimeWindowService.this, resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }

        } else {
            // With no bgm, a track still playing from an earlier start is stopped and dropped.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // Each tick recomputes the time from currentTimeMillis and beginTime instead of counting
        // ticks. aLong is used only in the log.
        ticker.interval(1000, new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) { //在进行事件发送的时候，onSubscribe （）会先回调的，而且只回调一次。就是说，先运行onSubscribe（）再运行onNext()
                //如果用户想断开观察者与被观察者的联系（比如关闭这个页面），可以调用d.dispose()方法
                //这时候观察者收不到事件也调用不了回调接口
            }

            @Override
            public void onNext(Long aLong) {
                String currentPackage = AppUtils.getTopPackageName(getApplicationContext());
                long currentTime = System.currentTimeMillis();
                int remain;
                if ("1".equals(timeMode)) {
                    Log.d("FloatTimeWindowService", "onNext: 倒计时");
                    // Example: duration 25 started 61,500 ms ago gives 1,500,000 − 61,500 =
                    // 1,438,500 ms. ceil(1438.5) is 1439 s, shown as "23:59". A negative remainder
                    // is clamped to 0, which ends the session.
                    long remainMillis = duration * 60 * 1000 - (currentTime - beginTime);
                    int remainSecond = (int) Math.ceil(remainMillis / 1000d);
                    remain = Math.max(0, remainSecond);
                } else {
                    Log.d("FloatTimeWindowService", "onNext: 正计时");

                    // 每隔 1 秒回调一次
                    int remainSecond = (int) Math.ceil((currentTime - beginTime) / 1000);
                    // The elapsed division is integer, so 61,500 ms gives 61 s. The count is
                    // capped at 3600, shown as "01:00:00", and reaching that cap ends a count-up
                    // session.
                    remain = Math.min(3600, remainSecond);
                }
                String timeString = FloatTimeWindowService.formatDuration(remain);
                TextView view = floatView.findViewById(R.id.time);

                view.setText(timeString);

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // isScreenOn only feeds the log line below.
                boolean isScreenOn = pm.isInteractive();//如果为true，则表示屏幕“亮”了
                Log.d("FloatTimeWindowService", "onNext: " + aLong + "===" + remain + " " + currentPackage + "==" + isScreenOn);
                // 如果时间到
                if (!finished) {
                    // && binds tighter than ||, so the session ends when the countdown reaches 0
                    // or the count-up reaches its 3600-second cap.
                    if (remain == 0 || !"1".equals(timeMode) && remain >= 3600) {
                        finished = true;
                        // The background player is stopped and released before mediaPlayer is
                        // pointed at the closing sound.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                        // 完成计算
                        Log.d("FloatTimeWindowService", "完成计算" + remain);
                        // 震动并播放提示音
                        vibrator.vibrate(new long[]{100, 100, 100, 2000}, -1);

                        // The pattern waits 100 ms, vibrates 100 ms, waits 100 ms and vibrates
                        // 2000 ms; -1 means it does not repeat. The closing sound plays once, not
                        // looping, and the return skips the overlay check on this last tick.
                        mediaPlayer = MediaPlayer.create(FloatTimeWindowService.this, R.raw.over);
                        mediaPlayer.start();

                        return;
                    }
                    // 严格模式
                    if ("2".equals(strictMode) && shouldShowWindow(currentPackage)) {
                        // Only strictMode "2" raises the overlay, and shouldShowWindow decides per
                        // tick whether the current package needs it.
                        showFloatingWindow();
                    }
                } else {
                    Log.d("FloatTimeWindowService", "onNext: 已完成");
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("FloatTimeWindowService", "onError: " + e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.d("FloatTimeWindowService", "onComplete: ");
            }
        });
        // The inherited result is START_STICKY, which is why a restart can arrive with the null
        // intent handled at the top.
        return super.onStartCommand(intent, flags, startId);
    }
}
