/*
 * Loads api_base plus "page/" plus the "page" extra into a WebView and shows the "title" extra
 * above it.
 */
package focus.lianpeng.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import focus.lianpeng.R;

/**
 * Shows the server's page named by the "page" extra ("protocol", "msg") under the "title" extra.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setupStatusBar();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView titleView = findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // A missing "page" extra is joined into the URL as the text null.
        webView.loadUrl(getString(R.string.api_base) + "page/" + getIntent().getStringExtra("page"));
    }
}
