/*
 * Shows one service task fetched from the server and lets the user act on it. onCreate builds the
 * view, which posts the task id from the launching intent, and onTextSuccess fills the screen from
 * the reply; the fields baseInfo, taskType and mProcessInfos stay from that reply for the click
 * handlers and FollowAdapter. Depending on the task state, the user can revoke the task or open a
 * popup that leads to three follow-up screens. Their results come back through onActivityResult,
 * which either reloads the details or closes this screen with RESULT_OK.
 */
package com.quanotra.property.activity.task;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.activity.service.ServiceExchangeActivity;
import com.quanotra.property.activity.service.ServiceRemarkActivity;
import com.quanotra.property.adapter.PublicImageListAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceBaseInfo;
import com.quanotra.property.entity.ServiceDetails;
import com.quanotra.property.entity.ServiceProcessInfos;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes handed to each TextHandler, so onTextSuccess and onTextFailure can tell which
	 * post answered.
	 */
	private final static int GET_TASK_DETAILS_CODE = 0;
	private final static int CANCEL_TASK_CODE = 1;

	private TextView tv_staff_name;
	private TextView tv_telephone;
	private TextView tv_building;
	private TextView tv_time;
	private ListView lv_follow;
	private GridView gv_image_list;
	private PopupWindow popupWindow;
	/**
	 * Follow-up records read by FollowAdapter; assigned just before the adapter is attached, so
	 * the adapter never sees the field unset.
	 */
	private List<ServiceProcessInfos> mProcessInfos;
	private ImageView iv_feeback_dot;
	/**
	 * Set only by a successful detail load; the phone click listener and the first popup action
	 * read it later.
	 */
	private ServiceBaseInfo baseInfo;
	private Button btn_finish;
	private String taskType;
	/**
	 * Decides which action the screen offers: "waitProcess" shows the bottom button, and
	 * "myDispatch" may show the revoke action in the title bar.
	 */
	private String taskState;// 任务状态

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_custom_service_details);
		initView();
	}

	private void initView() {
		// The main content stays hidden until a detail reply with result code 1 makes it visible,
		// so a failed load leaves an empty page.
		$LinearLayout(R.id.ll_main).setVisibility(View.GONE);
		$LinearLayout(R.id.ll_fee_result).setVisibility(View.GONE);
		((TextView) findViewById(R.id.id_title_center)).setText("任务详情");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		tv_staff_name = (TextView) findViewById(R.id.tv_staff_name);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_building = (TextView) findViewById(R.id.tv_building);
		tv_time = (TextView) findViewById(R.id.tv_time);
		gv_image_list = (GridView) findViewById(R.id.gv_image_list);
		btn_finish = $Button(R.id.btn_finish);
		// Kept hidden until the reply says the task is waiting to be processed.
		btn_finish.setVisibility(View.GONE);
		btn_finish.setOnClickListener(this);
		lv_follow = $ListView(R.id.lv_follow);
		getDetails();
	}

	private void getDetails() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// The same "taskId" extra is used for revoking and is passed on to every follow-up screen.
		params.put("simpleParam", getIntent().getStringExtra("taskId"));
		HttpClientUtils.newClient()
				.post("https://api.property.example/rest/wy/sr/task/getServInfo", params,
						new TextHandler(GET_TASK_DETAILS_CODE, this));
	}

	private void cancelTask() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", getIntent().getStringExtra("taskId"));
		HttpClientUtils.newClient()
				.post("https://api.property.example/rest/wy/sr/task/revokeTask", params,
						new TextHandler(CANCEL_TASK_CODE, this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				getDetails();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		L.d("TAG", responseString);
		switch (requestCode) {
		case GET_TASK_DETAILS_CODE:// 服务
			final ResultList<ServiceDetails> result = gson.fromJson(responseString,
					new TypeToken<ResultList<ServiceDetails>>() {
					}.getType());
			// Result code 1 means success; -3 broadcasts "ACTION_LINKLIST" with tab "close" and
			// finishes; any other code shows the server's message.
			if (result.getResultCode() == 1) {
				$LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
				ServiceDetails serviceDetails = result.getResultEntity();
				baseInfo = serviceDetails.getBaseInfo();
				taskState = baseInfo.getTaskState();// 任务状态
				String status = baseInfo.getStatus();

				if ("waitProcess".equals(taskState)) {
					
					$Button(R.id.btn_finish).setText("去处理");
					btn_finish.setVisibility(View.VISIBLE);
							
				} else if ("myDispatch".equals(taskState)) {
					$Button(R.id.btn_finish).setVisibility(View.GONE);

					// Revoke is offered only while the status is neither "NONEED" nor "DONE"; the
					// title-bar listener is attached here and nowhere else, so onClick's revoke
					// branch runs only after this check.
					if (!"NONEED".equals(status) && !"DONE".equals(status)) {
						$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
						$TextView(R.id.tv_title_ringht).setText("撤销");
						$TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
						$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
					}

				} else {
					$Button(R.id.btn_finish).setVisibility(View.GONE);
				}

				taskType = baseInfo.getTaskType();
				// For an "LS" task the type line gets a fixed label; otherwise the later branch
				// writes the item name in brackets followed by the order number.
				if ("LS".equals(baseInfo.getTaskType())) {
					$TextView(R.id.tv_type).setText("临时任务");
				}

				tv_staff_name.setText(baseInfo.getCustName());
				tv_telephone.setText(baseInfo.getCustMobile());

				// The number is read from baseInfo when tapped, not when the listener is set, so a
				// reload changes what is dialled.
				tv_telephone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到拨号
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + baseInfo.getCustMobile()));
						startActivity(intent);
					}
				});

				tv_building.setText(baseInfo.getAssetName());
				tv_time.setText(baseInfo.getReqTime());

				// Customer name, phone and building are hidden when empty, rather than showing
				// blank rows.
				if (TextUtils.isEmpty(baseInfo.getCustName())) {
					tv_staff_name.setVisibility(View.GONE);
				}

				if (TextUtils.isEmpty(baseInfo.getCustMobile())) {
					tv_telephone.setVisibility(View.GONE);
				}

				if (TextUtils.isEmpty(baseInfo.getAssetName())) {
					tv_building.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(baseInfo.getOuterInfo())) {
					($TextView(R.id.tv_out_info)).setText(baseInfo.getOuterInfo());
				} else {
					($TextView(R.id.tv_out_info)).setVisibility(View.GONE);
				}

				$TextView(R.id.tv_receivable_fee).setText("￥" + serviceDetails.getFeeInfos().getInitAmout());
				$TextView(R.id.tv_received_fee).setText("￥" + serviceDetails.getFeeInfos().getPayAmount());
				if (!"LS".equals(taskType)) {
					$TextView(R.id.tv_type).setText("【" + baseInfo.getSrItemName() + "】" + baseInfo.getOrderNo());
				}

				$TextView(R.id.tv_content).setText(baseInfo.getReqMsg());
				if (TextUtils.isEmpty(baseInfo.getReqMsg())) {
					$TextView(R.id.tv_content).setVisibility(View.GONE);
				}

				// Held as an ArrayList because putStringArrayListExtra needs that type; tapping an
				// image sends the whole list plus the tapped position to ImageShowActivity.
				final ArrayList<String> mimgList = (ArrayList<String>) serviceDetails.getReqImages();
				gv_image_list.setAdapter(new PublicImageListAdapter(mimgList, TaskDetailsActivity.this, 15));

				if (mimgList.size() == 0) {
					gv_image_list.setVisibility(View.GONE);
				}

				gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent intent = new Intent(TaskDetailsActivity.this, ImageShowActivity.class);
						intent.putStringArrayListExtra("imgUrl", mimgList);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});

				// With no follow-up records, the follow and fee sections are hidden and the break
				// leaves the switch early, so no adapter is attached and mProcessInfos keeps its
				// earlier value.
				if (serviceDetails.getProcessInfos() == null || serviceDetails.getProcessInfos().size() == 0) {
					// 隐藏费用反馈界面
					$LinearLayout(R.id.ll_fee_result).setVisibility(View.GONE);
					$LinearLayout(R.id.ll_service_follow).setVisibility(View.GONE);
					$ListView(R.id.lv_follow).setVisibility(View.GONE);
					break;
				}
				$LinearLayout(R.id.ll_service_follow).setVisibility(View.VISIBLE);
				$ListView(R.id.lv_follow).setVisibility(View.VISIBLE);
				mProcessInfos = serviceDetails.getProcessInfos();
				ListView lv_follow = $ListView(R.id.lv_follow);
				lv_follow.setAdapter(new FollowAdapter());

			} else {
				if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
			}
			break;
		case CANCEL_TASK_CODE:
			// Only the result code and message are read from the revoke reply, so its entity type
			// is left open.
			ResultList<?> result2 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
			}.getType());
			if (result2.getResultCode() == 1) {
				showShortToast("撤销成功");
				// RESULT_OK tells the caller the task changed before this screen closes.
				setResult(RESULT_OK);
				this.finish();
			} else {
				if (-3 == result2.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result2.getResultMsg());
				}
			}
			break;
		}
	}

	/**
	 * Caches one follow row's views in the row's tag, so recycled rows skip repeated findViewById
	 * calls.
	 */
	class ViewHolder {
		private ImageView iv_staff_head;
		private TextView tv_staff_name;
		private TextView tv_do;
		private TextView tv_time;
		private TextView tv_remark;
		private GridView gv_image_list;
		private ImageView iv_service_del;
		private ImageView iv_service_pass;
		private ImageView iv_service_edit;
		private TextView tv_add_deal_person;
		private LinearLayout ll_follow_item;
		private View view1;
		private View view2;

	}

	/**
	 * Draws mProcessInfos as a timeline; the connector views are hidden at both ends of the list.
	 */
	public class FollowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProcessInfos.size();
		}

		@Override
		public ServiceProcessInfos getItem(int position) {
			return mProcessInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(TaskDetailsActivity.this, R.layout.item_service_follow, null);
				holder.iv_staff_head = (ImageView) convertView.findViewById(R.id.iv_staff_head);
				holder.view1 = (View) convertView.findViewById(R.id.view1);
				holder.tv_staff_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
				holder.tv_do = (TextView) convertView.findViewById(R.id.tv_do);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				holder.iv_service_del = (ImageView) convertView.findViewById(R.id.iv_service_del);
				holder.iv_service_pass = (ImageView) convertView.findViewById(R.id.iv_service_pass);
				holder.iv_service_edit = (ImageView) convertView.findViewById(R.id.iv_service_edit);
				holder.tv_add_deal_person = (TextView) convertView.findViewById(R.id.tv_add_deal_person);
				holder.gv_image_list = (GridView) convertView.findViewById(R.id.gv_image_list);
				holder.ll_follow_item = (LinearLayout) convertView.findViewById(R.id.ll_follow_item);
				holder.view2 = (View) convertView.findViewById(R.id.view2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ServiceProcessInfos process = getItem(position);
			// view2 is hidden on the first row and view1 on the last. With three records, row 0
			// hides view2, row 2 hides view1 and row 1 shows both; a single record hides both.
			if (position == 0) {
				holder.view2.setVisibility(View.GONE);
			} else {
				holder.view2.setVisibility(View.VISIBLE);
			}
			if (position == mProcessInfos.size() - 1) {
				holder.view1.setVisibility(View.GONE);
			} else {
				holder.view1.setVisibility(View.VISIBLE);
			}
			// Reset on every bind so a recycled row always shows the item block and never the
			// add-person label.
			holder.ll_follow_item.setVisibility(View.VISIBLE);
			holder.tv_add_deal_person.setVisibility(View.GONE);
			holder.tv_staff_name.setText(process.getUserName());
			holder.tv_time.setText(process.getMsgTime());
			holder.tv_remark.setText(process.getMsgInfo());
			ImageLoader.getInstance().displayImage(process.getMsgUserIcon(), holder.iv_staff_head);
			final ArrayList<String> mMsg = (ArrayList<String>) process.getImages();
			// A fresh adapter and click listener per bind make a recycled row open its own
			// record's images, not those of the record it showed before.
			holder.gv_image_list.setAdapter(new PublicImageListAdapter(mMsg, TaskDetailsActivity.this, 40));
			holder.gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent intent = new Intent(TaskDetailsActivity.this, ImageShowActivity.class);
					intent.putStringArrayListExtra("imgUrl", mMsg);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			cancelTask();
			break;
		case R.id.btn_finish:

			// A new full-screen popup is inflated on every press of the bottom button; the field
			// keeps the latest one so the option handlers can dismiss it.
			View popuView = LayoutInflater.from(this).inflate(R.layout.popuwindow_task_deal, null);

			popupWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);

			$TextView(popuView, R.id.tv_cancle).setOnClickListener(this);
			$LinearLayout(popuView, R.id.ll_linearLayout1).setOnClickListener(this);
			$LinearLayout(popuView, R.id.ll_linearLayout2).setOnClickListener(this);
			$LinearLayout(popuView, R.id.ll_linearLayout3).setOnClickListener(this);

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// 实例化一个全透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(0x00000000);
			popupWindow.setBackgroundDrawable(dw);

			// 点击父布局消失
			popuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			// Anchored to the root layout at the bottom edge, with no offset.
			popupWindow.showAtLocation($RelativeLayout(R.id.rl_main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_feedback:
			Intent intent = new Intent(TaskDetailsActivity.this, ServiceExchangeActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_linearLayout1:
			// TaskFinishActivity uses request 1002, so a RESULT_OK from it closes this screen too;
			// baseInfo is set here because this option is reachable only after a successful load.
			Intent intent1 = new Intent(this, TaskFinishActivity.class);
			intent1.putExtra("taskId", getIntent().getStringExtra("taskId"));
			intent1.putExtra("task_type", taskType);
			intent1.putExtra("repairKind", baseInfo.getRepairKind());
			startActivityForResult(intent1, 1002);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case R.id.ll_linearLayout2:
			Intent intentRemark = new Intent(this, ServiceRemarkActivity.class);
			intentRemark.putExtra("taskId", getIntent().getStringExtra("taskId"));
			intentRemark.putExtra("type", "task");
			// Request 1001 makes a saved remark reload this task's details instead of closing the
			// screen.
			startActivityForResult(intentRemark, 1001);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case R.id.ll_linearLayout3:
			Intent intent2 = new Intent(this, TemporaryTaskActivity.class);
			// Opens the temporary-task screen with type 1 for this task; request 1001 reloads the
			// details when it returns RESULT_OK.
			intent2.putExtra("type", 1);
			intent2.putExtra("taskId", getIntent().getStringExtra("taskId"));
			startActivityForResult(intent2, 1001);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case R.id.tv_cancle:
			// Only closes the popup; no request is sent and nothing changes on screen.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		}
	}

}
