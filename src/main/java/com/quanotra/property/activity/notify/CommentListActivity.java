/*
 * Shows the comments on one notification in a pull-to-refresh list, loaded page by page from the
 * server. onCreate builds the list through initView, which calls onRefresh at once to request page
 * 1. Pulling down repeats that request, and reaching the last row asks for the next page while
 * canUpPullRefresh allows it. Both paths go through getComment with a request code, and the answer
 * comes back to onTextSuccess or onTextFailure, which use that code to replace or extend mList and
 * update the CommentAdapter. isRefresh blocks a second page-1 request until the previous one has
 * been answered.
 */
package com.quanotra.property.activity.notify;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.NotifyComment;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.framework.view.CircleImageView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CommentListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
    PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener{
	
	private String notifyId;
	private LayoutInflater mInflater;
	private AsyncHttpClient mClient;
	private List<NotifyComment> mList;
	
	private CommentAdapter adapter;
	/**
	 * Request codes handed to TextHandler and returned to the callbacks, telling a page-1 load
	 * (0x0) apart from an append of the next page (0x1).
	 */
	private static final int GET_COMMENT_LIST_CODE = 0x0;
	private static final int GET_COMMENT_LIST_CODE_UP = 0x1;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private FrameLayout mRootView;
	
	/**
	 * True while no page-1 request is pending; onRefresh clears it, and the page-1 success branch
	 * or any failure sets it again.
	 */
	boolean isRefresh = true;
	/**
	 * Set only when the last page received held at least 10 comments, which is taken to mean
	 * another page may exist.
	 */
	boolean canUpPullRefresh = false;
	/**
	 * True until the first successful page-1 answer has created and attached the adapter; later
	 * page-1 answers only notify the existing adapter.
	 */
	private boolean isFirstRequest;
	/**
	 * 1-based number of the last requested page; it is stepped back after a failed append so the
	 * next attempt asks for the same page again.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		mClient = HttpClientUtils.newClient();
		mInflater = getLayoutInflater();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("通知评论");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		notifyId = getIntent().getStringExtra("notifyId");
		if (mRootView == null)
			mRootView = (FrameLayout) findViewById(R.id.message_root);
		// Inflated without a parent and added to mRootView below, so that an empty result can
		// later swap it out through removeAllViews.
		mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list,null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		isFirstRequest = true;
		mRootView.addView(mPullToRefreshListView);
		
		// isRefresh starts out true, so this first call always sends a request for page 1.
		onRefresh(mPullToRefreshListView);
	}
	
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(isRefresh){
			String label = DateUtils.formatDateTime(this,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			page=1;
			getComment(page,GET_COMMENT_LIST_CODE);
			// Cleared after sending, so further pull-downs are ignored until a callback sets the
			// flag back.
			isRefresh = false;
		}
		
	}

	@Override
	public void onLastItemVisible() {
		if (this.canUpPullRefresh) {
			// Advanced before the request; the error and failure paths step it back, so the page
			// tried next stays the same.
			page++;
			getComment(page, GET_COMMENT_LIST_CODE_UP);
		} else
			showShortToast("没有更多内容了");
	}
	
	private void getComment(int page, int request) {
		// With no user in APPCache nothing is posted and neither callback runs.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			// notifyId comes from the "notifyId" extra read in initView.
			params.put("simpleParam",notifyId);
			params.put("page", String.valueOf(page));
			AsyncHttpClient mClient = HttpClientUtils.newClient();
			// TextHandler carries the request code and this activity, so the answer comes back to
			// onTextSuccess or onTextFailure with the same code.
			mClient.post("https://app.server.example/rest/wy/work/notify/getCommentList", params,
					new TextHandler(request, this));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		ResultList<NotifyComment> resultComment = gson.fromJson(responseString,new TypeToken<ResultList<NotifyComment>>() {}.getType());
		L.d("TAG", responseString);
		switch (requestCode) {
		case GET_COMMENT_LIST_CODE:
			// Re-enables pull-down before the result code is checked, so an error answer does not
			// leave the list stuck.
			isRefresh = true;
			if (resultComment.getResultCode() == 1) {
				mList = resultComment.getResultList();
				// A full page reads as more to come: 10 comments allow loading at the last row,
				// while 7 clear canUpPullRefresh.
				if (mList.size() >= 10) {
					canUpPullRefresh = true;
				} else {
					if (mList.size() == 0) {
						// With zero comments, the whole list view is removed from the root and the
						// no_content layout is shown in its place.
						View noConetent = mInflater.inflate(R.layout.no_content, mRootView, false);
						mRootView.removeAllViews();
						mRootView.addView(noConetent);
					} else {
						canUpPullRefresh = false;
					}
				}
				
				// The first load comes from initView rather than a pull gesture, so that path only
				// attaches the adapter and does not call onRefreshComplete.
				if (isFirstRequest) {
					adapter = new CommentAdapter();
					mPullToRefreshListView.setAdapter(adapter);
					isFirstRequest = false;
				} else {
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}

			} else if (-3 == resultComment.getResultCode()) {
			 // Result code -3 sends the ACTION_LINKLIST broadcast with tab=close and closes this
			 // screen; the append branch does the same.
			 Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				this.finish();
			} else {
				showShortToast(resultComment.getResultMsg());
				mPullToRefreshListView.onRefreshComplete();
			}
			break;

		case GET_COMMENT_LIST_CODE_UP:
			if (resultComment.getResultCode()==1) {
		    
				List<NotifyComment> moreList = resultComment.getResultList();
				if (moreList != null)
					mList.addAll(moreList);
		
				// For example, an append that returns 10 comments keeps paging enabled, while 4
				// comments or a null list end it.
				if (moreList != null && moreList.size() >= 10) {
					canUpPullRefresh = true;
				} else {
					canUpPullRefresh = false;
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
		
			} else if (resultComment.getResultCode() == -3) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				this.finish();
			} else {
				// Rolls back the page advanced in onLastItemVisible, because the server rejected
				// that page.
				page--;
				showShortToast(resultComment.getResultMsg());
				mPullToRefreshListView.onRefreshComplete();
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Only an append advanced page, so only that case steps it back; a page-1 load sets page
		// to 1 on its next try anyway.
		if (requestCode == GET_COMMENT_LIST_CODE_UP)
			page--;
		isRefresh = true;
		mPullToRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left://返回
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	
	/** 设置数据源*/
	class CommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the activity's mList directly, so appending to it and calling
			// notifyDataSetChanged is enough to show new rows.
			return mList.size();
		}

		@Override
		public NotifyComment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position in mList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hodler;
			// Inflates a row and caches its child views in a ViewHolder on the first use; recycled
			// rows reuse the holder stored in the tag.
			if(convertView==null){
					hodler=new ViewHolder();
					convertView=View.inflate(CommentListActivity.this,R.layout.item_comment_notify_list,null);
					hodler.image_head=(CircleImageView) convertView.findViewById(R.id.image_head);
					hodler.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
					hodler.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
					hodler.tv_data=(TextView) convertView.findViewById(R.id.tv_data);
					convertView.setTag(hodler);
				}
				else{
					hodler=(ViewHolder) convertView.getTag();
				}
				NotifyComment comment=getItem(position);
				// ImageLoader loads the avatar from its URL into the circular image view.
				ImageLoader.getInstance().displayImage(comment.getUserIcon(),hodler.image_head);
				hodler.tv_name.setText(comment.getUserName());
				hodler.tv_time.setText(comment.getCommentDate());
				hodler.tv_data.setText(comment.getCommentInfo());
				return convertView;
			}
		 class ViewHolder {
			 private CircleImageView image_head;
			 private TextView tv_name,tv_time,tv_data;	
			
		}	
		
	}

}
