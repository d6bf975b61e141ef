/*
 * Lets the user write a reflection for the training record whose id arrives in the "trainId"
 * extra. A live counter shows the length against 100, and the keyboard opens shortly after the
 * screen appears. Saving sends the text through Api.comment on an io thread and handles the reply
 * on the main thread, with a dialog shown while the request runs. onDestroy disposes the request
 * so no callback reaches a finished screen.
 */
package focus.lianpeng.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import focus.lianpeng.R;
import focus.lianpeng.net.Api;
import focus.lianpeng.net.Response;
import focus.lianpeng.ui.view.ImmersiveDialog;
import focus.lianpeng.util.AppUtils;

public class CommentActivity extends BaseActivity {
    String trainId;
    Disposable disposable;

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Only empty text is refused here. The 100 mark is shown by the counter, but text of any
     * length is sent.
     */
    private void submitComment(EditText edit, ImmersiveDialog dialog, View v) {
        String content = edit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast("没有输入内容");
            return;
        }
        // onSubscribe stores the disposable for onDestroy and shows the sending dialog before the
        // request goes out.
        Api.getInstance().comment(trainId, content)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        dialog.show();
                    }

                    @Override
                    public void onNext(Response<String> r) {
                        Log.d("CommentActivity", "onNext: " + r.errCode + "==" + r.errMsg);
                        // errCode 0 means saved, so the screen closes. Either way, onComplete
                        // closes the dialog afterwards.
                        if (r.errCode == 0) {
                            AppUtils.showToast("已保存");
                            finish();
                        } else {
                            AppUtils.showToast("保存失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onComplete does not follow an error, so the dialog is closed here.
                        e.printStackTrace();
                        dialog.dismiss();
                        AppUtils.showToast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * showSoftInput only works on a view that is attached and focused, hence the focus request and
     * the delay in onCreate.
     */
    private void showKeyboard(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    // 写心得
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        setupStatusBar();
        trainId = getIntent().getStringExtra("trainId");

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        ImmersiveDialog dialog = new ImmersiveDialog.ImmersiveDialogBuilder(this)
                .setMessage("发送中").build();
        TextView count = findViewById(R.id.count);
        EditText edit = findViewById(R.id.content);
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        // 100字底线
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 37 characters show "37/100" in black, and 100 or more turn the counter
                // red.
                count.setText(s.length() + "/100");
                if (s.length() >= 100) {
                    count.setTextColor(Color.RED);
                } else {
                    count.setTextColor(Color.BLACK);
                }
                Log.d("CommentActivity", "onTextChanged: " + s.length());
            }
        });
        findViewById(R.id.save).setOnClickListener((v) -> this.submitComment(edit, dialog, v));
        // The 200 ms delay lets the window attach and the field take focus before the keyboard is
        // asked for.
        edit.postDelayed(() -> showKeyboard(edit), 200);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops onNext from finishing the activity or showing toasts after it has been
        // destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
