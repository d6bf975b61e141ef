/*
 * Collects free-text feedback, shows a live character count and submits the text through
 * Api.feedback, with the reply handled on the main thread. The loading dialog and the input exist
 * only as locals of onCreate and reach submitFeedback through the send button's lambda. The
 * request's Disposable is kept so that onDestroy can cancel a request still in flight. A contact
 * button opens a mail composer with a preset subject and body.
 */
package focus.lianpeng.ui;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;
import static io.reactivex.schedulers.Schedulers.io;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import focus.lianpeng.R;
import focus.lianpeng.net.Api;
import focus.lianpeng.net.Response;
import focus.lianpeng.ui.view.ImmersiveDialog;
import focus.lianpeng.util.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Holds the Disposable of the latest request. Each send overwrites it, so onDestroy disposes
     * only the most recent one.
     */
    Disposable subscription;

    private void onCloseClick(View view) {
        finish();
    }

    private void onContactClick(View view) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@app.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
        startActivity(intent);
    }

    private void submitFeedback(EditText contentInput, ImmersiveDialog loadingDialog, View view) {
        String content = contentInput.getText().toString();
        // Empty text stops with a toast, and no request or dialog is started.
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast("没有输入内容");
            return;
        }
        Api.getInstance().feedback(content)
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable is stored before the dialog shows, so onDestroy can
                        // cancel even a request that has not yet answered.
                        subscription = d;
                        loadingDialog.show();
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        Log.d(TAG, "onNext: " + stringResponse.errCode + "==" + stringResponse.errMsg);
                        // The server's errMsg is shown for both success and failure, and only
                        // errCode 0 closes the screen. The dialog is dismissed in onComplete, not
                        // here.
                        AppUtils.showToast(stringResponse.errMsg);
                        if (stringResponse.errCode == 0) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        AppUtils.showToast("发送失败");
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * onCreate calls this 200 ms after requestFocus through postDelayed on the input, so the
     * keyboard opens for the focused field.
     */
    private void showKeyboard(EditText contentInput) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentInput, 0);
    }

    private final static String TAG = "FeedbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupStatusBar();

        //关闭
        findViewById(R.id.back).setOnClickListener((view) -> {
            onCloseClick(view);
        });


        //发送中
        ImmersiveDialog loadingDialog = new ImmersiveDialog.ImmersiveDialogBuilder(this)
                .setMessage("发送中")
                .build();


        //文本长度显示
        TextView countView = findViewById(R.id.charCount);
        EditText contentInput = findViewById(R.id.contentInput);
        contentInput.setFocusable(true);
        contentInput.setFocusableInTouchMode(true);
        contentInput.requestFocus();
        //发送邮件
        findViewById(R.id.contact).setOnClickListener((view) -> {
            onContactClick(view);
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 99 characters shows a black "99/100", and 100 or more shows the
                // count in red.
                countView.setText(s.length() + "/100");
                if (s.length() >= 100) {
                    countView.setTextColor(Color.RED);
                } else {
                    countView.setTextColor(Color.BLACK);
                }
                Log.d(TAG, "onTextChanged: " + s.length());
            }
        });

        //发送
        findViewById(R.id.btn_send).setOnClickListener((view) -> {
            submitFeedback(contentInput, loadingDialog, view);
        });


        contentInput.postDelayed(() -> {
            showKeyboard(contentInput);
        }, 200);

    }

    @Override
    protected void onDestroy() {
        // Disposing stops further callbacks, so a late reply can no longer call finish or touch
        // the dialog after destruction.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }
}
