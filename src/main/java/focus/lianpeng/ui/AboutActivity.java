/*
 * Shows the about and settings screen and wires each button to its action. The buttons go back,
 * compose a feedback email, open this app's listing in an app store, call AppSettings.show(true),
 * or open the privacy agreement in WebActivity.
 */
package focus.lianpeng.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import focus.lianpeng.R;
import focus.lianpeng.util.AppSettings;
import focus.lianpeng.util.AppUtils;

/**
 * 关于和设置
 */
public class AboutActivity extends BaseActivity {

    /**
     * Created in onCreate and used only by the switch-account button.
     */
    AppSettings settings;

    private void onBackClicked(View v) {
        finish();
    }

    private void onEmailClicked(View v) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the subject and
        // body filled in.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:service@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        data.putExtra(Intent.EXTRA_TEXT, "这是内容");
        startActivity(data);
    }

    private void onRateClicked(View v) {
        // The market scheme plus this package name points an installed store at this app's own
        // listing.
        final String url = "market://details?id=" + getPackageName();
        Intent comment = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        comment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A device without an app store has nothing that opens the link.
        try {
            startActivity(comment);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast("没有找到应用市场");
        }
    }

    private void onSwitchClicked(View v) {
        settings.show(true);
    }

    private void onPrivacyClicked(View v) {
        // WebActivity gets its toolbar title and the page key through these two extras.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", "隐私协议");
        intent.putExtra("page", "protocol");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupStatusBar();

        TextView versionView = findViewById(R.id.version);
        // The version label is set from a fixed string, not read from the package.
        versionView.setText("1.4");

        settings = new AppSettings(this);

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.email).setOnClickListener(this::onEmailClicked);
        findViewById(R.id.rate).setOnClickListener(this::onRateClicked);
        findViewById(R.id.switchAccount).setOnClickListener(this::onSwitchClicked);
        findViewById(R.id.privacy).setOnClickListener(this::onPrivacyClicked);
    }

    @Override
    protected void onPause() {
        Log.d("AboutActivity", "onPause: 广播");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AboutActivity", "onResume: 广播");
    }
}
