/*
 * Shows either a web address or inline HTML passed in by start as extras, under a title bar whose
 * return icon closes the screen. initView reads the url and title extras, and initData configures
 * the WebView and picks how to load the content.
 */
package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meldetro.countdown.base.BaseActivity;
import com.sgzjl.asd.R;

/**
 * 显示Web页面的Activity
 */
public class WebViewActivity extends BaseActivity {

    private String url;
    private String title;
    private WebView webView;

    public static void start (Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText(title);
    }

    @Override
    public void initData() {
        webView = findViewById(R.id.mWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Any TLS certificate error cancels the request instead of proceeding.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // A value starting with < is treated as markup and loaded as UTF-8 HTML with no base URL;
        // anything else is loaded as an address.
        if (url.startsWith("<")){
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home item also finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
