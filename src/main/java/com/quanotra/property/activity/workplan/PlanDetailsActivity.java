/*
 * Shows a simple details screen with a fixed title and a visible back control in the shared title
 * bar. Its only behaviour is closing itself when that control is tapped. It adds no other state or
 * data flow.
 */
package com.quanotra.property.activity.workplan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

public class PlanDetailsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_details);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("新增周计划");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        // The clickable area is the id_title_left container, not the image button, so taps
        // anywhere in that region reach onClick.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back container is registered with this listener, so this is the only case
            // that can occur.
            case R.id.id_title_left://返回
                finish();
                break;
        }
    }
}
