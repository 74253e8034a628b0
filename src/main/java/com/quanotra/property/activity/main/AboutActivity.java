/*
 * Displays the about screen, with the version label built as V followed by the version name that
 * APPUtils reports; the title-bar back area closes it.
 */
package com.quanotra.property.activity.main;

import android.os.Bundle;
import android.view.View;

import com.quanotra.property.R;
import com.quanotra.property.util.APPUtils;

/**
 * 关于：应用图标、版本号和简介
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        $TextView(R.id.id_title_center).setText("关于");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        // For example, a version name of 1.2.0 is shown as V1.2.0.
        $TextView(R.id.tv_about_version).setText("V" + APPUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            finish();
        }
    }
}
