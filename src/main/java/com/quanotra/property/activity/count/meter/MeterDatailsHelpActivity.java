/*
 * Static help page for the energy details screen: it sets the title and shows a back control whose
 * click finishes the screen.
 */
package com.quanotra.property.activity.count.meter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

public class MeterDatailsHelpActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meter_details_help);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("帮助");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the left title area registers this listener, so this single case covers every click
		// it receives.
		switch (v.getId()) {
			case R.id.id_title_left:
				finish();
				break;
		}
	}
}
