/*
 * Shows the current user's ID, nickname, motto and login info, and switches between a read-only
 * panel and an edit panel for the nickname and motto. Saving sends the new values through
 * Api.setUser on an io thread. When the main-thread observer gets errCode 0, it updates the App
 * user and the display views and passes a SET_USER command to GameMessage.call. Logout asks for
 * confirmation, then calls Api.logout. On success it sends a LOGOUT command, removes the stored
 * token and closes the screen. The editing flag decides whether back leaves edit mode or closes
 * the activity.
 */
package focus.lianpeng.ui;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;
import static io.reactivex.schedulers.Schedulers.io;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import focus.lianpeng.App;
import focus.lianpeng.R;
import focus.lianpeng.data.User;
import focus.lianpeng.message.GameMessage;
import focus.lianpeng.net.Api;
import focus.lianpeng.net.Response;
import focus.lianpeng.ui.view.ImmersiveDialog;
import focus.lianpeng.util.PrefsHelper;
import focus.lianpeng.util.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class EditUserActivity extends BaseActivity {

    TextView userIdView;
    TextView nicknameView;
    TextView mottoView;
    TextView loginTypeView;
    TextView loginNameView;

    ImmersiveDialog loadingDialog;

    View editPanel;
    View displayPanel;
    TextView editButton;
    TextView saveButton;

    EditText nicknameInput;
    EditText mottoInput;
    /**
     * True while the edit panel is shown. It is assigned only in setEditing and read by both back
     * handlers, so it always matches the panel visibility.
     */
    boolean editing = false;


    /**
     * Back in edit mode only returns to the display panel. Because the next entry to edit mode
     * refills the inputs from the stored user, anything typed but not saved is lost.
     */
    private void onBackClick(View view) {
        if (editing) {
            setEditing(false);
        } else {
            finish();
        }
    }

    private void onEditClick(View view) {
        setEditing(true);
    }

    private void onSaveClick(View view) {
        saveUser();
    }

    private void onLogoutClick(View view) {
        // Only the positive button leads to logout; the negative one just dismisses. The message
        // warns that logging out clears all data.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.LogoutDialog))
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("用户注销")
                .setMessage("注销用户会清空全部数据")
                .setPositiveButton("确定注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                })
                .setNegativeButton("在考虑下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * The loading dialog is shown on subscribe and dismissed in onNext, onError and onComplete, so
     * a success path dismisses it twice.
     */
    public void logout() {
        Api.getInstance().logout()
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadingDialog.show();

                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        try {
                            Log.d(TAG, "onNext: " + stringResponse.errCode);
                            loadingDialog.dismiss();
                            // Only errCode 0 counts as success. The LOGOUT command goes to
                            // GameMessage before the "token" preference is removed and the screen
                            // finishes. Any other code keeps the token and leaves the screen open
                            // with a failure toast.
                            if (stringResponse.errCode == 0) {
                                JSONObject object = new JSONObject();
                                object.put("cmd", "LOGOUT");
                                GameMessage.call(object.toString());
                                AppUtils.showToast("已注销");
                                PrefsHelper.getInstance().remove("token");
                                finish();
                            } else {
                                AppUtils.showToast("注销失败");
                            }
                        } catch (Exception e) {
                            // A JSONException from building the command lands here after the
                            // dialog is already dismissed, and no toast is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        AppUtils.showToast("注销失败");
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }
                });
    }


    /**
     * Input is checked before any network call. An empty nickname stops with a toast, while an
     * empty motto is allowed. Example: with stored nickname "A" and motto "x", input "A"/"x" only
     * leaves edit mode, and input "A"/"y" calls setUser("A", "y").
     */
    public void saveUser() {
        String nickname = nicknameInput.getText().toString();
        String motto = mottoInput.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, "没有填写昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        // String.equals returns false against a null stored value, so a user whose nickname or
        // motto is null always gets a request.
        if (nickname.equals(App.getUser().getNickName()) && motto.equals(App.getUser().getMotto())) {
            setEditing(false);
            return;
        }

        Api.getInstance().setUser(nickname, motto)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadingDialog.show();

                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        try {
                            Log.d(TAG, "onNext: " + stringResponse.errCode);
                            loadingDialog.dismiss();
                            // On success the in-memory user is changed first and then the display
                            // views are refreshed. Only after that does setEditing(false) switch
                            // panels, so the display panel shows the new values. On failure edit
                            // mode stays open with the typed text.
                            if (stringResponse.errCode == 0) {
                                AppUtils.showToast("已保存");
                                JSONObject object = new JSONObject();
                                object.put("cmd", "SET_USER");
                                object.put("nickname", nickname);
                                object.put("motto", motto);
                                GameMessage.call(object.toString());
                                App.getUser().setNickName(nickname);
                                App.getUser().setMotto(motto);
                                // App.setUser receives the same object that was just modified in
                                // place.
                                App.setUser(App.getUser());
                                nicknameView.setText(nickname);
                                mottoView.setText(motto);
                                //关闭编辑界面
                                setEditing(false);
                            } else {
                                AppUtils.showToast("保存失败");
                            }
                        } catch (Exception e) {
                            // A JSONException from building SET_USER skips the user update and the
                            // view refresh, and edit mode stays open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        AppUtils.showToast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }
                });

    }

    /**
     * The two panels and the edit/save buttons are switched as a pair. Entering edit mode
     * overwrites both inputs with the stored user's values, while leaving it does not touch the
     * inputs.
     */
    public void setEditing(boolean value) {
        this.editing = value;
        if (editing) {
            editPanel.setVisibility(View.VISIBLE);
            displayPanel.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);

            //恢复到当前信息
            String motto = App.getUser().getMotto();
            String nickName = App.getUser().getNickName();
            nicknameInput.setText(nickName);
            mottoInput.setText(motto);
        } else {
            editPanel.setVisibility(View.GONE);
            displayPanel.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
    }


    final static String TAG = "EditUserActivity";

    /**
     * Applies the same rule as onBackClick, so the system back key and the on-screen back button
     * behave alike.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: 后退");
        if (editing) {
            setEditing(false);
        } else {
            finish();
        }
    }

    /**
     * The dialog and every view field must be bound before setEditing(false) at the end, because
     * setEditing touches the panels, the buttons and the inputs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        setupStatusBar();


        //发送中
        loadingDialog = new ImmersiveDialog.ImmersiveDialogBuilder(this)
                .setMessage("发送中")
                .build();


        //关闭
        findViewById(R.id.back).setOnClickListener((view) -> {
            onBackClick(view);
        });



        //编辑按钮
        editPanel = findViewById(R.id.ll_edit);
        displayPanel = findViewById(R.id.ll_display);
        editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(view -> {
            onEditClick(view);
        });

        //保存按钮
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(view -> {
            onSaveClick(view);
        });


        userIdView = findViewById(R.id.user_id);
        nicknameView = findViewById(R.id.nickname);
        mottoView = findViewById(R.id.motto);
        loginTypeView = findViewById(R.id.login_type);
        loginNameView = findViewById(R.id.login_name);

        // App.getUser() is used without a null check, so a user must already be set when this
        // screen opens.
        User user = App.getUser();
        userIdView.setText(user.getUserName());
        nicknameView.setText(user.getNickName());
        mottoView.setText(user.getMotto());
        loginTypeView.setText(user.getLoginType());
        loginNameView.setText("已登录（" + user.getLoginName() + "）");


        nicknameInput = findViewById(R.id.input_nickname);
        mottoInput = findViewById(R.id.input_motto);
        // The inputs are prefilled here, but each later switch into edit mode refills them anyway.
        nicknameInput.setText(user.getNickName());
        mottoInput.setText(user.getMotto());
        setEditing(false);


        //注销
        findViewById(R.id.logout_btn).setOnClickListener((view) -> {
            onLogoutClick(view);
        });
    }

    @Override
    protected void onDestroy() {
        // A request still running keeps its answer, which stores the user and tells the game, but
        // its dialog goes with the screen.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
