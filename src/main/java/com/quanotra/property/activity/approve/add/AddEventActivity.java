/*
 * Builds an incident report form. On start it requests the project list and two dictionary lists
 * (incident types and urgency levels), and onTextSuccess routes each response by its request code
 * into maps that later feed the selection popups. Each choice the user makes is written straight
 * into the shared putParams, which collects project, type, urgency, date, reporter and image
 * fields until submission. The OK button validates the visible fields, then MyThread uploads the
 * grid's images and mHandler either reports an upload failure or calls eventSubmitContent. A -1
 * result with other message "10001" sends the user to pick an approver, after which
 * onActivityResult posts the same putParams again.
 */
package com.quanotra.property.activity.approve.add;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.MyTime;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.Xq;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimePickDialogUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, item-click, long-click, HTTP text and upload callback, so every tap and
 * response funnels into the overridden methods below.
 */
public class AddEventActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,OSSUitls.OSSUploadCallback  {
	/**
	 * Number of images in the grid, not counting the marker entry "000000"; it is compared with
	 * uploadMaxCount to decide whether the marker tile, and so the chance to add another picture,
	 * is shown.
	 */
	private int uploadFileCount = 0;
	/**
	 * Image cap: once uploadFileCount reaches 9, onActivityResult stops re-adding the marker, so
	 * adding is no longer offered from the grid.
	 */
	private int uploadMaxCount = 9;
	/**
	 * Request body shared by every selection callback and by both submit paths; it is created once
	 * in onCreate and never reset, so a resubmit after choosing an approver carries every earlier
	 * field plus approveUser.
	 */
	private RequestParams putParams;
	private ImageView iv_submit_head;
	private TextView tv_submit_name;
	/**
	 * Request codes handed to each TextHandler; onTextSuccess switches on them to tell which
	 * response arrived.
	 */
	private static final int GET_APPLY_TYPE_COSE = 1;
	private static final int GET_DEPARTMENT_LIST_COSE = 2;
	private static final int GGET_XQ_LIST_COSE = 3;
	private static final int GET_APPLY_LEVEL_COSE = 4;
	private static final int SUBMIT_EVENT_APPLY_COSE = 5;
	/**
	 * TYPE_KEY and DEGREE_KEY are sent as the DictType of the dictionary request, and the popups
	 * store the chosen id in putParams under the key they were opened with, so renaming a key
	 * changes both the query and the submitted field name.
	 */
	private static final String XQ_KEY = "xqId";
	private static final String TYPE_KEY = "accidentType";
	private static final String DEPARTMENT_KEY = "applyOrg";
	private static final String DEGREE_KEY  = "emergencyDegree";
	/**
	 * Dictionary lists keyed by dictionary type, filled only when the matching request returns
	 * result code 1; until then the popup for that key does nothing when tapped.
	 */
	private Map<String, List<DictItem>> chooseMapList = new HashMap<String, List<DictItem>>();
	/**
	 * Project list held under XQ_KEY, filled by the project list response.
	 */
	private Map<String, List<Xq>> xqMapList = new HashMap<String, List<Xq>>();
	private EditText edi_notice_content;
	private EditText notice_title;
	private String project,degree,department,type,title,content,time;
	/**
	 * Gate on the OK button: cleared when a submission starts and set back on request failure, on
	 * the submit response and on an image upload failure, so a second tap while work is in
	 * progress is ignored.
	 */
	private Boolean canClick = true;
	/**
	 * chooseStaff is the approver picked after the server asks for one; staffSubmit is the
	 * reporter picked from the head image and is required before submitting.
	 */
	private Staff chooseStaff,staffSubmit;
	private List<String> pathList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_event);
		// putParams is built before initView so that every later selection callback has a body to
		// write into.
		putParams = HttpClientUtils.getBaseRequestParams(this);
		initView();
	}

	/**
	 * Wires the title bar, the image grid and the selection rows, then starts the three list
	 * requests.
	 */
	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("事件上报");
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		
		GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
		
		$Button(R.id.btn_ok).setOnClickListener(this);
		
		// Seed the grid with the marker entry so an empty form still shows one tile to tap for
		// adding pictures.
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this, dataList);
		gv_imagelist.setAdapter(imageAdapter);
		gv_imagelist.setOnItemClickListener(this);
		gv_imagelist.setOnItemLongClickListener(this);
		
		$LinearLayout(R.id.ll_select_project).setOnClickListener(this);
		$LinearLayout(R.id.ll_select_type).setOnClickListener(this);
		$LinearLayout(R.id.ll_select_time).setOnClickListener(this);
		$LinearLayout(R.id.ll_select_degree).setOnClickListener(this);
		 iv_submit_head = $ImageView(R.id.iv_submit_head);
		 iv_submit_head.setOnClickListener(this);
		 tv_submit_name =$TextView( R.id.tv_submit_name);
		// The three requests may answer in any order; each response lands under its own map key,
		// so the order does not matter.
		getProject();
		getApplyType();
		getApplyLevel();
	}
	// 获取事件类型
	private void getApplyType() {
		// Skipped entirely when no user is cached, which leaves the type popup inert; otherwise
		// asks for dictionary items of type accidentType, answered under GET_APPLY_TYPE_COSE.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils
					.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam jp = new JsonParam();
			jp.put("DictType", TYPE_KEY);
			params.put("simpleArgs", jp); // 业务类型code
			HttpClientUtils.newClient().post("https://app.property.example/rest/wy/pub/getDictItemList",
					params, new TextHandler(GET_APPLY_TYPE_COSE, this));
		}

	}
	// 获取紧急程度
	private void getApplyLevel() {
		// Same dictionary request as getApplyType but for emergencyDegree; its response fills the
		// urgency popup.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils
					.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam jp = new JsonParam();
			jp.put("DictType", DEGREE_KEY);
			params.put("simpleArgs", jp); // 业务类型code
			HttpClientUtils.newClient().post("https://app.property.example/rest/wy/pub/getDictItemList",
					params, new TextHandler(GET_APPLY_LEVEL_COSE, this));
		}
	}
	//获取项目列表
	private void getProject(){
		// Requests the projects for the cached user; the response fills xqMapList under XQ_KEY.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils
					.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			HttpClientUtils.newClient().post("https://app.property.example/rest/wy/user/getMgrXqList", params,
					new TextHandler(GGET_XQ_LIST_COSE, this));
		}
	}
	//事件上报
	private void eventSubmitContent(){
		
		// Adds the text fields to putParams, which by now holds whatever the popups and the upload
		// thread wrote; APPCache.user must be set here, as it is read without the check the
		// loaders use.
		putParams.put("tokenId", APPCache.user.getTokenId());
		putParams.put("accidentName", title);//事件名称
		putParams.put("accidentContent", content);//事件说明
		// inUser is only added when a reporter was chosen; the OK handler already refuses to start
		// without one.
		if (staffSubmit != null) {
			putParams.put("inUser", staffSubmit.getStaffId());//上报人ID
		}
		HttpClientUtils.newClient().post("https://app.property.example/rest/wy/work/accident/accidentSubmit", putParams, new TextHandler(SUBMIT_EVENT_APPLY_COSE,this));
	}
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Any request failure, including a loader's, re-enables the OK button and restores the
		// marker tile, which the upload thread removes before submission.
		canClick = true;
		if(!dataList.contains("000000")){
			dataList.add("000000");
		}
		dismissProgressDialog();
		showShortToast("请求失败");
	}
	// 显示未选popwindow
	private void showChoosePopupWindow(final String currentKey) {
		// Returns silently while the lists have not arrived or the key was never loaded, for
		// example when the type request failed or no user was cached.
		if (chooseMapList.isEmpty()) {
			return;
		}
		if (!chooseMapList.containsKey(currentKey)) {
			return;
		}
		List<DictItem> chooseList = chooseMapList.get(currentKey);
		// A loaded but empty list shows the 无内容 toast instead of an empty popup.
		if (chooseList.size() != 0) {
			PopupSelectWindow.showItem(this, changeSelectorInfo(chooseList),
					new PopupSelectWindow.OnSelectItemListener() {

						@Override
						public void selectedData(String key, String value,
								int checkPosition) {
							if (TYPE_KEY.equals(currentKey)) {
							$TextView(R.id.tv_type).setText(value);
							$TextView(R.id.tv_type).setTextColor(
									getResources().getColor(R.color.black_de));
							}else if(DEGREE_KEY.equals(currentKey)){
								$TextView(R.id.tv_event_degree).setText(value);
								$TextView(R.id.tv_event_degree).setTextColor(
										getResources().getColor(R.color.black_de));
							}else if (XQ_KEY.equals(currentKey)) {
								$TextView(R.id.tv_business_time).setText(value);
								$TextView(R.id.tv_business_time).setTextColor(
										getResources().getColor(R.color.black_de));
							}
							// The popup's key is the item code set by changeSelectorInfo, so the
							// server receives the code while the view shows the name.
							putParams.put(currentKey, key);
						}
					});
		} else {
			showShortToast("无内容");
		}
	}
	// 显示选择项目时间
	private void showChooseTimePopupWindow() {
		// Builds accidentDate from a month, day and 12-hour pick using the current year, writing a
		// display form to the label and a year-month-day hour:minute form to putParams.
		PopupSelectTimeWindow timePopu = new PopupSelectTimeWindow();
		timePopu.showItem(this, new PopupSelectTimeWindow.OnSelectTimeListener() {
			@Override
			public void selectedData(MyTime time, String AM, String hour,
					String minute) {

				Calendar nowCalendar = Calendar.getInstance();
				String s;
				int h = Integer.valueOf(hour);

				// Converts afternoon hours to 24-hour form: "3" with 下午 gives 15, and "12" with 下午
				// gives 24, which is folded to 0; morning values are kept as given.
				if ("下午".equals(AM)) {
					h = (Integer.valueOf(hour) + 12);
					if (h == 24) {
						h = 0;
					}
				}
				// Pads single-digit hours, so 7 becomes "07"; the minute is used as the popup
				// supplied it.
				if (h < 10) {
					s = "0" + h;
				} else {
					s = String.valueOf(h);
				}

				$TextView(R.id.tv_business_time).setText(
								nowCalendar.get(Calendar.YEAR) + "年"
										+ time.getMonth() + "月"
										+ time.getData() + "日" + s + ":"
										+ minute);
				$TextView(R.id.tv_business_time).setTextColor(
						getResources().getColor(R.color.black_de));

				putParams.put("accidentDate", nowCalendar.get(Calendar.YEAR)
						+ "-" + time.getMonth() + "-" + time.getData() + " "
						+ s + ":" + minute);
			}
		});
	}
	// 显示项目popwindow
	private void showChooseXqPopupWindow(final String xqKey) {
		// Same guards as showChoosePopupWindow: nothing happens until the project list has loaded.
		if (xqMapList.isEmpty()) {
			return;
		}
		if (!xqMapList.containsKey(xqKey)) {
			return;
		}
		List<Xq> chooseList = xqMapList.get(xqKey);
		if (chooseList.size() != 0) {
			PopupSelectWindow.showItem(this,
					changeXqSelectorInfo(chooseList),
					new PopupSelectWindow.OnSelectItemListener() {
						@Override
						public void selectedData(String key, String value,
								int checkPosition) {
							if (XQ_KEY.equals(xqKey)) {
								$TextView(R.id.tv_project).setText(value);
								$TextView(R.id.tv_project).setTextColor(
										getResources().getColor(
												R.color.black_de));
							}
							// Stores the chosen project's xqId in putParams under xqId.
							putParams.put(xqKey, key);
						}
					});
		} else {
			showShortToast("无内容");
		}
	}

	/**
	 * Maps projects to popup entries with xqId as the id and xqName as the label, keeping list
	 * order.
	 */
	private List<SelectorInfo> changeXqSelectorInfo(List<Xq> chooseList) {
		List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
		for (int i = 0; i < chooseList.size(); i++) {
			SelectorInfo selectorInfo = new SelectorInfo();
			selectorInfo.setId(chooseList.get(i).getXqId());
			selectorInfo.setName(chooseList.get(i).getXqName());
			selectorInfoList.add(selectorInfo);
		}
		return selectorInfoList;
	}

	/**
	 * Maps dictionary items to popup entries: itemCode becomes the id that is later submitted,
	 * itemName the shown label.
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
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);

		// Every successful response, not only the submit one, re-adds the marker if missing; this
		// restores the add tile after MyThread removed it for upload.
		if(!dataList.contains("000000")){
			dataList.add("000000");
		}
		dismissProgressDialog();
		Gson gson = new Gson();
		// Each loader branch follows one pattern: result code 1 stores the list, -3 broadcasts
		// ACTION_LINKLIST with tab=close and closes this screen, and anything else shows the
		// server's message.
		switch (requestCode) {
		case GET_APPLY_TYPE_COSE:
			ResultList<DictItem> resultType = gson.fromJson(responseString,
					new TypeToken<ResultList<DictItem>>() {
					}.getType());
			if (resultType.getResultCode() == 1) {
				List<DictItem> typeList = resultType.getResultList();
				chooseMapList.put(TYPE_KEY, typeList);
			}else if(resultType.getResultCode()==-3){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else{
				showShortToast(resultType.getResultMsg());
			}
			break;
		 case GET_DEPARTMENT_LIST_COSE: //获取处理部门
		ResultList<DictItem> resultOrg = gson.fromJson(responseString,
				new TypeToken<ResultList<DictItem>>() {
				}.getType());
		if (resultOrg.getResultCode() == 1) {
			List<DictItem> orgList = resultOrg.getResultList();
			chooseMapList.put(DEPARTMENT_KEY, orgList);
		} else if(resultOrg.getResultCode()==-3){

			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		}else{
			showShortToast(resultOrg.getResultMsg());
		}
		break;
		 case GGET_XQ_LIST_COSE: //获取项目
		ResultList<Xq> resultXq = gson.fromJson(responseString,
				new TypeToken<ResultList<Xq>>() {
				}.getType());
		if (resultXq.getResultCode() == 1) {
			List<Xq> timeList = resultXq.getResultList();
			xqMapList.put(XQ_KEY, timeList);
		}else if(resultXq.getResultCode()==-3){
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		}
		 else{
			showShortToast(resultXq.getResultMsg());
		}
		break;

			case GET_APPLY_LEVEL_COSE:
				ResultList<DictItem> resultDegree = gson.fromJson(responseString,new TypeToken<ResultList<DictItem>>() {}.getType());
				if (resultDegree.getResultCode() == 1) {
					List<DictItem> degreeList = resultDegree.getResultList();
					chooseMapList.put(DEGREE_KEY, degreeList);
				} else if(resultDegree.getResultCode()==-3){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else{
					showShortToast(resultDegree.getResultMsg());
				}
				break;
			case SUBMIT_EVENT_APPLY_COSE:
			{  // 提交事件上报
				// The button is re-enabled before parsing, so even a rejected submission can be
				// retried.
				canClick = true;
				ResultList<?> result1 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
				}.getType());
				dismissProgressDialog();
				// On success a refresh broadcast with refresh_type 0 goes out before the screen
				// closes.
				if (result1.getResultCode() == 1) {
					showShortToast("发布成功");
					Intent intent = new Intent("ACTION_REFREESH_WORK");
					intent.putExtra("refresh_type", "0");
					sendBroadcast(intent);
					finish();
				}else if(result1.getResultCode()==-3){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					// A -1 result with other message "10001" opens the staff chooser under request
					// 5000; onActivityResult then resubmits putParams with the chosen approver
					// added.
					if(-1 == result1.getResultCode()){
						if("10001".equals(result1.getOtherMsg())){
							Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
							startActivityForResult(intent, 5000);
							showShortToast(result1.getResultMsg());
						} else {
							showShortToast(result1.getResultMsg());
						}
					} else {
						showShortToast(result1.getResultMsg());
					}
				}
			}
				break;
			default:
				break;
		}
	}

	/**
	 * The activity's own upload callbacks do nothing; MyThread passes itself as the callback to
	 * the uploader.
	 */
	@Override
	public void onProgress(PutObjectRequest request, long currentSize,long totalSize) {
		
	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		
	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientExcepion,
			ServiceException serviceException) {
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Tapping the marker opens the picture dialog only while fewer than 9 images are present;
		// tapping a real image opens the preview with the whole list, whose edited list comes back
		// under request 1011.
		String img = (String) parent.getItemAtPosition(position);
		
		if("000000".equals(img) && uploadFileCount < uploadMaxCount){
			showPictureDailog(this, true, dataList);
		}else if(!"000000".equals(img)){
			//查看大图
			Intent intent = new Intent(this,UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent,1011);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only RESULT_OK results are processed, but the marker check and adapter refresh at the
		// end run for every result, including cancelled ones.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 本地相册
				case 200: {

					String imagePath;
					if (intent != null && intent.getData() != null) {
						Uri uri = intent.getData();
						// Probes the chosen Uri with a media query; when no cursor comes back,
						// APPUtils.getUri derives another Uri from the intent before the file path
						// is resolved.
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						if (cursor == null) {
							// 部分系统查询结果可能为null
							uri = APPUtils.getUri(this, intent);
						} else {
							cursor.close();
						}
						imagePath = APPUtils.getFilePathByFileUri(this, uri);
						// If no path is resolved, or the intent carries no data, mImagePath is
						// used instead.
						if (imagePath == null || "".equals(imagePath)) {
							imagePath = mImagePath;
						}
					} else {
						imagePath = mImagePath;
					}

					// The marker is removed here and re-added after the switch only while the
					// count stays below 9, so it ends up last in the grid; with 8 images, adding a
					// 9th removes it for good.
					uploadFileCount++;
					dataList.add(imagePath);
					if(dataList.contains("000000")){
						dataList.remove("000000");
					}
					break;
				}
				case 10:{
					if (intent != null) {
						// A multi-select result replaces the grid contents via loadAdpater.
						ArrayList<String> list = intent.getStringArrayListExtra("select_result");
						if (list !=null && !list.isEmpty()) {
							loadAdpater(list);
						}
					}
					break;
				}
				//查看大图返回
				case 1011:{
					if (intent != null) {
						// The preview screen returns the remaining list, so the grid is rebuilt
						// from it and the count taken from its size before the marker is re-added
						// below.
						dataList.clear();
						List<String> mList = intent.getStringArrayListExtra("imgUrl");
						if (mList != null) {
							dataList.addAll(mList);
						}
						uploadFileCount = dataList.size();
					}
					break;
				}

				default:
					break;
			}
			// 选择审批人返回，重新提交
			if(requestCode == 5000){
				if(intent!=null){
					chooseStaff =(Staff) intent.getExtras().getSerializable("choose_staff");
					if(chooseStaff !=null){
						showProgressDialog("");
						putParams.put("approveUser", chooseStaff.getStaffId());// 审批的人员ID
						putParams.put("approveUserName", chooseStaff.getStaffName());// 审批的人员姓名
						L.d("提交",putParams.toString());
						HttpClientUtils.newClient().post("https://app.property.example/rest/wy/work/accident/accidentSubmit",
								putParams, new TextHandler(SUBMIT_EVENT_APPLY_COSE,this));
					}

				}
			}

			// The reporter picked from the head image is shown and kept as staffSubmit, which
			// becomes inUser on submission.
			if(requestCode == 1000){
				if(intent!=null){
					Staff staff = (Staff) intent.getExtras().getSerializable("choose_staff");
					ImageLoader.getInstance().displayImage(staff.getIcon(), iv_submit_head);
					tv_submit_name.setText(staff.getStaffName());
					tv_submit_name.setTextColor(getResources().getColor(R.color.text_6));
					staffSubmit=staff;
				}
			}
		}

		// Re-adds the marker at the end of the list when there is room for more images, then
		// refreshes the grid.
		if(!dataList.contains("000000") && uploadFileCount < uploadMaxCount){
			dataList.add("000000");
		}
		imageAdapter.update(dataList);
	}


	
	/**
	 * Replaces dataList with the selected paths and drops any marker among them; uploadFileCount
	 * is taken from the list size as received, and onActivityResult re-adds the marker afterwards
	 * if under the limit.
	 */
	private void loadAdpater(ArrayList<String> paths){
		uploadFileCount = paths.size();
		if(dataList !=null && dataList.size()>0){
			dataList.clear();
		}
		if(paths.contains("000000")){
			paths.remove("000000");
		}
		dataList.addAll(paths);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Long-pressing a real image deletes it and restores the marker; returning true consumes
		// the press so no item click follows, and long-pressing the marker does nothing.
		String img = (String) parent.getItemAtPosition(position);
		if(!"000000".equals(img)){
			dataList.remove(position);
			uploadFileCount--;
			if(!dataList.contains("000000")){
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
		return true;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.ll_select_type:
			showChoosePopupWindow(TYPE_KEY);
			break;
		case R.id.ll_select_degree:
			showChoosePopupWindow(DEGREE_KEY);
			break;
		case R.id.ll_select_project:
			showChooseXqPopupWindow(XQ_KEY);
			break;
		
		case R.id.ll_select_time: {
			// The current label seeds the picker unless it is empty or still the prompt 请选择.
			String time=$TextView(R.id.tv_business_time).getText().toString().trim();
			String initStartDateTime = "";// 初始化开始时间
			if(!TextUtils.isEmpty(time)&&!"请选择".equals(time)){
				initStartDateTime = time;
			}
			DateTimePickDialogUtils data = new DateTimePickDialogUtils(this, initStartDateTime);
			data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
				@Override
				public void getTime(String mTime, String time) {
					// mTime is the value sent as accidentDate, while time is what the label shows.
					$TextView(R.id.tv_business_time).setText(time);
					putParams.put("accidentDate", mTime);
					$TextView(R.id.tv_business_time).setTextColor(getResources().getColor(R.color.black_de));
				}
			});
			break;
		}
			case R.id.iv_submit_head: {
				Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
				startActivityForResult(intent,1000);
				break;
			}
		case R.id.btn_ok: { // 发送
			// Checks run in this order and only the first failing one is reported: project, title
			// present, title at most 30 characters, type, urgency, time, description, reporter.
			if(canClick){
				project=$TextView(R.id.tv_project).getText().toString();
				String time=$TextView(R.id.tv_business_time).getText().toString();
				degree=$TextView(R.id.tv_event_degree).getText().toString();
				type=$TextView(R.id.tv_type).getText().toString();
				title=$EditText(R.id.et_title).getText().toString().trim();
				content=$EditText(R.id.et_content).getText().toString().trim();

				if(TextUtils.isEmpty(project)||"请选择".equals(project)){
					showShortToast("请选择项目");
				} else if (TextUtils.isEmpty(title)||"请输入标题".equals(title)) {
					showShortToast("请输入标题");
				} else if(title.length()>30){
					showShortToast("标题输入过长不得超过30字");
				}else if (TextUtils.isEmpty(type)||"请选择".equals(type)) {
					showShortToast("请选择类别");
				} else if (TextUtils.isEmpty(degree)||"请选择".equals(degree)) {
					showShortToast("请选择紧急程度");
				}else if (TextUtils.isEmpty(time)||"请选择".equals(time)) {
					showShortToast("请选择时间");
				} else if (TextUtils.isEmpty(content)||"请填写事件说明".equals(content)) {
					showShortToast("请填写事件说明");
				} else if(staffSubmit==null){
					showShortToast("请选择上报人");
				}
				else {
					// Blocks further taps, shows a progress dialog on the button and moves the
					// image upload off the main thread.
					canClick=false;
					showProgressDialog(((Button)v),"", false);
					new MyThread().start();
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Uploads the grid's image paths from a background thread and hands the outcome to mHandler,
	 * so the submission itself is posted from the main thread.
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

		@Override
		public void run() {
			super.run();
			// The marker must not reach the uploader, so it is removed first; onTextSuccess,
			// onTextFailure or mHandler put it back.
			if(dataList.contains("000000")){
				dataList.remove("000000");
			}
			List<String>netPaths = OSSUitls.asyncUploadFiles(this,dataList,OSSUitls.addressArr[0]);
			// Fewer returned URLs than local paths counts as a failed upload: 3 images with 2 URLs
			// back sends message 1 and nothing is submitted.
			if(netPaths.size() < dataList.size()){
				mHandler.sendEmptyMessage(1);
				return;
			}
			// With no images the accidentImgs field is not added at all.
			if(netPaths.size() > 0){
				putParams.put("accidentImgs", JsonList.toJsonList(netPaths));
			}

			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize,long totalSize) {
			
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {
			
		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientExcepion,
				ServiceException serviceException) {
			
		}

	}
	
	/**
	 * Created on the activity's thread, so its messages run on the main thread where views and
	 * dialogs may be touched; what 1 aborts, any other value submits.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){// 有图片上传失败，不提交
				canClick = true;
				if(!dataList.contains("000000")){
					dataList.add("000000");
				}
				dismissProgressDialog();
				showShortToast("上传失败");
				return;
			}
			// Any other message, which MyThread sends as 0, goes on to post the form.
			eventSubmitContent();
		}
	};
	
}
