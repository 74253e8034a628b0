/*
 * Shows the electricity and water figures for one xq over a period chosen on the previous screen.
 * The start time, end time, xqId and xqName arrive as intent extras. initData posts them with the
 * user's token, and the reply returns to onTextSuccess through TextHandler. There the JSON is
 * turned into a header total and two always-expanded groups (electricity first, then water), each
 * with six rows. A result code of -3 sends a close broadcast and finishes the screen; the title's
 * right area opens the help screen.
 */
package com.quanotra.property.activity.count.meter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.MeterCountExpandableApter;
import com.quanotra.property.entity.MeterCount;
import com.quanotra.property.entity.MeterCountDetails;
import com.quanotra.property.entity.MeterCountItem;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class MeterCountDetailsActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView elv_details;
	/**
	 * Request code handed to TextHandler; onTextSuccess here does not branch on it, since this
	 * screen sends only one request.
	 */
	private static final int METER_COUNT_DETAILST_CODE = 1;
	private TextView tv_xq_name;
	private ImageView iv_help;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_count_details);
		initView();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("能源统计详情");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		iv_help = $ImageView(R.id.iv_help);
		iv_help.setVisibility(View.VISIBLE);
		tv_xq_name = $TextView(R.id.tv_xq_name);
		$TextView(R.id.tv_list_name).setText("水电用量列表");
		// Filled from the extra that MeterCountMainActivity puts on the intent when a list row is
		// tapped.
		tv_xq_name.setText(getIntent().getStringExtra("xqName"));
		elv_details = (ExpandableListView) findViewById(R.id.elv_details);
		elv_details.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the list's default toggle never runs and a
				// tapped group stays open instead of collapsing.
				elv_details.expandGroup(groupPosition);
				return true;
			}
		});

	}

	/**
	 * Sends tokenId plus a simpleArgs JSON of beginDate, endDate and xqId, all taken from the
	 * intent extras; the progress dialog shown here is closed in both onTextSuccess and
	 * onTextFailure.
	 */
	private void initData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("beginDate", getIntent().getStringExtra("start_time"));
		jp.put("endDate", getIntent().getStringExtra("end_time"));
		jp.put("xqId", getIntent().getStringExtra("xqId"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/report/meter/getMeterDetail", params, new TextHandler(METER_COUNT_DETAILST_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		// Dismissed before parsing, so the dialog closes whichever result code comes back.
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList<MeterCountDetails> result = gson.fromJson(responseString, new TypeToken<ResultList<MeterCountDetails>>() {
		}.getType());
		// Code 1 builds the lists, -3 closes the screen, and any other code only shows the
		// server's message.
		if (result.getResultCode() == 1) {
			MeterCountDetails details = result.getResultEntity();
			MeterCountItem meterSummary = details.getMeterSummary();
			$LinearLayout(R.id.ll_total).setVisibility(View.VISIBLE);
			// The header total is the summary's profit amount, prefixed with the yuan sign.
			$TextView(R.id.tv_fee).setText("￥" + meterSummary.getProfitAmount());
			List<String> mGroupList = new ArrayList<String>();

			// Group order must match mChildList order below: index 0 pairs with mList1
			// (electricity), index 1 with mList2 (water).
			mGroupList.add("电能");
			mGroupList.add("水能");
			List<List<MeterCount>> mChildList = new ArrayList<List<MeterCount>>();
			List<MeterCount> mList1 = new ArrayList<MeterCount>();
			List<MeterCount> mList2 = new ArrayList<MeterCount>();
			MeterCountItem meterElectricity = details.getMeterElectricity();
			MeterCountItem meterWater = details.getMeterWater();
			// Each case adds exactly one row to each list, so both lists end with six rows in the
			// same order. Electricity usage is labelled in degrees and water usage in tons;
			// otherwise rows of the same index share labels.
			for (int i = 0; i < 6; i++) {
				switch (i) {
					case 0:
						MeterCount item11 = new MeterCount();
						item11.setUseName("居民（收入）");
						item11.setNeedFee("应收 ￥" + meterElectricity.getJmDueAmount());
						item11.setAcount("用量（度）" + meterElectricity.getJmUseNumber());
						item11.setFee("实收 ￥" + meterElectricity.getJmRecAmount());
						mList1.add(item11);

						MeterCount item21 = new MeterCount();
						item21.setUseName("居民（收入）");
						item21.setNeedFee("应收 ￥" + meterWater.getJmDueAmount());
						item21.setAcount("用量（吨）" + meterWater.getJmUseNumber());
						item21.setFee("实收 ￥" + meterWater.getJmRecAmount());
						mList2.add(item21);
						break;
					case 1:
						MeterCount item12 = new MeterCount();
						item12.setUseName("非居民（收入）");
						item12.setAcount("用量（度）" + meterElectricity.getShUseNumber());
						item12.setFee("实收 ￥" + meterElectricity.getShRecAmount());
						item12.setNeedFee("应收 ￥" + meterElectricity.getShDueAmount());
						mList1.add(item12);

						MeterCount item22 = new MeterCount();
						item22.setUseName("非居民（收入）");
						item22.setAcount("用量（吨）" + meterWater.getShUseNumber());
						item22.setFee("实收 ￥" + meterWater.getShRecAmount());
						item22.setNeedFee("应收 ￥" + meterWater.getShDueAmount());
						mList2.add(item22);
						break;
					// Cases 2 to 4 set no needFee and show the fee without the received/due
					// prefix, so the adapter gets a different row shape for these.
					case 2:
						MeterCount item14 = new MeterCount();
						item14.setUseName("市政计量（支出）");
						item14.setAcount("用量（度）" + meterElectricity.getSzUseAmount());
						item14.setFee("￥" + meterElectricity.getSzFeeAmount());
						mList1.add(item14);

						MeterCount item24 = new MeterCount();
						item24.setUseName("市政计量（支出）");
						item24.setAcount("用量（吨）" + meterWater.getSzUseAmount());
						item24.setFee("￥" + meterWater.getSzFeeAmount());
						mList2.add(item24);
						break;
					case 3:
						MeterCount item15 = new MeterCount();
						item15.setUseName("公共区域");
						item15.setAcount("用量（度）" + meterElectricity.getGgUseAmount());
						item15.setFee("￥" + meterElectricity.getGgFeeAmount());
						mList1.add(item15);

						MeterCount item25 = new MeterCount();
						item25.setUseName("公共区域");
						item25.setAcount("用量（吨）" + meterWater.getGgUseAmount());
						item25.setFee("￥" + meterWater.getGgFeeAmount());
						mList2.add(item25);
						break;
					case 4:
						MeterCount item16 = new MeterCount();
						item16.setUseName("物业");
						item16.setAcount("用量（度）" + meterElectricity.getWyUseAmount());
						item16.setFee("￥" + meterElectricity.getWyFeeAmount());
						mList1.add(item16);

						MeterCount item26 = new MeterCount();
						item26.setUseName("物业");
						item26.setAcount("用量（吨）" + meterWater.getWyUseAmount());
						item26.setFee("￥" + meterWater.getWyFeeAmount());
						mList2.add(item26);
						break;
					// The last row carries no fee; its name field holds the loss amount and its
					// usage field holds the profit amount.
					case 5:
						MeterCount item17 = new MeterCount();
						item17.setUseName("损耗量" + meterElectricity.getLossAmount());
						item17.setAcount("盈亏额￥" + meterElectricity.getProfitAmount());
						mList1.add(item17);

						MeterCount item27 = new MeterCount();
						item27.setUseName("损耗量" + meterWater.getLossAmount());
						item27.setAcount("盈亏额￥" + meterWater.getProfitAmount());
						mList2.add(item27);
						break;
				}
			}
			mChildList.add(mList1);
			mChildList.add(mList2);
			// The adapter receives group labels and child lists as parallel lists indexed by group
			// position.
			elv_details.setAdapter(new MeterCountExpandableApter(mGroupList, mChildList, this));
			// Expands every group at first load; with the click listener above, groups then stay
			// open.
			for (int i= 0; i < mGroupList.size(); i++) {
				elv_details.expandGroup(i);
			}
		} else if (-3 == result.getResultCode()) {
			// On -3 an ACTION_LINKLIST broadcast with tab=close is sent and this screen finishes.
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		} else {
			showShortToast(result.getResultMsg());
		}


	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Failure only closes the progress dialog; no message is shown here.
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		// The left title area finishes the screen; the right one opens MeterDatailsHelpActivity.
		switch (v.getId()) {
			case R.id.id_title_left:
				finish();
				break;
			case R.id.id_title_ringht:
				Intent intent = new Intent(this, MeterDatailsHelpActivity.class);
				startActivity(intent);
				break;
		}
	}
}
