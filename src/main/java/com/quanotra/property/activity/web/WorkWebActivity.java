/*
 * Loads a work page in a WebView with JavaScript and DOM storage enabled, and registers a
 * JavaScriptinterface under the name android that receives this activity. mHandler turns message
 * codes into screen changes: 0 hides the back area, 1 shows it and 2 finishes the activity. The
 * back area steps back in web history before closing.
 */
package com.quanotra.property.activity.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.JavaScriptinterface;

/**
 * 工作网页：extras url 和 title；网页可经 JavaScriptinterface 隐藏或显示返回键、关闭本页
 */
public class WorkWebActivity extends BaseActivity implements View.OnClickListener {
    private WebView wv_work;

    /**
     * Created during construction on the main thread, so messages sent from other threads are
     * handled on the UI thread, where views may be changed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    $RelativeLayout(R.id.id_title_left).setVisibility(View.GONE);
                    break;
                case 1:
                    $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    finish();
                    break;
                // Any other message code is ignored.
                default:
                    break;
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_web);
        $TextView(R.id.id_title_center).setText(getIntent().getStringExtra("title"));
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        wv_work = (WebView) findViewById(R.id.wv_work);
        wv_work.getSettings().setJavaScriptEnabled(true);
        wv_work.getSettings().setDomStorageEnabled(true);
        wv_work.addJavascriptInterface(new JavaScriptinterface(this), "android");
        wv_work.setWebViewClient(new WebViewClient());
        wv_work.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            // The hardware back key is not intercepted here, so it closes the screen directly
            // instead of stepping back in history.
            if (wv_work.canGoBack()) {
                wv_work.goBack();
            } else {
                finish();
            }
        }
    }
}
