/*
 * Searches a paged list of CheckWork items for the stored AppWyOB xq record, matching the text in
 * et_search, and shows them in a ListView inside a pull-to-refresh scroll view. sendRequest posts
 * the page number, token and JSON arguments. Results return through onTextSuccess or onTextFailure
 * with a request code that separates a first-page load from an append. Pull-down and the search
 * button reload page 1, and pull-up loads the next page while canUp is set. The page, isRefresh
 * and canUp fields are shared across these callbacks. Tapping a row opens
 * CheckeEquipmentInfoActivity for that item.
 */
package com.quanotra.property.activity.parameter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ParameterSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes carried through TextHandler back to onTextSuccess: DOWN replaces the list, UP
	 * appends to it.
	 */
	protected static final int REQUEST_DOWN_CODE_NOTI = 0;
	private static final int REQUEST_UP_CODE_NOTI = 1;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private ListView lv_list;
	private View noContent;
	private List<CheckWork> mWorkList;
	private ParameterAdapter adapter;
	private EditText et_search;
	private TextView btn_searcher;
	private AssestChoose mAssest;
	private boolean isRefresh;//是否可以下拉刷新
	private boolean canUp;//是否可以上拉加载更多
	/**
	 * Last page asked for; it is raised before an append and stepped back when that append fails.
	 */
	private int page=1;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameter_search);

		// Same lookup as the main parameter screen; sendRequest reads the xq id from this record.
		List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
		if(assestData!=null&&assestData.size()!=0)
			mAssest = assestData.get(0);
		
		initView();
	}

	private void initView() {
		TextView center = (TextView) findViewById(R.id.id_title_center);
		center.setText("设备台账");
		ImageButton btn_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		btn_searcher = $TextView(R.id.btn_searcher);
		btn_searcher.setOnClickListener(this);
		
		lv_list = $ListView(R.id.lv_list);
		// The empty-state view is added to ll_main once and only toggled by visibility on each
		// first-page result.
		noContent = View.inflate(this, R.layout.no_content, null);
		LinearLayout ll_main = $LinearLayout(R.id.ll_main);
		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);
		
		et_search = $EditText(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The search button is shown on first focus and is not hidden again anywhere here.
				if(hasFocus){
					btn_searcher.setVisibility(View.VISIBLE);
				}
			}
		});
		
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// isRefresh starts false and is set only once a response or failure arrives. A
				// pull-down before any search therefore just closes the indicator. Clearing it
				// after each pull stops a second pull-down from sending while one is in flight.
				if(isRefresh){
					page=1;
					sendRequest(page, REQUEST_DOWN_CODE_NOTI);
				}else{
					pull_refresh_scrollview.onRefreshComplete();
				}
				isRefresh=false;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if(canUp){
					// page is raised before sending; the failure paths step it back so the next
					// pull-up retries the same page.
					page++;
					sendRequest(page, REQUEST_UP_CODE_NOTI);
				}else{
					showShortToast("没有更多内容了");
					pull_refresh_scrollview.onRefreshComplete();
				}
				
			}
		});
		
		$Button(R.id.btn_to_null).setOnClickListener(this);
		
	}
	
	/**
	 * 查询第几页的 设备台账数据
	 * @param page
	 * @param requestCode
	 */
	private void sendRequest(int page, int requestCode) {
		// The query is rebuilt from the current text each time, so an append after the text was
		// edited uses the new text.
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam jp = new JsonParam();
		// status is sent empty and obMatch carries the trimmed text; all three go as one JSON
		// value under simpleArgs.
		jp.put("xqId", mAssest.getXqId());
		jp.put("status", "");
		jp.put("obMatch", et_search.getText().toString().trim());
		params.put("simpleArgs", jp);
		
		HttpClientUtils.newClient().post("https://api.example/rest/om/workPlan/getObList",params, (new TextHandler(requestCode, this)));
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		
		Gson gson = new Gson();
		// The body is parsed before the request code is checked, so both branches read the same
		// ResultList.
		ResultList<CheckWork> result = gson.fromJson(responseString,new TypeToken<ResultList<CheckWork>>() {}.getType());
		
		switch (requestCode) {
		case REQUEST_DOWN_CODE_NOTI:
			// Pull-down is re-enabled once any first-page answer arrives, whatever its result
			// code.
			isRefresh=true;
			pull_refresh_scrollview.onRefreshComplete();
			if(result.getResultCode()==1){
				mWorkList = result.getResultList();
				if(mWorkList==null)
					mWorkList = new ArrayList<CheckWork>();
				// A new adapter is set on each first-page load, replacing whatever rows the list
				// showed before.
				adapter = new ParameterAdapter();
				lv_list.setAdapter(adapter);
				// Fewer than 10 items is treated as the last page: 7 items sets canUp false, 10
				// sets it true.
				if(mWorkList.size()<10){
					canUp=false;
				}else{
					canUp=true;
				}
				if(mWorkList==null||mWorkList.size()==0){
					noContent.setVisibility(View.VISIBLE);
				}else{
					noContent.setVisibility(View.GONE);
				}
			}else if(-3 == result.getResultCode()){//返回主页面
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else{
				showShortToast(result.getResultMsg());
			}
			break;
		case REQUEST_UP_CODE_NOTI:
			pull_refresh_scrollview.onRefreshComplete();
			if(result.getResultCode()==1){
				List<CheckWork> mList = result.getResultList();
				// Appends keep the existing list and adapter; a null page adds nothing.
				if(mList!=null)
					mWorkList.addAll(mList);
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				// This branch only ever clears canUp. A full page leaves it as the first-page load
				// set it.
				if(mList==null||mList.size()<10){
					canUp=false;
				}
			}else if(-3 == result.getResultCode()){//返回主页面
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else{
				// Undoes the earlier page++ so the next pull-up asks for the same page again, e.g.
				// a refused page 3 puts page back to 2.
				page--;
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
		// Only appends move page past 1, so only they are stepped back; pull-down is re-enabled on
		// any failure.
		if(requestCode==REQUEST_UP_CODE_NOTI&&page>1)
			page--;
		isRefresh=true;
		pull_refresh_scrollview.onRefreshComplete();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_to_null:
			// Clears only the text; the current list stays until the next search.
			et_search.setText("");
			break;
		case R.id.btn_searcher:
			// Starts over at page 1 and replaces the list like a pull-down, but without checking
			// isRefresh.
			page=1;
			sendRequest(page, REQUEST_DOWN_CODE_NOTI);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads mWorkList directly, so it is only set on the list after onTextSuccess has assigned
	 * that list.
	 */
	public class ParameterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mWorkList.size();
		}

		@Override
		public CheckWork getItem(int position) {
			return mWorkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: the ViewHolder is stored in the view's tag and reused on later
			// binds.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = View.inflate(ParameterSearchActivity.this, R.layout.item_parameter_list, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
				holder.ll_status = (LinearLayout) convertView.findViewById(R.id.ll_status);
				holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CheckWork work = getItem(position);
			holder.tv_name.setText(work.getObName());
			holder.tv_position.setText(work.getObPosition());
			// Status 1 hides the badge; 2, 3 and 4 show it with their own text, icon and colour.
			// Any other value leaves a recycled row's badge as it was.
			if("1".equals(work.getStatus())){//正常
				holder.ll_status.setVisibility(View.GONE);
			}else if("2".equals(work.getStatus())){//报修
				holder.ll_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("报修");
				holder.iv_status.setImageResource(R.drawable.icon_param_abnormal);
				holder.tv_status.setTextColor(Color.parseColor("#f8a824"));
			}else if("3".equals(work.getStatus())){//停机
				holder.ll_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("停机");
				holder.iv_status.setImageResource(R.drawable.icon_disabled);
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
			}else if("4".equals(work.getStatus())){//报废
				holder.ll_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("报废");
				holder.iv_status.setImageResource(R.drawable.icon_useless);
				holder.tv_status.setTextColor(Color.parseColor("#f26d7d"));
			}
			 
			// A fresh listener is set on every bind so a recycled row opens the item it now shows;
			// work is final so the listener can capture it.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ParameterSearchActivity.this, CheckeEquipmentInfoActivity.class);
					intent.putExtra("order", "2");
					intent.putExtra("obId",work.getObId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder {
		private TextView tv_name;
		private TextView tv_position;
		private LinearLayout ll_status;
		private ImageView iv_status;
		private TextView tv_status;
	}
	
}
