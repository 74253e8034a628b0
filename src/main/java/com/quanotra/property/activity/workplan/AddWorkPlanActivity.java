/*
 * Screen for creating or editing a work plan: the user picks who the plan belongs to (a person or
 * a department), its period, an approver, copy recipients and a list of plan items, then submits
 * everything in one request. The launch extras "planType" and "type" choose the title, the period
 * picker and the mode. In edit mode the plan named by the "planId" extra is loaded from the server
 * and the header choices are locked. Every server call posts through HttpClientUtils with a
 * TextHandler carrying a request code, and onTextSuccess dispatches on that code; child screens
 * are started for results and onActivityResult merges what they return. The item list
 * mWorkEventList is shared by the adapter, the long-press menu and submitPlan: items with an
 * itemId already exist on the server and are edited or deleted there, while items without one are
 * kept only locally until submit.
 */
package com.quanotra.property.activity.workplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.Department;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.WorkEvent;
import com.quanotra.property.entity.WorkPlanDetails;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkPlanActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Department row, visible only while the belong key is "org".
	 */
	private LinearLayout ll_choose_department;
	private TextView tv_plan_belong;
	private TextView tv_approve_person;
	private TextView id_title_center;
	private TextView tv_plan_period;
	private TextView tv_belong_department;
	/**
	 * Picker helper for day, month and year periods; it writes the chosen text straight into
	 * tv_plan_period, which submitPlan reads back for every type except "W".
	 */
	private ChooseTimeUtils chooseTimeUtils;
	private ListView lv_plan_list;
	private LinearLayout ll_copy_person_list;
	private Button btn_submit;
	private TextView tv_title_ringht;
	private WorkPlanAdapter workPlanAdapter;
	/**
	 * Filled by the GET_PLAN_ORG_CODE reply and null until then; showChooseDepartment shows
	 * nothing while it is null or empty.
	 */
	private List<Department> departmentList; 
	/**
	 * Key of the chosen department, sent as planOrg; it only matters when chooseBelong is "org".
	 */
	private String chooseDepartment;
	/**
	 * Holds the selector key, "org" or "staff", not the label shown in tv_plan_belong.
	 */
	private String chooseBelong; // 计划归属
	private String planType; // 计划类型
	private String type; //add 为添加  edit为 编辑
	/**
	 * Plan items in display order; the adapter reads this list directly, so each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<WorkEvent> mWorkEventList = new ArrayList<>();
	/**
	 * Codes 101–103 and 1001–1002 go with startActivityForResult and are handled in
	 * onActivityResult; codes 1–5 tag TextHandler callbacks handled in onTextSuccess.
	 */
	private final int CHOOSE_APPROVE_PERSON = 101;  // 选择审批人
	private final int CHOOSE_COPY_PERSON = 102;     // 选择抄送人
	private final int ADD_ITEM_REQUEST = 103;       // 添加计划
	private final int SUBMIT_PLAN_DETAILS_CODE = 2;  // 提交工作计划
	private final int GET_WORK_PlAN_DETAILS_CODE = 3; // 获取工作计划
	private static final int GET_PLAN_ORG_CODE = 1; // 获取所属部门
	private static final int DELETE_PLAN_EVENT_CODE = 4; // 删除计划
	private static final int GET_WORK_PlAN_EVENTS_CODE = 5; // 获取计划事件
	/**
	 * Copy recipients; refreshPersonList redraws their row from this list, and adding someone
	 * whose staffId is already present is refused.
	 */
	private List<Staff> copyStaffList = new ArrayList<>();
	/**
	 * Null until chosen or loaded; the submit click checks it before submitPlan dereferences it.
	 */
	private Staff approveStaff;
	/**
	 * For weekly plans this holds the bare week number key from showChooseWeek (e.g. "12"), not
	 * the displayed label; in edit mode it takes the server's planYmw.
	 */
	private String planPeriod = ""; // 计划周期
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_work_plan);
		chooseTimeUtils = new ChooseTimeUtils();
		planType = getIntent().getStringExtra("planType");
		type = getIntent().getStringExtra("type");
		// The edit-mode details request goes out first; its reply is applied in onTextSuccess
		// under GET_WORK_PlAN_DETAILS_CODE, filling the views created below.
		if("edit".equals(type)){
			//获取待编辑信息
			getPlanDetails();
		}
		initView();
		initEvent();
		// Departments are fetched in both modes so the department picker has data.
		getBelongDepartment();
	}
	
	// 获取待修改详情
	private void getPlanDetails() {
		// Loads the whole plan for the "planId" extra; tokenId is added only when a user is
		// cached. The reply overwrites belong, department, type, period, approver, copy list and
		// items.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(APPCache.user != null){
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		jp.put("planId", getIntent().getStringExtra("planId"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.example/rest/oa/workPlan/getWorkPlanInfo",
				params, new TextHandler(GET_WORK_PlAN_DETAILS_CODE, this));
	}

	//获取计划事件
	private void getPlanEventList() {
		// Posts to the same endpoint as getPlanDetails but under GET_WORK_PlAN_EVENTS_CODE, so
		// onTextSuccess replaces only mWorkEventList and leaves the header fields as they are. It
		// opens no progress dialog of its own.
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(APPCache.user != null){
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		jp.put("planId", getIntent().getStringExtra("planId"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.example/rest/oa/workPlan/getWorkPlanInfo",
				params, new TextHandler(GET_WORK_PlAN_EVENTS_CODE, this));
	}

	// 初始化界面
	private void initView() {
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText("");
		// The title is cleared and then set from planType; an unrecognised code leaves it empty.
		setTiltle(planType);
		
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		tv_title_ringht = $TextView(R.id.tv_title_ringht);
		// The right-hand title button acts as submit; its click reaches the id_title_ringht case
		// in onClick.
		tv_title_ringht.setText("提交");
		tv_title_ringht.setVisibility(View.VISIBLE);

		ll_copy_person_list = $LinearLayout(R.id.ll_copy_person_list);

		tv_plan_belong = $TextView(R.id.tv_plan_belong);
		tv_approve_person = $TextView(R.id.tv_approve_person);
		tv_belong_department = $TextView(R.id.tv_belong_department);
		lv_plan_list = $ListView(R.id.lv_plan_list);
		tv_plan_period = $TextView(R.id.tv_plan_period);
		
		// In edit mode the four chooser arrows are hidden and the belong, department, period and
		// approver fields get no click listener, so those values stay as loaded; copy recipients
		// and items stay editable.
		if("edit".equals(type)){
			$ImageView(R.id.to_choose1).setVisibility(View.GONE);
			$ImageView(R.id.to_choose2).setVisibility(View.GONE);
			$ImageView(R.id.to_choose3).setVisibility(View.GONE);
			$ImageView(R.id.to_choose4).setVisibility(View.GONE);
		}else{
			tv_approve_person.setOnClickListener(this);
			tv_belong_department.setOnClickListener(this);
			tv_plan_period.setOnClickListener(this);
			tv_plan_belong.setOnClickListener(this);
		}

		workPlanAdapter = new WorkPlanAdapter();
		lv_plan_list.setAdapter(workPlanAdapter);

		btn_submit = $Button(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		ll_choose_department = $LinearLayout(R.id.ll_choose_department);
		// Hidden until the belong key becomes "org" through the picker or the loaded details.
		ll_choose_department.setVisibility(View.GONE);

		// Add-copy-recipient button, active in both modes.
		$ImageView(R.id.iv_add_person).setOnClickListener(this);
	}

	// 设置标题
	public void setTiltle(String planType) {
		// Maps the type code "D", "W", "M", "Y" or "Note" to its title label; any other code
		// leaves the title unchanged.
		switch (planType) {
		case "D":
			id_title_center.setText("日计划");
			break;
		case "W":
			id_title_center.setText("周计划");
			break;
		case "M":
			id_title_center.setText("月计划");
			break;
		case "Y":
			id_title_center.setText("年计划");
			break;
		case "Note":
			id_title_center.setText("便签");
			break;
		default:
			break;
		}
	}
	
	//初始化事件
	public void initEvent(){
		// A long press opens a two-entry menu, edit or delete; the branch taken depends on whether
		// the item has a server itemId.
		lv_plan_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddWorkPlanActivity.this);
				alertDialog.setItems(new String[] { "编辑", "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										Intent intent = new Intent(AddWorkPlanActivity.this,AddPlanEventActivity.class);
										// Server item: only its itemId is passed, and the result
										// returns under ONLINE_EDIT_REQUEST_CODE, which reloads
										// the list from the server.
										if(!TextUtils.isEmpty(mWorkEventList.get(position).getItemId())){
											// 编辑服务器数据
											intent.putExtra("type", "editOnlineEvent");
											//传itemId用来获取服务器上数据
											intent.putExtra("itemId",mWorkEventList.get(position).getItemId());
											startActivityForResult(intent,ONLINE_EDIT_REQUEST_CODE);
										}else{
											// 编辑本地数据
											intent.putExtra("type", "editOffEvent");
											// Local item: the index is kept in editEventPosition
											// so the OFF_EDIT_REQUEST_CODE result can replace the
											// same entry; the item itself travels serialized under
											// "workEvent".
											editEventPosition = position;  // 修改的位置
											Bundle bundle = new Bundle();
											bundle.putSerializable("workEvent", (Serializable) mWorkEventList.get(position));
											intent.putExtras(bundle);
											startActivityForResult(intent, OFF_EDIT_REQUEST_CODE);
										}
										break;
									case 1:
										// Server items are deleted remotely and the list is
										// reloaded after the reply; local items are just removed
										// from the list here.
										if(!TextUtils.isEmpty(mWorkEventList.get(position).getItemId())){
											// 删除服务器数据
											deleteItem(mWorkEventList.get(position).getItemId());
										}else{
											// 删除本地数据
											mWorkEventList.remove(position);
											workPlanAdapter.notifyDataSetChanged();
										}
										break; 
									default:
										 break;
								}

							}
						});

				alertDialog.show();
				// Returning true consumes the long press so no ordinary item click follows.
				return true;
			}
		});
	}

	//删除计划子项
	public void deleteItem(String itemId){
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(APPCache.user != null){
			params.put("tokenId", APPCache.user.getTokenId());
		}
		// The bare itemId goes as "simpleParam" rather than inside a JsonParam; on success
		// onTextSuccess shows a toast and reloads the items.
		params.put("simpleParam",itemId);
		String url = "https://api.example/rest/oa/workPlan/deleteWorkItem";
		HttpClientUtils.newClient().post(url, params, new TextHandler(DELETE_PLAN_EVENT_CODE, this));
	}



	// 获取所属部门
	public void getBelongDepartment() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(APPCache.user != null){
			params.put("tokenId", APPCache.user.getTokenId());
		}
		String url = "https://api.example/rest/oa/workPlan/getPlanOrgList";
		// Departments the user can file a plan under; the reply lands in departmentList.
		HttpClientUtils.newClient().post(url, params, new TextHandler(GET_PLAN_ORG_CODE, this));
	}

	// 提交计划
	public void submitPlan() {
		// Builds one request from the header choices plus every item in mWorkEventList. Callers
		// must make sure approveStaff is set; the submit branch of onClick checks this first.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(APPCache.user != null){
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("planId",getIntent().getStringExtra("planId"));
		jsonParam.put("planBelong", chooseBelong);
		jsonParam.put("planOrg", chooseDepartment);
		jsonParam.put("planType", planType);
		// Weekly plans send the stored week number; other types send the text the picker wrote
		// into tv_plan_period. A week-12 plan sends "12", not its label.
		if("W".equals(planType)){
			jsonParam.put("planYmw", planPeriod);
		}else{
			jsonParam.put("planYmw", tv_plan_period.getText().toString().trim());
		}

		// Joins the copy recipients' ids with commas: ids a, b, c give "a,b,c"; an empty list
		// sends an empty string.
		String leaderStaffs = "";
		for (Staff copyStaff : copyStaffList) {
			if(TextUtils.isEmpty(leaderStaffs)){
				leaderStaffs = copyStaff.getStaffId();
			}else{
				leaderStaffs += "," + copyStaff.getStaffId();
			}
		}
		jsonParam.put("leaderStaffs", leaderStaffs);

		jsonParam.put("approvalStaff", approveStaff.getStaffId());
		params.put("simpleArgs", jsonParam);
		
		// Items go as a separate JSON array parameter, with the item's person staff value under
		// "personId". An item whose put throws JSONException is logged and left out of the array.
		JSONArray workItemList = new JSONArray();
		for (WorkEvent workEvent : mWorkEventList) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("itemType", workEvent.getItemType());
				jsonObject.put("personId", workEvent.getPersonStaff());
				jsonObject.put("personStaffName", workEvent.getPersonStaffName());
				jsonObject.put("itemSDate", workEvent.getItemSDate());
				jsonObject.put("itemEDate", workEvent.getItemEDate());
				jsonObject.put("itemName", workEvent.getItemName());
				jsonObject.put("itemContent", workEvent.getItemContent());
				workItemList.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("workItemList", workItemList);
		String url = "https://api.example/rest/oa/workPlan/submitWorkPlan";
		HttpClientUtils.newClient().post(url, params, new TextHandler(SUBMIT_PLAN_DETAILS_CODE, this));
		
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		// The progress dialog is closed first, then the base httpRequest check judges the reply;
		// when it returns false nothing below runs. Otherwise the request code decides how the
		// JSON is parsed.
		dismissProgressDialog();
		Gson gson = new Gson();
		if(httpRequest(gson,responseString)==false){
			return;
		}
		switch (requestCode) {
		case GET_PLAN_ORG_CODE:
			ResultList<Department> resultDepartment = gson.fromJson(responseString, new TypeToken<ResultList<Department>>(){}.getType());
			// Only stores the list; the picker reads it when the department field is tapped.
			departmentList = resultDepartment.getResultList();
			break;
		case SUBMIT_PLAN_DETAILS_CODE:  // 提交成功
			showShortToast("提交成功");
			// RESULT_OK tells the launching screen the plan was saved.
			setResult(RESULT_OK);
			finish();
			break;
			case GET_WORK_PlAN_DETAILS_CODE:  // 获取编辑前数据
				ResultList<WorkPlanDetails> result = gson.fromJson(responseString, new TypeToken<ResultList<WorkPlanDetails>>(){}.getType());
				WorkPlanDetails workPlanDetails = result.getResultEntity();
				chooseBelong = workPlanDetails.getPlanBelong();
				String planBelong = "";
				// Belong key "staff" hides the department row; "org" shows it and restores the
				// department key and name; any other key leaves the label empty.
				switch (workPlanDetails.getPlanBelong()){
					case "staff":
						planBelong = "个人";
						ll_choose_department.setVisibility(View.GONE);
						break;
					case "org":
						planBelong = "部门";
						ll_choose_department.setVisibility(View.VISIBLE);
						chooseDepartment = workPlanDetails.getPlanOrg();
						tv_belong_department.setText(workPlanDetails.getPlanOrgName());
						break;
					default:
						break;
				}
				tv_plan_belong.setText(planBelong);
				setTiltle(workPlanDetails.getPlanType());
				// planType is replaced by the server's type so the period picker and submitPlan
				// follow the loaded plan.
				planType = workPlanDetails.getPlanType();
				planPeriod = workPlanDetails.getPlanYmw();
				// For weekly plans, planYmw "12" is shown as "第12周" while planPeriod keeps "12"
				// for submit.
				if("W".equals(workPlanDetails.getPlanType())){
					tv_plan_period.setText("第"+workPlanDetails.getPlanYmw()+"周");
				}else{
					tv_plan_period.setText(workPlanDetails.getPlanYmw());
				}
				// Only the first entry of the approval list becomes the approver.
				if(workPlanDetails.getApprovalList() != null && workPlanDetails.getApprovalList().size() > 0){
					approveStaff = workPlanDetails.getApprovalList().get(0);
					tv_approve_person.setText(workPlanDetails.getApprovalList().get(0).getStaffName());
				}
				if(workPlanDetails.getLeaderList() != null){
					copyStaffList.clear();
					copyStaffList.addAll(workPlanDetails.getLeaderList());
					//显示抄送人列表
					refreshPersonList();
				}
				// The item list is replaced wholesale, so local items not yet submitted are
				// dropped on every reload.
				mWorkEventList.clear();
				mWorkEventList.addAll(workPlanDetails.getWorkItemList());
				workPlanAdapter.notifyDataSetChanged();
				break;
			case DELETE_PLAN_EVENT_CODE: // 删除计划
				showShortToast("删除成功");
				// The list is re-fetched from the server instead of removing the entry locally.
				getPlanEventList();
				break;
			case GET_WORK_PlAN_EVENTS_CODE:  // 获取计划事件列表
				ResultList<WorkPlanDetails> result1 = gson.fromJson(responseString, new TypeToken<ResultList<WorkPlanDetails>>(){}.getType());
				WorkPlanDetails workPlanDetails1 = result1.getResultEntity();
				mWorkEventList.clear();
				mWorkEventList.addAll(workPlanDetails1.getWorkItemList());
				workPlanAdapter.notifyDataSetChanged();
				break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		// Failure handling is left entirely to the base class.
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}

	//选择计划 所属
	public void showChoosePlanBelong() {
		// Offers the two belong keys; choosing "org" shows the department row but keeps any
		// earlier chooseDepartment.
		List<SelectorInfo> selectorInfoList = new ArrayList<>();
		selectorInfoList.add(new SelectorInfo("org","部门"));
		selectorInfoList.add(new SelectorInfo("staff","个人"));
		PopupSelectWindow.showItem(this, selectorInfoList, new PopupSelectWindow.OnSelectItemListener() {
			@Override
			public void selectedData(String key, String value, int index) {
				chooseBelong = key;
				tv_plan_belong.setText(value);
				if("org".equals(key)){
					ll_choose_department.setVisibility(View.VISIBLE);
				}else{
					ll_choose_department.setVisibility(View.GONE);
				}
			}
		});
	}
	
	//选择所属部门
	public void showChooseDepartment() {
		List<SelectorInfo> selectorInfoList = new ArrayList<>();
		// Builds selector entries from each department's key and value; with no departments loaded
		// no popup appears.
		if(departmentList != null && departmentList.size() > 0){
			for(int i=0;i<departmentList.size();i++){
				Department department = departmentList.get(i);
				SelectorInfo selectorInfo = new SelectorInfo();
				selectorInfo.setId(department.getKey());
				selectorInfo.setName(department.getValue());
				selectorInfoList.add(selectorInfo);
			}
			PopupSelectWindow.showItem(this, selectorInfoList, new PopupSelectWindow.OnSelectItemListener() {
				@Override
				public void selectedData(String key, String value, int index) {
					chooseDepartment = key;
					tv_belong_department.setText(value);
				}
			});
		}
	}

	// 刷新人员列表
	public void refreshPersonList() {
		// Rebuilds the whole copy-recipient row from copyStaffList each time. Because the row is
		// redrawn after every removal, each delete listener can capture a plain index and the
		// indexes are renumbered on the next pass.
		ll_copy_person_list.removeAllViews();
		for(int i=0;i<copyStaffList.size();i++){
			Staff copyStaff = copyStaffList.get(i);
			View item_copy_person = LayoutInflater.from(this).inflate(R.layout.item_copy_person, null);
			ImageView iv_person_head = (ImageView)item_copy_person.findViewById(R.id.iv_person_head);
			TextView tv_person_name = $TextView(item_copy_person,R.id.tv_person_name);
			tv_person_name.setText(copyStaff.getStaffName());
			final int position = i;
			ImageView img_delete_person = $ImageView(item_copy_person,R.id.img_delete_person);
			// The avatar is loaded through Universal Image Loader from the staff's icon value.
			ImageLoader.getInstance().displayImage(copyStaff.getIcon(), iv_person_head);
			img_delete_person.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copyStaffList.remove(position);
					refreshPersonList();
				}
			});
			ll_copy_person_list.addView(item_copy_person);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, and each case also skips a missing intent or
		// missing extras.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_APPROVE_PERSON:  // 选择审批人
				if(data != null){
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The staff chooser returns its pick under "choose_staff"; the same
						// chooser serves the approver and the copy cases, told apart only by the
						// request code.
						approveStaff = (Staff) extras.getSerializable("choose_staff");
						tv_approve_person.setText(approveStaff.getStaffName());
					}						
				}
				break;
			case CHOOSE_COPY_PERSON:   // 选择抄送人
				if(data != null){
					Bundle extras = data.getExtras();
					if (extras != null) {
						Staff staff = (Staff)extras.getSerializable("choose_staff");
						boolean isExist = false;
						// Compares by staffId: picking someone already listed shows a toast and
						// leaves the list unchanged.
						for(int i=0;i<copyStaffList.size();i++){
							if(copyStaffList.get(i).getStaffId().equals(staff.getStaffId())){
								isExist = true;
								break;
							}
						}
						if(isExist == false){
							copyStaffList.add(staff);
							refreshPersonList();
						}else{
							showShortToast("该人员已存在");
						}
					}						
				}
				break;
			case ADD_ITEM_REQUEST:   // 添加计划
				if("edit".equals(type)){
					//获取待编辑信息
					getPlanDetails();
				}
				if(data != null){
					Bundle extras = data.getExtras();
					if (extras != null) {
						WorkEvent workEvent = (WorkEvent) extras.getSerializable("workEvent");
						mWorkEventList.add(workEvent);
						if(workPlanAdapter != null){
							workPlanAdapter.notifyDataSetChanged();
						}		
					}						
				}
				break;
				case ONLINE_EDIT_REQUEST_CODE: // 修改了计划  当前为服务器数据
					// A server-side item changed or was added; only the item list is reloaded.
					getPlanEventList();
					break;
				case OFF_EDIT_REQUEST_CODE:  // 修改了计划  当前为本地数据  本地完成
					if(data != null){
						Bundle extras = data.getExtras();
						if (extras != null) {
							WorkEvent workEvent = (WorkEvent) extras.getSerializable("workEvent");
							// Replaces the entry at the index stored when the edit was launched.
							mWorkEventList.set(editEventPosition, workEvent);
							if(workPlanAdapter != null){
								workPlanAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
			default:
				break;
			}
		}
	}
	
	//选择日期
	public void showChooseWeek() {
		// Offers this week and the next two, keyed by Calendar WEEK_OF_YEAR numbers with weeks
		// starting on Monday. In week 10 the keys are "10", "11" and "12", and the labels add a
		// date range from DateTimeHelper at offsets of 0, 7 and 14 days. Week numbers come
		// straight from Calendar, so near the turn of a year they can restart from 1.
		Calendar now = Calendar.getInstance();
		List<SelectorInfo> selectorInfoList = new ArrayList<>();
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		int num = cal.get(Calendar.WEEK_OF_YEAR);
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		int num1 = cal.get(Calendar.WEEK_OF_YEAR);
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		int num2 = cal.get(Calendar.WEEK_OF_YEAR);
		selectorInfoList.add(new SelectorInfo(String.valueOf(num), "第"+num+"周（"+DateTimeHelper.getTimeInterval(new Date(),"MM-dd")+"）"));
		selectorInfoList.add(new SelectorInfo(String.valueOf(num1), "第"+num1+"周（"+DateTimeHelper.getLastTimeInterval(7,"MM-dd")+"）"));
		selectorInfoList.add(new SelectorInfo(String.valueOf(num2), "第"+num2+"周（"+DateTimeHelper.getLastTimeInterval(14,"MM-dd")+"）"));
		PopupSelectWindow.showItem(this, selectorInfoList, new PopupSelectWindow.OnSelectItemListener() {
			@Override
			public void selectedData(String key, String value, int index) {
				// The key, the week number, goes into planPeriod for submit; the label is only
				// displayed.
				planPeriod = key;
				tv_plan_period.setText(value);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_plan_belong:
			showChoosePlanBelong();
			break;
		case R.id.tv_belong_department:
			showChooseDepartment();
			break;
		case R.id.tv_plan_period:
			// The period picker depends on planType: day, month and year use chooseTimeUtils,
			// weeks use showChooseWeek, and "Note" offers no picker.
			switch (planType) {
			case "D":
				chooseTimeUtils.showChooseDay(this, tv_plan_period);
				break;
			case "W":
				showChooseWeek();
				break;
			case "M":
				chooseTimeUtils.showChooseMonth(this, tv_plan_period);
				break;
			case "Y":
				chooseTimeUtils.showChooseYear(this, tv_plan_period);
				break;
			case "Note":
				break;
			default:
				break;
			}
			break;
		case R.id.tv_approve_person:
			Intent intentApprovePerson = new Intent(this,ApproveStaffChooseActivity.class);
			startActivityForResult(intentApprovePerson, CHOOSE_APPROVE_PERSON);
			break;
		case R.id.iv_add_person:
			Intent intentCopyPerson = new Intent(this,ApproveStaffChooseActivity.class);
			startActivityForResult(intentCopyPerson, CHOOSE_COPY_PERSON);
			break;
		// This button adds a plan item. In edit mode the item is created against the server plan
		// and its result returns as ONLINE_EDIT_REQUEST_CODE, which reloads the list; in add mode
		// the item comes back locally under ADD_ITEM_REQUEST.
		case R.id.btn_submit: // 添加计划
			Intent intent = new Intent(this,AddPlanEventActivity.class);
			if("edit".equals(type)){
				intent.putExtra("type", "editAddEvent");
				intent.putExtra("planId",getIntent().getStringExtra("planId"));
				startActivityForResult(intent,ONLINE_EDIT_REQUEST_CODE);
			}else{
				intent.putExtra("type", "addEvent");
				startActivityForResult(intent, ADD_ITEM_REQUEST);
			}
			break;
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:  // 点击提交
			// Checks belong, then department (only for "org"), then period, then approver, showing
			// a toast for the first one missing; submitPlan runs only when all of them pass.
			if(TextUtils.isEmpty(tv_plan_belong.getText().toString().trim())){
				showShortToast("请选择计划归属");
			}else{
				if("org".equals(chooseBelong) && TextUtils.isEmpty(tv_belong_department.getText().toString().trim())){
					showShortToast("请选择归属部门");
					return;
				}
				if(TextUtils.isEmpty(tv_plan_period.getText().toString().trim())){
					showShortToast("请选择计划周期");
				}else if(approveStaff == null){
					showShortToast("请选择审批人");
				}else{
					submitPlan();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * These codes route item-edit results; 1001 also receives the edit-mode add-item result.
	 */
	private final int ONLINE_EDIT_REQUEST_CODE = 1001;
	private final int OFF_EDIT_REQUEST_CODE = 1002;
	private int editEventPosition = 0;  // 被编辑计划事件的位置

	// 工作计划列表
	class WorkPlanAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Reads mWorkEventList directly, and keeps the ViewHolder in each row's tag so
			// recycled rows skip findViewById.
			return mWorkEventList != null ? mWorkEventList.size() : 0;
		}

		@Override
		public WorkEvent getItem(int position) {
			return mWorkEventList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AddWorkPlanActivity.this).inflate(R.layout.item_work_plan, parent,
						false);
				viewHolder.tv_plan = (TextView) convertView.findViewById(R.id.tv_plan);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
				viewHolder.pg_progress = (ProgressBar) convertView.findViewById(R.id.pg_progress);
				viewHolder.ll_progress = (LinearLayout) convertView.findViewById(R.id.ll_progress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final WorkEvent workEventItem = mWorkEventList.get(position);
			// The progress widgets in the row layout are always hidden on this screen; only the
			// name, the type name and the "start - end" dates are shown.
			viewHolder.tv_progress.setVisibility(View.GONE);
			viewHolder.pg_progress.setVisibility(View.GONE);
			viewHolder.ll_progress.setVisibility(View.GONE);
			viewHolder.tv_plan.setText(workEventItem.getItemName());
			viewHolder.tv_type.setText(workEventItem.getItemTypeName());
			viewHolder.tv_time.setText(workEventItem.getItemSDate()+" - "+workEventItem.getItemEDate());
			return convertView;
		}

	}

	/**
	 * Caches the child views of one item_work_plan row.
	 */
	class ViewHolder {
		private TextView tv_plan;
		private TextView tv_type;
		private TextView tv_time;
		private TextView tv_progress;
		private ProgressBar pg_progress;
		private LinearLayout ll_progress;
	}

}
