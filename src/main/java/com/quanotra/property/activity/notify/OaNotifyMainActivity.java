/*
 * Shows a paged list of notices fetched by POST: a pull-to-refresh reloads page 1, and reaching
 * the last row asks for the next page. Every reply comes back through onTextSuccess or
 * onTextFailure with its request code (0 reload, 1 mark-read, 2 next page) and is parsed with Gson
 * into a ResultList. The isRefresh flag lets only one page-1 request be pending; each page-1 reply
 * or failure sets it back. Tapping a row marks it read and opens a questionnaire or detail screen.
 * When a page-1 reply carries otherMsg "1", a title button opens a popup of three create screens,
 * and a screen that returns result code 211 makes the list reload.
 */
package com.quanotra.property.activity.notify;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.OaNotify;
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

public class OaNotifyMainActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * Created only by the first successful page-1 reply; later replies just call
	 * notifyDataSetChanged on it.
	 */
	private NotifyAdapter adapter;
	private static final int REQUEST_CODE_NOTIFY = 0;
	private static final int SIGN_READ_MESSAGE = 1; 
	/**
	 * Serves as the request code for next-page replies and also for opening a row's screen;
	 * onActivityResult ignores the request code and only looks for result code 211.
	 */
	private static final int GET_UP_NOTIFY_CODE = 2;
	private PullToRefreshListView mPullToRefreshListView;
	private AsyncHttpClient mClient;
	/**
	 * Replaced whole by each page-1 reply and extended by later pages; the adapter reads this
	 * field on every call, so it sees the new list once it is notified.
	 */
	private List<OaNotify> notifyList;
	/**
	 * Set to 1 by onRefresh, raised before each next-page request and lowered when the server
	 * rejects a page, so after a refused page 3 the next scroll asks for page 3 again.
	 */
	private int page = 1;
	private LayoutInflater mInflater;
	private ImageButton btn_title_left;
	private ImageButton btn_title_ringht;
	private FrameLayout mRootView;
	/**
	 * Whether reaching the last row may request another page; cleared when a full reload returns
	 * fewer than 10 items or a next page comes back empty.
	 */
	private Boolean canUpPullRefresh = true;
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_notify);
		mClient = HttpClientUtils.newClient();
		mInflater = getLayoutInflater();
		initView();
	}
	
	private void initView() {
		TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
		tv_title_center.setText("行政通知");
        btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        btn_title_ringht = (ImageButton) findViewById(R.id.btn_title_ringht);
        if(mRootView == null){
        	mRootView = (FrameLayout) findViewById(R.id.notice_root);
        }
		// Inflated without a parent and added by code, so it can be swapped for the empty-state
		// view and put back later.
		mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(
				R.layout.fragment_refersh_list, null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Must be set before the first onRefresh so that the first reply creates the adapter
		// instead of notifying one that is still null.
		isFirstRequest = true;
		mRootView.addView(mPullToRefreshListView);
		// The first load goes through onRefresh, which sends because isRefresh starts out true.
		onRefresh(mPullToRefreshListView);
	}
	
	/**
	 * Sends the notice id as simpleParam, and only when a user is cached; a successful reply
	 * reloads the list under SIGN_READ_MESSAGE.
	 */
	private void signReadNotifyRequest(String msgId){
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(OaNotifyMainActivity.this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", msgId);
			mClient.post("https://app.example/rest/wy/message/markMsgReaded",params, new TextHandler(SIGN_READ_MESSAGE, this));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PutVoteActivity sets 211 once its publish chain ends; any request code with this result
		// reloads page 1.
		if(211 == resultCode){
			onRefresh(mPullToRefreshListView);
		}
	}

	private void sendRequest(int page,int requestCode){
		if (APPCache.user != null) {
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("page", page);
			mClient.post("https://app.example/rest/wy/work/notify/getNotifyList", params, new TextHandler(requestCode, this));
		}
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// Every reply, the mark-read one included, is parsed as a ResultList of notices.
		ResultList<OaNotify> result = gson.fromJson(responseString, new TypeToken<ResultList<OaNotify>>(){}.getType());
		switch (requestCode) {
		case REQUEST_CODE_NOTIFY:
			// Reopens the reload gate whatever the result code turns out to be.
			isRefresh = true;
			if(result.getResultCode() == 1){
				notifyList = result.getResultList();
				// An otherMsg of "1" reveals the add button and wires its click; nothing in this
				// class hides it again.
				if("1".equals(result.getOtherMsg())){
					$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
					btn_title_ringht.setVisibility(View.VISIBLE);
					btn_title_ringht.setImageResource(R.drawable.icon_add);
				}
				// An empty first page replaces the root's content with the no-content layout; a
				// later non-empty page re-adds the list if it has been detached (no parent).
				if( notifyList.size() == 0){
					View noContent = mInflater.inflate(R.layout.no_content, mRootView, false);
					mRootView.removeAllViews();
					mRootView.addView(noContent);
				}else{
					if(mPullToRefreshListView.getParent() == null){
						mRootView.removeAllViews();
						mRootView.addView(mPullToRefreshListView);
					}
					// For example, a reload returning 7 items switches off next-page requests,
					// while 10 or more allows them.
					canUpPullRefresh = notifyList.size() >= 10;
				}
				if (isFirstRequest) {
					adapter = new NotifyAdapter();
					mPullToRefreshListView.setAdapter(adapter);
					isFirstRequest = false;
					mPullToRefreshListView.onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}
			}else if(-3 == result.getResultCode()){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else{
				showShortToast(result.getResultMsg());
				mPullToRefreshListView.onRefreshComplete();
			}
			break;
		case SIGN_READ_MESSAGE:
			if(result.getResultCode() == 1){
				// Reloads so the list shows the read state; this sends nothing while another
				// page-1 request is still pending.
				onRefresh(this.mPullToRefreshListView);
			}else if(-3 == result.getResultCode()){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else{
				showShortToast(result.getResultMsg());
			}
			break;
		case GET_UP_NOTIFY_CODE:
			if(1 == result.getResultCode()){
				List<OaNotify> mList = result.getResultList();
				if(mList.size() > 0){
					// New items are appended to the current list; an empty page instead stops
					// further next-page requests.
					notifyList.addAll(mList);
					adapter.notifyDataSetChanged();
				}else{
					canUpPullRefresh = false;
				}
			}else if(-3 == result.getResultCode()){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else{
				page--;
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
		dismissProgressDialog();
		// Only a failed reload resets the gate and stops the refresh spinner.
		if(requestCode == REQUEST_CODE_NOTIFY){
			isRefresh = true;
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Rows set their own click listeners in getView, so this handler does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onLastItemVisible() {
		if(canUpPullRefresh){
			page++;
			sendRequest(page,GET_UP_NOTIFY_CODE);
		}else{
			showShortToast("没有更多内容了");
		}
	}
	boolean isRefresh = true;
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label records when this reload began; page is reset so later scrolls continue from
		// page 2.
		if(isRefresh){
			String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			page = 1;
			sendRequest(page,REQUEST_CODE_NOTIFY);
			isRefresh = false;
		}
	}
	private boolean isFirstRequest;
	/**
	 * Reads the activity's notifyList on each call, so it must only be attached after a reply has
	 * filled that list.
	 */
	class NotifyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return notifyList.size();
		}

		@Override
		public OaNotify getItem(int position) {
			return notifyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hodler;
			// Reuses the row's cached views through its tag instead of looking them up again.
			if(convertView == null){
				hodler = new ViewHoder();
				convertView = mInflater.inflate(R.layout.item_list_notify, null);
				hodler.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				hodler.tv_notify = (TextView) convertView.findViewById(R.id.tv_notify);
				hodler.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
				convertView.setTag(hodler);
			}else{
				hodler = (ViewHoder) convertView.getTag();
			}
			final OaNotify mOaNotify = getItem(position);
			// Falling back to the default drawable keeps a recycled row from showing the previous
			// item's image.
			if(!TextUtils.isEmpty(mOaNotify.getNewsImgUrl())){
				ImageLoader.getInstance().displayImage(mOaNotify.getNewsImgUrl(), hodler.iv_image);
			}else{
				hodler.iv_image.setImageResource(R.drawable.default_notify);
			}
			hodler.tv_notify.setText(mOaNotify.getNotifyTitle());
			hodler.tv_data.setText(mOaNotify.getPublishDate());
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The read mark is sent and the screen opened at once, without waiting for the
					// server's reply.
					signReadNotifyRequest(mOaNotify.getNotifyId());
					//问卷、投票类通知进入问卷页面，其他类型进入详情页面
					Intent intent = null;
					if("Wy-Ques".equals(mOaNotify.getNotifyType())
							||"Wy-Vote".equals(mOaNotify.getNotifyType())
							||"Wy-Test".equals(mOaNotify.getNotifyType())
							||"Cust-Survey".equals(mOaNotify.getNotifyType())){
						intent = new Intent(OaNotifyMainActivity.this,QuestionnaireActivity.class);
						intent.putExtra("time", mOaNotify.getPublishDate());
						intent.putExtra("title", mOaNotify.getNotifyTitle());
						intent.putExtra("type", "1");
					}else{
						intent = new Intent(OaNotifyMainActivity.this,NotifyDetailsActivity.class);
					}
					// These extras go to both target screens; for questionnaire types the title
					// set above is written again with the same value.
					intent.putExtra("notifyId", mOaNotify.getNotifyId());
					intent.putExtra("title", mOaNotify.getNotifyTitle());
					intent.putExtra("commentNum", mOaNotify.getCommentNum());
					intent.putExtra("notifyUrl", mOaNotify.getHtmlUrl());
					intent.putExtra("isReadTrack", mOaNotify.getIsReadTrack());
					intent.putExtra("isComment", mOaNotify.getIsComment());
					startActivityForResult(intent, GET_UP_NOTIFY_CODE);
				}
			});
			return convertView;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the popup here keeps its window from outliving the activity.
		if(popupWindow != null)
			popupWindow.dismiss();
	}
	/**
	 * Holds a row's views in its tag so getView can refill a recycled row.
	 */
	class ViewHoder{
		private ImageView iv_image;
		private TextView tv_notify,tv_data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			// The popup is built anew on each click, and its three entries route back into this
			// same onClick.
			View popView = mInflater.inflate(R.layout.apply_popwindow,null);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			$LinearLayout(popView, R.id.ll_notice).setOnClickListener(this);
			$LinearLayout(popView, R.id.ll_vote).setOnClickListener(this);
			$LinearLayout(popView, R.id.ll_receipt).setOnClickListener(this);
			// An empty ColorDrawable background lets a touch outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setFocusable(true);
			int[] location = new int[2];
			mRootView.getLocationOnScreen(location);
			// Anchored at the root's top-right corner, for example root at screen (0, 200) with
			// width 1080 gives (1080, 200).
			popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY,
					location[0] + mRootView.getWidth(), location[1]);
			break;
		case R.id.ll_notice:
			// The create screens use request code 212, but onActivityResult reacts only to result
			// code 211.
			startActivityForResult(new Intent(this, AddOaNotifyActivity.class), 212);
			if(popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.ll_vote:
			startActivityForResult(new Intent(this, PutVoteActivity.class), 212);
			if(popupWindow != null)
				popupWindow.dismiss();
			break;
		case R.id.ll_receipt:
			startActivityForResult(new Intent(this, ReceiptNotifyActivity.class), 212);
			if(popupWindow != null)
				popupWindow.dismiss();
			break;
		}
	}
}
