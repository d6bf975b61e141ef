/*
 * Host.onCreate builds the single App around the application context, restores the saved user and,
 * when "AGREE" is set, starts the SDKs through init. getInstance returns null until then, so
 * PrefsHelper, AppUtils.showToast and Api, which all reach the context through it, fail if called
 * earlier. tencent and wxApi also stay null until init has run, and WXEntryActivity checks for
 * that.
 */
package focus.lianpeng;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import focus.lianpeng.data.User;
import focus.lianpeng.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared state. The SDKs (ads, QQ, WeChat) start only once the user agreed ("AGREE"),
 * and the user that SAVE_TOKEN sets is kept in preferences across restarts. The Application itself
 * is App.Host (named in the manifest): App cannot extend Application, as its static getUser() would
 * clash with Context.getUser() in the platform classes that the build compiles against.
 */
public class App {
    public static final String CHANNEL = "official";
    static final String AD_APP_ID = "YOUR_AD_APP_ID";
    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static Tencent tencent;
    public static IWXAPI wxApi;
    private static App instance;
    private static User user;

    public final Context context;

    private App(Context context) {
        this.context = context;
    }

    public static App getInstance() {
        return instance;
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User value) {
        user = value;
        // Writes the user's JSON synchronously with commit, so the next loadUser sees it. A null
        // value throws at toJson before anything is stored.
        PrefsHelper.getInstance().putString("user", value.toJson().toString()).commit();
    }

    public static User loadUser() {
        String saved = PrefsHelper.getInstance().getString("user");
        try {
            // An absent key reads as "" and becomes User.create(null), a user with empty fields.
            // Text that is not valid JSON takes the catch and gives the same empty user, so user
            // is never null after this method.
            user = User.create(saved.isEmpty() ? null : new JSONObject(saved));
        } catch (JSONException e) {
            user = User.create(null);
        }
        return user;
    }

    public void init() {
        GMMediationAdSdk.initialize(context, AD_APP_ID);
        tencent = Tencent.createInstance(QQ_APP_ID, context);
        // The true argument asks the WeChat SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public static class Host extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            instance = new App(this);
            // FloatTimeWindowService posts its notification on the channel named after the package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                        getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            // Runs only after instance is set, because loadUser reads preferences through
            // App.getInstance().
            loadUser();
            if (PrefsHelper.getInstance().getBoolean("AGREE")) {
                instance.init();
            }
        }
    }
}
