/*
 * Shows the paged plan history for the obId extra of the launching intent, using a pull-to-refresh
 * ScrollView that works in both directions. Pulling down resets page to 1 and sends
 * GET_CHECK_PLAN_HIST_LIST_DOWN_CODE; the response replaces resultList. Pulling up raises page and
 * sends GET_CHECK_PLAN_HIST_LIST_UP_CODE; the response is appended. The inner QuipmentAdapter
 * reads resultList from the activity directly. canUp goes false once a page brings fewer than 10
 * items, and page is moved back when an up-pull fails or returns an error code.
 */
package com.quanotra.property.activity.check;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WorkPlanInfo;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.Mode;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CheckPlanHistActivity extends BaseActivity implements OnClickListener {
	/**
	 * Reads the activity's resultList field on every call rather than holding its own copy. That
	 * is why replacing the list on reload and calling notifyDataSetChanged is enough to show the
	 * new data.
	 */
	class QuipmentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter is set only after a non-empty first page, so resultList is non-null
			// whenever the list asks for a count.
			return resultList.size();
		}

		@Override
		public WorkPlanInfo.PlanItem getItem(int position) {
			return resultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CheckPlanHistActivity.this, R.layout.item_equipment_plan, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
				holder.tv_last_check = (TextView) convertView.findViewById(R.id.tv_last_check);
				holder.iv_to_more = (ImageView) convertView.findViewById(R.id.iv_to_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WorkPlanInfo.PlanItem plan = getItem(position);
			// The plan type chooses the icon: "CHECK" gives icon_check and "KEEP" gives icon_keep.
			if ("CHECK".equals(plan.getPlanType())) {
				holder.iv_type.setImageResource(R.drawable.icon_check);
			} else if ("KEEP".equals(plan.getPlanType())) {
				holder.iv_type.setImageResource(R.drawable.icon_keep);
			}

			// The row title is the plan date and rate separated by two spaces, for example "2-1
			// weekly" for those two values.
			holder.tv_name.setText(plan.getPlanDate() + "  " + plan.getPlanRate());
			// Status "1" is shown as done in grey and "0" as not done in orange.
			if ("1".equals(plan.getStatus())) {
				holder.tv_pass.setText("已完成");
				holder.tv_pass.setTextColor(Color.parseColor("#999999"));
			} else if ("0".equals(plan.getStatus())) {
				holder.tv_pass.setText("未完成");
				holder.tv_pass.setTextColor(Color.parseColor("#F9A678"));
			}
			// History rows never show the "more" arrow.
			holder.iv_to_more.setVisibility(View.GONE);

			// A non-empty leftCount is shown with the suffix "次未执行", so "3" shows as "3次未执行";
			// otherwise the line is hidden.
			if (!TextUtils.isEmpty(plan.getLeftCount())) {
				holder.tv_last_check.setText(plan.getLeftCount() + "次未执行");
				holder.tv_last_check.setVisibility(View.VISIBLE);
			} else {
				holder.tv_last_check.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView does not call findViewById again for recycled rows.
	 */
	class ViewHolder {
		private TextView tv_name;
		private ImageView iv_type;
		private TextView tv_pass;
		private ImageView iv_to_more;
		private TextView tv_last_check;
	}

	/**
	 * Page number sent to the server, starting at 1. It is reset on a pull-down, raised on a
	 * pull-up and lowered again when a pull-up fails.
	 */
	private int page = 1;
	private static final int GET_CHECK_PLAN_HIST_LIST_DOWN_CODE = 1;
	private static final int GET_CHECK_PLAN_HIST_LIST_UP_CODE = 2;
	private PullToRefreshScrollView pull_refresh;
	private View noContent;
	private ListView lv_list;
	private List<WorkPlanInfo.PlanItem> resultList;
	private QuipmentAdapter adapter;
	/**
	 * True when no request is pending; a pull-down is ignored while it is false.
	 */
	private Boolean isRefresh = true;
	/**
	 * Whether a pull-up may ask for another page; cleared when a page has fewer than 10 items or
	 * is empty.
	 */
	private Boolean canUp = true;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_check_hist_plan);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("计划历史");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		noContent = View.inflate(this, R.layout.no_content, null);
		LinearLayout ll_main = $LinearLayout(R.id.ll_main);
		$TextView(noContent, R.id.tv_no_content).setText("暂无记录");
		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);

		lv_list = $ListView(R.id.lv_list);
		pull_refresh = (PullToRefreshScrollView) findViewById(R.id.pull_refresh);
		// BOTH turns on pull-down reload as well as pull-up paging.
		pull_refresh.setMode(Mode.BOTH);
		pull_refresh.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				if (isRefresh) {
					initDate(page, GET_CHECK_PLAN_HIST_LIST_DOWN_CODE);
					isRefresh = false;
				} else {
					// While a request is pending, the indicator is closed without sending a new
					// request.
					pull_refresh.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (canUp) {
					// page is raised before the request, and it is lowered in the error branch of
					// onTextSuccess and in onTextFailure so a retry asks for the same page.
					page++;
					initDate(page, GET_CHECK_PLAN_HIST_LIST_UP_CODE);
					// Clearing isRefresh during a pull-up also blocks a pull-down until this page
					// arrives.
					isRefresh = false;
				} else {
					showShortToast("没有更多内容了");
					pull_refresh.onRefreshComplete();
				}
			}
		});
		// The first load runs as a pull-down request for page 1.
		initDate(page, GET_CHECK_PLAN_HIST_LIST_DOWN_CODE);
	}

	/**
	 * The page argument hides the field of the same name. It is sent as its own parameter, while
	 * obId goes inside simpleArgs.
	 */
	private void initDate(int page, int requestCode) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("obId", getIntent().getStringExtra("obId"));
		params.put("simpleArgs", jp);
		params.put("page", page);
		HttpClientUtils.newClient().post("https://app.service.example/rest/om/workPlan/getObPlanHisList", params,
				new TextHandler(requestCode, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList<WorkPlanInfo.PlanItem> result;
		// The indicator and the flag are reset before parsing, so a malformed response that
		// returns early still leaves pulls usable.
		pull_refresh.onRefreshComplete();
		isRefresh = true;
		try {
			result = gson.fromJson(responseString, new TypeToken<ResultList<WorkPlanInfo.PlanItem>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			showShortToast("数据异常");
			return;
		}
		switch (requestCode) {
		case GET_CHECK_PLAN_HIST_LIST_DOWN_CODE:
			isRefresh = true;
			if (result.getResultCode() == 1) {
				resultList = result.getResultList();
				if (resultList == null || resultList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				} else {
					canUp = true;
					// A first page with fewer than 10 items is taken as the whole history. For
					// example, 7 items set canUp to false, and a later pull-up just shows the
					// toast.
					if (resultList.size() < 10) {
						canUp = false;
					}
					noContent.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
					// The adapter is created once; later reloads only notify it, because it reads
					// the reassigned resultList field.
					if (adapter == null) {
						adapter = new QuipmentAdapter();
						lv_list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (-3 == result.getResultCode()) {
				Intent ittt = new Intent("ACTION_LINKLIST");
				ittt.putExtra("tab", "close");
				sendBroadcast(ittt);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case GET_CHECK_PLAN_HIST_LIST_UP_CODE:
			if (result.getResultCode() == 1) {
				List<WorkPlanInfo.PlanItem> mList = result.getResultList();
				if (mList != null && mList.size() != 0) {
					// A short page is still appended before paging stops. For example, 4 items on
					// page 3 are added and canUp becomes false.
					if (mList.size() < 10) {
						canUp = false;
					}
					resultList.addAll(mList);
					adapter.notifyDataSetChanged();
				} else {
					canUp = false;
					showShortToast("没有更多了");
				}
			} else if (-3 == result.getResultCode()) {
				Intent ittt = new Intent("ACTION_LINKLIST");
				ittt.putExtra("tab", "close");
				sendBroadcast(ittt);
				finish();
			} else {
				// Undoes the raise made in onPullUpToRefresh, so the next pull-up asks for the
				// same page again.
				page--;
				showShortToast(result.getResultMsg());
			}
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		// Only pull-up requests move the page number, so only they roll it back.
		if (requestCode == GET_CHECK_PLAN_HIST_LIST_UP_CODE)
			page--;
		isRefresh = true;
		pull_refresh.onRefreshComplete();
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
}
