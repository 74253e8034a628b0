/*
 * Shows a splash image from the "imageUrl" extra and hides the progress bar once it has loaded. A
 * delayed message to the Handler opens MainActivity with "isUpdate" set, then finishes. When an
 * "imageHtml" extra is present, tapping the image clears the isTrue flag, so a message that
 * arrives meanwhile does nothing. It then opens WebViewActivity with request code 11. Returning
 * from that page restores the flag and schedules a fresh 500 ms message. onDestroy removes every
 * pending message.
 */
package com.quanotra.property.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quanotra.property.R;
import com.quanotra.property.activity.web.WebViewActivity;

import cz.msebera.android.httpclient.util.TextUtils;

/**
 * 闪屏页面
 *
 */

public class AdvertisementActivity extends BaseActivity {

    private ProgressBar adv_progress;

    private String html;    //跳转的html地址

    /**
     * Cleared while the web page is open and set again in onActivityResult, so a delayed message
     * forwards only when it is true.
     */
    private boolean isTrue = true;  //是否可以直接跳转


    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isTrue) {
                Intent i = new Intent(AdvertisementActivity.this, MainActivity.class);
                i.putExtra("isUpdate", true);
                startActivity(i);
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        initView();
    }

    private void initView() {

        adv_progress = (ProgressBar) findViewById(R.id.adv_progress);
        ImageView iv_transition = $ImageView(R.id.iv_transition);
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("imageUrl");
        ImageLoader.getInstance().displayImage(imageUrl, iv_transition, null, new SimpleImageLoadingListener() {


            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                adv_progress.setVisibility(View.GONE);
            }

        });
        html = intent.getStringExtra("imageHtml");
        // The 3000 ms timer starts whether or not a link exists, so with no tap the screen moves
        // on after three seconds.
        handle.sendEmptyMessageDelayed(0, 3000);

        if (!TextUtils.isEmpty(html)) {
            iv_transition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isTrue = false;
                    Intent intent = new Intent(AdvertisementActivity.this, WebViewActivity.class);
                    intent.putExtra("url", html);
                    startActivityForResult(intent, 11);

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 11) {
            isTrue = true;
            // Drops the original 3 s message if it is still queued, so only the new 500 ms message
            // leads to MainActivity.
            handle.removeMessages(0);
            handle.sendEmptyMessageDelayed(0, 500);
        }

    }

    @Override
    protected void onDestroy() {
        // Without this, a queued message could still start MainActivity after this activity is
        // destroyed.
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
