/*
 * Shows one piece of equipment's details and its list of work plans, and opens entry screens for
 * actions on it. The data comes either from a WorkPlanInfo passed in the "equipInfo" extra or from
 * a POST whose response is parsed in onTextSuccess. Both paths end in setInfo, which fills the
 * fields result, equipment and resultList. The adapter and the click handlers read those fields,
 * so they rely on setInfo having run. Every child entry screen is started with request code 22,
 * and a RESULT_OK from any of them closes this screen with RESULT_OK as well.
 */
package com.quanotra.property.activity.check;

import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.WorkPlanInfo;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 巡检--设备信息
 * 
 */
public class CheckeEquipmentInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Passed to TextHandler with the request and matched in onTextSuccess's switch to route the
	 * response.
	 */
	private static final int GET_CHECK_WORK_INFO_CODE = 0;

	private LinearLayout ll_main;
	private ListView lv_plan;
	private ImageView iv_open_close;
	private TextView tv_open_close;
	/**
	 * Set either from the "equipInfo" extra or from the parsed response; setInfo takes its entity
	 * and list from here.
	 */
	private WorkPlanInfo result;
	private List<WorkPlanInfo.PlanItem> resultList;
	/**
	 * Assigned only in setInfo; every action in onClick and every row click reads its obId from
	 * here.
	 */
	private WorkPlanInfo.Equipment equipment;
	private AssestChoose mAssest;
	private String order;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_check_quipment);
		// Looks in the local LitePal store for AssestChoose rows whose type is "AppWyOB" and keeps
		// the first one. If none is found, mAssest stays null and xqId is left out of the request.
		List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
		if (assestData != null && assestData.size() != 0) {
			mAssest = assestData.get(0);
		}
		initView();
		// A caller-supplied WorkPlanInfo skips the network request. initView must run first
		// because setInfo writes into the views it sets up.
		result = (WorkPlanInfo) getIntent().getExtras().getSerializable(
				"equipInfo");
		if (result != null) {
			setInfo();
		} else {
			initData();
		}
	}

	private void initView() {
		// An optional "result" message from the caller is shown as a toast only when it is
		// non-empty.
		String str = getIntent().getStringExtra("result");
		if(!TextUtils.isEmpty(str)){
			showShortToast(str);
		}
		order = getIntent().getStringExtra("order");
		((TextView) findViewById(R.id.id_title_center)).setText("设备信息");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_title_ringht).setText("作业历史");
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		ll_main = $LinearLayout(R.id.ll_main);
		// Kept hidden until setInfo has data, so empty fields never show while the request is
		// pending.
		ll_main.setVisibility(View.GONE);
		lv_plan = $ListView(R.id.lv_plan);

		$LinearLayout(R.id.ll_repair).setOnClickListener(this);
		$LinearLayout(R.id.ll_scrap).setOnClickListener(this);
		$LinearLayout(R.id.ll_boot).setOnClickListener(this);
		$LinearLayout(R.id.ll_daxiu).setOnClickListener(this);
		$LinearLayout(R.id.ll_zhongxiu).setOnClickListener(this);
		$LinearLayout(R.id.ll_check_process).setOnClickListener(this);
		$LinearLayout(R.id.ll_remove).setOnClickListener(this);
		tv_open_close = $TextView(R.id.tv_open_close);
		iv_open_close = (ImageView) findViewById(R.id.iv_open_close);
		$TextView(R.id.tv_plan_hist).setOnClickListener(this);
	}

	private void initData() {
		// The dialog is dismissed in onTextSuccess.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		if (mAssest != null) {
			jp.put("xqId", mAssest.getXqId());
		}
		jp.put("obId", getIntent().getStringExtra("obId"));
		jp.put("obCode", getIntent().getStringExtra("obCode"));
		// The JSON arguments travel as one "simpleArgs" parameter beside the base parameters and
		// tokenId. obId and obCode are copied straight from the intent extras.
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://api.example/rest/om/workPlan/getWorkPlanInfo", params,
				new TextHandler(GET_CHECK_WORK_INFO_CODE, this));

	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The body is parsed before the switch on the request code, so any response reaching here
		// is read as a WorkPlanInfo.
		result = gson.fromJson(responseString,
				new TypeToken<WorkPlanInfo>() {
				}.getType());
		L.d("TAG", responseString);
		switch (requestCode) {
		case GET_CHECK_WORK_INFO_CODE:
			// A result code of 1 shows the data. A code of -3 broadcasts "ACTION_LINKLIST" with
			// tab=close and closes this screen. Any other code shows the server's message as a
			// toast.
			if (result.getResultCode() == 1) {
				setInfo();
			} else {
				if(-3 == result.getResultCode()){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
			}
			break;
		}
	}

	public void setInfo() {
		ll_main.setVisibility(View.VISIBLE);
		equipment = result.getResultEntity();
		$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_name_id).setText(
				equipment.getObName() + equipment.getObCode());
		String strStatus = "";
		// The numeric status string is mapped to a label. A value outside "1" to "5" leaves the
		// label empty, so tv_status shows only its prefix.
		if ("1".equals(equipment.getStatus())) {
			strStatus = "正常";
		} else if ("2".equals(equipment.getStatus())) {
			strStatus = "异常";
		} else if ("3".equals(equipment.getStatus())) {
			strStatus = "停机";
		} else if ("4".equals(equipment.getStatus())) {
			strStatus = "报废";
		} else if ("5".equals(equipment.getStatus())) {
			strStatus = "撤管";
		}
		// Status "3" shows the start icon and text. This matches onClick, where ll_boot sends
		// START for "3" and STOP otherwise, so the two places must change together.
		if ("3".equals(equipment.getStatus())) {
			iv_open_close.setImageResource(R.drawable.icon_button_oppen);
			tv_open_close.setText("开机");
		} else {
			iv_open_close.setImageResource(R.drawable.icon_button_stop);
			tv_open_close.setText("停机");
		}
		// Status "4" hides both plan sections; nothing in this class makes them visible again.
		if ("4".equals(equipment.getStatus())) {
			$LinearLayout(R.id.ll_other_plan).setVisibility(View.GONE);
			$LinearLayout(R.id.ll_plan_list).setVisibility(View.GONE);
		}
		$TextView(R.id.tv_status).setText("设备状态：" + strStatus);
		$TextView(R.id.tv_lco).setText("设备位置：" + equipment.getObPosition());
		$TextView(R.id.tv_power).setText("设备功率：" + equipment.getObPower());
		$TextView(R.id.tv_model).setText("安装型号：" + equipment.getObModel());
		$TextView(R.id.tv_install_time).setText(
				"投入使用时间：" + equipment.getObUseDate());
		$TextView(R.id.tv_factory).setText("制造厂家：" + equipment.getObFactory());
		$TextView(R.id.tv_check_person)
				.setText("上次作业人：" + equipment.getCheckUser());
		$TextView(R.id.tv_check_time)
				.setText("上次作业时间：" + equipment.getCheckTime());
		// The adapter reads the resultList field each time rather than holding its own copy, so
		// reassigning the field changes what the list shows.
		resultList = result.getResultList();
		QuipmentAdapter adapter = new QuipmentAdapter();
		lv_plan.setAdapter(adapter);
	}

	/**
	 * Each row shows the plan type icon, the plan's date range and rate, a due badge and the last
	 * check. Tapping a row opens the entry screen for that plan instance.
	 */
	class QuipmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public WorkPlanInfo.PlanItem getItem(int position) {
			return resultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and keep their views in a ViewHolder tag; recycled rows
			// reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CheckeEquipmentInfoActivity.this,
						R.layout.item_equipment_plan, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.iv_type = (ImageView) convertView
						.findViewById(R.id.iv_type);
				holder.tv_pass = (TextView) convertView
						.findViewById(R.id.tv_pass);
				holder.tv_last_check = (TextView) convertView
						.findViewById(R.id.tv_last_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WorkPlanInfo.PlanItem plan = getItem(position);
			// The types CHECK and KEEP each pick their own icon.
			if ("CHECK".equals(plan.getPlanType())) {
				holder.iv_type.setImageResource(R.drawable.icon_check);
			} else if ("KEEP".equals(plan.getPlanType())) {
				holder.iv_type.setImageResource(R.drawable.icon_keep);
			}
			// Dates are split on "-" as "yyyy-MM-dd", so indices 1 and 2 hold month and day. The
			// row then reads "MM-dd至MM-dd", two spaces, then the plan rate.
			String[] bTime = plan.getPlanBDate().split("-");
			String[] eTime = plan.getPlanEDate().split("-");
			holder.tv_name.setText(bTime[1] + "-" + bTime[2] + "至" + eTime[1]
					+ "-" + eTime[2] + "  " + plan.getPlanRate());
			Date date = new Date();
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String newDate = sDateFormat.format(date);
			// Today is formatted in the same pattern so daysBetween compares like strings. The
			// default of 2 stays if parsing fails, and because 2 is above the threshold of 1, the
			// badge is then hidden.
			int daysBetween = 2;
			try {
				daysBetween = DateTimeHelper.daysBetween(newDate,
						plan.getPlanEDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// tv_pass is shown when daysBetween returns 1, 0 or a negative number.
			if (daysBetween <= 1) {
				holder.tv_pass.setVisibility(View.VISIBLE);
			} else {
				holder.tv_pass.setVisibility(View.GONE);
			}
			// The last check time is reformatted from "yyyy-MM-dd" to "MM-dd" and shown with the
			// remaining count. An empty or null time hides the line.
			if (!TextUtils.isEmpty(plan.getLastCheckTime())) {
				String time = DateTimeHelper.formatDate(DateTimeHelper
						.formatString(plan.getLastCheckTime(), "yyyy-MM-dd"),
						"MM-dd");
				holder.tv_last_check.setText("上次检查" + time + "  剩余"
						+ plan.getLeftCount() + "次");
				holder.tv_last_check.setVisibility(View.VISIBLE);
			} else {
				holder.tv_last_check.setVisibility(View.GONE);
			}
			// The listener is set again on every bind, so a recycled view opens the plan now at
			// its position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CheckeEquipmentInfoActivity.this,
							CheckInfoEntryActivity.class);
					intent.putExtra("instanceId", plan.getInstanceId());
					intent.putExtra("obId", equipment.getObId());
					startActivityForResult(intent, 22);
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The request code is not checked. Any child returning RESULT_OK closes this screen and
		// passes RESULT_OK on to its own caller.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Holds the four row views found once per inflated row, so getView can skip findViewById on
	 * reuse.
	 */
	class ViewHolder {
		private TextView tv_name;
		private ImageView iv_type;
		private TextView tv_pass;
		private TextView tv_last_check;
	}

	@Override
	public void onClick(View v) {
		// Each action opens CheckInfoEntryActivity with a taskType string and the equipment's obId
		// under request code 22. The two history entries use startActivity and expect no result.
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.ll_repair:
			Intent intent3 = new Intent(this, CheckInfoEntryActivity.class);
			intent3.putExtra("taskType", "REPAIR");
			intent3.putExtra("obId", equipment.getObId());
			startActivityForResult(intent3, 22);
			break;
		case R.id.ll_boot:
			Intent intent2 = new Intent(this, CheckInfoEntryActivity.class);
			// The direction comes from the current status, matching the button label set in
			// setInfo.
			if ("3".equals(equipment.getStatus())) {
				intent2.putExtra("taskType", "START");
			} else {
				intent2.putExtra("taskType", "STOP");
			}
			intent2.putExtra("obId", equipment.getObId());
			startActivityForResult(intent2, 22);
			break;
		case R.id.ll_scrap:
			Intent intent1 = new Intent(this, CheckInfoEntryActivity.class);
			intent1.putExtra("taskType", "SCRAP");
			intent1.putExtra("obId", equipment.getObId());
			startActivityForResult(intent1, 22);
			break;
		case R.id.ll_check_process:
			Intent intentChe = new Intent(this, CheckInfoEntryActivity.class);
			intentChe.putExtra("taskType", "INSPECT");
			intentChe.putExtra("obId", equipment.getObId());
			startActivityForResult(intentChe, 22);
			break;
		case R.id.ll_zhongxiu:
			Intent intent5 = new Intent(this, CheckInfoEntryActivity.class);
			intent5.putExtra("taskType", "IMDMT");
			intent5.putExtra("obId", equipment.getObId());
			startActivityForResult(intent5, 22);
			break;
		case R.id.ll_daxiu:
			Intent intent4 = new Intent(this, CheckInfoEntryActivity.class);
			intent4.putExtra("taskType", "LGSMT");
			intent4.putExtra("obId", equipment.getObId());
			startActivityForResult(intent4, 22);
			break;
		case R.id.ll_remove:
			Intent intentRemove = new Intent(this, CheckInfoEntryActivity.class);
			intentRemove.putExtra("taskType", "REVOKE");
			intentRemove.putExtra("obId", equipment.getObId());
			startActivityForResult(intentRemove, 22);
			break;
		// Opens the plan history for this equipment.
		case R.id.tv_plan_hist:
			Intent intentPlan = new Intent(this, CheckPlanHistActivity.class);
			intentPlan.putExtra("obId", equipment.getObId());
			startActivity(intentPlan);
			break;
		// The title's right button opens the job history list for this equipment.
		case R.id.id_title_ringht:
			Intent intent = new Intent(this, CheckHistoryListActivity.class);
			intent.putExtra("obId", equipment.getObId());
			startActivity(intent);
			break;
		}
	}

}
