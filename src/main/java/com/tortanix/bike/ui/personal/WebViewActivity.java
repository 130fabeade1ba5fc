/*
 * Shows a web page whose address and top-bar title come from the "url" and "title" intent extras,
 * with a back button that finishes the activity.
 */
package com.tortanix.bike.ui.personal;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortanix.bike.R;
import com.tortanix.bike.base.BaseActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        initTopBar();
        initWebView();
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        // Light mode switches the status bar icons to a dark colour so they show on a light bar.
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        String title = getIntent().getStringExtra("title");
        topbar.setTitle(title);
    }

    private void initWebView() {
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        // Returning true after loading the link in the same view keeps page navigation inside this
        // WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
