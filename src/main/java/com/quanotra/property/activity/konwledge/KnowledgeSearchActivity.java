/*
 * Runs a paged keyword search over knowledge articles and shows the results in a pull-to-refresh
 * list. The cancel-labelled button starts a new search at page 1, a pull-down reloads page 1, and
 * reaching the last item asks for the next page. Each request goes out through getKnowledge with a
 * request code that comes back to onTextSuccess or onTextFailure. Those handlers share page,
 * canUpPullRefresh and mKnowList: a first-page result replaces the list, a later page is appended,
 * and a page of at least 10 items allows one more load. The list view is placed in the root frame
 * only once a search returns items, and an empty result swaps in a no-content view instead.
 */
package com.quanotra.property.activity.konwledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class KnowledgeSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private EditText et_search;
	private ListView know_title_list;
	/**
	 * Frame whose only child is swapped between the results list and an inflated no-content view.
	 */
	private FrameLayout mRootView; // 必须有的
	private LayoutInflater mInflater;
	private LinearLayout ll_no_content;
	/**
	 * 1-based page of the current search. It is raised before a load-more request and lowered
	 * again when that request fails.
	 */
	private int page = 1;
	private AsyncHttpClient mClient;
	private MyAdapter adapter;
	// 请求码
	private static final int GET_KNOW_BY_SEARCH_COSE = 1; // 根据搜索请求
	private static final int GET_MORE_BY_SEARCH_COSE = 2; // 根据搜索更多
	// 是否可以刷新
	boolean canUpPullRefresh;
	// 是否是第一次请求
	private boolean isFirstRequest;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Keyword of the last submitted search. Refresh and load-more reuse it rather than rereading
	 * the edit text.
	 */
	private String nowSearch;
	private List<Know> mKnowList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_know);
		mClient = HttpClientUtils.newClient();
		mInflater = getLayoutInflater();
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("知识搜索");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		// 搜索
		et_search = $EditText(R.id.et_search);
		$TextView(R.id.btn_cancle).setOnClickListener(this);
		
		// 无内容
		ll_no_content = $LinearLayout(R.id.ll_no_content);
		$Button(R.id.btn_to_null).setOnClickListener(this);
		
		// 必须有的
		if (mRootView == null) {
			mRootView = (FrameLayout) findViewById(R.id.message_root);
		}
		// Inflated with no parent, so the list is not visible until onTextSuccess adds it to
		// mRootView.
		mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
		mPullToRefreshListView.setOnRefreshListener(this);
		// 设置最后一页监听事件
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		isFirstRequest = true;

	}

	/**
	 * Posts one page of results for title, and Tag comes back as the request code in the
	 * callbacks. An empty title only shows a toast and sends nothing, so page and canUpPullRefresh
	 * stay as the caller set them.
	 */
	public void getKnowledge(int page, int Tag, String title) {
		if (!TextUtils.isEmpty(title)) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("page", page);
			params.put("simpleParam", title);
			HttpClientUtils.newClient().post("https://app.property.example/rest/wy/know/getKnowListBySearch", params,
					new TextHandler(Tag, this));
		} else {
			showShortToast("请输入搜索标题");
		}

	}

	@Override
	public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
		super.onTextSuccess(statusCode, headers, responseString);
		final Gson gson = new Gson();
		// The response is parsed once, before the switch, for both request codes.
		ResultList<Know> result = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
		}.getType());
		// The switch reads the first argument as the request code given to TextHandler, matching
		// the GET_* constants.
		switch (statusCode) {
		case GET_KNOW_BY_SEARCH_COSE:
			// 设置刷新的类型
			isRefresh = true;
			if (result.getResultCode() == 1) {
				// 成功
				mKnowList = result.getResultList();
				// 判断此集合是否为空，若为空，就给出提示；若不为空，就大于等于10，可以上拉刷新
				if (mKnowList.size() >= 10) {
					canUpPullRefresh = true;
				} else if (mKnowList.size() == 0) {
					View view = mInflater.inflate(R.layout.no_content, mRootView, false);
					$TextView(view, R.id.tv_no_content).setText("暂无文章");
					mRootView.removeAllViews();
					mRootView.addView(view);
				} else if (mKnowList.size() < 10) {
					canUpPullRefresh = false;
				}
				// The first non-empty result creates the adapter. Later ones re-add the list and
				// notify the existing adapter, which reads the replaced mKnowList field on its
				// next pass.
				if (isFirstRequest && mKnowList.size() > 0) {
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);
					adapter = new MyAdapter();
					mPullToRefreshListView.setAdapter(adapter);
					isFirstRequest = false;
				} else {
					if (mKnowList.size() > 0) {
						mRootView.removeAllViews();
						mRootView.addView(mPullToRefreshListView);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			} else if (-3 == result.getResultCode()) {
				// Result code -3 broadcasts ACTION_LINKLIST with tab=close and closes this screen.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
				mPullToRefreshListView.onRefreshComplete();
			}
			break;
		case GET_MORE_BY_SEARCH_COSE:
			if (result.getResultCode() == 1) {
				List<Know> mList = result.getResultList();
				// Appends the next page to the rows already shown.
				mKnowList.addAll(mList);
				if (mList.size() >= 10) {
					canUpPullRefresh = true;
				} else {
					canUpPullRefresh = false;
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				// Undoes the page step and re-enables loading, so the same page is asked for
				// again. For example, if page 3 fails, page goes back to 2 and the next last-item
				// event requests 3 again.
				--page;
				canUpPullRefresh = true;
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
		// Only load-more failures are rolled back. A failed first-page request leaves page and the
		// view as they are.
		if (requestCode == GET_MORE_BY_SEARCH_COSE) {
			--page;
			canUpPullRefresh = true;
		}
	}

	/**
	 * False while a pull-down reload is outstanding. It is set true again when a first-page
	 * response arrives.
	 */
	boolean isRefresh = true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		case R.id.btn_to_null:
			et_search.setText("");
			break;
			
		case R.id.btn_cancle:
			// A new search starts from whatever is in the edit text, and that text becomes the
			// saved keyword.
			String title = et_search.getText().toString();
			nowSearch = title;
			// 新的搜索从第一页开始
			page = 1;
			getKnowledge(page, GET_KNOW_BY_SEARCH_COSE, nowSearch);
			break;

		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		// Example: after a full page of 10 items the flag is true, so reaching the end sends page
		// 2 and clears the flag until the response arrives.
		if (canUpPullRefresh) {
			canUpPullRefresh = false;
			++page;
			getKnowledge(page, GET_MORE_BY_SEARCH_COSE, nowSearch);
		} else {
			showShortToast("没有更多内容了");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isRefresh) {
			String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A pull-down restarts at page 1 with the saved keyword, not the current edit text.
			page = 1;
			getKnowledge(page, GET_KNOW_BY_SEARCH_COSE, nowSearch);
			isRefresh = false;
		}
	}

	/**
	 * Reads mKnowList directly and is created only after a non-empty first result, so the list is
	 * non-null whenever the adapter exists.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mKnowList.size();
		}

		@Override
		public Know getItem(int position) {
			return mKnowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(KnowledgeSearchActivity.this, R.layout.item_know_title, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.view = convertView.findViewById(R.id.view);
				holder.tv_catalog_name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
				holder.iv_to_load = (ImageView) convertView.findViewById(R.id.iv_to_load);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			final Know mKnow = getItem(position);
			holder.tv_title.setText(mKnow.getKnowTitle());
			if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
				holder.iv_to_load.setVisibility(View.VISIBLE);
			} else {
				holder.iv_to_load.setVisibility(View.GONE);
			}
			// Hides the divider on the last row only.
			if (position < (mKnowList.size() - 1)) {
				holder.view.setVisibility(View.VISIBLE);
			} else {
				holder.view.setVisibility(View.GONE);
			}
			holder.tv_catalog_name.setText(mKnow.getCatalogName());
			// The listener is set on each bind, so it captures the Know for the current position
			// even when the row view is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
						Intent intent = new Intent(KnowledgeSearchActivity.this, KnowledgeContentActivity.class);
						intent.putExtra("isCollec", mKnow.getIsCollec());
						intent.putExtra("knowId", mKnow.getKnowId());
						intent.putExtra("title", mKnow.getKnowTitle());
						intent.putExtra("url", mKnow.getKnowUrl());
						// 查看文章内容时，若数据库中还没有相应的记录就保存
						List<Know> findKnow = DataSupport.where("knowid=?", mKnow.getKnowId()).find(Know.class);
						if (findKnow == null || findKnow.size() == 0) {
							mKnow.save();
						}
						startActivity(intent);
					} else {
						showShortToast("无文章内容");
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches child views on the row's tag, so recycled rows skip findViewById.
	 */
	class HolderView {
		private TextView tv_title;
		private View view;
		private TextView tv_catalog_name;
		private ImageView iv_to_load;
	}

}
