/*
 * Shows a paged, filterable list of renovation records for the selection stored locally under type
 * AppWyDecoration. onCreate loads that selection, and initData posts its xqId with the current
 * status and timeRange filters and the page number. TextHandler returns the response to
 * onTextSuccess or onTextFailure tagged with a request code: the down code replaces
 * renovationList, and the up code appends to it. RenovationAdapter then redraws from that shared
 * field. Pull gestures, the filter popup's OK button and returns from the detail or chooser
 * screens all restart or extend this same request, coordinated through the page, isRefresh and
 * canUp fields.
 */
package com.quanotra.property.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.RenovationItem;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.framework.view.FlowRadioGroup;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class RenovationMainActivity extends BaseActivity implements View.OnClickListener
{
	private PullToRefreshScrollView pull_refresh_scrollview;
	private TextView tv_num;
	private ListView lv_renovation_list;
	private RenovationAdapter adapter;
	private LinearLayout ll_main;
	private View noContent;
	private TextView id_title_center;
	private View title;

	/**
	 * Starts at 1, is raised before a pull-up request and lowered again when that request fails,
	 * so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Blocks a new pull-down request until the previous response or failure arrives; set false
	 * when a pull request is sent and true in both callbacks.
	 */
	private Boolean isRefresh = true;
	/**
	 * Turns false once a pull-up returns fewer than 10 items or none, and only a successful
	 * first-page load turns it back on.
	 */
	private Boolean canUp = true;
	/**
	 * Sent through TextHandler and returned in the callbacks; the down code replaces the list and
	 * the up code appends to it.
	 */
	private static final int GET_ZX_LIST_UP_CODE = 2;
	private static final int GET_ZX_LIST_DOWN_CODE = 1;
	/**
	 * Stays null until the first successful down response; the adapter reads this field directly,
	 * so reassigning it changes what the list shows.
	 */
	private List<RenovationItem> renovationList;
	private PopupWindow popuWindow;
	private FlowRadioGroup fl_time_tab;
	private FlowRadioGroup fl_type_tab;
	/**
	 * Filter values sent with every request; "ALL" and "0" are the defaults and are restored
	 * whenever a new selection comes back from the chooser.
	 */
	private String status="ALL";
	private String timeRange="0";
	private AssestChoose mAssest;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renovation_main);
		
		// Takes the first stored selection of this type; with none, no request is made and pull
		// gestures do nothing because mAssest stays null.
		List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyDecoration").find(AssestChoose.class);
        if (assestData != null && assestData.size() > 0)
        {
            mAssest = assestData.get(0);
			initData(page,GET_ZX_LIST_DOWN_CODE);
        }
		initView();

	}

	private void initView()
	{
		title = findViewById(R.id.title);
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText("装修管理");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$ImageView(R.id.iv_choose_type).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

		$LinearLayout(R.id.ll_xq_choose).setOnClickListener(this);
		lv_renovation_list = $ListView(R.id.lv_renovation_list);
		
		if(mAssest!=null){
			$TextView(R.id.tv_xq_name).setText(mAssest.getXqName());
		}
		
		
		tv_num = $TextView(R.id.tv_num);
		ll_main = $LinearLayout(R.id.ll_main);
		// The placeholder is shown and the list hidden until a response actually contains items.
		noContent = View.inflate(this, R.layout.no_content, null);
		$TextView(noContent, R.id.tv_no_content).setText("暂无内容");
		ll_main.addView(noContent);
		lv_renovation_list.setVisibility(View.GONE);
		
		pull_refresh_scrollview=(PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2 ()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                // Only one pull-down request at a time; the else branch must still call
                // onRefreshComplete or the refresh spinner would keep showing.
                if(isRefresh && mAssest!=null){
                    page=1;
                    initData(page, GET_ZX_LIST_DOWN_CODE);
                    isRefresh = false;
                }else{
                    pull_refresh_scrollview.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                if(canUp && mAssest!=null){
                    // page is raised before sending; a failed or rejected response lowers it back.
                    page++;
                    initData(page, GET_ZX_LIST_UP_CODE);
                    isRefresh = false;
                }else{
                    showShortToast("没有更多内容了");
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }
        });

	}
	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
		// -1 is Activity.RESULT_OK. Code 222 comes from the detail screen and reloads page 1 with
		// the current filters; any other code re-reads the stored selection as the chooser would
		// have saved it.
		if (resultCode==-1) {
			if(requstCode==222){
				page = 1;
				initData(page, GET_ZX_LIST_DOWN_CODE);
			}else{
				List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyDecoration").find(AssestChoose.class);
		        if (assestData != null && assestData.size() > 0)
		        {
		            mAssest = assestData.get(0);
		            status="ALL";
		            timeRange="0";
		            
		    		if(mAssest!=null){
		    			$TextView(R.id.tv_xq_name).setText(mAssest.getXqName());
		    		}
		            
					page = 1;
					initData(1,GET_ZX_LIST_DOWN_CODE);
		        }
			}
		}
	}
	
	/**
	 * The page parameter hides the field of the same name, so callers pass the value to send.
	 * mAssest must be set because its xqId goes into the JSON carried as simpleArgs.
	 */
	private void initData(int page,int requstCode)
	{
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(RenovationMainActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam jp = new JsonParam();
		jp.put("xqId", mAssest.getXqId());
		jp.put("status", status);
		jp.put("timeRange", timeRange);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/zx/busiZx/getZxList", params,new TextHandler(requstCode,this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString)
	{
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		System.out.println(responseString);
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type, so Gson builds RenovationItem
		// elements rather than untyped maps.
		ResultList<RenovationItem> result = gson.fromJson(responseString, new TypeToken<ResultList<RenovationItem>>()
        {
        }.getType());
		switch (requestCode)
		{
			case GET_ZX_LIST_DOWN_CODE:
                {
                    // Spinner stop and isRefresh reset happen for every result code, including
                    // failures reported in the body.
                    isRefresh = true;
                    pull_refresh_scrollview.onRefreshComplete();
                    if(result.getResultCode()==1){
                       // A successful first page replaces the whole list and re-enables pull-up.
                       renovationList = result.getResultList();
                        canUp = true;
                        RenovationItem resultEntity = result.getResultEntity();
                        tv_num.setText("全部数量  "+resultEntity.getTotalCount());
                        // The adapter is created on the first success only; afterwards
                        // notifyDataSetChanged is enough because getCount and getItem read the
                        // renovationList field, which now points to the new list.
                        if(adapter==null){
                            adapter = new RenovationAdapter();
                            lv_renovation_list.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        if (renovationList.size() == 0)
                        {
                            noContent.setVisibility(View.VISIBLE);
                            lv_renovation_list.setVisibility(View.GONE);
                        }else{
                            noContent.setVisibility(View.GONE);
                            lv_renovation_list.setVisibility(View.VISIBLE);
                        }
                    }else if(result.getResultCode()==-3){
                        Intent i=new Intent("ACTION_LINKLIST");
                        i.putExtra("tab","close");
                        sendBroadcast(i);
                        finish();
                    }else{
                        showShortToast(result.getResultMsg());
                    }
                }
				break;
			case GET_ZX_LIST_UP_CODE:
                {
                    isRefresh = true;
                    pull_refresh_scrollview.onRefreshComplete();
                    if(result.getResultCode()==1){
                        List<RenovationItem> mList =result.getResultList() ;
                        if(mList!=null)
                            renovationList.addAll(mList);
                        // For example, a page of 10 items keeps canUp true, while a page of 7 sets
                        // it false, so the next pull-up only shows the no-more toast.
                        if(mList==null || mList.size()<10){
                            canUp = false;
                        }else{
                            canUp = true;
                        }
                        // An empty page shows the toast and leaves the adapter untouched.
                        if(mList==null || mList.size()==0){
                            canUp = false;
                            showShortToast("没有更多内容了");
                        }else{
                            if(adapter==null){
                                adapter = new RenovationAdapter();
                                lv_renovation_list.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else if(result.getResultCode()==-3){
                        Intent i=new Intent("ACTION_LINKLIST");
                        i.putExtra("tab","close");
                        sendBroadcast(i);
                        finish();
                    }else{
                        // Rolls page back so the next pull-up asks for the same page again; the
                        // down branch needs no rollback because it always uses page 1.
                        page--;
                        showShortToast(result.getResultMsg());
                    }
                }
				break;

		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable)
	{
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
		// Only a pull-up moved page forward, so only that case is undone here.
		if(requestCode==GET_ZX_LIST_UP_CODE){
			page--;
		}
		isRefresh = true;
        pull_refresh_scrollview.onRefreshComplete();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps the popup window from staying attached after the activity is gone.
		if(popuWindow!=null){
			popuWindow.dismiss();
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.id_title_left:
				finish();
				break;
			case R.id.id_title_ringht:
			{
				// A new popup is built on each tap. The current status is mapped to a radio index
				// (ALL→0, "2"→1, "5"→2, "4"→3), and timeRange likewise ("0","3","7","30"→0..3);
				// unmatched values check the first button.
				View popuView = View.inflate(this, R.layout.popuwindow_zx_type, null);
				popuWindow = new PopupWindow(popuView, APPUtils.getWidth(this), APPUtils.getHeight(this), true);
				fl_type_tab = (FlowRadioGroup) popuView.findViewById(R.id.fl_type_tab);
				int position=0;
				if("ALL".equals(status)){
					position=0;
				}else if("2".equals(status)){
					position=1;
				}else if("5".equals(status)){
					position=2;
				}else if("4".equals(status)){
					position=3;
				}
				RadioButton childAt = (RadioButton)fl_type_tab.getChildAt(position);
				childAt.setChecked(true);
				fl_time_tab = (FlowRadioGroup) popuView.findViewById(R.id.fl_time_tab);
				int position2=0;
				if("0".equals(timeRange)){
					position2=0;
				}else if("3".equals(timeRange)){
					position2=1;
				}else if("7".equals(timeRange)){
					position2=2;
				}else if("30".equals(timeRange)){
					position2=3;
				}
				RadioButton childAt2 = (RadioButton)fl_time_tab.getChildAt(position2);
				childAt2.setChecked(true);
				// OK is handled by this same listener in the btn_ok case, which reads the
				// fl_type_tab and fl_time_tab captured just above.
				popuView.findViewById(R.id.btn_ok).setOnClickListener(this);
				popuWindow.setFocusable(true);
				popuWindow.setOutsideTouchable(true);
				popuWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80065e8d")));
				popuWindow.showAsDropDown(title, 0, 0);
			}
				break;
			case R.id.ll_xq_choose:
				Intent i_xq = new Intent(this, XqChooseActivity.class);
				i_xq.putExtra("type", "AppWyDecoration");
				// The result returns to onActivityResult, where any code other than 222 is treated
				// as a changed selection.
				startActivityForResult(i_xq, 333);
				break;
			case R.id.btn_ok:
			// Reverse of the popup mapping, from checked index to filter value; if no button is
			// checked the old value is kept.
			for (int i = 0; i < fl_type_tab.getChildCount(); i++) {
				RadioButton child = (RadioButton) fl_type_tab.getChildAt(i);
				if (child.isChecked()) {
					switch (i) {
						case 0:
							status="ALL";
							break;
						case 1:
							status="2";
							break;
						case 2:
							status="5";
							break;
						case 3:
							status="4";
							break;
					}
				}
			}
			for (int i = 0; i < fl_time_tab.getChildCount(); i++) {
				RadioButton child = (RadioButton) fl_time_tab.getChildAt(i);
				if (child.isChecked()) {
					switch (i) {
						case 0:
							timeRange="0";
							break;
						case 1:
							timeRange="3";
							break;
						case 2:
							timeRange="7";
							break;
						case 3:
							timeRange="30";
							break;
					}
				}
			}
				if(popuWindow!=null){
					popuWindow.dismiss();
				}
				// Filters always restart from page 1; the request is sent only when a selection
				// exists.
				page = 1;
				if(mAssest!=null){
					initData(1, GET_ZX_LIST_DOWN_CODE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Counts and serves items straight from renovationList; it is only created after a successful
	 * response has set that list.
	 */
	class RenovationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return renovationList.size();
		}

		@Override
		public RenovationItem getItem(int position)
		{
			return renovationList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled through the ViewHolder stored in the view's tag, so findViewById
			// runs only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(RenovationMainActivity.this, R.layout.item_renovation_main, null);
				holder.tv_building = (TextView) convertView.findViewById(R.id.tv_building);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final RenovationItem item = getItem(position);
			holder.tv_building.setText(item.getRoomName());
			//2装修中。5装修查验。4暂停
			if("2".equals(item.getZxStatus())){
				holder.tv_status.setText("装修中");
				holder.tv_status.setTextColor(Color.parseColor("#37c856"));
				holder.tv_time.setText("装修日期"+item.getZxDate());
			}else if("5".equals(item.getZxStatus())){
				holder.tv_status.setText("装修查验");
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
				holder.tv_time.setText("预约日期"+item.getAcceptAskDate());
			}else if("4".equals(item.getZxStatus())){
				holder.tv_status.setText("装修暂停");
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
				holder.tv_time.setText("暂停日期"+item.getStopDate());
			}
					
			
			

			// The listener is reattached on every bind so a recycled row opens the item now shown
			// in it; code 222 makes a return from the detail screen reload page 1.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(RenovationMainActivity.this, HomeDatailsActivity.class);
					intent.putExtra("zxId",item.getZxId());
					intent.putExtra("zxStatus",item.getZxStatus());
					intent.putExtra("stopTime",item.getStopDate());
					startActivityForResult(intent, 222);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches the three text views of one row and is stored as that row's tag.
	 */
	class ViewHolder
	{
		private TextView tv_building;
		private TextView tv_status;
		private TextView tv_time;
	}
	
	
}
