/*
 * Lists the user's online exams page by page with pull-down refresh and pull-up loading, and
 * routes a tapped exam to its instructions or its result. initView builds the header, the empty
 * view and the pull listeners and asks for page 1. getData posts the request, and onTextSuccess
 * replaces or extends examList and creates or refreshes ExamAdapter. The page, canDown and
 * examList fields are shared by the listeners, the response handler and the adapter. Each row's
 * status text, deadline and expiry come from its ExamInfo and from nowTime, and child screens that
 * return RESULT_OK trigger a reload.
 */
package com.quanotra.property.activity.exam;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ExamInfo;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * 在线考试
 * 
 */
public class ExamMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The only request code; refresh and load-more share it, and the page field tells them apart.
	 */
	private static final int GET_EXAM_LIST_DOWN_CODE = 1;
	private PullToRefreshScrollView pull_refresh_scroll;
	private ListView lv_exam;
	private View no_content;
	/**
	 * One-based page number last requested; the paging logic in onTextSuccess reads this field,
	 * not the value passed to getData.
	 */
	private int page = 1;
	private LinearLayout ll_main;
	private List<ExamInfo> examList;
	private ExamAdapter adapter;
	private boolean isRefresh = true;
	/**
	 * Set to false once a page comes back with fewer than 10 items, which stops further pull-up
	 * loading.
	 */
	private boolean canDown = true;
	/**
	 * Captured once when the screen is built; every row's expiry is judged against this moment,
	 * not against the time the row is drawn.
	 */
	private String nowTime;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_main);
		initView();
	}

	private void initView() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		nowTime = sdf.format(date);

		((TextView) findViewById(R.id.id_title_center)).setText("在线考试");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		lv_exam = $ListView(R.id.lv_exam);

		// The empty-state view is added to the container and shown only when the first page comes
		// back empty.
		no_content = View.inflate(this, R.layout.no_content, null);
		((TextView) no_content.findViewById(R.id.tv_no_content)).setText("暂无记录");
		ll_main = $LinearLayout(R.id.ll_main);
		no_content.setVisibility(View.GONE);
		ll_main.addView(no_content);

		pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);
		// BOTH turns on pull-down refresh and pull-up load-more at the same time.
		pull_refresh_scroll.setMode(PullToRefreshBase.Mode.BOTH);

		pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (isRefresh) {
					page = 1;
					getData(page, GET_EXAM_LIST_DOWN_CODE);
				} else {
					pull_refresh_scroll.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Example: after page 2 returned 10 items canDown stays true, so the next pull
				// asks for page 3.
				if (canDown) {
					page = examList == null ? 1 : page + 1;
					getData(page, GET_EXAM_LIST_DOWN_CODE);
				} else {
					pull_refresh_scroll.onRefreshComplete();
					showShortToast("没有更多了");
				}
			}
		});

		getData(page, GET_EXAM_LIST_DOWN_CODE);
	}

	/**
	 * Posts the session token and page number; the page parameter hides the field of the same
	 * name, and the reply is routed by requestCode in onTextSuccess.
	 */
	public void getData(int page, int requestCode) {
		showProgressDialog("", false);
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		HttpClientUtils.newClient().post("https://app.service.example/rest/oa/test/getOaTestList", params,
				new TextHandler(requestCode, this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that returns RESULT_OK makes the list reload from page 1; the request
		// code is not checked.
		if (resultCode == RESULT_OK) {
			page = 1;
			getData(page, GET_EXAM_LIST_DOWN_CODE);
		} 
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		this.dismissProgressDialog();
		System.out.println(responseString);
		// The refresh indicator is stopped before parsing, so it ends even when the result code
		// reports an error.
		pull_refresh_scroll.onRefreshComplete();
		ResultList<ExamInfo> resultRevoke;
		Gson gson = new Gson();
		resultRevoke = gson.fromJson(responseString, new TypeToken<ResultList<ExamInfo>>() {
		}.getType());
		switch (requestCode) {
		case GET_EXAM_LIST_DOWN_CODE:
			isRefresh = true;
			if (resultRevoke.getResultCode() == 1) {
				List<ExamInfo> mList = resultRevoke.getResultList();
				// Fewer than 10 items is taken as the last page: 7 items set canDown to false,
				// while exactly 10 keep it true, so one more pull may bring back an empty page.
				if (mList.size() < 10) {
					canDown = false;
				} else {
					canDown = true;
				}
				// Page 1 replaces the list and switches between the list and the empty view; later
				// pages are appended to it.
				if (page == 1) {
					examList = resultRevoke.getResultList();
					if (mList.size() == 0) {
						no_content.setVisibility(View.VISIBLE);
						lv_exam.setVisibility(View.GONE);
					} else {
						no_content.setVisibility(View.GONE);
						lv_exam.setVisibility(View.VISIBLE);
					}
				} else
					examList.addAll(mList);

				// The adapter is created on the first successful response, because getCount reads
				// examList, which has no value until then.
				if (adapter == null) {
					adapter = new ExamAdapter();
					lv_exam.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (-3 == resultRevoke.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(resultRevoke.getResultMsg());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		this.dismissProgressDialog();
		pull_refresh_scroll.onRefreshComplete();
		if (page > 1)
			page--;
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private class ExamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return examList.size();
		}

		@Override
		public ExamInfo getItem(int position) {
			return examList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ExamMainActivity.this, R.layout.item_exam_list, null);

				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_exam_time = (TextView) convertView.findViewById(R.id.tv_exam_time);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.iv_gone_time = (ImageView) convertView.findViewById(R.id.iv_gone_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ExamInfo item = getItem(position);
			holder.tv_time.setText(item.getPublishDate());
			holder.tv_title.setText(item.getNotifyTitle());
			// An empty status maps to 0, which matches no case and clears the status text.
			int statusStr = 0;
			if (!TextUtils.isEmpty(item.getStatus()))
				statusStr = Integer.parseInt(item.getStatus());
			switch (statusStr) {
			case 2:
				holder.tv_status.setText("您有一个待完成的考试");
				break;
			case 3:
				holder.tv_status.setText("查看考试结果");
				break;
			case 4:
				holder.tv_status.setText("正在阅卷，请耐心等待");
				break;
			default:
				holder.tv_status.setText("");
				break;
			}
			// The end date is shown without the year, reformatted from yyyy-MM-dd HH:mm to MM-dd
			// HH:mm.
			String formatDate = DateTimeHelper.formatDate(
					DateTimeHelper.formatString(item.getEndDate(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
			holder.tv_exam_time.setText("考试截止时间：" + formatDate);

			// A true comparison of nowTime with the end date marks the row expired: the expired
			// icon and grey text replace the status text set above.
			final boolean timeCompare = DateTimeHelper.timeCompare(nowTime, item.getEndDate(), "yyyy-MM-dd HH:mm");
			if (timeCompare) {
				holder.iv_gone_time.setVisibility(View.VISIBLE);
				holder.tv_status.setText("考试已过期");
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
			} else {
				holder.iv_gone_time.setVisibility(View.GONE);
				holder.tv_status.setTextColor(Color.parseColor("#F9A67A"));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Because && binds tighter than ||, a tap is refused when the exam has expired
					// and its status is not 3, or when its status is 4 (being marked); an expired
					// status-3 row still opens its result.
					if (timeCompare && !item.getStatus().equals("3") || item.getStatus().equals("4")) {
						if (item.getStatus().equals("4"))
							showShortToast("正在阅卷，请耐心等待");
						if (timeCompare)
							showShortToast("考试已过期");
					} else {
						Intent intent;
						// Status 2 leads to the instructions screen; any other status that gets
						// past the check goes to the result screen along with the row's score.
						if (item.getStatus().equals("2")) {
							intent = new Intent(ExamMainActivity.this, ExamExplainActivity.class);
						} else {
							intent = new Intent(ExamMainActivity.this, ExamResultActivity.class);
						}
						intent.putExtra("notifyId", item.getNotifyId());
						intent.putExtra("score", item.getScore());
						// onActivityResult ignores the request code and checks only for RESULT_OK.
						startActivityForResult(intent, 101);
					}
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		private TextView tv_time;
		private TextView tv_exam_time;
		private TextView tv_status;
		private TextView tv_title;
		private ImageView iv_gone_time;
	}
}
