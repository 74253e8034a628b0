/*
 * Shows a confirmation screen after an approval is submitted; onClick finishes for any view, so
 * both the title-bar back area and the OK button simply close it.
 */
package com.quanotra.property.activity.approve;

import android.os.Bundle;
import android.view.View;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

/**
 * 审批提交成功的提示页
 */
public class ApprovePassActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_pass);
        $TextView(R.id.id_title_center).setText("审批");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
