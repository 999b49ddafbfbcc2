/*
 * Hosts a WebView for the URL passed in the launching intent, with a back button in the title and
 * a load progress bar. initView reads the URL, hands the screen to the activity manager when the
 * URL is empty, and otherwise enables JavaScript and DOM storage before loading. The WebViewClient
 * keeps http and https navigation in the view and sends other schemes to the system, while the
 * WebChromeClient drives the progress bar and the title text. The back key walks the page history
 * before leaving, and onDestroy releases the WebView.
 */
package com.draratra.driver95128.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

/**
 * Shows the page of extra "webview_url" (rules, feedback, ads, help pages...).
 */
public class MyWebActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvTitleCenter;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_my_web);
        mTvTitleLeft = findViewById(R.id.title_left);
        mTvTitleCenter = findViewById(R.id.title_center);
        mProgressBar = findViewById(R.id.web_progress);
        mWebView = findViewById(R.id.web_view);
        String url = getIntent().getStringExtra(Constants.WEB_URL);
        // Returning here skips the client setup and the load, so nothing is loaded for an empty
        // URL.
        if (TextUtils.isEmpty(url)) {
            MyUtils.showErrorMsg("网页地址异常");
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in this page; tel:, alipays: and the like go to the system.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                try {
                    // A scheme no installed app handles throws ActivityNotFoundException, which is
                    // caught so the page stays; true is returned either way, so the WebView never
                    // loads such a link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a later page
                // reports lower progress.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTvTitleCenter.setText(title);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(MyWebActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history while there is any; only on the first page does the key
        // reach the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
