/*
 * Lets a user cancel an existing leave request. It loads the leave types and, when started with
 * order 1, the stored leave details and pictures. Each leave row appears in a list where start
 * time, end time and day count can be edited, and the result is then submitted. Submitting first
 * validates every row; a background thread then uploads local images through OSSUitls, and a
 * Handler returns to the main thread to post the cancel request with the combined URL list. All
 * three server calls come back through onTextSuccess or onTextFailure, routed by request code, and
 * the image grid shares dataList with the picker and preview screens.
 */
package com.quanotra.property.activity.leave;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.LeaveCollect;
import com.quanotra.property.entity.LeaveInfo;
import com.quanotra.property.entity.MyTime;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.DateTimePickDialogUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own click, grid item and OSS upload listener; the activity-level OSS callbacks have
 * empty bodies, and MyThread passes itself to the uploader instead.
 */
public class LeaveCancelActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,OSSUitls.OSSUploadCallback {
	private TextView tv_title_ringht,tv_inside_name;
	private ImageView iv_inside_head;
	private LinearLayout ll_inside_person;
	/**
	 * Number of real images in the grid, not counting the "000000" add slot; it is compared with
	 * uploadMaxCount to decide whether the add slot is shown.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 9;
	private LeaveAdapter mLeaveAdapter;
	private List<DictItem> typeList;
	/**
	 * Rows behind LeaveAdapter: filled from the server when order is 1, otherwise a single blank
	 * LeaveInfo.
	 */
	private List<LeaveInfo> mLeaveList = new ArrayList<LeaveInfo>();
	private Staff chooseStaff;
	/**
	 * Read from the intent; 1 means the existing leave identified by qjId is loaded on start.
	 */
	private int order = 0;
	/**
	 * Original day count of each row, at the same index as mLeaveList, used as the upper bound
	 * when the submit button validates the rows.
	 */
	private List<String> qjDayList = new  ArrayList<String>();
	private String qjId;
	private String startTime;
	private String endTime;
	private String typeLeave;
	/**
	 * Built by MyThread just before submitting: remote URLs already in the grid, followed by the
	 * newly uploaded ones; cancelSubmit reads it.
	 */
	private List<String> netPaths;
	/**
	 * Set only after the server asks for an approver (request 5000); when non-null, its id and
	 * name are sent with the cancel request.
	 */
	private Staff chooseProcessStaff;
	private String bizEntityId;
	private String xjId;

	
	/**
	 * Request codes passed to TextHandler so that onTextSuccess can tell the three responses
	 * apart.
	 */
	private static final int GET_LEAVE_TYPE_CODE = 0; /** 获取请假类型 */
	private static final int LEAVE_CANCEL_LEAVE_CODE = 1;  /** 销假 */
	private static final int GET_LEAVE_INFO_CODE = 2;  /** 获取请假信息 */
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_leave_main);
		initView();
	}
	private void initView(){
		// The order, qjId, bizEntityId and xjId extras are all read once here and reused by every
		// request.
		order = getIntent().getIntExtra("order", 0);
		qjId = getIntent().getStringExtra("qjId");
		bizEntityId = getIntent().getStringExtra("bizEntityId");
		xjId = getIntent().getStringExtra("xjId");
		((TextView) findViewById(R.id.id_title_center)).setText("销假");
		ImageButton btn_title_left =  ((ImageButton) findViewById(R.id.btn_title_left));
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		/** 显示图片的网格 */
		GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
		 /** 显示的img路径的集合 */
		dataList.add("000000");
		// The grid starts with dataList holding only the "000000" add slot, so an empty grid still
		// offers a cell for adding pictures.
		imageAdapter = new UploadImageAdapter(this, dataList);
		gv_imagelist.setAdapter(imageAdapter);
		gv_imagelist.setOnItemClickListener(this);
		gv_imagelist.setOnItemLongClickListener(this);
		$Button(R.id.btn_submit).setOnClickListener(this);
		// With order 1 the rows arrive later from getLeaveInfo; otherwise one blank row is added
		// so the list is not empty.
		if(order == 1){
			getLeaveInfo();
		}else{
			mLeaveList.add(new LeaveInfo());
		}
		mLeaveAdapter = new LeaveAdapter();
		$ListView(R.id.lv_leave_item).setAdapter(mLeaveAdapter);
		// The add-row button is hidden, so the rows shown are only those loaded or seeded here.
		$TextView(R.id.tv_add_leave).setVisibility(View.GONE);
		ll_inside_person = $LinearLayout(R.id.ll_inside_person);
		// The person section stays hidden, but the chooser row still opens
		// ApproveStaffChooseActivity, and its result fills iv_inside_head and tv_inside_name.
		ll_inside_person.setVisibility(View.GONE);
		iv_inside_head = $ImageView(R.id.iv_inside_head);
		tv_inside_name = $TextView(R.id.tv_inside_name);
		LinearLayout ll_person_choose = $LinearLayout(R.id.ll_person_choose);
		ll_person_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveCancelActivity.this,ApproveStaffChooseActivity.class);
				startActivityForResult(intent,CHOOSE_PERSON_REQUEST_CODE);
			}
		});
		// Leave types are requested in every mode, independently of getLeaveInfo.
		getType();
	}
	/**
	 * Posts qjId with queryType QJ inside simpleArgs; the progress dialog shown here is dismissed
	 * in onTextSuccess or onTextFailure, and the GET_LEAVE_INFO_CODE branch fills in the reason,
	 * pictures and rows.
	 */
	private void getLeaveInfo() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("qjId", qjId);
		jp.put("queryType", "QJ");
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.property.example/rest/wy/clock/leave/getLeaveInfo", params, new TextHandler(GET_LEAVE_INFO_CODE, this));
	}
	/**
	 * Sends the cancel request. netPaths must already have been set by MyThread, and every row is
	 * assumed to have passed the checks in onClick.
	 */
	public void cancelSubmit() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(chooseProcessStaff != null){
			params.put("approveUser", chooseProcessStaff.getStaffId());
			params.put("approveUserName", chooseProcessStaff.getStaffName());
		}
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("qjReason", $EditText(R.id.et_reason).getText().toString().trim());
		params.put("qjId", qjId);
		params.put("xjId", xjId);
		params.put("optionType", "ADD");
		params.put("bizEntityId", bizEntityId);
		// Each row becomes one JSON object holding type, begin, end and days, in list order.
		JSONArray ja = new JSONArray();
		for ( int i=0; i < mLeaveList.size(); i++) {
			JsonParam jp = new JsonParam();
			LeaveInfo leaveInfo = mLeaveList.get(i);
			jp.put("qjType", leaveInfo.getQjType());
			jp.put("qjBeginDate", leaveInfo.getQjBeginDate());
			jp.put("qjEndDate", leaveInfo.getQjEndDate());
			jp.put("qjDays", leaveInfo.getQjDays());
			ja.put(jp);
		}
		// The add slot is dropped while the request is in flight and is restored by onTextSuccess
		// or onTextFailure.
		if(dataList.contains("000000")){
			dataList.remove("000000");
		}
		// picUrlList is sent only when at least one picture URL exists.
		if(netPaths.size()>0){
			params.put("picUrlList", JsonList.toJsonList(netPaths));
		}
		params.put("qjDetailList", ja);
		HttpClientUtils.newClient().post("https://api.property.example/rest/wy/clock/leave/cancleLeave", params, new TextHandler(LEAVE_CANCEL_LEAVE_CODE, this));
	}
	/**
	 * Requests the dictionary items of type QingJiaType; on success they are stored in typeList
	 * for the type picker.
	 */
	public void getType(){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("DictType", "QingJiaType");
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.property.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_LEAVE_TYPE_CODE, this));
	}
	private void showChoosePopupWindow(final int position) {
		// Does nothing while typeList is still null, that is, before the type response arrives; an
		// empty list only shows a toast.
		if(typeList!=null){
			if (typeList.size()>0) {
				PopupSelectWindow.showItem(LeaveCancelActivity.this,
						changeSelectorInfo(typeList),
						new PopupSelectWindow.OnSelectItemListener() {
							@Override
							public void selectedData(String key, String value, int index) {
								// The chosen key is stored as the type code and the value as the
								// display name shown by the adapter.
								LeaveInfo info = mLeaveList.get(position);
								info.setQjType(key);
								info.setQjTypeName(value);
								mLeaveList.set(position, info);
								mLeaveAdapter.notifyDataSetChanged();
							}
						});
			}else{
				showShortToast("无内容");
			}
		}
	}
	/**
	 * Maps each DictItem code and name onto a SelectorInfo id and name, keeping the same order.
	 */
	private List<SelectorInfo> changeSelectorInfo(List<DictItem> chooseList) {
		List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
		for (int i = 0; i < chooseList.size(); i++) {
			SelectorInfo selectorInfo = new SelectorInfo();
			selectorInfo.setId(chooseList.get(i).getItemCode());
			selectorInfo.setName(chooseList.get(i).getItemName());
			selectorInfoList.add(selectorInfo);
		}
		return selectorInfoList;
	}
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		// Every response first dismisses the dialog and restores the add slot, so a failed submit
		// leaves the grid as it was before.
		dismissProgressDialog();
		 /** 添加一条初始化数据*/
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_LEAVE_TYPE_CODE:
			  ResultList<DictItem> resultType = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {}.getType());
			  if (resultType.getResultCode() == 1) {
					typeList = resultType.getResultList();
				}else if (resultType.getResultCode() == -3) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				}else {
					showShortToast(resultType.getResultMsg());
				}
			break;
		case LEAVE_CANCEL_LEAVE_CODE:
			ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {}.getType());
			if (result.getResultCode() == 1) {
				showShortToast("提交成功");
				// -1 is RESULT_OK, so the caller sees a successful cancel.
				setResult(-1);
				finish();
			}else if (result.getResultCode() == -3) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else  if(-1==result.getResultCode()){
				// A -1 result with otherMsg 10001 means an approver is required: the staff chooser
				// opens with request 5000, and its result stores chooseProcessStaff and submits
				// again.
				if ("10001".equals(result.getOtherMsg())) {
					Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
					startActivityForResult(intent, 5000);
					showShortToast(result.getResultMsg());
				} else {
					showShortToast(result.getResultMsg());
				}
			}else {
				showShortToast(result.getResultMsg());
			}
			break;
		case GET_LEAVE_INFO_CODE:
			ResultList<LeaveCollect> resultInfo= gson.fromJson(responseString, new TypeToken<ResultList<LeaveCollect>>() {}.getType());
			if(resultInfo.getResultCode() == 1){
				LeaveCollect leaveInfo = resultInfo.getResultEntity();
				$EditText(R.id.et_reason).setText(leaveInfo.getQjReason());
				// Server pictures take the place of the add slot; the slot is appended again only
				// below the limit. For example, 3 pictures give a count of 3 plus the slot, while
				// 9 pictures give no slot.
				if (dataList.contains("000000")) {
						dataList.remove("000000");
					}
				dataList.addAll(leaveInfo.getPicUrlList());

				uploadFileCount = dataList.size();
				if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
					dataList.add("000000");
						}
				imageAdapter.notifyDataSetChanged();

				// Rows are appended, and their original days are recorded in the same order so
				// that qjDayList.get(i) matches row i during validation.
				mLeaveList.addAll(leaveInfo.getQjDetailList());
				for (LeaveInfo info : leaveInfo.getQjDetailList()) {
					qjDayList.add(info.getQjDays());
							}
				// Turns each "yyyy-MM-dd HH:mm" value into "yyyy年MM月dd日 HH:mm" in the *Date1
				// fields, which the time pickers use as their starting value.
				for (LeaveInfo info : mLeaveList) {
					String beginTime = DateTimeHelper.formatDate(DateTimeHelper.formatString(info.getQjBeginDate(),"yyyy-MM-dd HH:mm"),"yyyy年MM月dd日 HH:mm");
					String endTime = DateTimeHelper.formatDate(DateTimeHelper.formatString(info.getQjEndDate(),"yyyy-MM-dd HH:mm"),"yyyy年MM月dd日 HH:mm");
					info.setQjBeginDate1(beginTime);
					info.setQjEndDate1(endTime);
								}
				mLeaveAdapter.notifyDataSetChanged();
			}else if(resultInfo.getResultCode() == -3){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else {
				showShortToast(resultInfo.getResultMsg());
			}

			break;
		}
	}
	/**
	 * Builds "date HH:mm" from the popup's choice; a type of 1 sets the row's begin time, any
	 * other value sets its end time.
	 */
	private void showChooseTimePopupWindow(final int type, final int position) {
		PopupSelectTimeWindow timePopu = new PopupSelectTimeWindow();
		timePopu.showItem(this, new PopupSelectTimeWindow.OnSelectTimeListener() {
			@Override
			public void selectedData(MyTime time, String AM, String hour, String minute) {
				Calendar nowCalendar = Calendar.getInstance();
				int h = Integer.valueOf(hour);
				// 下午的小时换算为24小时制
				if ("下午".equals(AM)) {
					// For example, afternoon hour "3" becomes 15, and afternoon hour "12" becomes
					// 24, which is then reset to 0.
					h = Integer.valueOf(hour) + 12;
					if (h == 24) {
						h = 0;
					}
				}
				// Pads the hour to two digits, so 7 becomes "07"; minute is used as the popup
				// returns it.
				String s = h < 10 ? "0" + h : String.valueOf(h);
				LeaveInfo info = mLeaveList.get(position);
				// The year comes from the current calendar and the month and day from the picked
				// MyTime, normalised through strToDate and dateToStr.
				Date dataStr = DateTimeHelper.strToDate(nowCalendar.get(Calendar.YEAR) + "-" + time.getMonth() + "-" + time.getData());
				String dateToStr = DateTimeHelper.dateToStr(dataStr);
				String chooseTime = dateToStr + " " + s + ":" + minute;
				// type为1时设置开始时间，否则设置结束时间
				if (type == 1) {
					info.setQjBeginDate(chooseTime);
				} else {
					info.setQjEndDate(chooseTime);
				}
				mLeaveList.set(position, info);
				mLeaveAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Renders mLeaveList; edits in a row write straight back into that row's LeaveInfo and then
	 * refresh the list.
	 */
	class LeaveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLeaveList.size();
		}
		@Override
		public LeaveInfo getItem(int position) {
			return mLeaveList.get(position);
					}
		@Override
		public long getItemId(int position) {
			return position;
				}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(LeaveCancelActivity.this, R.layout.item_leave_mian_list, null);
				holder.ll_cut = (LinearLayout) convertView.findViewById(R.id.ll_cut);
				holder.tv_leave_type = (TextView) convertView.findViewById(R.id.tv_leave_type);
				holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
				holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
				holder.et_leave_day_num = (EditText) convertView.findViewById(R.id.et_leave_day_num);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// ll_cut is hidden on the first row and shown on every later row.
			if (position == 0) {
				holder.ll_cut.setVisibility(View.GONE);
			} else {
				holder.ll_cut.setVisibility(View.VISIBLE);
			}
			final LeaveInfo info = getItem(position);
			// Empty fields show prompt text in the hint colour; filled fields show the value in
			// black_de.
			if( !TextUtils.isEmpty(info.getQjTypeName())){
				holder.tv_leave_type.setText(info.getQjTypeName());
				holder.tv_leave_type.setTextColor(getResources().getColor(R.color.black_de));
			}else{
				holder.tv_leave_type.setText("请选择请假类型");
				holder.tv_leave_type.setTextColor(getResources().getColor(R.color.hint_text));
			}
			if( !TextUtils.isEmpty(info.getQjBeginDate())){
				holder.tv_start_time.setText(info.getQjBeginDate());
				holder.tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
			}else{
				holder.tv_start_time.setText("请选择开始时间");
				holder.tv_start_time.setTextColor(getResources().getColor(R.color.hint_text));
			}
			if( !TextUtils.isEmpty(info.getQjEndDate())){
				holder.tv_end_time.setText(info.getQjEndDate());
				holder.tv_end_time.setTextColor(getResources().getColor(R.color.black_de));
			}else{
				holder.tv_end_time.setText("请选择结束时间");
				holder.tv_end_time.setTextColor(getResources().getColor(R.color.hint_text));
			}
			// The delete icon is always hidden, so rows cannot be removed here.
			holder.iv_delete.setVisibility(View.GONE);
			// The leave type is fixed for a cancellation; tapping it only shows a toast.
			holder.tv_leave_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showShortToast("销假不能改变请假类型");
				}
			});
			holder.tv_start_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String initStartDateTime="";
					// The picker is seeded with the display-format begin time; its callback
					// returns the stored value as time and the display value as time1.
					if(!TextUtils.isEmpty(info.getQjBeginDate1())){
						initStartDateTime = info.getQjBeginDate1();
					}
					DateTimePickDialogUtils data = new DateTimePickDialogUtils(
							LeaveCancelActivity.this, initStartDateTime);
					data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
						@Override
						public void getTime(String time, String time1) {
							info.setQjBeginDate(time);
							info.setQjBeginDate1(time1);
							mLeaveList.set(position, info); 
							mLeaveAdapter.notifyDataSetChanged();
						}
					});
				}
			});
			holder.tv_end_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String initEndDateTime="";
					// Mirrors the start-time picker, using the end-date fields instead.
					if(!TextUtils.isEmpty(info.getQjEndDate1())){
						initEndDateTime = info.getQjEndDate1();
					}
					DateTimePickDialogUtils data = new DateTimePickDialogUtils(
							LeaveCancelActivity.this, initEndDateTime);
					data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
						@Override
						public void getTime(String time, String time1) {
							info.setQjEndDate(time);
							info.setQjEndDate1(time1);
							mLeaveList.set(position, info); 
							mLeaveAdapter.notifyDataSetChanged();
						}
							});
					}
				});
			// Recycled views keep their previous watcher in the EditText tag. It is removed before
			// setText; otherwise setText would fire the old watcher and write this row's days into
			// another row, and watchers would pile up.
			if(holder.et_leave_day_num.getTag() instanceof TextWatcher){
				holder.et_leave_day_num.removeTextChangedListener((TextWatcher) holder.et_leave_day_num.getTag());
			}
			holder.et_leave_day_num.setText(info.getQjDays());
			TextWatcher  watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The row is looked up at edit time by the position captured when this view
					// was bound.
					LeaveInfo info = mLeaveList.get(position);
					info.setQjDays(s.toString());
					mLeaveList.set(position, info);
				}
			};
			holder.et_leave_day_num.addTextChangedListener(watcher);
			holder.et_leave_day_num.setTag(watcher);
			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_submit:
			// A non-empty reason is required before any row is checked.
			String reason = $EditText(R.id.et_reason).getText().toString().trim();
			if (TextUtils.isEmpty(reason)) {
				showShortToast("请输入申请理由");
				return;
			}
			boolean isPass = true;
			double dateNum = 0;
			// Stops at the first failing row and shows one toast. The checks run in this order:
			// type, begin, end, days present, days numeric, days not above the original.
			for (int i = 0; i < mLeaveList.size(); i++) {
				LeaveInfo leaveInfo = mLeaveList.get(i);
				String qjType = leaveInfo.getQjType();
				String qjBeginDate = leaveInfo.getQjBeginDate();
				String qjEndDate = leaveInfo.getQjEndDate();
				String qjDays = leaveInfo.getQjDays();
				if (TextUtils.isEmpty(qjType)) {
					showShortToast("请选择请假类型");
					isPass = false;
					break;
				}
				if (TextUtils.isEmpty(qjBeginDate)) {
					showShortToast("请选择开始时间");
					isPass = false;
					break;
				}
				if (TextUtils.isEmpty(qjEndDate)) {
					showShortToast("请选择结束时间");
					isPass = false;
					break;
				}
				if (TextUtils.isEmpty(qjDays)) {
					showShortToast("请填写请假天数");
					isPass = false;
					break;
				}
				double parseDouble;
				try {
					parseDouble = Double.parseDouble(qjDays);
				} catch (NumberFormatException e) {
					showShortToast("请填写请假天数");
					isPass = false;
					break;
				}
				// For example, an original 3 days allows 2.5 but rejects 3.5.
				Double valueOf = Double.parseDouble(qjDayList.get(i));
				if(parseDouble > valueOf){
					showShortToast("请假天数不能比原来多");
					isPass = false;
					break;
				}
				dateNum += parseDouble;
			}
			if (isPass) {
				// The progress dialog is tied to the submit button, and uploading runs off the
				// main thread in MyThread.
				showProgressDialog($Button(R.id.btn_submit),"", false);
				new MyThread().start();
			}
			break;
		case R.id.tv_add_leave:
			mLeaveList.add(new LeaveInfo());
			mLeaveAdapter.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * Parses both strings as "yyyy-MM-dd HH:mm:ss" and returns true when lateTime is earlier than
	 * beforTime.
	 */
	public Boolean timeThan(String beforTime, String lateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date bt = null;
		Date et = null;
		try {
			bt = sdf.parse(beforTime);
			et = sdf.parse(lateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return et.before(bt) ? true : false;
	}
	/**
	 * Uploads the local images in the background and then signals mHandler: message 0 to submit, 1
	 * on upload failure.
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
		@Override
		public void run() {
			super.run();
			// The add slot must not be treated as a local file to upload.
			if (dataList.contains("000000")) {
				dataList.remove("000000");
			}
			netPaths = new ArrayList<String>();
			List<String> mImg2 = new ArrayList<String>();
			for (String url : dataList) {
				// Paths starting with "http" are already remote and kept as they are; all others
				// are uploaded to the location at OSSUitls.addressArr[0].
				if (url.startsWith("http")) {
					netPaths.add(url);
				} else {
					mImg2.add(url);
				}
			}
			List<String> imgList = OSSUitls.asyncUploadFiles(this, mImg2,
					OSSUitls.addressArr[0]);
			// Fewer URLs back than files sent counts as failure; for example, 3 local files with 2
			// URLs returned sends message 1 and nothing is submitted.
			if (imgList.size() < mImg2.size()) {
				mHandler.sendEmptyMessage(1);
				return;
			}
			// On success netPaths holds the remote URLs first, then the newly uploaded ones, and
			// message 0 leads to cancelSubmit.
			netPaths.addAll(imgList);
			mHandler.sendEmptyMessage(0);
		}
		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize,
							   long totalSize) {
		}
		@Override
		public void onFailure(PutObjectRequest request,
							  ClientException clientExcepion,
							  ServiceException serviceException) {

		}
	}
	@Override
	public void onFailure(PutObjectRequest request,
			ClientException clientExcepion, ServiceException serviceException) {
	}
	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
	}
	@Override
	public void onProgress(PutObjectRequest request, long currentSize,
			long totalSize) {
	}
	/**
	 * Created with the activity, so it handles messages on the main thread. Message 1 restores the
	 * add slot, clears the dialog and reports the failure; any other message submits.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (!dataList.contains("000000")) {
					dataList.add("000000");
				}
				dismissProgressDialog();
				showShortToast("上传失败");
				return;
			}
			cancelSubmit();
		}
	};
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// On network failure the add slot is restored, the dialog dismissed and a generic failure
		// toast shown, whichever request it was.
		super.onTextFailure(requestCode, headers, responseString, throwable);
		 /** 添加一条初始化数据*/
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		dismissProgressDialog();
		showShortToast("请求失败");
	}
	/**
	 * Request code for the person chooser opened from ll_person_choose.
	 */
	protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results are handled. Image codes are processed first, then the add slot
		// is restored if there is room and the grid refreshed, and after that the staff codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Code 10 returns a list of selected paths that replaces the grid contents through
			// loadAdpater.
			case 10:
				if (intent != null) {
					ArrayList<String> list = intent.getStringArrayListExtra("select_result");
					if (list != null && !list.isEmpty()) {
						loadAdpater(list);
					}
				}
				break;
			// Code 200 is a single image. A gallery Uri is resolved to a file path, and mImagePath
			// is used when there is no data or no path could be found.
			case 200:
				String imagePath;
				if (intent != null && intent.getData() != null) {
					Uri uri = intent.getData();
					Cursor cursor = getContentResolver().query(uri,
							new String[] { "_data" },
							null, null, null);
					// 某些版本获取的相册返回的uri在cursor查询时会为null
					if (cursor == null) {
						uri = APPUtils.getUri(this, intent);
					} else {
						cursor.close();
					}
					// 通过生成的Uri查找路径
					imagePath = APPUtils.getFilePathByFileUri(this, uri);
					if (imagePath == null || "".equals(imagePath)) {
						imagePath = mImagePath;
					}
				} else {
					// 拍照返回的结果
					imagePath = mImagePath;
				}
				uploadFileCount++;
				dataList.add(imagePath);
				// The slot is removed here and re-added after the switch, which keeps the add cell
				// at the end of the list.
				if (dataList.contains("000000")) {
					dataList.remove("000000");
				}
				break;
			case 1011:
				if (intent!=null) {
					// Code 1011 comes back from the preview screen with the edited list, which
					// replaces the grid and resets the count.
					dataList.clear();
					List<String> mList = intent.getStringArrayListExtra("imgUrl");
					if (mList!=null) {
						dataList.addAll(mList);
					}
					uploadFileCount = dataList.size();
				}
				break;
			}
			// For example, a count of 8 gets the add slot appended, and a count of 9 does not.
			if (!dataList.contains("000000")
					&& uploadFileCount < uploadMaxCount) {
				dataList.add("000000");
					}
			imageAdapter.update(dataList);
			switch (requestCode) {
			case 5000:
				if (intent != null) {
					// Once the approver is chosen, the cancel request is sent again at once,
					// reusing the netPaths from the earlier upload.
					chooseProcessStaff = (Staff) intent.getExtras().getSerializable("choose_staff");
					showProgressDialog("");
					cancelSubmit();
				}
				break;
			case CHOOSE_PERSON_REQUEST_CODE:
				if (intent != null) {
					Staff staff = (Staff) intent.getExtras().getSerializable("choose_staff");
					// The chosen staff's icon and name are shown, and the staff is kept in
					// chooseStaff.
					ImageLoader.getInstance().displayImage(staff.getIcon(),iv_inside_head);
					tv_inside_name.setText(staff.getStaffName());
					tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
					chooseStaff = staff;
				}
				break;
			}
		}
	}
	/**
	 * Replaces dataList with the given paths minus any add slot, and sets uploadFileCount from
	 * paths.size() as passed in.
	 */
	private void loadAdpater(ArrayList<String> paths) {
		uploadFileCount = paths.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		if (paths.contains("000000")) {/** 添加图片路径时，移除该标识*/
			paths.remove("000000");
		}
		dataList.addAll(paths);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String img = (String) parent.getItemAtPosition(position);
		if ("000000".equals(img)) {
			if (uploadFileCount < uploadMaxCount) {
				showPictureDailog(LeaveCancelActivity.this, true,dataList);
			} else {
				Intent intent = new Intent(LeaveCancelActivity.this,UpImageShowActivity.class);
				intent.putStringArrayListExtra("imgUrl", dataList);
				intent.putExtra("position", position);
				startActivityForResult(intent, 1011);
			}
		} else {
			Intent intent = new Intent(LeaveCancelActivity.this,UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1011);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		String img = (String) parent.getItemAtPosition(position);
		if (!"000000".equals(img)) {
			dataList.remove(position);
			uploadFileCount--;
			if (!dataList.contains("000000")) {
				dataList.add("000000");
					}
			imageAdapter.update(dataList);
			}
		return true;
	}
	/**
	 * Holds one row's views, so a recycled convertView skips repeated findViewById calls.
	 */
	class ViewHolder {
		private LinearLayout ll_cut;
		private TextView tv_leave_type, tv_start_time, tv_end_time;
		private EditText et_leave_day_num;
		private ImageView iv_delete;

	}
}
