/*
 * Shows a paged, filterable history list of quality-check records fetched from the server, with a
 * row of category tabs above a pull-to-refresh list. initView builds the views and tabs, then
 * initData posts a request whose response returns through onTextSuccess, tagged with either the
 * pull-down or the pull-up request code. Pull-down and tab changes reload page 1 and replace
 * mQualityList, while pull-up fetches the next page and appends to it. The fields page, isRefresh,
 * canUp and nowType carry paging and filter state between the listeners and the response handler.
 * QualityAdapter reads mQualityList directly, so replacing that field is enough for the list to
 * show new data.
 */
package com.quanotra.property.activity.quality;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.Quality;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class QualityHistoryActivity extends BaseActivity implements
		View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

	private LinearLayout ll_main;
	private View noContent;

	private RadioGroup radioGroup;
	private QualityAdapter adapter;
	private ListView lv_history;
	/**
	 * 1-based page number sent with each request. It is reset to 1 on pull-down and on a tab
	 * change, and incremented before each pull-up request.
	 */
	private int page = 1;
	/**
	 * Gates pull-down: a pull-down starts a request only while this is true. Either pull sets it
	 * false when it sends a request, and a success response for either request code sets it back
	 * to true.
	 */
	private Boolean isRefresh = true;
	/**
	 * Whether a pull-up may fetch another page. It is cleared when a response holds fewer than 10
	 * items, because a short page is taken to be the last one.
	 */
	private boolean canUp = true;
	/**
	 * Request codes passed to TextHandler and returned to onTextSuccess, so the handler can tell
	 * an append (UP) from a replace (DOWN).
	 */
	private static final int GET_QUALITY_LIST_UP_CODE = 1;
	protected static final int GET_QUALITY_LIST_DOWN_CODE = 2;
	private PullToRefreshScrollView pull_refresh_sv;
	private List<Quality> mQualityList = new ArrayList<Quality>();

	/**
	 * Tab labels. Each label's index becomes its RadioButton id, which is the checkedId that
	 * initEvent maps to a busiBelong code.
	 */
	private String[] tabs = { "所有", "客服", "工程", "秩序", "保洁", "绿化", "财务", "行政",
			"人事", "其他" };

	/**
	 * busiBelong filter sent with every request. It starts empty, so the first load sends an empty
	 * filter until a tab is checked.
	 */
	private String nowType = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_history);
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("历史记录");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
		lv_history = $ListView(R.id.lv_history);
		ll_main = $LinearLayout(R.id.ll_main);
		// Empty-state view, added to ll_main and hidden. The DOWN response shows it and hides the
		// list when page 1 comes back empty.
		noContent = View.inflate(QualityHistoryActivity.this,
				R.layout.no_content, null);
		$TextView(noContent, R.id.tv_no_content).setText("暂无内容");
		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);

		pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pull_refresh_sv.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_sv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (isRefresh) {// 通过isRefresh 的状态来控制是否允许刷新
							page = 1;
							initData(page, GET_QUALITY_LIST_DOWN_CODE);
							isRefresh = false;
						} else {
							// A request is still pending, so the spinner is closed without sending
							// another one.
							pull_refresh_sv.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Example: after a page of 10 items canUp is true, so this sends page 2.
						// After a page of 6 items it is false, and only the toast appears.
						if (canUp) {
							page++;
							initData(page, GET_QUALITY_LIST_UP_CODE);
							isRefresh = false;
						} else {
							showShortToast("没有更多内容了");
							pull_refresh_sv.onRefreshComplete();
						}
					}

				});

		HorizontalScrollView view = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// 初始下tab的数量和对应内容
		for (int i = 0; i < tabs.length; i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.tab_radio_button, null);
			// The id equals the tab index. onCheckedChanged relies on this both for getChildAt and
			// for its switch.
			radioButton.setId(i);
			radioButton.setText(tabs[i]);
			radioGroup.addView(radioButton);
		}
		initEvent();
		// The initial load uses DOWN handling, so it replaces the list and sets the empty state.
		initData(1, GET_QUALITY_LIST_DOWN_CODE);
	}

	private void initEvent() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int width = group.getChildAt(checkedId).getWidth() / 2;
				page = 1;
				radioGroup.setVerticalScrollbarPosition(checkedId);
				// Maps the tab index to a busiBelong code. For example, checking the third tab (id
				// 2) sets "gc" and reloads page 1 for that code.
				switch (checkedId) {
				case 0:
					nowType = "all";
					break;
				case 1:
					nowType = "kf";
					break;
				case 2:
					nowType = "gc";
					break;
				case 3:
					nowType = "zx";
					break;
				case 4:
					nowType = "bj";
					break;
				case 5:
					nowType = "lh";
					break;
				case 6:
					nowType = "cw";
					break;
				case 7:
					nowType = "xz";
					break;
				case 8:
					nowType = "rs";
					break;
				case 9:
					nowType = "qt";
					break;
				default:
					break;
				}
				initData(page, GET_QUALITY_LIST_DOWN_CODE);
			}

		});
	}

	/**
	 * Sends base params plus tokenId and page, with xqId, busiBelong and checkItemType nested in a
	 * JsonParam under simpleArgs. xqId and checkItemType come from the launching Intent's extras.
	 * The page argument shadows the field, so each caller chooses which page is sent. The reply
	 * arrives asynchronously in onTextSuccess or onTextFailure, carrying requestCode.
	 */
	private void initData(int page, int requestCode) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(QualityHistoryActivity.this);
		// APPCache.user must be non-null when this runs, or getTokenId cannot be called.
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam jp = new JsonParam();
		jp.put("xqId", getIntent().getStringExtra("xqId"));
		jp.put("busiBelong", nowType);
		jp.put("checkItemType", getIntent().getStringExtra("checkItemType"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://property-api.example/rest/qa/check/getHisList",
				params, new TextHandler(requestCode, this));
	}

	/**
	 * Parses the body as ResultList<Quality>. A resultCode of 1 is handled as data; -3 sends the
	 * ACTION_LINKLIST broadcast with tab "close"; any other code toasts resultMsg.
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();

		Gson gson = new Gson();
		ResultList<Quality> result = gson.fromJson(responseString,
				new TypeToken<ResultList<Quality>>() {
				}.getType());
		switch (requestCode) {
		case GET_QUALITY_LIST_UP_CODE:
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
			if (1 == result.getResultCode()) {
				List<Quality> mList = result.getResultList();
				if (mList == null) {
					mList = new ArrayList<Quality>();
				}
				// Appends to the current list. The adapter reads this same list, so
				// notifyDataSetChanged redraws it with the new rows.
				mQualityList.addAll(mList);
				// Example: a page that returns 10 items keeps canUp true, while one that returns 4
				// items sets it false.
				if (mList.size() < 10) {
					canUp = false;
				} else {
					canUp = true;
				}
				// An empty page also shows the toast and skips the adapter refresh.
				if (mList.size() == 0) {
					canUp = false;
					showShortToast("没有更多内容了");
				} else {
					if (adapter == null) {
						adapter = new QualityAdapter();
						lv_history.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case GET_QUALITY_LIST_DOWN_CODE:
			isRefresh = true;
			pull_refresh_sv.onRefreshComplete();
			if (1 == result.getResultCode()) {
				// Replaces the list reference. getCount and getItem read the field, so they see
				// the new list after notifyDataSetChanged.
				mQualityList = result.getResultList();
				if (mQualityList == null || mQualityList.size() == 0) {
					// A null list is swapped for an empty one so the adapter's size() and get()
					// calls keep working.
					if (mQualityList == null) {
						mQualityList = new ArrayList<Quality>();
					}
					noContent.setVisibility(View.VISIBLE);
					lv_history.setVisibility(View.GONE);
					canUp = false;
				} else {
					noContent.setVisibility(View.GONE);
					lv_history.setVisibility(View.VISIBLE);
					canUp = true;
					// Fewer than 10 rows on page 1 means there are no further pages.
					if (mQualityList.size() < 10) {
						canUp = false;
					}
				}
				if (adapter == null) {
					adapter = new QualityAdapter();
					lv_history.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// A failure closes the dialog and the spinner, allows pull-down again, steps a failed
		// pull-up's page back, and shows a toast. canUp is left as it was.
		dismissProgressDialog();
		if (requestCode == GET_QUALITY_LIST_UP_CODE) {
			page--;
		}
		isRefresh = true;
		pull_refresh_sv.onRefreshComplete();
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

	@Override
	public void onIndicatorItemClick(View v, int position) {

	}

	/**
	 * Binds mQualityList rows into item_quality_main views. It keeps no copy of the data, so it
	 * always shows whichever list the field currently points to.
	 */
	class QualityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mQualityList.size();
		}

		@Override
		public Quality getItem(int position) {
			return mQualityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its TextViews are cached in a ViewHolder tag; a recycled
			// row reuses them. Every bind must therefore set each text and visibility again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(QualityHistoryActivity.this,
						R.layout.item_quality_main, null);
				holder.tv_title_main = (TextView) convertView
						.findViewById(R.id.tv_title_main);
				holder.tv_title_child = (TextView) convertView
						.findViewById(R.id.tv_title_child);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Quality item = getItem(position);
			String mainTitle = item.getCheckName();
			if (TextUtils.isEmpty(mainTitle)) {
				holder.tv_title_main.setVisibility(View.GONE);
			} else {
				holder.tv_title_main.setVisibility(View.VISIBLE);
				holder.tv_title_main.setText(mainTitle);
			}
			holder.tv_title_child.setText(item.getItemName());
			String busiBelong = item.getBusiBelong();
			if (!TextUtils.isEmpty(busiBelong)) {
				holder.tv_type.setText(busiBelong);
				holder.tv_type.setVisibility(View.VISIBLE);
			} else {
				holder.tv_type.setVisibility(View.GONE);
			}
			String status = item.getStatus();
			// Status codes 1 to 5 become labels with colors. Any other value is shown as the raw
			// string and keeps whatever color the recycled row last had.
			if ("1".equals(status)) {
				status = "待检查";
				holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
			} else if ("2".equals(status)) {
				status = "未整改";
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
			} else if ("3".equals(status)) {
				status = "检查合格";
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
			} else if ("4".equals(status)) {
				status = "待验收 ";
				holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
			} else if ("5".equals(status)) {
				status = "验收合格";
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
			}
			holder.tv_status.setText(status);
			holder.tv_time.setText(item.getCheckDate());
			// The listener is set on every bind so that a recycled row opens the item it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String mStates = item.getStatus();
					Intent intent = null;
					// Status "1" opens QualityCheckInputActivity and any other status opens
					// QualityDetailsActivity. Both receive the same extras and request code 111.
					if ("1".equals(mStates)) {
						intent = new Intent(QualityHistoryActivity.this,
								QualityCheckInputActivity.class);
					} else {
						intent = new Intent(QualityHistoryActivity.this,
								QualityDetailsActivity.class);
					}
					intent.putExtra("overall", item.getIfOverall());
					intent.putExtra("status", item.getStatus());
					intent.putExtra("itemInfo", item.getItemInfo());
					intent.putExtra("itemName", item.getCheckName());
					intent.putExtra("checkDate", item.getCheckDate());
					intent.putExtra("initScore", item.getInitScore());
					intent.putExtra("detailId", item.getDetailId());
					intent.putExtra("itemId", item.getItemId());
					startActivityForResult(intent, 111);
				}
			});
			return convertView;
		}

	}

	/**
	 * Per-row cache of the five TextViews, looked up once when the row is inflated.
	 */
	class ViewHolder {
		private TextView tv_title_main;
		private TextView tv_title_child;
		private TextView tv_type;
		private TextView tv_status;
		private TextView tv_time;
	}

}
