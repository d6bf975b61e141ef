/*
 * Links the current user's ID to a third-party account through one of three sign-in routes. Google
 * sign-in starts with startActivityForResult and returns in onActivityResult. QQ login goes
 * through App.tencent with qqUiListener, which stores the session and then fetches the QQ profile.
 * The App.wxApi route sends an auth request, and its code arrives later through onNewIntent. Every
 * route ends in an Api bind call subscribed with the shared bindObserver. On errCode 0 that
 * observer saves the returned token, passes a RELOGIN command to GameMessage.call and closes the
 * screen.
 */
package focus.lianpeng.ui;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;
import static io.reactivex.schedulers.Schedulers.io;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import focus.lianpeng.App;
import focus.lianpeng.R;
import focus.lianpeng.message.GameMessage;
import focus.lianpeng.net.Api;
import focus.lianpeng.net.Response;
import focus.lianpeng.ui.view.ImmersiveDialog;
import focus.lianpeng.util.PrefsHelper;
import focus.lianpeng.util.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Built in onCreate and shown by bindObserver on subscribe, so a bind can only start after
     * onCreate has run.
     */
    ImmersiveDialog loadingDialog;

    private void onCloseClick(View view) {
        finish();
    }

    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException. Only a successful account
            // reaches bindGoogle, and a failure is only logged, with no toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            //绑定到自己账号
            Log.d(TAG, "handleSignInResult: " + account.getEmail());
            bindGoogle(account);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode() + "==" + e.getMessage());
            e.printStackTrace();
        }
    }

    //打开隐私协议
    private void onPrivacyClick(View view) {
        Log.d(TAG, "打开协议");
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "隐私协议");
        intent.putExtra("page", "protocol");
        startActivity(intent);
    }

    /**
     * Receives the QQ login result forwarded from onActivityResult. An empty JSON object shows a
     * failure toast. A missing key makes getString throw, which is only logged.
     */
    IUiListener qqUiListener = new DefaultUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.d(TAG, "onComplete");
            try {
                JSONObject res = (JSONObject) o;
                if (res.length() == 0) {
                    AppUtils.showToast("登录失败");
                    return;
                }
                String token = res.getString("access_token");
                String expires_in = res.getString("expires_in");
                String openId = res.getString("openid");
                // Token, expiry and openid are stored only when all three are non-empty.
                // updateQQInfo runs either way, and its isSessionValid check decides whether
                // anything follows.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                    App.tencent.setAccessToken(token, expires_in);
                    App.tencent.setOpenId(openId);
                }
                updateQQInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // A QQ login error is only logged; no toast is shown.
            super.onError(uiError);
            Log.d(TAG, "绑定失败");
        }
    };

    //调用qq登录
    private void onQqLoginClick(View view) {
        Log.d(TAG, "打开QQ登录");
        // The "all" scope goes in the params map under Constants.KEY_SCOPE. The result comes back
        // to onActivityResult under Constants.REQUEST_LOGIN.
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constants.KEY_SCOPE, "all");
        App.tencent.login(this, qqUiListener, params);
    }

    //调用Google登录
    private void onGoogleLoginClick(GoogleSignInClient client, View view) {
        Log.d(TAG, "打开google登录");
        Intent signInIntent = client.getSignInIntent();
        // RC_SIGN_IN tags the request so onActivityResult can route the result to
        // handleGoogleSignIn.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    /**
     * One observer instance is shared by the Google, QQ and App.wxApi bind calls. The dialog is
     * shown on subscribe and dismissed in onNext, onError and onComplete.
     */
    Observer<? super Response<String>> bindObserver = new Observer<Response<String>>() {
        @Override
        public void onSubscribe(Disposable d) {

            loadingDialog.show();

        }

        @Override
        public void onNext(Response<String> stringResponse) {
            try {
                Log.d(TAG, "onNext: " + stringResponse.errCode);
                loadingDialog.dismiss();
                if (stringResponse.errCode == 0) {
                    // The returned data is committed under "token" before the same value is put
                    // into the RELOGIN command, so the stored token and the one sent to
                    // GameMessage match.
                    PrefsHelper.getInstance().putString("token", stringResponse.data).commit();
                    AppUtils.showToast("绑定完成");
                    JSONObject object = new JSONObject();
                    object.put("cmd", "RELOGIN");
                    object.put("token", stringResponse.data);
                    GameMessage.call(object.toString());
                    finish();
                } else {
                    AppUtils.showToast("绑定失败");
                }
            } catch (Exception e) {
                // A JSONException from building the command lands here after the token is already
                // committed, and it shows the same failure toast.
                e.printStackTrace();
                AppUtils.showToast("绑定失败");
            }
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            // Network or stream errors show a send-failure toast instead of the bind-failure one.
            AppUtils.showToast("发送失败");
        }

        @Override
        public void onComplete() {
            loadingDialog.dismiss();
        }
    };

    /**
     * 绑定Google账号
     */
    public void bindGoogle(GoogleSignInAccount account) {
        String userId = account.getId();
        String email = account.getEmail();
        String displayName = account.getDisplayName();
        String familyName = account.getFamilyName();
        // A missing photo URL is sent as an empty string rather than null.
        String picture = "";
        if (account.getPhotoUrl() != null) {
            picture = account.getPhotoUrl().toString();
        }
        Api.getInstance().bindGoogle(userId, email, displayName, familyName, picture)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(bindObserver);
    }

    /**
     * 用QQ用户信息绑定QQ账号
     */
    public void bindQQ(JSONObject info) {
        // Pairs the openid stored by qqUiListener with the whole profile object passed in from
        // updateQQInfo.
        String openId = App.tencent.getOpenId();
        Api.getInstance().bindQQ(openId, info)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(bindObserver);
    }

    /**
     * The profile is fetched only with a valid QQ session; otherwise the call is only logged. A
     * missing "ret" reads as 0 through optInt, so it counts as success and the whole profile
     * object goes to bindQQ.
     */
    public void updateQQInfo() {
        if (App.tencent.isSessionValid()) {
            IUiListener listener = new DefaultUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject object = (JSONObject) o;
                    Log.d(TAG, "onComplete: " + object);
                    int ret = object.optInt("ret");
                    if (ret != 0) {
                        AppUtils.showToast("绑定失败");
                        return;
                    }
                    bindQQ(object);

                }

                @Override
                public void onError(UiError uiError) {
                    Log.d(TAG, "onError: ");
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "onCancel: ");
                }
            };
            // Any exception while building UserInfo from the stored QQ token or requesting the
            // profile is only logged, so no bind starts and no toast appears.
            UserInfo info = null;
            try {
                info = new UserInfo(this, App.tencent.getQQToken());
                info.getUserInfo(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "updateQQInfo: 没有登录QQ");
        }

    }


    /**
     * Marks the Google sign-in result in onActivityResult. It must differ from
     * Constants.REQUEST_LOGIN so that the two results can be told apart.
     */
    private final static int RC_SIGN_IN = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + "==" + resultCode);
        // A result other than OK, including a cancel, shows the bind-failure toast, as does an OK
        // result with an unknown request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignIn(task);
            } else if (requestCode == Constants.REQUEST_LOGIN) {
                // Hands the result data to the Tencent SDK with qqUiListener as the callback,
                // which continues the QQ bind.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
            } else {
                //异常错误回调给用户
                AppUtils.showToast("绑定失败");
            }
        } else {
            //这里是异常了
            Log.d(TAG, "onActivityResult: 失败" + resultCode);
            AppUtils.showToast("绑定失败");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupStatusBar();

        //关闭
        findViewById(R.id.back).setOnClickListener((view) -> {
            onCloseClick(view);
        });


        //发送中
        loadingDialog = new ImmersiveDialog.ImmersiveDialogBuilder(this)
                .setMessage("发送中")
                .build();

        // 用户号
        TextView userIdView = findViewById(R.id.user_id);
        // The user is loaded before its user name is read for the label and, later, for the
        // App.wxApi request state.
        App.loadUser();
        userIdView.setText("用户ID：" + App.getUser().getUserName());


        // 配置options
        GoogleSignInOptions options = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail()
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, options);


        //显示Google登录
        findViewById(R.id.login_google).setVisibility(View.VISIBLE);
        //隐私协议
        findViewById(R.id.privacy).setOnClickListener((view) -> {
            onPrivacyClick(view);
        });
        //微信登录
        findViewById(R.id.login_wx).setOnClickListener((view) -> {
            Log.d(TAG, "打开微信登录");
            // The request's state carries the current user name, and the scope is snsapi_userinfo.
            // onNewIntent later picks up a "code" extra and binds it.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = App.getUser().getUserName();
            App.wxApi.sendReq(req);
        });
        //qq
        findViewById(R.id.login_qq).setOnClickListener((view) -> {
            onQqLoginClick(view);
        });

        //google
        findViewById(R.id.login_google).setOnClickListener((view) -> {
            onGoogleLoginClick(client, view);
        });

    }

    final static String TAG = "LoginActivity";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //微信授权返回的code
        String code = intent.getStringExtra("code");
        Log.d(TAG, "onNewIntent: code==" + code);
        // A new intent without a code, or with an empty one, is ignored, so it does not start a
        // bind.
        if (!TextUtils.isEmpty(code)) {
            Api.getInstance().bindWX(code)
                    .subscribeOn(io())
                    .observeOn(mainThread())
                    .subscribe(bindObserver);
        }
    }
}
