/*
 * Shows the quality statistics screen: onCreate lets BaseActivity set itself up first, then
 * inflates the layout and runs the view setup step.
 */
package com.quanotra.property.activity.count.quality;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

/**
 * 品质统计
 * @ClassName:	QualityCountMainActivity 
 */
public class QualityCountMainActivity extends BaseActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView so that any view lookups made there can find
        // their targets.
        setContentView(R.layout.activity_quality_count_main);
        initView();
    }

    private void initView() {
        
    }
}
