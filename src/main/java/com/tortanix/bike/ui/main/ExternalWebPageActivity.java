/*
 * Fetches a link from the server and shows it inside a WebView. onCreate binds the views, sets up
 * the top bar, then calls getMallLink. Its success handler reads the response body as text and, if
 * the text is non-empty, passes it to initWebView. initWebView enables JavaScript, DOM storage and
 * caching before loading that URL. Links followed from the page open in the same WebView.
 */
package com.tortanix.bike.ui.main;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortanix.bike.R;
import com.tortanix.bike.base.BaseActivity;
import com.tortanix.bike.rxretrofit.CustomObserver;
import com.tortanix.bike.rxretrofit.HttpMethods;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import okhttp3.ResponseBody;

public class ExternalWebPageActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_web_page);
        ButterKnife.bind(this);
        initTopBar();
        getMallLink();
    }

    private void initTopBar() {
        QMUIStatusBarHelper.translucent(context);
        QMUIStatusBarHelper.setStatusBarLightMode(context);
        topbar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topbar.setTitle("我的小绿");
    }

    private void getMallLink() {
        HttpMethods.getInstance().getMallLink(new CustomObserver<ResponseBody>(context) {
            @Override
            protected void onSuccess(ResponseBody data) {
                // A failure while reading the body is caught and ignored, and an empty body loads
                // nothing, so in both cases the WebView stays blank.
                try {
                    String url = data.string();
                    if (url != null && url.length() > 0) {
                        initWebView(url);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void initWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setLoadWithOverviewMode(true);//将页面缩放到适合webview大小
        webSettings.setAppCacheEnabled(true);//设置缓存
        webSettings.setDomStorageEnabled(true);//启用DOM存储
        webView.loadUrl(url);//加载网址
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

        });
    }

}
