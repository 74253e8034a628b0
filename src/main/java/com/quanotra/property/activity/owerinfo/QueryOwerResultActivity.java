/*
 * Shows the details of one entry chosen on the search screen by posting the estate id, business id
 * and business kind from its Intent, then filling a header and a list of people from the reply.
 * The reply is parsed twice: once with its entity as a string map for the header fields, and once
 * for its result list of OwerInfo rows. busiType decides whether the parking-space block appears
 * and how the building line is filled. Each row shows a person's role, name and phone numbers, and
 * tapping a number starts a call.
 */
package com.quanotra.property.activity.owerinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.OwerInfo;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class QueryOwerResultActivity extends BaseActivity implements View.OnClickListener{

	private static final int GET_CURSTMER_INFO_CODE = 0;
	
	private ListView lv_info_list;
	
	/**
	 * People from the last successful reply. The adapter reads this field directly, so it is
	 * assigned before the adapter is set.
	 */
	private List<OwerInfo> mInfoList;
	
	private LinearLayout ll_main;
	
	private LinearLayout ll_no_content;
	
	private TextView tv_car_code;

	private TextView tv_car_type;

	private LinearLayout ll_car;
	
	/**
	 * Kind taken from the Intent; only "Carport" changes behaviour on this screen.
	 */
	private String busiType;
	
	private TextView tv_building;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_query_ower_result);
		
		initView();
		getData();
	}

	private void initView(){
		TextView titleCenter=(TextView) findViewById(R.id.id_title_center);
		titleCenter.setText("查询结果");
		ImageButton btn_title_left=(ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		ll_main=$LinearLayout(R.id.ll_main);
		// The main block and the parking block both start hidden and are shown only after a
		// successful reply.
		ll_main.setVisibility(View.GONE);
		ll_no_content=$LinearLayout(R.id.ll_no_content);
		$TextView(R.id.tv_xq_name).setText(getIntent().getStringExtra("xqName"));
		tv_building=$TextView(R.id.tv_building);
		lv_info_list=$ListView(R.id.lv_info_list);
		ll_car=$LinearLayout(R.id.ll_car);
		ll_car.setVisibility(View.GONE);

		busiType=getIntent().getStringExtra("busiType");

	}
	
	private void getData(){
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp= new JsonParam();
		// These are the three extras the search screen's row tap puts into the Intent. When that
		// screen had no data loaded, getStringExtra returns null for each.
		jp.put("xqId", getIntent().getStringExtra("xqId"));
		jp.put("busiId", getIntent().getStringExtra("busiId"));
		jp.put("busiType", getIntent().getStringExtra("busiType"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.property.example/rest/cs/customer/info/getCustmerInfo",params, new TextHandler(GET_CURSTMER_INFO_CODE,QueryOwerResultActivity.this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// On failure only the dialog closes: both blocks stay hidden and no message is shown.
		dismissProgressDialog();
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_CURSTMER_INFO_CODE:
			Type type = new TypeToken<ResultList<Map<String,String>>>() {}.getType();
			ResultList<Map<String,String>> result = null;
			// A malformed body shows a toast and leaves the screen unchanged; the break exits the
			// switch before result is used.
			try {
				result = gson.fromJson(responseString, type);
			} catch (JsonSyntaxException e) {
				showShortToast("数据异常");
				break;
			}
			if(result.getResultCode() == 1) {
				if("Carport".equals(busiType)){
					ll_car.setVisibility(View.VISIBLE);
				}else{
					ll_car.setVisibility(View.GONE);
				}
				Map<String,String> map=result.getResultEntity();
				String building="";
				if(map!=null){
					// Join all values for the building line and fill the known fields
					for(String key:map.keySet()){
						if(TextUtils.isEmpty(building)){
							building=map.get(key);
						}else{
							building=building+" 、"+map.get(key);
						}

						if("carportCode".equals(key)){
							$TextView(R.id.tv_car_code).setText(map.get(key));
						}
						if("useType".equals(key)){
						$TextView(R.id.tv_use_type).setText(map.get(key));
						}
						if("cpType".equals(key)){
						$TextView(R.id.tv_car_type).setText(map.get(key));
						}
						if("roomInfo".equals(key)){
						tv_building.setText(map.get(key));
						}
						if("rentEndDate".equals(key)){
							$TextView(R.id.tv_use_time).setText(map.get(key));
						}
					}
					// For every kind except Carport, the joined text replaces whatever roomInfo
					// wrote into tv_building inside the loop. For Carport, tv_building keeps the
					// roomInfo value, or stays as it was if that key is absent.
					if(!("Carport".equals(busiType))){
						tv_building.setText(building);
					}
				}
				Type type1 = new TypeToken<ResultList<OwerInfo>>() {}.getType();
				// The same body is parsed again to read the result list, which the map-typed parse
				// above does not cover.
				ResultList<OwerInfo> result1 = gson.fromJson(responseString, type1);
				mInfoList=result1.getResultList();
				// With no people, the no-content view appears only for kinds other than Carport,
				// so a parking-space reply can show just the parking block.
				if(mInfoList==null||mInfoList.size()==0){
					if(!("Carport".equals(busiType))){
						ll_no_content.setVisibility(View.VISIBLE);
					}
					ll_main.setVisibility(View.GONE);
				}else{
					// The adapter is set only when the list has rows, so getCount never sees a
					// null mInfoList.
					lv_info_list.setAdapter(new InfoAdapter());
					ll_no_content.setVisibility(View.GONE);
					ll_main.setVisibility(View.VISIBLE);

				}
			}else if(-3 == result.getResultCode()) {
				// Ask listeners to close, then leave this screen
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				QueryOwerResultActivity.this.sendBroadcast(intent);
				finish();
			}else {
				Toast.makeText(QueryOwerResultActivity.this,result.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		}
	}
	
	class InfoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public OwerInfo getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(QueryOwerResultActivity.this, R.layout.item_ower_info_result, null);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_use_type = (TextView) convertView.findViewById(R.id.tv_use_type);
				holder.tv_owner_name = (TextView) convertView.findViewById(R.id.tv_owner_name);
				holder.tv_owner_tel = (TextView) convertView.findViewById(R.id.tv_owner_tel);
				holder.ll_tel2=(LinearLayout) convertView.findViewById(R.id.ll_tel2);
				holder.tv_owner_tel2=(TextView) convertView.findViewById(R.id.tv_owner_tel2);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the call listeners below dial this row's own numbers.
			final OwerInfo info=getItem(position);
			holder.tv_owner_name.setText(info.getUserName());
			holder.tv_owner_tel.setText(info.getMobile());
			// ACTION_CALL dials at once with no confirmation screen, which Android allows only
			// when the app holds the phone-call permission.
			holder.tv_owner_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + info.getMobile()));
					startActivity(intent);
				}
			});
			// Owner and CarOwner get the owner icon, while Relative, Caller, Other and Renter get
			// the lessee icon. Any other userType leaves the label and icon a recycled row already
			// had.
			if("Owner".equals(info.getUserType())) {
				holder.tv_use_type.setText("业主");
				holder.iv_head.setImageResource(R.drawable.icon_ower_head);
			}else if("CarOwner".equals(info.getUserType())) {
				holder.tv_use_type.setText("车主");
				holder.iv_head.setImageResource(R.drawable.icon_ower_head);
			}else if("Relative".equals(info.getUserType())) {
				holder.tv_use_type.setText("亲友");
				holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
			}else if("Caller".equals(info.getUserType())) {
				holder.tv_use_type.setText("访客");
				holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
			}else if("Other".equals(info.getUserType())) {
				holder.tv_use_type.setText("其他");
				holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
			}else if("Renter".equals(info.getUserType())) {
				holder.tv_use_type.setText("租户");
				holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
			}
			// The second number row is hidden when empty. Its click listener is set only when a
			// number exists, so a recycled row may keep an earlier listener while hidden.
			if(TextUtils.isEmpty(info.getMobile2())){
				holder.ll_tel2.setVisibility(View.GONE);
			}else{
				holder.tv_owner_tel2.setText(info.getMobile2());
				holder.ll_tel2.setVisibility(View.VISIBLE);
				holder.ll_tel2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + info.getMobile2()));
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * Holds a row's six view lookups so recycled rows reuse them.
	 */
	class ViewHolder{
		private ImageView iv_head;
		private TextView tv_use_type;
		private TextView tv_owner_name;
		private TextView tv_owner_tel;
		private LinearLayout ll_tel2;
		private TextView tv_owner_tel2;
	}
}
