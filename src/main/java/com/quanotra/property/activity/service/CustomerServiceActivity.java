/*
 * Shows the user's service requests in a pull-to-refresh list held inside a FrameLayout, and swaps
 * in a "no content" view when the server returns an empty list. sendRequest posts to the list
 * endpoint with a request code. The shared onTextSuccess callback uses that code either to replace
 * myService (REQUEST_CODE_NOTI) or to append to it (REQUEST_CODE_MESSAGE_UP). The flags
 * isFirstRequest, isRefresh and canUpPullRefresh, together with page, carry state between these
 * calls: the first non-empty reply attaches the list and creates the adapter, and later replies
 * only notify it. Title-bar icons open the history and add-service screens, and a RESULT_OK return
 * triggers a reload.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.ServiceImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceBean;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 客户服务
 */
@SuppressWarnings("deprecation")
public class CustomerServiceActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Not placed in the layout until a non-empty response arrives.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	private LayoutInflater mInflater;
	/**
	 * Container whose only child is swapped between the list and the empty-state view.
	 */
	private FrameLayout mRootView;
	private AsyncHttpClient mClient;
	private ServiceAdapter serviceAdapter;
	/**
	 * Backing list read directly by ServiceAdapter; null until the first successful response, so
	 * the adapter is only created after it is filled.
	 */
	private List<ServiceBean> myService;
	/**
	 * Sent as simpleParam on every list request and never changed in this class.
	 */
	private String type = "0";

	/**
	 * Request codes handed to TextHandler and echoed back to onTextSuccess, where they separate a
	 * full reload from appending a further page.
	 */
	public final static int REQUEST_CODE_NOTI = 0;
	private static final int REQUEST_CODE_MESSAGE_UP = 1;

	/**
	 * True until the first non-empty list is shown; decides whether onTextSuccess creates the
	 * adapter or only notifies the existing one.
	 */
	private boolean isFirstRequest = true;
	/**
	 * Set when the last page had at least 10 items, meaning another page may exist.
	 */
	private boolean canUpPullRefresh;
	/**
	 * Prevents overlapping pull-to-refresh reloads: it is cleared when a reload starts and set
	 * again only when a REQUEST_CODE_NOTI response is handled in onTextSuccess.
	 */
	boolean isRefresh = true;
	/**
	 * Reset to 1 on pull refresh and incremented once per scroll-to-end load.
	 */
	int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		// One client is kept and reused for every list request on this screen.
		mClient = HttpClientUtils.newClient();
		mInflater = getLayoutInflater();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("客户服务");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$ImageView(R.id.iv_history_image).setVisibility(View.VISIBLE);
		$ImageView(R.id.iv_history_image).setOnClickListener(this);
		$ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
		$ImageView(R.id.iv_add_image).setOnClickListener(this);
		if (mRootView == null) {
			mRootView = (FrameLayout) findViewById(R.id.service_root);
		}
		// Inflated without a parent and added to mRootView only later, in onTextSuccess.
		mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(
				R.layout.fragment_refersh_list, null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// The flag is forced true just before the check, so the initial load always runs from
		// here.
		isFirstRequest = true;
		if (isFirstRequest) {
			sendRequest(1, REQUEST_CODE_NOTI);
		}

	}

	/**
	 * 刷新服务列表
	 */
	public void refresh() {
		sendRequest(1, REQUEST_CODE_NOTI);
	}

	/**
	 * 请求服务列表
	 */
	public void sendRequest(int page, final int requestCode) {
		// The dialog is dismissed in onTextSuccess.
		showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(CustomerServiceActivity.this);
		// tokenId is left out when no user is cached.
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		params.put("simpleParam", type);
		params.put("page", page);
		// TextHandler routes the reply back to this activity's onTextSuccess or onTextFailure,
		// tagged with requestCode.
		mClient.post("https://service.example/rest/wy/sr/getSrList", params,
				new TextHandler(requestCode, CustomerServiceActivity.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			this.finish();
			break;
		case R.id.iv_history_image:// 服务历史
			Intent intent = new Intent(CustomerServiceActivity.this,
					SeviceHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_add_image:// 添加服务
			intent = new Intent(CustomerServiceActivity.this,
					AddServiceActivity.class);
			// Request code 11 is not checked in onActivityResult; any RESULT_OK return reloads the
			// list.
			startActivityForResult(intent, 11);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onLastItemVisible() {
		// Example: a first page of 10 items leaves the flag set, so reaching the end sends page 2
		// with REQUEST_CODE_MESSAGE_UP; a page of 7 clears it, and the toast is shown instead.
		if (canUpPullRefresh) {
			page++;
			sendRequest(page, REQUEST_CODE_MESSAGE_UP);
		} else {
			showShortToast("没有更多内容了");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isRefresh) {
			String label = DateUtils.formatDateTime(this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Resetting page means the next scroll-to-end load asks for page 2 again.
			page = 1;
			sendRequest(1, REQUEST_CODE_NOTI);
			isRefresh = false;
		}
	}

	/**
	 * Holds no data of its own: replacing or extending myService and then calling
	 * notifyDataSetChanged is how new rows reach the screen.
	 */
	private class ServiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return myService.size();
		}

		@Override
		public ServiceBean getItem(int position) {

			return myService.get(position);
		}

		@Override
		public long getItemId(int position) {
			return myService.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows take their looked-up views from the tag instead of calling
			// findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CustomerServiceActivity.this,
						R.layout.item_customer_service, null);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.gv_image = (GridView) convertView
						.findViewById(R.id.gv_image);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.gv_image = (GridView) convertView
						.findViewById(R.id.gv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getOrderInfo() is dereferenced for every field below, so each bean must carry order
			// info.
			final ServiceBean service = getItem(position);
			holder.tv_type.setText(service.getSrItemName());// 物业服务
			holder.tv_time.setText(service.getOrderInfo().getCreateTime());// 创建时间
			holder.tv_status.setText(service.getOrderInfo().getStatusName());// 状态
			holder.tv_address.setText(service.getOrderInfo().getAssetId());// 问题件地址
			holder.tv_content.setText(service.getOrderInfo().getOrderReqMsg());// 说明内容

			// Visibility is set in both branches because rows are recycled; otherwise a row hidden
			// for one item would stay hidden for the next.
			if (TextUtils.isEmpty(service.getOrderInfo().getOrderReqMsg())) {
				holder.tv_content.setVisibility(View.GONE);
			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(service.getOrderInfo().getAssetId())) {
				holder.tv_address.setVisibility(View.GONE);
			} else {
				holder.tv_address.setVisibility(View.VISIBLE);
			}
			// The grid shows only when request images exist, and a new ServiceImageAdapter is
			// built on every bind.
			if (service.getReqImgs() == null
					|| service.getReqImgs().size() == 0) {
				holder.gv_image.setVisibility(View.GONE);
			} else {
				holder.gv_image.setVisibility(View.VISIBLE);
				ServiceImageAdapter adapter = new ServiceImageAdapter(
						service.getReqImgs(), CustomerServiceActivity.this);
				holder.gv_image.setAdapter(adapter);
			}
			// A fresh listener is attached on each bind and opens the details screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(CustomerServiceActivity.this,ServiceDetailsActivity.class);
					intent.putExtra("serviceId", service.getServId());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_type;// 物业服务
		TextView tv_time;// 创建时间
		TextView tv_status;// 状态
		GridView gv_image;// 图片
		TextView tv_address;// 地址
		TextView tv_content;// 说明内容

	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		if (requestCode == REQUEST_CODE_MESSAGE_UP)
			page--;
		isRefresh = true;
		mPullToRefreshListView.onRefreshComplete();
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		System.out.println(responseString);
		// The whole reply is parsed as ResultList<ServiceBean>; the request code only decides how
		// the list is merged.
		Gson gson = new Gson();
		ResultList<ServiceBean> result = gson.fromJson(responseString,
				new TypeToken<ResultList<ServiceBean>>() {
				}.getType());
		switch (requestCode) {
		case REQUEST_CODE_NOTI:
			// Re-enables pull-to-refresh once a reload reply arrives, whatever its result code.
			isRefresh = true;
			if (result.getResultCode() == 1) {
				myService = result.getResultList();

				// Example: 12 items allow paging, 0 items show the empty view, and 4 items disable
				// paging.
				if (myService.size() >= 10) {
					canUpPullRefresh = true;
				} else if (myService.size() == 0) {
					// Inflated against mRootView only for layout params, then attached by hand
					// after clearing the list out.
					View noContent = mInflater.inflate(R.layout.no_content,mRootView, false);
					$TextView(noContent,R.id.tv_no_content).setText("暂无服务项");
					mRootView.removeAllViews();
					mRootView.addView(noContent);
				} else {
					canUpPullRefresh = false;
				}
				// The first non-empty reply attaches the list and creates the adapter, and later
				// ones reuse it.
				if (isFirstRequest && myService.size() > 0) {
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);
					serviceAdapter = new ServiceAdapter();
					mPullToRefreshListView.setAdapter(serviceAdapter);
					isFirstRequest = false;
				} else if (myService.size() > 0) {
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);
					serviceAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case REQUEST_CODE_MESSAGE_UP:
			if (result.getResultCode() == 1) {
				List<ServiceBean> mList = result.getResultList();
				// Appends to the same list the adapter reads, so the new page follows the rows
				// already shown.
				if (mList != null)
					myService.addAll(mList);
				// Whether a further page exists is judged from this page's size alone.
				if (mList != null && mList.size() >= 10) {
					canUpPullRefresh = true;
				} else {
					canUpPullRefresh = false;
				}
				serviceAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			} else {
				page--;
				showShortToast(result.getResultMsg());
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload goes through onRefresh, so it is skipped while an earlier reload is still
		// pending (isRefresh false).
		if(resultCode==RESULT_OK){
			if(mPullToRefreshListView!=null){
				onRefresh(mPullToRefreshListView);
			}
		}
	}
}
