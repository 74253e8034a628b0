/*
 * Lists the staff behind one attendance category for one day and clock point. onCreate reads the
 * category code from the Intent and turns it into a Chinese label for the title and count line.
 * initView builds the screen with a hidden empty-state view, and initData posts the raw code, the
 * latest stored clock point and the date. onTextSuccess fills mContactList for MyAdapter and
 * switches between the list and the empty state.
 */
package com.quanotra.property.activity.clock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.CircleImageView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**   
 * 考勤异常详细列表
 *
 */

public class ClockUnusualActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that ties the reply in onTextSuccess to the request made in initData.
	 */
	private static final int GET_ATTEND_ORG_LIST_CODE = 0;
	
	private ListView lv_staff_list;
	
	private List<Staff> mContactList;
	/**
	 * Empty-state view added to ll_main at runtime; it stays hidden until a reply brings no staff.
	 */
	private View noContent;
	private ClockPostion location;
	/**
	 * Holds the display label after onCreate's mapping. The raw code is read again from the Intent
	 * when the request is built.
	 */
	private String type;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_abnormal);
		
		location = DataSupport.findLast(ClockPostion.class);
		type = getIntent().getStringExtra("type");
		
		// Maps codes to labels, for example "CHIDAO" becomes "迟到". An unknown code stays as it is,
		// and a missing extra leaves null, which string concatenation shows as "null" in the
		// title.
		if ("QUEKA".equals(type)) {
			type = "缺卡";
		} 
		if ("CHIDAO".equals(type)) {
			type = "迟到";
		}
		if ("ZAOTUI".equals(type)) {
			type = "早退";
		}
		if ("KUANGGONG".equals(type)) {
			type = "旷工";
		}
		if ("QINGJIA".equals(type)) {
			type = "请假";
		}
		
		// initView must run first, because onTextSuccess uses lv_staff_list and noContent, which
		// are created there.
		initView();
		initData();
	}

	private void initData() {
		
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());// token值
		JsonParam jp = new JsonParam();
		// Uses the Intent extra rather than the field, because type now holds the label and the
		// query needs the code.
		jp.put("queryType", getIntent().getStringExtra("type"));// 查询类别
		// Without a stored clock point, the request leaves out clockPointId.
		if (location != null) {
			jp.put("clockPointId", location.getPointId());
		}
		jp.put("queryDate", getIntent().getStringExtra("date"));// 查询日期 :格式yyyy-MM-dd
		params.put("simpleArgs", jp);
		
		HttpClientUtils
			.newClient()
			.post("https://app.example/rest/wy/clock/getAttendOrgList",
								params,new TextHandler(GET_ATTEND_ORG_LIST_CODE, this));
	}

	private void initView() {

		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(type + "明细");

		// icon返回
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);// 设置返回图标

		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);// 设置左布局
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);// 设置返回监听

		// The total comes from the count screen's extra, not from the returned list, and defaults
		// to 0.
		int nums = getIntent().getIntExtra("nums", 0);
		$TextView(R.id.tv_person_nums).setText("共" + nums + "人" + type);
		lv_staff_list = $ListView(R.id.lv_staff_list);
		
		LinearLayout ll_main = $LinearLayout(R.id.ll_main);
		
		noContent = View.inflate(this, R.layout.no_content, null);
		
		$TextView(noContent, R.id.tv_no_content).setText("暂无记录");
		ll_main.addView(noContent);
		
		noContent.setVisibility(View.GONE);
		// Hidden until a reply returns at least one staff member.
		$TextView(R.id.tv_person_nums).setVisibility(View.GONE);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();

		switch (requestCode) {
		case GET_ATTEND_ORG_LIST_CODE:

			ResultList<Staff> result = gson.fromJson(responseString,
					new TypeToken<ResultList<Staff>>() {
					}.getType());
			
			if (result.getResultCode() == 1) {
				
				// The adapter is set before the size check; getCount treats a null list as zero
				// rows.
				mContactList = result.getResultList();
				lv_staff_list.setAdapter(new MyAdapter());
				
				if (mContactList == null || mContactList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
					lv_staff_list.setVisibility(View.GONE);
				} else {
					noContent.setVisibility(View.GONE);
					lv_staff_list.setVisibility(View.VISIBLE);
					$TextView(R.id.tv_person_nums).setVisibility(View.VISIBLE);
				}
			} else if (-3 == result.getResultCode()) {
				// For result code -3 a close broadcast is sent, but this screen stays open.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				
			}else {
				showShortToast(result.getResultMsg());
			}

			break;
		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// A failed request closes the progress dialog and shows a generic toast; the list and the
		// empty state stay as they were.
		dismissProgressDialog();
		
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null check covers an adapter created from a reply whose list was null.
			return mContactList == null ? 0 : mContactList.size();
		}

		@Override
		public Staff getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holer;
			if (convertView == null) {
				holer = new ViewHolder();
				convertView = View.inflate(ClockUnusualActivity.this,
						R.layout.item_link_men, null);

				holer.iv_link_head = (CircleImageView) convertView
						.findViewById(R.id.iv_link_head);

				holer.tv_link_name = (TextView) convertView
						.findViewById(R.id.tv_link_name);
				holer.tv_link_department = (TextView) convertView
						.findViewById(R.id.tv_link_department);
				holer.tv_link_work = (TextView) convertView
						.findViewById(R.id.tv_link_work);

				holer.ll_call = (LinearLayout) convertView
						.findViewById(R.id.ll_call);

				convertView.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
			}

			Staff staff = getItem(position);
			// 设置头像，人名，机构名称，职位名称

			// 头像
			ImageLoader.getInstance().displayImage(staff.getIcon(),
					holer.iv_link_head);
			// 联系人名字
			holer.tv_link_name.setText(staff.getStaffName());
			// 所属机构名称
			holer.tv_link_department.setText(staff.getOrgName());

			// 联系人职位
			holer.tv_link_work.setText(staff.getPositionName());

			// The call area of the shared row layout is hidden on every row of this list.
			holer.ll_call.setVisibility(View.GONE);

			return convertView;
		}
	}

	class ViewHolder {
		private CircleImageView iv_link_head;
		private TextView tv_link_name, tv_link_department, tv_link_work;
		private LinearLayout ll_call;

	}
}
