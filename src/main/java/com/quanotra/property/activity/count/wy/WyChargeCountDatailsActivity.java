/*
 * Loads charge statistics for a date range passed in the intent and lists the collected and
 * uncollected amounts per project. onCreate runs initView to wire the views and then getData to
 * post the request. onTextSuccess treats the first element of the reply as the overall total: it
 * shows that element's collected amount in the header, removes it, and lists the rest with the top
 * three ranks shown as icons. Tapping a row, or the details link, opens WyFeeCountActivity for the
 * same range, with or without that row's project id and name.
 */
package com.quanotra.property.activity.count.wy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WyFeeRate;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/** 物业收费统计详情 */
public class WyChargeCountDatailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that lets onTextSuccess recognise this reply.
	 */
	private static final int GET_WY_FEE_RATE_CODE = 1;
	private TextView tv_start_end_time;
	private ListView lv_list;
	private TextView tv_count_fee;
	/**
	 * After a successful load this holds only the per-project rows. The adapter and the row-click
	 * listener both index into it, so positions line up.
	 */
	private List<WyFeeRate> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_count_details);
		initView();
		getData();
	}

	private void getData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("beginDate", getIntent().getStringExtra("start_time"));
		jp.put("endDate", getIntent().getStringExtra("end_time"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.example/rest/wy/report/ar/getWyFeeRate", params,
				new TextHandler(GET_WY_FEE_RATE_CODE, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The reply is parsed before the request code is checked, with the TypeToken keeping the
		// WyFeeRate element type.
		ResultList<WyFeeRate> result = gson.fromJson(responseString, new TypeToken<ResultList<WyFeeRate>>() {
		}.getType());
		switch (requestCode) {
		case GET_WY_FEE_RATE_CODE:
			// The list is stored even when the result code reports a failure.
			mList = result.getResultList();
			if (result.getResultCode() == 1) {
				// A null or empty list shows the no-content panel and returns without attaching an
				// adapter.
				if (mList == null || mList.size() == 0) {
					$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
					return;
				}
				// The first element is the total. For example, with four elements the header shows
				// element 0's collected amount and three project rows remain.
				tv_count_fee.setText("￥" + mList.get(0).getRecAmount());
				mList.remove(0);
				// If the total was the only element, the no-content panel is shown, but an empty
				// adapter is still attached.
				if (mList.size() == 0) {
					$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
				}
				MyAdapter adapter = new MyAdapter();
				lv_list.setAdapter(adapter);
			} else {
				// Code -3 broadcasts ACTION_LINKLIST with tab=close and finishes; any other
				// failure code shows the server message.
				if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					this.finish();
					return;
				}
				showShortToast(result.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		tv_start_end_time = $TextView(R.id.tv_start_end_time);
		Intent intent = getIntent();
		tv_start_end_time.setText(intent.getStringExtra("start_time") + "至" + intent.getStringExtra("end_time"));
		$TextView(R.id.tv_no_content).setText("暂无收费统计");
		$TextView(R.id.tv_read_details);
		$LinearLayout(R.id.ll_read_details).setOnClickListener(this);
		tv_count_fee = $TextView(R.id.tv_count_fee);
		lv_list = $ListView(R.id.lv_list);
		// The position maps straight into mList because the total has already been removed from
		// it, so the row's project id and name are passed on.
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WyFeeRate rate = mList.get(position);
				Intent intent = new Intent(WyChargeCountDatailsActivity.this, WyFeeCountActivity.class);
				intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
				intent.putExtra("end_time", getIntent().getStringExtra("end_time"));
				intent.putExtra("xqId", rate.getXqId());
				intent.putExtra("xqName", rate.getXqName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			this.finish();
			break;
		case R.id.ll_read_details:
			// Opens the same screen for the same range but without xqId or xqName, so it covers
			// every project.
			Intent intent = new Intent(WyChargeCountDatailsActivity.this, WyFeeCountActivity.class);
			intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
			intent.putExtra("end_time", getIntent().getStringExtra("end_time"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the shared mList, which only changes before a new adapter is built.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public WyFeeRate getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WyChargeCountDatailsActivity.this).inflate(R.layout.item_xq_count_details_list, null);
				holder.iv_term = (ImageView) convertView.findViewById(R.id.iv_term);
				holder.tv_term = (TextView) convertView.findViewById(R.id.tv_term);
				holder.tv_xq_name = (TextView) convertView.findViewById(R.id.tv_xq_name);
				holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
				holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
				holder.tv_fee_gone = (TextView) convertView.findViewById(R.id.tv_fee_gone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WyFeeRate feeRate = getItem(position);
			// The rank is position plus one. Positions 0 to 2 get the first, second and third
			// icons, and later rows show the number itself, for example 4 for position 3.
			String no = String.valueOf(position + 1);
			if ("1".equals(no)) {
				holder.iv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setVisibility(View.GONE);
				holder.iv_term.setImageResource(R.drawable.icon_first);
			} else if ("2".equals(no)) {
				holder.iv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setVisibility(View.GONE);
				holder.iv_term.setImageResource(R.drawable.icon_second);
			} else if ("3".equals(no)) {
				holder.iv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setVisibility(View.GONE);
				holder.iv_term.setImageResource(R.drawable.icon_third);
			} else {
				holder.iv_term.setVisibility(View.GONE);
				holder.tv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setText(no);
			}

			// Both views are set visible on every bind, so recycled rows never keep a hidden
			// state.
			holder.tv_rate.setVisibility(View.VISIBLE);
			holder.tv_fee_gone.setVisibility(View.VISIBLE);

			// Rate and amounts are shown as received, with a percent sign and yen prefixes added.
			holder.tv_rate.setText("收费率：" + feeRate.getRate() + "%");
			holder.tv_fee_gone.setText("已收 ￥" + feeRate.getRecAmount());

			holder.tv_xq_name.setText(feeRate.getXqName());
			holder.tv_fee.setText("欠收 ￥" + feeRate.getNoRecAmount());
			return convertView;
		}

	}

	class ViewHolder {
		private ImageView iv_term;
		private TextView tv_term;
		private TextView tv_fee;
		private TextView tv_rate;
		private TextView tv_fee_gone;
		private TextView tv_xq_name;
	}
}
