/*
 * Shows the signed-in user's fee collection history as a paged pull-to-refresh list, and lets the
 * user pay unpaid orders from it. Every request goes through a TextHandler tagged with one of the
 * request codes, and onTextSuccess dispatches on that code. Refresh and load-more share page,
 * mHistoryList and canUpPullRefresh. Paying is a chain of calls: onItemClick stores chooseId,
 * getPayMethod fetches the channels, choosePayMethod shows a popup, postOrder submits, and the
 * ORDER_PAY_CODE reply opens ChargeActivity. A RESULT_OK from there triggers a refresh and is
 * passed back to this activity's caller on exit.
 */
package com.quanotra.property.activity.mobilefee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.OrderCost;
import com.quanotra.property.entity.OrderHistory;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

/**
 * 我的收费历史
 */
@SuppressLint("InflateParams")
public class CostFeeHistoryActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener,
		OnItemClickListener ,OnClickListener{
	/**
	 * Request codes are handed to TextHandler and come back as requestCode in onTextSuccess, which
	 * uses them to pick the response type and handling branch.
	 */
	private static final int GET_HISTORY_RECEIVE_CODE = 1;// 获取收费历史
	private static final int ORDER_PAY_CODE = 2;  //开始支付订单
	private static final int UPDATE_HISTORY_LIST = 3;  //加载更多
	private static final int GET_PAY_METHOD_CODE = 4;  //获取支付方式
	private LayoutInflater mInflater;
	private AsyncHttpClient mClient;// 发送请求Client
	/**
	 * Gate for onRefresh: it is cleared once a first-page request is sent and set again only when
	 * that reply arrives, so overlapping refreshes are ignored.
	 */
	private boolean isRefresh = true;
	/**
	 * True until the first successful history reply creates the adapter; later replies only notify
	 * it.
	 */
	private boolean isFirstRequest;
	/**
	 * Set from the size of the last page received; a full page of 10 or more means another page
	 * may exist.
	 */
	private boolean canUpPullRefresh = true;// 判断当前是否能上拉刷新
	
	private FrameLayout mRootView;// 主界面根Layout
	private PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * Replaced on refresh and appended on load-more; the adapter reads this list directly.
	 */
	private List<OrderHistory> mHistoryList;
	/**
	 * Set by onItemClick before getPayMethod, then read by both getPayMethod and postOrder.
	 */
	private String chooseId;  
	/**
	 * Display label of the chosen channel, forwarded to ChargeActivity as cost_type; payTypeCode
	 * holds the channel key as cost_type_code.
	 */
	private String payType;
	private String payTypeCode;
	private PopupWindow popupWindow;
	
	/**
	 * Becomes RESULT_OK after a successful payment screen, and is returned through setResult when
	 * this screen closes.
	 */
	private int mResultCode = 0;
	
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_cost_history);
		// 初始化client
		mClient = HttpClientUtils.newClient();
		mInflater = getLayoutInflater();
		// initView starts the first load through onRefresh, so mInflater must already be set here.
		initView();
	}
	/**
	 * Current page number; onRefresh resets it to 1 and onLastItemVisible increments it before
	 * requesting.
	 */
	int page = 1;
	/**
	 * Posts the history request for one page; requestCode decides whether onTextSuccess replaces
	 * the list or appends to it.
	 */
	private void initData(int page, int requestCode) {
		showProgressDialog("");// 调用基类中加载dialog
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		HttpClientUtils.newClient().post("https://api.property.example/rest/wy/work/fee/getMyReceive", params,
				new TextHandler(requestCode, this));
	}
		
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		System.out.println(responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_HISTORY_RECEIVE_CODE:
			ResultList<OrderHistory> baseHistoryResult = gson.fromJson(responseString,
					new TypeToken<ResultList<OrderHistory>>() {}.getType());
			
			// Re-enables onRefresh now that the first-page request has answered.
			isRefresh = true;
			if (baseHistoryResult.getResultCode() == 1) {
				mHistoryList = baseHistoryResult.getResultList();
				// With no orders, the root shows the no-content view instead of the list, and the
				// list is not re-added below.
				if (mHistoryList.size() == 0) {
					View view = mInflater.inflate(R.layout.no_content, mRootView, false);
					TextView textView = $TextView(view, R.id.tv_no_content);
					textView.setText("暂无历史订单");
					mRootView.removeAllViews();
					mRootView.addView(view);
				}else if (mHistoryList.size() >= 10) {
					canUpPullRefresh = true;
				} else if (mHistoryList.size() < 10) {
					canUpPullRefresh = false;
				}
				// The adapter is created only once. Later refreshes swap in the new mHistoryList,
				// which the adapter reads on notify.
				if (isFirstRequest) {
					adapter = new MyAdapter();
					mPullToRefreshListView.setAdapter(adapter);
					isFirstRequest = false;
				} else {
					adapter.notifyDataSetChanged();
				}
				if (mHistoryList.size() != 0) {
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);// ListView到根视图中
				}
				// Ends the pull-to-refresh animation whether the list is empty or not.
				mPullToRefreshListView.onRefreshComplete();
				
			} else {
				mPullToRefreshListView.onRefreshComplete();
				// Result code -3 sends the ACTION_LINKLIST broadcast with tab=close and closes
				// this screen. Other failures show the server message, or a generic one when it is
				// empty.
				if (-3 == baseHistoryResult.getResultCode()) {
					Intent i = new Intent("ACTION_LINKLIST");
					i.putExtra("tab","close"); 
					sendBroadcast(i);  
					finish();
				}else if(!TextUtils.isEmpty(baseHistoryResult.getResultMsg())){
					showShortToast(baseHistoryResult.getResultMsg());
				}else {
					showShortToast("加载失败");
				}
			}
			break;
		case ORDER_PAY_CODE:
			ResultList<OrderCost> resultParse = gson.fromJson(responseString, 
					new TypeToken<ResultList<OrderCost>>() {}.getType());
			System.out.println(responseString);
			if (resultParse.getResultCode()==1) {
				OrderCost ent = resultParse.getResultEntity();
				// otherMsg "1" means the order was already paid; the list is reloaded so its
				// status updates instead of opening payment.
				String orderPayFlag = resultParse.getOtherMsg();
				if ("1".equals(orderPayFlag)) {
					showShortToast("该订单已支付");
					onRefresh(mPullToRefreshListView);
				}else{
					// Request code 33 is not checked in onActivityResult; any RESULT_OK triggers
					// the refresh.
					Intent intent = new Intent(this, ChargeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order_cost", ent);
					intent.putExtras(bundle);
					intent.putExtra("cost_type", payType);
					intent.putExtra("cost_type_code", payTypeCode);
					startActivityForResult(intent, 33);
				}
			} else {
				 
				if (-3 == resultParse.getResultCode()) {
					Intent i = new Intent("ACTION_LINKLIST");
					i.putExtra("tab","close"); 
					sendBroadcast(i);  
					finish();
				}else {
					showShortToast(resultParse.getResultMsg());					
				}
			}
			break;
		case UPDATE_HISTORY_LIST:
			ResultList<OrderHistory> resultNew = gson.fromJson(responseString, 
					new TypeToken<ResultList<OrderHistory>>() {}.getType());
			if (resultNew.getResultCode()==1) {
				
				List<OrderHistory> mList = resultNew.getResultList();
				// Load-more appends to the same list object the adapter reads, and the next page's
				// size decides whether further loading is allowed.
				mHistoryList.addAll(mList);
				if(mList.size()>=10){
					canUpPullRefresh = true;
				}else{
					canUpPullRefresh = false;
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			} else {	 
				page--;
				if (-3 == resultNew.getResultCode()) {
					Intent i = new Intent("ACTION_LINKLIST");
					i.putExtra("tab","close"); 
					sendBroadcast(i);  
					finish();
				}else {
					showShortToast(resultNew.getResultMsg());					
				}
			}
			break;
		case GET_PAY_METHOD_CODE:
			ResultList<Map<String,String>> resultMethod = gson.fromJson(responseString, 
					new TypeToken<ResultList<Map<String,String>>>() {}.getType());
			if (resultMethod.getResultCode()==1) {
				Map<String, String> mPayMethod = resultMethod.getResultEntity();
				// The entity maps channel key to display label; choosePayMethod turns each entry
				// into a row.
				choosePayMethod(mPayMethod);
			} else {	 
				if (-3 == resultMethod.getResultCode()) {
					Intent i = new Intent("ACTION_LINKLIST");
					i.putExtra("tab","close"); 
					sendBroadcast(i);  
					finish();
				}else {
					showShortToast(resultMethod.getResultMsg());					
				}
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
		dismissProgressDialog();
		if (requestCode == GET_HISTORY_RECEIVE_CODE) {
			isRefresh = true;
		} else if (requestCode == UPDATE_HISTORY_LIST) {
			page--;
		}
		mPullToRefreshListView.onRefreshComplete();
		showShortToast("加载失败");
	}

	@Override
	public void onLastItemVisible() {
		// Runs when the last row scrolls into view; requests the next page only if the last page
		// was full.
		if (canUpPullRefresh) {
			page++;
			initData(page, UPDATE_HISTORY_LIST);
		} else {
			showShortToast("没有更多内容了");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// When isRefresh is false, a first-page request is still pending and this call does
		// nothing.
		if (isRefresh) {
			// Update the LastUpdatedLabel
			String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
			        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
			        | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			// A refresh always restarts from page 1, and its reply replaces the whole list.
			page = 1;
			initData(page, GET_HISTORY_RECEIVE_CODE);
			isRefresh = false;
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
		// Any successful child result marks this screen's own result as OK and reloads the
		// history.
		if (resultCode==RESULT_OK) {
			mResultCode = RESULT_OK;
			onRefresh(mPullToRefreshListView);
		}
	}

	/**
	 * 列表项控件缓存
	 */
	class HolderView {
		private TextView tv_name, tv_asset, tv_cost_nums, tv_cost_way, tv_cost_time, tv_wait_payment;
		private ImageView iv_status;
		private LinearLayout ll_pay_time,ll_pay_method;
	}

	/**
	 * Created on the first successful history reply; before that mHistoryList may be null, so the
	 * adapter is not attached earlier.
	 */
	private MyAdapter adapter;
	/**
	 * 列表适配器
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView hodler;
			// Recycles row views: a new row caches its child views in a HolderView tag, and a
			// reused row reads them back.
			if (convertView == null) {
				hodler = new HolderView();
				convertView = View.inflate(CostFeeHistoryActivity.this,R.layout.item_cost_history, null);
				hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				hodler.tv_asset = (TextView) convertView.findViewById(R.id.tv_asset);
				hodler.tv_cost_nums = (TextView) convertView.findViewById(R.id.tv_cost_nums);
				hodler.tv_cost_way = (TextView) convertView.findViewById(R.id.tv_cost_way);
				hodler.tv_cost_time = (TextView) convertView.findViewById(R.id.tv_cost_time);
				hodler.tv_wait_payment = (TextView) convertView.findViewById(R.id.tv_wait_payment);
				hodler.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
				hodler.ll_pay_time = (LinearLayout) convertView.findViewById(R.id.ll_pay_time);
				hodler.ll_pay_method = (LinearLayout) convertView.findViewById(R.id.ll_pay_method);
				convertView.setTag(hodler);
			}else{
				hodler = (HolderView) convertView.getTag();
			}
			OrderHistory historyOrder = (OrderHistory) getItem(position);
			hodler.tv_name.setText(historyOrder.getCustName());
			hodler.tv_asset.setText(historyOrder.getRoomName());
			hodler.tv_cost_nums.setText("￥"+historyOrder.getFeePriceAmount());
			hodler.tv_cost_way.setText(historyOrder.getPayType());
			hodler.tv_cost_time.setText(historyOrder.getRecDate());
			// flagPayed "1" is shown as awaiting payment in orange with time and method hidden.
			// "2" and "0" show the status icon, pay time and method.
			if ("1".equals(historyOrder.getFlagPayed())) {
				hodler.tv_wait_payment.setVisibility(View.VISIBLE);
				hodler.iv_status.setVisibility(View.GONE);
				hodler.ll_pay_time.setVisibility(View.GONE);
				hodler.ll_pay_method.setVisibility(View.GONE);
				hodler.tv_cost_nums.setTextColor(Color.parseColor("#F89D6B"));
			} else if ("2".equals(historyOrder.getFlagPayed()) || "0".equals(historyOrder.getFlagPayed())) {
				hodler.tv_wait_payment.setVisibility(View.GONE);
				hodler.iv_status.setVisibility(View.VISIBLE);
				hodler.ll_pay_time.setVisibility(View.VISIBLE);
				hodler.ll_pay_method.setVisibility(View.VISIBLE);
				hodler.tv_cost_nums.setTextColor(getResources().getColor(R.color.black_de));
			}	
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Subtracts one from the click position to get the mHistoryList index.
		OrderHistory hisOrder = mHistoryList.get(position-1);
		// Rows flagged "1" start the pay flow, rows flagged "2" open the order details, and other
		// flags do nothing on click.
		if ("1".equals(hisOrder.getFlagPayed())) {
			chooseId = hisOrder.getOrderId();
			getPayMethod();
		} else if("2".equals(hisOrder.getFlagPayed())) {
			Intent intent = new Intent(this, CostOrderDetailsActivity.class);
			intent.putExtra("order_id", hisOrder.getOrderId());
			startActivity(intent);
		}
	}
	/**
	 * Builds the title bar and the pull-to-refresh list, attaches this activity as refresh,
	 * last-item and click listener, then loads the first page.
	 */
	private void initView() {
		((TextView)findViewById(R.id.id_title_center)).setText("我的收费历史");
		ImageButton rebackImageButton = (ImageButton)findViewById(R.id.btn_title_left);
		rebackImageButton.setVisibility(View.VISIBLE);
		
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		if (mRootView == null) {
			mRootView = (FrameLayout) findViewById(R.id.order_root);
		}
		// The list is inflated without a parent, so it can be removed from and re-added to
		// mRootView when the empty view is swapped in.
		mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		isFirstRequest = true;
		mRootView.addView(mPullToRefreshListView);
		
		// Starts the first load; isRefresh starts true, so this request is always sent.
		onRefresh(mPullToRefreshListView);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key, returns mResultCode to the caller before closing.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			setResult(mResultCode);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_title_left:
				// Returning mResultCode lets the caller know whether a payment succeeded while
				// this screen was open.
				setResult(mResultCode);
				finish();
				break;
			case R.id.ll_cost_by_wechat:
				if (popupWindow!=null) {
					popupWindow.dismiss();
				}
				// payType is set after postOrder is called; it is read only when the
				// ORDER_PAY_CODE reply arrives. These fixed buttons leave payTypeCode as it was.
				postOrder("weixin");
				payType = "微信";
				break;
			case R.id.ll_cost_by_pay:
				if (popupWindow!=null) {
					popupWindow.dismiss();
				}
				postOrder("alipay");
				payType = "支付宝";
				break;
			case R.id.ll_cost_by_money:
				if (popupWindow!=null) {
					popupWindow.dismiss();
				}
				postOrder("cash");
				payType = "现金";
				break;
			case R.id.iv_delete:
				if (popupWindow!=null) {
					popupWindow.dismiss();
				}
				break;
			default: break;	
		}
		
	}
	
	/**
	 * Submits chooseId with the given channel key as a JSON simpleArgs parameter; the reply is
	 * handled under ORDER_PAY_CODE.
	 */
	private void postOrder(String payMethod) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp=new JsonParam();
		jp.put("orderId",chooseId);
		jp.put("payType", payMethod);
		
		params.put("simpleArgs", jp);
		AsyncHttpClient httpClient = HttpClientUtils.newClient();
		httpClient.post("https://api.property.example/rest/wy/work/fee/orderPay", params,
				new TextHandler(ORDER_PAY_CODE, this));
	}
	/**
	 * Fetches the pay channels for chooseId; the reply reaches choosePayMethod through the
	 * GET_PAY_METHOD_CODE branch.
	 */
	public void getPayMethod() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", chooseId);
		AsyncHttpClient httpClient = HttpClientUtils.newClient();
		httpClient.post("https://api.property.example/rest/wy/work/fee/getPayChannel", params,
				new TextHandler(GET_PAY_METHOD_CODE, this));
	}
	
	/**
	 * Builds a full-screen bottom popup listing one row per channel, and keeps it in popupWindow
	 * so every click path can dismiss it.
	 */
	private void choosePayMethod(Map<String, String> payMethod) {
		// 获取弹出支付方式view
		View dialogView = View.inflate(this, R.layout.dialog_cost_fee_method, null);
		LinearLayout ll_pay_method_list = $LinearLayout(dialogView, R.id.ll_pay_method_list);
		ImageView iv_delete = $ImageView(dialogView, R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		// 设置支付方式
		for (final String key : payMethod.keySet()) {
			View view = View.inflate(this, R.layout.item_pay_method_choose , null);
			TextView tv_pay_method = (TextView) view.findViewById(R.id.tv_pay_method);
			tv_pay_method.setText(payMethod.get(key));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow!=null) {
						popupWindow.dismiss();
					}
					// 去支付
					payTypeCode = key;
					payType = payMethod.get(key);
					postOrder(key);
				}
			});
			ll_pay_method_list.addView(view);
		}
		// 生成弹窗对象
		popupWindow = new PopupWindow(dialogView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
		popupWindow.setFocusable(true);  // 使其聚焦
		popupWindow.setOutsideTouchable(true);  // 设置允许在外点击消失
		
		// A tap on the dialog background, outside the rows and the delete icon, closes the popup.
		dialogView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow!=null) {
					popupWindow.dismiss();
				}
			}
		});
		// 透明背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 弹窗位置设置
		popupWindow.showAtLocation($LinearLayout(R.id.ll_cost_history), Gravity.BOTTOM, 0, 0);
	}
	
}
