/*
 * Loads one page in a WebView with JavaScript and DOM storage enabled, showing a progress bar
 * while it loads. The title bar uses the title extra and falls back to the page's own title only
 * when that extra is empty. Both the hardware back key and the title-bar back area go through
 * back, which steps back in page history before closing. The WebView is stopped and destroyed in
 * onDestroy.
 */
package com.quanotra.property.activity.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

/**
 * 网页：打开 extra "url"，标题取 extra "title"，没有时用网页标题；返回键先在网页内后退
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv_web;
    private ProgressBar pb_web;
    private String title;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        title = getIntent().getStringExtra("title");
        $TextView(R.id.id_title_center).setText(title);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        pb_web = (ProgressBar) findViewById(R.id.pb_web);

        wv_web = (WebView) findViewById(R.id.wv_web);
        wv_web.getSettings().setJavaScriptEnabled(true);
        wv_web.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wv_web.setWebViewClient(new WebViewClient());
        wv_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_web.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new load reports
                // less than 100.
                pb_web.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The stored title field is checked, so an explicit title extra is never replaced
                // by page titles.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    $TextView(R.id.id_title_center).setText(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            wv_web.loadUrl(url);
        }
    }

    private void back() {
        if (wv_web.canGoBack()) {
            wv_web.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            back();
        }
    }

    @Override
    protected void onDestroy() {
        if (wv_web != null) {
            wv_web.stopLoading();
            wv_web.destroy();
        }
        super.onDestroy();
    }
}
