/*
 * Shows income for a date range, split by payment channel, for one project or for all projects.
 * onCreate runs initView first, so the project id and name from the intent are in fields before
 * getPayMethod posts the request. The reply arrives in onTextSuccess, which stores the channel
 * list in mList and attaches MyAdapter, which reads that same list for every row. A result code of
 * -3 broadcasts a close request and ends the screen; any other failure code shows the server's
 * message as a toast.
 */
package com.quanotra.property.activity.count.wy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.PayChannel;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/** 收费渠道明细 */
public class ChargeCanalActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed to TextHandler so onTextSuccess can tell this reply apart from others and route it to
	 * the right case.
	 */
	private static final int GET_INCOME_PAY_TYPE_CODE = 1;
	private TextView tv_charge_canal;
	private TextView tv_xq_name;
	private ListView lv_list;
	private List<PayChannel> mList;
	private String start_time;
	private String end_time;
	private String xqId;
	private String xqName;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xq_income_total);
		initView();
		getPayMethod();
	}

	/**
	 * The date range is read straight from the intent extras, but the project filter comes from
	 * xqId, so this must run after initView has filled that field.
	 */
	private void getPayMethod() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("beginDate", getIntent().getStringExtra("start_time"));
		jp.put("endDate", getIntent().getStringExtra("end_time"));
		
		// Without a project id only the date range is sent, which matches the all-projects label
		// that initView puts in the header.
		if (!TextUtils.isEmpty(xqId)) {
			jp.put("xqId", xqId);
		}
		params.put("simpleArgs", jp);
		// The response is delivered back to onTextSuccess tagged with GET_INCOME_PAY_TYPE_CODE.
		HttpClientUtils.newClient().post("https://api.example/rest/wy/report/ar/getXqIncomePaytype", params, new TextHandler(
				GET_INCOME_PAY_TYPE_CODE, this));
	}

	private void initView() {
		Intent intent = getIntent();
		$TextView(R.id.tv_title).setText("收费渠道");
		start_time = intent.getStringExtra("start_time");
		end_time = intent.getStringExtra("end_time");
		xqId = intent.getStringExtra("xqId");
		xqName = intent.getStringExtra("xqName");

		$TextView(R.id.tv_no_content).setText("暂无收费渠道");
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);

		tv_charge_canal = $TextView(R.id.tv_charge_canal);
		// The single-channel heading is hidden because this screen lists every channel.
		tv_charge_canal.setVisibility(View.GONE);
		tv_xq_name = $TextView(R.id.tv_xq_name);
		
		if (!TextUtils.isEmpty(xqName)) {
			tv_xq_name.setText(xqName);
		} else {
			tv_xq_name.setText("全部项目");
		}
		$TextView(R.id.tv_list_name).setText("收费渠道");
		lv_list = $ListView(R.id.lv_list);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_INCOME_PAY_TYPE_CODE:
			System.out.println(responseString);
			// Gson needs the TypeToken to keep the PayChannel element type of the generic
			// ResultList.
			ResultList<PayChannel> result = gson.fromJson(responseString, new TypeToken<ResultList<PayChannel>>() {
			}.getType());
			if (result.getResultCode() == 1) {
				mList = result.getResultList();
				// A null or empty list swaps the ListView for the no-content panel and returns
				// before any toast is shown.
				if (mList == null || mList.size() == 0) {
					lv_list.setVisibility(View.GONE);
					$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
					return;
				}
				MyAdapter adapter = new MyAdapter();
				lv_list.setAdapter(adapter);
				// This break skips the toast below, so a successful load shows no message.
				break;
			} else {
				// Code -3 sends the ACTION_LINKLIST broadcast with tab=close and finishes at once;
				// every other failure code falls through to the toast.
				if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					this.finish();
					return;
				}
			}
			showShortToast(result.getResultMsg());
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads mList directly, so the list must not be replaced while this adapter is attached;
	 * onTextSuccess assigns a new list only just before creating a new adapter.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PayChannel getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = View.inflate(ChargeCanalActivity.this, R.layout.item_income_details, null);
				hodler.tv_fee_name = (TextView) convertView.findViewById(R.id.tv_fee_name);
				hodler.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			PayChannel payChannel = getItem(position);
			// The total row is drawn in blue. The else branch resets the colour to black because
			// recycled rows keep whatever colour they were last given.
			if("收入合计".equals(payChannel.getPayTypeName())){
				hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.btn_blue));
				hodler.tv_fee.setTextColor(getResources().getColor(R.color.btn_blue));
			}else{
				hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.black_de));
				hodler.tv_fee.setTextColor(getResources().getColor(R.color.black_de));
			}
			hodler.tv_fee_name.setText(payChannel.getPayTypeName());
			// The amount is shown as sent by the server, prefixed with the yen sign, for example
			// 1200.5 becomes ￥1200.5.
			hodler.tv_fee.setText("￥" + payChannel.getAmount());
			return convertView;
		}

	}

	class ViewHodler {
		private TextView tv_fee_name;
		private TextView tv_fee;
	}
}
