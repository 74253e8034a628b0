/*
 * Shows per-item income for a date range and, when given, a single project. initView copies the
 * start_time, end_time, xqId and xqName extras into fields, then onCreate calls getItemFee, which
 * posts them with request code GET_XQ_INCOME_ITEM_CODE. onTextSuccess parses the reply into a
 * ResultList of WyInCome held in mList, which MyAdapter renders. The charge-channel link forwards
 * the same four extras to ChargeCanalActivity.
 */
package com.quanotra.property.activity.count.income;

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
import com.quanotra.property.activity.count.wy.ChargeCanalActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WyInCome;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 项目收入 --总详情
 */
public class XqIncomeTotalActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_charge_canal;
	private TextView tv_xq_name;
	private String start_time;
	private String end_time;
	private String xqName;
	/**
	 * Null or empty means all projects. The header then shows the all-projects label and no xqId
	 * is sent.
	 */
	private String xqId;

	private ListView lv_list;
	private List<WyInCome> mList;

	private static final int GET_XQ_INCOME_WY_CODE = 1;//获取项目收入物业信息
	/**
	 * The only code matched in onTextSuccess.
	 */
	private static final int GET_XQ_INCOME_ITEM_CODE = 2;//获取项目收入收费项目信息


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xq_income_total);
		initView();
		// Must follow initView, which sets the fields this request reads.
		getItemFee();//获取收入项目列表信息
	}

	private void initView() {
		Intent intent = getIntent();
		$TextView(R.id.tv_title).setText("项目收入详情");
		start_time = intent.getStringExtra("start_time");
		end_time = intent.getStringExtra("end_time");
		xqId = intent.getStringExtra("xqId");
		xqName = intent.getStringExtra("xqName");
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);

		$TextView(R.id.tv_no_content).setText("暂无收费统计");

		tv_charge_canal = $TextView(R.id.tv_charge_canal);
		tv_charge_canal.setOnClickListener(this);
		tv_xq_name = $TextView(R.id.tv_xq_name);
		if(!TextUtils.isEmpty(xqName)){
			tv_xq_name.setText(xqName);
		}else{
			tv_xq_name.setText("全部项目");
		}
		lv_list = $ListView(R.id.lv_list);


	}

	/**
	 * 获取项目收入项目信息
	 */
	public void getItemFee() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// Dereferences APPCache.user directly, so a cached user is required here.
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("beginDate", start_time);
		jp.put("endDate", end_time);
		// xqId is only added when present; with an empty id the request carries no xqId at all.
		if(!TextUtils.isEmpty(xqId)){
			jp.put("xqId", xqId);
		}
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/report/ar/getXqIncomeItem", params, new TextHandler(GET_XQ_INCOME_ITEM_CODE, XqIncomeTotalActivity.this));
	}

	/**
	 * 获取项目收入异步返回
	 * @param requestCode
	 * @param headers
	 * @param responseString
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
			case GET_XQ_INCOME_ITEM_CODE:
				System.out.println(responseString);
				ResultList<WyInCome> result1 = gson.fromJson(responseString, new TypeToken<ResultList<WyInCome>>() { }.getType());
					// mList is replaced before the result code is checked, so it follows the
					// latest reply even on a failure code.
					mList = result1.getResultList();
					if (result1.getResultCode() == 1) {
						if (mList == null || mList.size() == 0) {
							// The empty-state layout is made visible together with the list, which
							// has no adapter set in this case.
							lv_list.setVisibility(View.VISIBLE);
							$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
							return;
						}
						MyAdapter adapter = new MyAdapter();
						lv_list.setAdapter(adapter);
					} else if (-3 == result1.getResultCode()) {
						Intent intent=new Intent("ACTION_LINKLIST");
						intent.putExtra("tab","close");
						sendBroadcast(intent);
						finish();
					}else {
						showShortToast(result1.getResultMsg());
					}
				break;
			default:
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.tv_charge_canal:
				Intent intent = new Intent(XqIncomeTotalActivity.this,ChargeCanalActivity.class);
				// Re-reads the extras from the intent rather than the copied fields; both hold the
				// same values.
				intent.putExtra("xqId",getIntent().getStringExtra("xqId"));
				intent.putExtra("xqName",getIntent().getStringExtra("xqName"));
				intent.putExtra("start_time",getIntent().getStringExtra("start_time"));
				intent.putExtra("end_time",getIntent().getStringExtra("end_time"));
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public WyInCome getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHodler hodler;
			if(view==null){
				hodler = new ViewHodler();
				// New rows inflate item_income_details and cache their two text views in the tag;
				// recycled rows reuse them.
				view = View.inflate(XqIncomeTotalActivity.this, R.layout.item_income_details, null);
				hodler.tv_fee_name = (TextView)view.findViewById(R.id.tv_fee_name);
				hodler.tv_fee = (TextView)view.findViewById(R.id.tv_fee);
				view.setTag(hodler);
			}else{
				hodler =(ViewHodler) view.getTag();
			}
			WyInCome wyIncome = getItem(position);
			// A row whose xqName equals the 收入合计 marker is the sum row: it is drawn in blue and
			// labelled with that name. Other rows are black and labelled with their item name.
			// Both colours are set every time because rows are recycled.
			if("收入合计".equals(wyIncome.getXqName())){
				hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.btn_blue));
				hodler.tv_fee.setTextColor(getResources().getColor(R.color.btn_blue));
				hodler.tv_fee_name.setText(wyIncome.getXqName());
			}else{
				hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.black_de));
				hodler.tv_fee.setTextColor(getResources().getColor(R.color.black_de));
				hodler.tv_fee_name.setText(wyIncome.getItemName());
			}
			hodler.tv_fee.setText("￥"+wyIncome.getAmount());
			return view;
		}
	}

	class ViewHodler{
		private TextView tv_fee_name;
		private TextView tv_fee;
	}
}
