/*
 * Shows the income totals for a date range passed in as start_time and end_time extras. initView
 * fills the header and then calls getData, which posts beginDate and endDate with request code
 * GET_XQ_INCOME_CODE. onTextSuccess parses the reply into a ResultList of Income. It puts the
 * first entry's amount in the total field and lists the remaining entries through MyAdapter, which
 * reads the shared mList. Tapping a row or the details button opens XqIncomeTotalActivity with the
 * same range; a row tap also passes that row's xqId and xqName.
 */
package com.quanotra.property.activity.count.income;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.quanotra.property.entity.Income;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 项目业收入费总累计页面
 */
public class XqIncomeCountDatailsActivity extends BaseActivity implements View.OnClickListener{
	private ListView lv_list;

	private Intent intent;
	/**
	 * Filled only by onTextSuccess. Once the first entry is removed, it holds exactly the rows the
	 * adapter shows, so list positions index it directly.
	 */
	private List<Income> mList;

	/**
	 * Passed to TextHandler and matched in onTextSuccess to route the reply.
	 */
	private static final int GET_XQ_INCOME_CODE = 1;//获取项目收入列表信息

	private TextView tv_start_end_time;
	private TextView tv_count_fee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms_count_details);
		initView();
	}


	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		tv_start_end_time = $TextView(R.id.tv_start_end_time);

		intent = getIntent();
		String startTime = intent.getStringExtra("start_time");
		String endTime = intent.getStringExtra("end_time");
		// Both extras are shown joined by 至. A missing extra is printed as null by string
		// concatenation.
		tv_start_end_time.setText(startTime+"至"+endTime);

		$TextView(R.id.tv_read_details);
		tv_count_fee = $TextView(R.id.tv_count_fee);

		lv_list = $ListView(R.id.lv_list);

		$TextView(R.id.tv_no_content).setText("暂无收入统计");
		$LinearLayout(R.id.ll_read_details).setOnClickListener(this);//查看详情按钮

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position matches mList because the total entry was already removed, so position
				// 0 is the first listed project, not the total.
				Income income = mList.get(position);
				Intent intent = new Intent(XqIncomeCountDatailsActivity.this,XqIncomeTotalActivity.class);
				intent.putExtra("xqId",income.getXqId());
				intent.putExtra("xqName",income.getXqName());
				intent.putExtra("start_time",getIntent().getStringExtra("start_time"));
				intent.putExtra("end_time",getIntent().getStringExtra("end_time"));
				startActivity(intent);
			}
		});

		// Requested only after the views and listeners exist, so the reply can fill them.
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// tokenId is sent only when a cached user has a non-empty token; otherwise only the base
		// params go out.
		if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId())) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		// Dates are sent as the yyyy-MM-dd strings produced by XqIncomeTimeActivtiy.
		jp.put("beginDate",intent.getStringExtra("start_time"));
		jp.put("endDate",intent.getStringExtra("end_time"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/report/ar/getXqIncome",params, new TextHandler(GET_XQ_INCOME_CODE, XqIncomeCountDatailsActivity.this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// Parsed before the request code is checked, so every reply to this activity is read as a
		// ResultList of Income.
		ResultList<Income> result = gson.fromJson(responseString, new TypeToken<ResultList<Income>>() {}.getType());
		switch (requestCode) {
			case GET_XQ_INCOME_CODE:
				// 1 means success. -3 sends an ACTION_LINKLIST broadcast with tab=close and ends
				// this screen. Any other code shows the server's message.
				if (result.getResultCode() == 1) {
					mList = result.getResultList();
					// On an empty or absent list, the empty-state layout is shown and no adapter
					// is set, so MyAdapter never sees a null mList.
					if (mList == null || mList.size() == 0) {
						$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
						return;
					}
					// The first entry carries the overall amount. For a reply [total, A, B], the
					// header shows total's amount and the list shows A and B.
					tv_count_fee.setText("￥ " + mList.get(0).getAmount());
					mList.remove(0);
					if (mList.size() == 0) {
						$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
					}

					MyAdapter adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				} else if (-3 == result.getResultCode()) {
					Intent intent=new Intent("ACTION_LINKLIST");
					intent.putExtra("tab","close");
					sendBroadcast(intent);
					finish();
				}else {
					showShortToast(result.getResultMsg());
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		showShortToast("加载失败");
	}

	/**
	 * Reads mList live, so it relies on the list not changing after setAdapter.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Income getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if(view==null){
				holder=new ViewHolder();
				view= LayoutInflater.from(XqIncomeCountDatailsActivity.this).inflate(R.layout.item_xq_count_details_list, null);
				holder.iv_term=(ImageView) view.findViewById(R.id.iv_term);
				holder.tv_term=(TextView) view.findViewById(R.id.tv_term);
				holder.tv_xq_name=(TextView) view.findViewById(R.id.tv_xq_name);
				holder.tv_fee = (TextView)view.findViewById(R.id.tv_fee);
				view.setTag(holder);
			}else{
				holder=(ViewHolder ) view.getTag();
			}
			Income income = getItem(position);
			// seqNo 1 to 3 swap the text rank for a medal icon; every other value, including null,
			// hides the icon and shows seqNo as text. Each branch sets both visibilities because
			// rows are recycled and may carry the other state.
			if("1".equals(income.getSeqNo())){
				holder.iv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setVisibility(View.GONE);
				holder.iv_term.setImageResource(R.drawable.icon_first);
			}else if("2".equals(income.getSeqNo())){
				holder.iv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setVisibility(View.GONE);
				holder.iv_term.setImageResource(R.drawable.icon_second);
			}else if("3".equals(income.getSeqNo())){
				holder.iv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setVisibility(View.GONE);
				holder.iv_term.setImageResource(R.drawable.icon_third);
			}else{
				holder.iv_term.setVisibility(View.GONE);
				holder.tv_term.setVisibility(View.VISIBLE);
				holder.tv_term.setText(income.getSeqNo());
			}
			holder.tv_xq_name.setText(income.getXqName());
			holder.tv_fee.setText("￥"+income.getAmount());
			return view;
		}

	}
	class ViewHolder{
		private ImageView iv_term;
		private TextView tv_term;
		private TextView tv_xq_name;
		private TextView tv_fee;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			// Opens the total view without xqId or xqName, which XqIncomeTotalActivity shows as
			// all projects.
			case R.id.ll_read_details:
				Intent intent = new Intent(XqIncomeCountDatailsActivity.this,XqIncomeTotalActivity.class);
				intent.putExtra("start_time",getIntent().getStringExtra("start_time"));
				intent.putExtra("end_time",getIntent().getStringExtra("end_time"));
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
