/*
 * Collects the result of one local work-order check, offline, and saves it as a JSON record in the
 * on-device LitePal database. initView builds the screen and calls initData, which loads the
 * plan's attributes and their options from the database into mList, which InfoAdapter renders.
 * Date and Radio attributes are filled through pickers; Text and Number values are read from the
 * list rows when Submit is pressed. Photos are kept in the inherited dataList, which ends with a
 * placeholder entry for the "add photo" tile while fewer than uploadMaxCount images are held.
 * After validation that depends on taskType, submitInfo writes a CheckTasktLocal row, bumps the
 * plan's check counter and finishes with RESULT_OK.
 */
package com.quanotra.property.activity.checklocal;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.CheckStaff;
import com.quanotra.property.entity.CheckTasktLocal;
import com.quanotra.property.entity.Company;
import com.quanotra.property.entity.OptionItem;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.entity.PlanAttr;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.DateTimePickDialogUtils;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/***
 * 工单完成提交页面  
 *
 */
public class CheckInfoEntryLocalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
	/**
	 * Request code for the staff picker; onActivityResult matches it to read the chosen
	 * CheckStaff.
	 */
	protected static final int CHOOSE_PERSON_CODE = 10000;
	private Button btn_submit;
	private LinearLayout ll_person_choose;
	private ImageView iv_inside_head;
	private TextView tv_inside_name;
	/**
	 * Attributes of the current plan, in the same order as the rows of lv_info; validation and
	 * submitInfo both walk this list.
	 */
	private List<PlanAttr> mList;
	private ListView lv_info;
	private EditText et_info_details;
	private CheckBox cb_repair;
	private LinearLayout ll_inside_person;
	/**
	 * Set only by the staff picker result; submitInfo sends its staffId as repairUser only when it
	 * is non-null.
	 */
	private CheckStaff chooseStaff;
	/**
	 * Receives the result of OSSUitls.asyncUploadFiles when MyThread runs.
	 */
	private List<String> asyncUploadFiles;

	/**
	 * Counts images added to dataList; it is compared with uploadMaxCount to decide whether the
	 * placeholder tile is shown and whether tapping it opens the camera.
	 */
	private int uploadFileCount = 0; /* 上传文件总数 */

	private int uploadMaxCount = 9; /* 最大上传数量 */
	private GridView gv_imagelist;
	/**
	 * Toggled by cb_repair and sent in simpleArgs, and also stored on the saved task as isRepair.
	 */
	private String flagRepair = "1"; /* 0维修 1不维修 */
	private InfoAdapter adapter;
	private TextView tv_other_plan;
	private LinearLayout ll_main;

	/**
	 * Set only by the company popup in showCompany; stays null if no company is picked.
	 */
	private String companyId; /* 合作商id */
	private List<Company> companyList;
	private LinearLayout ll_campany;
	private TextView tv_campany;

	/**
	 * Read from the launching Intent; null or "INSPECT", "REPAIR" and any other value pick the
	 * three validation branches in onClick.
	 */
	private String taskType; /* 工单类型 */

	/**
	 * The layout must be set before initView, because every view lookup there depends on it.
	 */
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_info_entry);

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("维护信息录入");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		// The whole left title area is the back target; onClick finishes the activity for
		// id_title_left.
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		tv_other_plan = $TextView(R.id.tv_other_plan);

		btn_submit = $Button(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		// The form and Submit start hidden, and initData shows them once the attributes are
		// loaded.
		ll_main = $LinearLayout(R.id.ll_main);
		ll_main.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);

		iv_inside_head = $ImageView(R.id.iv_inside_head);
		tv_inside_name = $TextView(R.id.tv_inside_name);
		et_info_details = $EditText(R.id.et_info_details);
		lv_info = $ListView(R.id.lv_info);
		cb_repair = (CheckBox) findViewById(R.id.cb_repair);
		ll_inside_person = $LinearLayout(R.id.ll_inside_person);
		// Hidden until cb_repair is checked, since a repair handler is only needed when repair is
		// requested.
		ll_inside_person.setVisibility(View.GONE);
		ll_person_choose = $LinearLayout(R.id.ll_person_choose);
		ll_campany = $LinearLayout(R.id.ll_campany); /* 供应商下拉框 */
		ll_campany.setOnClickListener(this);
		tv_campany = $TextView(R.id.tv_campany);

		/* 选择负责人 */
		ll_person_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result comes back in onActivityResult under CHOOSE_PERSON_CODE.
				Intent intent = new Intent(CheckInfoEntryLocalActivity.this, CheckStaffChooseActivity.class);
				startActivityForResult(intent, CHOOSE_PERSON_CODE);
			}
		});

		// Checking means repair is needed: the flag becomes "0" and the company and handler rows
		// appear; unchecking restores "1" and hides them, but keeps any staff or company already
		// chosen.
		cb_repair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					flagRepair = "0";
					ll_campany.setVisibility(View.VISIBLE);
					ll_inside_person.setVisibility(View.VISIBLE);
				} else {
					flagRepair = "1";
					ll_campany.setVisibility(View.GONE);
					ll_inside_person.setVisibility(View.GONE);
				}
			}
		});

		/* 上传图片条 */
		gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);

		// Seeds the grid with the placeholder tile so an empty form still shows the add-photo
		// cell.
		dataList.add("000000");

		imageAdapter = new UploadImageAdapter(this, dataList);
		gv_imagelist.setAdapter(imageAdapter);
		gv_imagelist.setOnItemClickListener(this);
		gv_imagelist.setOnItemLongClickListener(this);

		// Read before the submit branches run; it may be null, which onClick treats like an
		// inspection order.
		taskType = getIntent().getStringExtra("taskType");

		$LinearLayout(R.id.ll_on_plan).setVisibility(View.VISIBLE);
		$LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);

		// With this flag false, takePhoto (inherited) is limited to the camera.
		canChoosePhone = false; /* 不能从手机里选图片 */

		// Attributes come from the local database here, so the form works without the network.
		initData();
		getCompany();
		$LinearLayout(R.id.ll_stop_reason).setVisibility(View.GONE);
	}

	/* 获取供应商信息 */
	private void getCompany() {
		// Reads every stored Company row; showCompany builds its popup from this list.
		companyList = DataSupport.findAll(Company.class);
	}

	/* 根据巡检点获取工单属性 */
	private void getInfoList() {
		// Posts the obId with the user's token; the response comes back through onTextSuccess
		// under GET_WORK_PLAN_ATTR_CODE.
		String tag = "https://app.example/rest/om/workPlan/getObAttrList";

		showProgressDialog("");

		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("obId", getIntent().getStringExtra("obId"));
		params.put("simpleArgs", jp);

		HttpClientUtils.newClient().post(tag, params, new TextHandler(GET_WORK_PLAN_ATTR_CODE, this));
	}

	/**
	 * Request codes for TextHandler; onTextSuccess switches on them to pick a response parser.
	 */
	private static final int GET_COMPANY_CODE = 3;
	/* 获取预制属性 */
	private static final int GET_WORK_PLAN_ATTR_CODE = 1;
	/* 提交信息 */
	private static final int GET_SUBMIT_CHECK_INFO_CODE = 2;

	private void initData() {
		ll_main.setVisibility(View.VISIBLE);
		btn_submit.setVisibility(View.VISIBLE);
		/* 存储属性结果集 */
		mList = DataSupport.where("plan_id = ?", String.valueOf(getIntent().getIntExtra("planId", 0))).find(PlanAttr.class);
		for (int i = 0; i < mList.size(); i++) {
			List<OptionItem> optionList = DataSupport.where("planattr_id= ?", String.valueOf(mList.get(i).getId())).find(OptionItem.class);
			mList.get(i).setOptionList(optionList);
		}

		// The list is only made visible when at least one attribute exists.
		if (mList != null && mList.size() > 0) {
			lv_info.setVisibility(View.VISIBLE);
		}

		adapter = new InfoAdapter();
		lv_info.setAdapter(adapter);
	}

	/* 保存提交信息到本地 */
	private void submitInfo() {
		// Same shape as an online submit: tokenId, simpleArgs, attrList and imgList, serialized
		// with Gson into CheckTasktLocal.result.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("tokenId", APPCache.user.getTokenId());
		Map<String, Object> jp = new HashMap<String, Object>();
		jp.put("instanceId", getIntent().getStringExtra("instanceId"));
		jp.put("obId", getIntent().getStringExtra("obId"));
		jp.put("flagRepair", flagRepair);
		if (chooseStaff != null) {
			jp.put("repairUser", chooseStaff.getStaffId());
		}
		jp.put("taskType", taskType);
		jp.put("taskInfo", et_info_details.getText().toString().trim());
		jp.put("companyId", companyId);

		params.put("simpleArgs", jp);

		// Each attribute becomes {attrId, attrValue}; for example two attrs give an attrList of
		// two maps in mList order.
		if (mList != null) {
			List<Object> jsList = new ArrayList<Object>();
			for (PlanAttr attr : mList) {

				Map<String, Object> object = new HashMap<String, Object>();
				object.put("attrId", attr.getAttrId());

				object.put("attrValue", attr.getAttrValue());

				jsList.add(object);
			}
			params.put("attrList", jsList);
		}

		// Drops the placeholder so only real image paths are stored; imgList is left out when no
		// image remains.
		if (dataList != null && dataList.contains("000000")) {
			dataList.remove("000000");
		}
		if (dataList != null && dataList.size() > 0) {
			params.put("imgList", dataList);
		}

		CheckTasktLocal task = new CheckTasktLocal();
		Gson gson = new Gson();
		String json = gson.toJson(params);
		task.setInstanceId(getIntent().getStringExtra("instanceId"));
		task.setResult(json);
		// The check time is stored as "yyyy-MM-dd HH:mm:ss" local time.
		task.setCheckTime(DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		task.setIsRepair(flagRepair);
		task.setObId(getIntent().getStringExtra("obId"));
		task.save();
		// The follow-up runs only if LitePal reports the row as saved; otherwise the screen stays
		// open with no message.
		if (task.isSaved()) {
			// Takes the last Plan row with this instanceId and adds one to its checkTime counter,
			// so the plan records how many checks were saved.
			List<Plan> planList = DataSupport.where("instanceid=?", getIntent().getStringExtra("instanceId")).find(Plan.class);
			Plan plan = planList.get(planList.size() - 1);
			plan.setCheckTime(plan.getCheckTime() + 1);
			plan.update(plan.getId());

			showShortToast("保存成功");

			// RESULT_OK tells the caller that a local record was written.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Runs the image upload off the main thread, then hands control to mHandler so submitInfo runs
	 * on the UI thread.
	 */
	public class MyThread extends Thread implements com.quanotra.property.util.OSSUitls.OSSUploadCallback {

		@Override
		public void run() {
			super.run();
			// The placeholder must not be passed to the uploader as a file path.
			if (dataList.contains("000000")) {
				dataList.remove("000000");
			}

			// Uploads every path in dataList to the first entry of OSSUitls.addressArr, with this
			// thread as the callback.
			asyncUploadFiles = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);

			// The message content is ignored; any message makes mHandler call submitInfo.
			mHandler.sendEmptyMessage(0);

		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

		}

	}

	/**
	 * Built on the thread that creates the activity, so handleMessage and submitInfo run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			submitInfo();
		};
	};

	/**
	 * Submit removes the placeholder from dataList, so any network reply first puts it back to
	 * restore the add-photo tile.
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		if (!dataList.contains("000000")) { /* 补回添加图片的占位项 */
			dataList.add("000000");
		}
		// Only GET_COMPANY_CODE is parsed; other codes fall through to default.
		switch (requestCode) {
		case GET_COMPANY_CODE: /* 供应商 */
			if (httpRequest(gson, responseString)) {
				ResultList<Company> resultCompany = gson.fromJson(responseString, new TypeToken<ResultList<Company>>() {
				}.getType());
				// Only a resultCode of 1 replaces the cached companyList; any other reply keeps
				// the rows loaded from the database.
				if (resultCompany.getResultCode() == 1) {
					companyList = resultCompany.getResultList();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Restores the placeholder the same way as onTextSuccess, then shows a generic failure toast.
	 */
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		if (!dataList.contains("000000")) { /* 补回添加图片的占位项 */
			dataList.add("000000");
		}
		showShortToast("请求失败");
	}

	/**
	 * Results from the camera (200), multi-select (10), the staff picker and the image viewer
	 * (1011) all end by re-checking the placeholder and refreshing the grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			// The photo path comes from the returned Uri when it can be resolved; if there is no
			// data, or the path is null or empty, it falls back to mImagePath (inherited), set
			// when the camera was launched.
			if (requestCode == 200) {
				String imagePath = "";
				if (intent != null && intent.getData() != null) {
					Uri uri = intent.getData();
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// A null cursor means the Uri could not be queried for DATA, so APPUtils
					// builds another Uri from the intent.
					if (cursor == null) {
						uri = APPUtils.getUri(this, intent);
					} else {
						cursor.close();
					}

					imagePath = APPUtils.getFilePathByFileUri(this, uri);
					if (imagePath == null || "".equals(imagePath)) {
						imagePath = mImagePath;
					}
				} else {
					imagePath = mImagePath;
				}
				// The count rises before setImageTime adds the path, so the check at the end sees
				// the new total.
				uploadFileCount++;
				setImageTime(this, imagePath, dataList, imageAdapter);

			} else if (requestCode == 10) {
				if (intent != null) {
					ArrayList<String> list = intent.getStringArrayListExtra("select_result");
					if (list != null && !list.isEmpty()) {
						loadAdpater(list);
					}
				}
			} else if (requestCode == CHOOSE_PERSON_CODE && intent != null) {
				// The picker returns the staff as a Serializable under "choose_staff"; its icon
				// and name fill the handler row.
				CheckStaff staff = (CheckStaff) intent.getExtras().getSerializable("choose_staff");
				ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
				tv_inside_name.setText(staff.getStaffName());
				tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
				chooseStaff = staff;
			}
		}
		/* 查看大图回调 */
		if (requestCode == 1011 && intent != null) {
			// The viewer returns the full list after any edits in it, so dataList is replaced
			// rather than merged; this branch runs whatever the resultCode is.
			dataList.clear();
			List<String> mList = intent.getStringArrayListExtra("imgUrl");
			if (mList != null)
				dataList.addAll(mList);
			dataList.remove("000000");
			uploadFileCount = dataList.size();
		}
		// Example: after the ninth photo uploadFileCount is 9, 9 < 9 is false and no add tile is
		// shown; after a long-press delete it drops to 8 and the tile comes back.
		if (uploadFileCount < uploadMaxCount) { /* 在图片没满的情况下 */
			if (!dataList.contains("000000")) { /* 避免重复添加占位项 */
				dataList.add("000000");
			}
		}
		imageAdapter.update(dataList);
	}

	/**
	 * Replaces the grid contents with the selected paths and sets uploadFileCount from the size of
	 * the list as received.
	 */
	private void loadAdpater(ArrayList<String> paths) {
		uploadFileCount = paths.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}

		if (paths.contains("000000")) {
			paths.remove("000000");
		}

		dataList.addAll(paths);
	}

	/**
	 * Builds id/name pairs from companyList; if there are none, no popup is shown.
	 */
	public void showCompany() {
		List<SelectorInfo> chooseList = new ArrayList<SelectorInfo>();
		if (companyList != null) {
			for (Company company : companyList) {
				chooseList.add(new SelectorInfo(company.getCompanyId(), company.getCompanyName()));
			}
		}
		if (chooseList.size() == 0) {
			return;
		} else {
			PopupSelectWindow.showItem(this, chooseList, new PopupSelectWindow.OnSelectItemListener() {

				@Override
				public void selectedData(String code, String codeName, int position) {
					// The chosen code becomes companyId for submitInfo, and its label is shown in
					// the row.
					tv_campany.setText(codeName);
					companyId = code;
				}
			});
		}
	}

	/* 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left: /* 返回 */
			finish();
			break;

		case R.id.btn_submit: /* 提交信息 */
			// The inspection branch checks that every attribute is filled; REPAIR needs a handler
			// and remarks; other types need only remarks.
			if (TextUtils.isEmpty(taskType) || "INSPECT".equals(taskType)) { /* 巡检工单或未指定类型 */
				/* 读取列表中输入的属性值 */
				boolean isTrue = true;
				// Text and Number values live only in the EditTexts of the list rows, so they are
				// read back from the child views in order and matched to mList by index.
				for (int i = 0; i < lv_info.getChildCount(); i++) {
					ViewGroup childAt = (ViewGroup) lv_info.getChildAt(i);
					int pos = lv_info.getFirstVisiblePosition() + i;
					PlanAttr planAttr = mList.get(pos);
					if ("Text".equals(planAttr.getAttrType()) || "Number".equals(planAttr.getAttrType())) {
						for (int j = 0; j < childAt.getChildCount(); j++) {
							View childAt2 = childAt.getChildAt(j);
							if (childAt2 instanceof EditText) {
								EditText edit = (EditText) childAt2;
								// Blank input leaves the attribute as it was, so an empty field
								// fails the check that follows.
								if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
									planAttr.setAttrValue(edit.getText().toString().trim());
									mList.set(pos, planAttr);
								}
							}
						}
					}
				}

				// Stops at the first attribute with an empty value and shows its name, so one
				// missing item is reported at a time.
				for (PlanAttr attr : mList) {
					if (TextUtils.isEmpty(attr.getAttrValue())) {
						showShortToast(attr.getAttrName() + "为空");
						isTrue = false;
						break;
					}
				}
				if (isTrue) {

					// A handler is required only when repair was ticked (flagRepair "0").
					if ("0".equals(flagRepair) && chooseStaff == null) { /* 需要维修且未选择负责人 */
						showShortToast("请选择故障处理人");
						return;
					}

					if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
						showShortToast("请输入备注信息");
						return;
					}

					// The placeholder is removed before counting, so only real photos count toward
					// the one-photo rule.
					if (dataList.contains("000000")) { /* 去掉添加图片的占位项 */
						dataList.remove("000000");
					}
					// The photo rule applies only when taskType is empty; the placeholder is put
					// back so the add tile returns.
					if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
						showShortToast("请拍摄至少一张照片");
						dataList.add("000000");
						dismissProgressDialog();
						return;
					}
					submitInfo();
				}
			} else if ("REPAIR".equals(taskType)) { /* 报修工单 */
				// Repair orders always need a handler, whatever the checkbox says.
				if (chooseStaff == null) {
					showShortToast("请选择故障处理人");
					return;
				}
				if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
					showShortToast("请输入备注信息");
					return;
				}
				if (dataList.contains("000000")) { /* 去掉添加图片的占位项 */
					dataList.remove("000000");
				}
				if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
					showShortToast("请拍摄至少一张照片");
					dataList.add("000000");
					dismissProgressDialog();
					return;
				}

				submitInfo();
			} else { /* 其他工单 */
				// Other order types skip the attribute and handler checks; only remarks are
				// required.
				if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
					showShortToast("请输入备注信息");
					return;
				}
				if (dataList.contains("000000")) { /* 去掉添加图片的占位项 */
					dataList.remove("000000");
				}
				if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
					showShortToast("请拍摄至少一张照片");
					dataList.add("000000");
					dismissProgressDialog();
					return;
				}
				submitInfo();
			}

			break;

		case R.id.ll_campany: /* 维修公司 */
			showCompany();
			break;

		default:
			break;
		}
	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {

	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

	}

	/* 选择图片 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int pos, long id) {
		// The grid items are the strings in dataList, so the placeholder is found by value.
		String img = (String) parent.getItemAtPosition(pos);
		// Tapping the placeholder opens the camera only while below the cap; any other tap opens
		// the viewer with the full list and the tapped position.
		if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
			takePhoto();
		} else {
			Intent intent = new Intent(this, UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", pos);
			startActivityForResult(intent, 1011);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		String img = (String) parent.getItemAtPosition(pos);
		// Long-pressing the placeholder does nothing, but the event is still reported as consumed.
		if (!"000000".equals(img)) {
			// Removes by position, which matches dataList because the adapter shows that list
			// directly.
			dataList.remove(pos);
			uploadFileCount--;

			// Deleting from a full grid brings the add tile back, because the count is now below
			// the cap.
			if (!dataList.contains("000000")) { /* 避免重复添加占位项 */
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
		return true;
	}

	/* 日期选择 */
	public void showTime(final int position) {

		// The dialog starts from attrTime1. On confirm, time becomes attrValue, which is shown and
		// submitted, and time1 becomes attrTime1, which seeds the next opening.
		final PlanAttr planAttr = mList.get(position);

		String initStartDateTime = planAttr.getAttrTime1(); // 初始化时间

		DateTimePickDialogUtils data = new DateTimePickDialogUtils(this, initStartDateTime);

		data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {

			@Override
			public void getTime(String time, String time1) {
				planAttr.setAttrValue(time);
				planAttr.setAttrTime1(time1);
				mList.set(position, planAttr);
				adapter.notifyDataSetChanged();
			}

		});

	}

	/**
	 * Caches the row views that getView needs, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		private TextView tv_title; /* 标题布局 */
		private EditText et_text; /* 文本输入 */
		private CheckBox cb_check; /* 复选 ***/
		private LinearLayout ll_time; /* 时间选择 */
		private TextView tv_time; /* 时间 */
		private TextView et_num_text;
	}

	/**
	 * Renders mList one row per attribute; the row type decides whether a picker row or an input
	 * field is shown.
	 */
	class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PlanAttr getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int itemId) {
			return itemId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and tagged with a holder; recycled rows reuse the holder from
			// their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CheckInfoEntryLocalActivity.this, R.layout.item_check_info, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.et_text = (EditText) convertView.findViewById(R.id.et_text);
				holder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.et_num_text = (TextView) convertView.findViewById(R.id.et_num_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PlanAttr attr = getItem(position);
			holder.tv_title.setText(attr.getAttrName());
			// Date and Radio both use the ll_time row: Date shows attrValue, while Radio shows
			// selectValue, the option's label, rather than its code.
			if ("Date".equals(attr.getAttrType())) { /* 日期选择 */
				holder.ll_time.setVisibility(View.VISIBLE);
				holder.et_text.setVisibility(View.GONE);
				holder.et_num_text.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(attr.getAttrValue())) {
					holder.tv_time.setText(attr.getAttrValue());
					holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
				} else {
					holder.tv_time.setText("请选择");
					holder.tv_time.setTextColor(getResources().getColor(R.color.hint_text));
				}
			} else if ("Radio".equals(attr.getAttrType())) { /* 选择 */
				holder.ll_time.setVisibility(View.VISIBLE);
				holder.et_text.setVisibility(View.GONE);
				holder.et_num_text.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(attr.getSelectValue())) {
					holder.tv_time.setText(attr.getSelectValue());
					holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
				} else {
					holder.tv_time.setText("请选择");
					holder.tv_time.setTextColor(getResources().getColor(R.color.hint_text));
				}
			} else if ("Text".equals(attr.getAttrType())) { /* 文本 */
				holder.ll_time.setVisibility(View.GONE);
				holder.et_num_text.setVisibility(View.GONE);
				holder.et_text.setVisibility(View.VISIBLE);
				// normalValue, when present, is shown only as a hint; it is never copied into
				// attrValue, so the field still counts as empty at submit.
				if (!TextUtils.isEmpty(attr.getNormalValue())) {
					holder.et_text.setHint(attr.getNormalValue());
				} else {
					holder.et_text.setHint("请输入");
				}
			} else if ("Number".equals(attr.getAttrType())) {/* 数值 */
				holder.ll_time.setVisibility(View.GONE);
				holder.et_num_text.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(attr.getNormalValue())) {
					holder.et_num_text.setHint(attr.getNormalValue());
				} else {
					holder.et_num_text.setHint("请输入");
				}
				holder.et_text.setVisibility(View.GONE);
			}

			// Only Date and Radio rows react to a tap on the row; Text and Number rows take input
			// directly.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("Date".equals(attr.getAttrType())) { /* 日期选择 */
						showTime(position);
					} else if ("Radio".equals(attr.getAttrType())) { /* 选择 */
						showChoosePopupWindow(attr.getOptionList(), position);
					}
				}
			});

			return convertView;

		}

	}

	/**
	 * The position is captured so the callback updates the attribute that opened the popup and not
	 * the popup index position2.
	 */
	private void showChoosePopupWindow(List<OptionItem> optionList, final int position) {
		PopupSelectWindow.showItem(this, changeSelectorInfo(optionList), new PopupSelectWindow.OnSelectItemListener() {

			@Override
			public void selectedData(String code, String codeName, int position2) {
				// The option code is stored as attrValue for submission and the name as
				// selectValue for display.
				final PlanAttr planAttr = mList.get(position);
				planAttr.setSelectValue(codeName);
				planAttr.setAttrValue(code);
				mList.set(position, planAttr);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Maps each OptionItem's itemCode to the selector id and its itemName to the selector name,
	 * keeping their order.
	 */
	private List<SelectorInfo> changeSelectorInfo(List<OptionItem> optionList) {
		List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
		for (int i = 0; i < optionList.size(); i++) {
			SelectorInfo selectorInfo = new SelectorInfo();
			selectorInfo.setId(optionList.get(i).getItemCode());
			selectorInfo.setName(optionList.get(i).getItemName());
			selectorInfoList.add(selectorInfo);
		}
		return selectorInfoList;
	}
}
