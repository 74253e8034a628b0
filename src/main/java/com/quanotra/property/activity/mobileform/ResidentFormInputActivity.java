/*
 * Screen where a meter reader enters the current reading for one room meter. The RoomMeter arrives
 * as a serializable intent extra, along with a building string. iniView shows the meter's code,
 * location, multiplier, status, last reading date and last value, plus an icon chosen by meter
 * kind. Pressing save runs onClick, which checks the typed number against the previous reading. An
 * accepted value goes to savaNum, which writes it into the local LitePal row, flags the newest
 * Simpleness row as changed and returns RESULT_OK to the caller.
 */
package com.quanotra.property.activity.mobileform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.Simpleness;

import cz.msebera.android.httpclient.util.TextUtils;

import org.litepal.crud.DataSupport;

/**
 * 录入本次抄表数
 */
public class ResidentFormInputActivity extends BaseActivity implements View.OnClickListener{
	private RoomMeter roomMeter;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resident_form);
		iniView();
	}

	private void iniView() {
		((TextView) findViewById(R.id.id_title_center)).setText("居民抄表");
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		// The launching intent must carry a RoomMeter under the roomMeter key. The object is kept
		// in the field so savaNum can later update the same record.
		roomMeter = (RoomMeter) getIntent().getExtras()
				.getSerializable("roomMeter");
		$TextView(R.id.tv_num).setText(roomMeter.getMeterCode()); // 设置设备编号
		$TextView(R.id.tv_install_address).setText(roomMeter.getMeterInstallPosition());//设置安装地址
		//当倍率不为空的时候，显示出来
		if (!TextUtils.isEmpty(roomMeter.getMeterCountMultiple())) {
			$TextView(R.id.tv_count_multiple).setText("×"+ roomMeter.getMeterCountMultiple());//设置倍率
		}else {
			$TextView(R.id.tv_count_multiple).setText(" ");//设置倍率
		}
	
		// The ID shown is the building extra joined to the room code with a dash, so building A
		// and room 101 display as A-101.
		$TextView(R.id.tv_ID).setText(getIntent().getStringExtra("building") + "-"+ roomMeter.getRoomCode()); // 设备ID
		$TextView(R.id.tv_join).setText(roomMeter.getBusiStatusName());	// 设置状态
		$TextView(R.id.tv_before_time).setText(roomMeter.getReadingDate());	//设置上次抄表时间
		$TextView(R.id.tv_before_num).setText(roomMeter.getCurNumber());	// 设置上次抄表数
		// Only two ImageViews hold the kind icon. Water, central air conditioning and gas all use
		// iv_water, and the last two swap its drawable. Any other kind, null included, falls
		// through to the electric icon.
		if ("water".equals(roomMeter.getMeterKind())) {
			$ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
			$ImageView(R.id.iv_electric).setVisibility(View.GONE);
		} else if ("centralAirConditioning".equals(roomMeter.getMeterKind())) {
			$ImageView(R.id.iv_electric).setVisibility(View.GONE);
			$ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
			$ImageView(R.id.iv_water).setImageResource(
					R.drawable.icon_air_details);
		} else if ("gas".equals(roomMeter.getMeterKind())) {
			$ImageView(R.id.iv_electric).setVisibility(View.GONE);
			$ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
			$ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
		} else {
			$ImageView(R.id.iv_water).setVisibility(View.GONE);
			$ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
		}
		$Button(R.id.btn_save).setOnClickListener(this); // 保存按钮监听
	}

	/***
	 * 保存时提示真的要保存吗
	 */
	private void showIsSava(String message, final String nowNum) {
		new AlertDialog.Builder(ResidentFormInputActivity.this)
		.setTitle("温馨提醒")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				savaNum(nowNum);
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	/**
	 * This dialog only informs: its single button just dismisses, leaving the user on this screen
	 * to correct the entry.
	 */
	private void showIsSava2(String message) {
		new AlertDialog.Builder(ResidentFormInputActivity.this)
		.setTitle("温馨提醒")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Stores the reading as text, sets gone to "1" and saves the row in place by its id. It then
	 * marks the last Simpleness row with isChange "1" before returning RESULT_OK and closing.
	 */
	public void savaNum(String nowNum) {
		roomMeter.setAppNumber(nowNum);
		roomMeter.setGone("1");
		roomMeter.update(roomMeter.getId());
		Simpleness simple = DataSupport.findLast(Simpleness.class);
		simple.setIsChange("1");
		simple.update(simple.getId());
		showShortToast("抄表完成");
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_save:
			// Input is trimmed first, so an entry of only spaces counts as empty.
			String meterNum = $EditText(R.id.et_input_meter).getText().toString().trim();
			if (TextUtils.isEmpty(meterNum)) {
				showShortToast("请输入本次抄表数");
			}else {
				Double beforNum;
				try {
					beforNum = Double.valueOf(meterNum);
				} catch (NumberFormatException e) {
					showShortToast("请输入本次抄表数");
					// A non-numeric entry shows the same prompt as an empty one. This break leaves
					// the switch, so nothing is saved.
					break;
				}
				// With no previous reading recorded the floor is 0, so any non-negative entry
				// passes.
				Double lastNum = 0.00;
				if (!TextUtils.isEmpty(roomMeter.getCurNumber())) {
					lastNum = Double.valueOf(roomMeter.getCurNumber());
				}
				// Example: a previous reading of 15.5 and an entry of 12 gives 12.0 < 15.5, so
				// only the informational dialog appears and nothing is stored. An entry of 20
				// proceeds to save.
				if (beforNum < lastNum) {
					String message = "本次抄表数不得小于上次抄表";
					showIsSava2(message);	
				}else {					
					// The parsed Double is turned back into text, so an entry of 20 is saved as
					// "20.0" and 1e3 as "1000.0".
					savaNum(String.valueOf(beforNum));					
				}
			}
			break;
		default:
			break;
		}
	}
}
