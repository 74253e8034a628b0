/*
 * Shows the work-application menu as an expandable list of groups and their entries, backed by
 * Apply rows stored through LitePal. On first creation the view either seeds the table with a
 * default menu (initData) or rebuilds from stored rows (updateMenu), then sends POST requests
 * whose replies all return through onTextSuccess, told apart by request code. The menu reply fills
 * menuIdList with the permitted ids, and updateMenu filters by it, so nothing is listed until that
 * reply arrives. The pending-count reply writes counts into the stored rows before rebuilding, and
 * the ad reply sets the banner image and the page opened when it is tapped.
 */
package com.quanotra.property.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.ApplyEditActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.web.WebViewActivity;
import com.quanotra.property.adapter.ApplyNewExpandableAdapter;
import com.quanotra.property.entity.Advertis;
import com.quanotra.property.entity.Apply;
import com.quanotra.property.entity.ApplyIdResult;
import com.quanotra.property.entity.ApplyMenu;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.MyExpandbaleListView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Acts as click listener for both the title's edit button and the ad banner; network replies
 * arrive through the onTextSuccess and onTextFailure overrides.
 */
public class ApplicationFragment extends BaseFragmet implements View.OnClickListener {

	/**
	 * Inflated once and reused across onCreateView calls, so setup runs only on the first call.
	 */
	private View mView;

	/**
	 * Request codes passed to each TextHandler and switched on in onTextSuccess to route a reply
	 * to its parser.
	 */
	private final static int APPLY_GET_LIST_CODE = 1;
	private final static int UNDOWORK_GET_LIST_CODE = 2;
	private final static int ADV_GET_CODE = 3;
	private final static int GET_WORK_MENU_CODE = 4;
	private final static int GET_WORK_MENU_ACCESSS_CODE = 5;
	private final static int CHECK_RIGHT_CODE = 6;
	private final static int GET_ROOT_MENU_CODE = 7;
	private MyExpandbaleListView elv_apply;
	private ApplyNewExpandableAdapter adapter;
	private TextView tv_title_left;
	/**
	 * Cast from the host context in onCreate, so the fragment must be attached to a MainActivity.
	 */
	private MainActivity mContext;
	private List<Apply> mList;
	private Simpleness simpleness;
	private Boolean clickable = true;
	private AsyncHttpClient mClient;
	/**
	 * Parallel to mChild: mChild.get(i) holds the entries under mGroup.get(i). Both lists are
	 * handed to the adapter, so once it exists they are cleared and refilled in place rather than
	 * replaced.
	 */
	private List<Apply> mGroup = new ArrayList<Apply>();
	private List<Apply> mGroupList = new ArrayList<Apply>();
	private List<List<Apply>> mChild = new ArrayList<List<Apply>>();
	private List<List<Apply>> mChildList = new ArrayList<List<Apply>>();

	private int chooseParentPosition = 0;
	private int chooseChildPosition = 0;

	private LayoutInflater mInflater;

	private ImageView adv_image;
	/**
	 * Maps a menu id to its pending-item count text, as returned by the pending-count request.
	 */
	private Map<String, String> mUnDoNum;
	private String advHtml;
	/**
	 * Starts empty and is replaced by the server's list; while it is empty or null, updateMenu
	 * lists nothing.
	 */
	private ArrayList<String> menuIdList = new ArrayList<String>();// 可用菜单ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One client per fragment instance; every request here goes through it.
		mClient = HttpClientUtils.newClient();
		mInflater = getActivity().getLayoutInflater();
		mContext = (MainActivity) getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_apply, null);
			TextView id_title_center = (TextView) mView
					.findViewById(R.id.id_title_center);
			// The title shows the logged-in user's property name, falling back to the default
			// label when no user is cached.
			if (APPCache.user != null) {
				id_title_center.setText(APPCache.user.getWyName());
			} else {
				id_title_center.setText("应用");
			}
			$RelativeLayout(mView, R.id.id_title_left).setOnClickListener(this);
			$RelativeLayout(mView, R.id.id_title_left).setVisibility(View.VISIBLE);
			adv_image = (ImageView) mView.findViewById(R.id.adv_image);
			adv_image.setOnClickListener(this);

			elv_apply = (MyExpandbaleListView) mView
					.findViewById(R.id.elv_apply);
			// Returning true consumes the tap and always expands, so the user cannot collapse a
			// group by tapping it.
			elv_apply.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					ApplicationFragment.this.elv_apply
							.expandGroup(groupPosition);
					return true;
				}
			});
			
			DataSupport.findAll(Apply.class);
			// The last Simpleness row holds the marker that records whether the Apply table has
			// already been seeded.
			simpleness = DataSupport.findLast(Simpleness.class);
			// When the marker equals "18", the stored rows are reused; otherwise the table is
			// wiped, reseeded with the defaults, and the marker is written back so later launches
			// take the first branch.
			if ("18".equals(simpleness.getHasUpdateApply())) {
				updateMenu();
			} else {
				DataSupport.deleteAll(Apply.class);
				// initData only saves rows; the list shows them once updateMenu runs after the
				// menu reply.
				initData();
				simpleness.setHasUpdateApply("18");
				simpleness.update(simpleness.getId());
			}
			getAdv();

			getWorkMenu();

			
		} 
		// Runs on every onCreateView, including when the cached view is reused, so pending counts
		// refresh each time the view is requested.
		getUndoWorkNum();
		
		// A View can have only one parent; detaching the cached view from its previous container
		// lets it be returned again without an IllegalStateException.
		ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
		return mView;
	}

	/**
	 * Builds the default menu: three groups with an empty parent id, which is how updateMenu
	 * recognizes groups, and three child lists whose parentMenuId names their group's menuId,
	 * added to mChild in the same order as mGroup. Groups are saved before children. The icons
	 * given here are not the ones displayed, because updateMenu picks icons again.
	 */
	public void initData() {

		mGroup.add(new Apply(1, "AppWyOaWork","", "OA工作",""));
		mGroup.add(new Apply(1, "AppWyBusi", "","物业管理",""));
		mGroup.add(new Apply(1, "AppWyReport","", "报表统计",""));

		mChild = new ArrayList<List<Apply>>();
		List<Apply> applyList1 = new ArrayList<Apply>();
		Apply apply16 = new Apply(R.drawable.app_work_task, "AppWyMyJob",
				"指派给我的任务及时处理", "我的任务","AppWyOaWork");
		applyList1.add(apply16);
		
		Apply apply1 = new Apply(R.drawable.work_notice, "AppWyOaNotify",
				"及时获取公司发布的各类通知，支持回执通知。", "行政通知","AppWyOaWork");
		applyList1.add(apply1);

		Apply apply2 = new Apply(R.drawable.work_project, "AppWyOaApprove",
				"随时随地完成各类管理业务的审批工作。", "行政审批","AppWyOaWork");
		applyList1.add(apply2);
		Apply apply3 = new Apply(R.drawable.work_hr,
				"AppWyHrApprove", "随时随地完成各类人资业务审批工作。", "人资审批","AppWyOaWork");
		applyList1.add(apply3);
		Apply apply4 = new Apply(R.drawable.work_admi,
				"AppWyXqApprove", "随时随地完成物业项目业务的审批工作。", "项目审批","AppWyOaWork");
		applyList1.add(apply4);
		Apply apply5 = new Apply(R.drawable.work_event,
				"AppWyIncident", "紧急事件及时上报，信息及时掌握。", "紧急事件","AppWyOaWork");
		applyList1.add(apply5);
		Apply apply7 = new Apply(R.drawable.icon_onlin_exam,
				"AppWyExam", " ", "在线考试","AppWyOaWork");
		applyList1.add(apply7);
		Apply apply6 = new Apply(R.drawable.icon_knowledge,
				"AppWyKnow", "知识手册", "知识库","AppWyOaWork");
		applyList1.add(apply6);
		Apply apply8 = new Apply(R.drawable.icon_plan_work,
				"AppWyPlan", "工作计划", "工作计划","AppWyOaWork");
		applyList1.add(apply8);
		mChild.add(applyList1);

		List<Apply> applyList2 = new ArrayList<Apply>();
		Apply apply21 = new Apply(R.drawable.work_client,
				"AppWyCustService", "线上客户服务，无缝对接业主线上服务请求","客户服务","AppWyBusi");
		applyList2.add(apply21);
		Apply apply27 = new Apply(R.drawable.icon_apply_cust_notify,
				"AppWyCustNotify", "项目紧急通知即时发布","客户通知","AppWyBusi");
		applyList2.add(apply27);

		Apply apply26 = new Apply(R.drawable.icon_apply_ower_info,
				"AppWyOwnerInfo", " ","业主查询","AppWyBusi");
		applyList2.add(apply26);

		Apply apply211 = new Apply(R.drawable.icon_daily_check, "AppWyDailyInspection",
				" ","日常巡检","AppWyBusi");
		applyList2.add(apply211);
		Apply apply25 = new Apply(R.drawable.icon_apply_check,
				"AppWyOB", " ","设施设备","AppWyBusi");
		applyList2.add(apply25);
		
		Apply apply210 = new Apply(R.drawable.icon_apply_check,
				"AppWyOB1", " ","离线设备","AppWyBusi");
		applyList2.add(apply210);
		
		Apply apply29 = new Apply(R.drawable.icon_work_renovation,
				"AppWyQuality", " ","品质管理","AppWyBusi");
		applyList2.add(apply29);
		Apply apply24 = new Apply(R.drawable.icon_apply_check, "AppWyHome",
				" ","房产入伙","AppWyBusi");
		applyList2.add(apply24);

		Apply apply28 = new Apply(R.drawable.icon_work_renovation,
				"AppWyDecoration", " ","装修管理","AppWyBusi");
		applyList2.add(apply28);

		Apply apply23 = new Apply(R.drawable.meter_read,
				"AppWyMeterReading", "能源表移动化抄表上报，自动计费","移动抄表","AppWyBusi");
		applyList2.add(apply23);

		Apply apply22 = new Apply(R.drawable.work_move,
				"AppWyFeeReceive", "移动上门收费，支持现金与移动支付收缴","移动收费","AppWyBusi");
		applyList2.add(apply22);
		
		mChild.add(applyList2);


		List<Apply> applyList4 = new ArrayList<Apply>();
		Apply apply41 = new Apply(R.drawable.xq_income,
				"AppWyReportXqIncome", "整体收费情况实时掌握","项目收入","AppWyReport");
		applyList4.add(apply41);
		Apply apply42 = new Apply(R.drawable.wuye_fee_rate,
				"AppWyReportWyFeeRate", "物业费收费情况实时掌握","物管费收费","AppWyReport");
		applyList4.add(apply42);
		Apply apply43 = new Apply(R.drawable.wy_no_rec,
				"AppWyReportNoRecByYear", "费用欠收情况实时掌握","项目欠收","AppWyReport");
		applyList4.add(apply43);
		Apply apply45 = new Apply(R.drawable.icon_apply_meter,
				"AppWyReportMeter", "项目能耗情况实时掌握","能源统计","AppWyReport");
		applyList4.add(apply45);
		Apply apply44 = new Apply(R.drawable.icon_apply_service,
				"AppWyReportService", "项目投诉、报修情况实时掌握","服务统计","AppWyReport");
		applyList4.add(apply44);
		mChild.add(applyList4);

		DataSupport.saveAll(mGroup);
		for (List<Apply> list : mChild) {
			DataSupport.saveAll(list);
		}

	}
	
	/**
	 * Rebuilds mGroup and mChild from every stored Apply row. A row with an empty parent id is a
	 * group, and its children are the rows whose parentMenuId equals its menuId. A child is kept
	 * when its isVisible is not "0", menuIdList is non-empty, and the child is either in
	 * menuIdList or among eight always-allowed ids. A group is kept only if it has a kept child
	 * and its own id is in menuIdList. Example: with ["AppWyOaWork","AppWyOaNotify"], the OA group
	 * shows the notify entry plus AppWyExam and AppWyPlan (if visible), while AppWyBusi stays
	 * hidden.
	 */
	public void updateMenu(){
		// Cleared in place because the adapter holds these same list instances.
		mGroup.clear();
		mChild.clear();
		List<Apply> findAll = DataSupport.findAll(Apply.class);
		for (Apply group : findAll) {
			if(TextUtils.isEmpty(group.getParentMenuId())){
				List<Apply> mApplyList = new ArrayList<Apply>();
				for (Apply child : findAll) {
					if(child.getParentMenuId().equals(group.getMenuId())){
						// The icon is chosen from the menu id on every rebuild, overriding the
						// stored imageRes; ids not in the chain get work_project.
						if("AppWyOaNotify".equals(child.getMenuId())){
							child.setImageRes(R.drawable.work_notice);
						}else if("AppWyOaApprove".equals(child.getMenuId())){
							child.setImageRes(R.drawable.work_project);
						}else if("AppWyHrApprove".equals(child.getMenuId())){
							child.setImageRes(R.drawable.work_hr);
						}else if("AppWyXqApprove".equals(child.getMenuId())){
							child.setImageRes(R.drawable.work_admi);
						}else if("AppWyIncident".equals(child.getMenuId())){
							child.setImageRes(R.drawable.work_event);
						}else if("AppWyCustService".equals(child.getMenuId())){
							child.setImageRes(R.drawable.work_client);
						}else if("AppWyFeeReceive".equals(child.getMenuId())){
							child.setImageRes(R.drawable.work_move);
						}else if("AppWyMeterReading".equals(child.getMenuId())){
							child.setImageRes(R.drawable.meter_read);
						}else if("AppWyMyJob".equals(child.getMenuId())){
							child.setImageRes(R.drawable.app_work_task);
						}else if("AppWyReportXqIncome".equals(child.getMenuId())){
							child.setImageRes(R.drawable.xq_income);
						}else if("AppWyReportWyFeeRate".equals(child.getMenuId())){
							child.setImageRes(R.drawable.wuye_fee_rate);
						}else if("AppWyReportNoRecByYear".equals(child.getMenuId())){
							child.setImageRes(R.drawable.wy_no_rec);
						}else if("AppWyKnow".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_knowledge);
						}else if("AppWyAttend".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_clock_line);
						}else if("AppWyReportService".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_service);
						}else if("AppWyReportMeter".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_meter);
						}else if("AppWyCustNotify".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_cust_notify);
						}else if("AppWyOwnerInfo".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_ower_info);
						}else if("AppWyInspection".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_check);
						}else if("AppWyEquipmentIedger".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_parameter);
						}else if("AppWyDecoration".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_work_renovation);
						}else if("AppWyQuality".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_quality);
						}else if("AppWyOB".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_apply_check);
						}else if("AppWyExam".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_onlin_exam);
						}else if("AppWyHome".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_work_join);
						}else if("AppWyDailyInspection".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_daily_check);
						}else if("AppWyOB1".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_check_local);
						}else if("AppWyPlan".equals(child.getMenuId())){
							child.setImageRes(R.drawable.icon_plan_work);
						} else {
							child.setImageRes(R.drawable.work_project);
						}
						if(!"0".equals(child.getIsVisible()) && menuIdList != null && menuIdList.size()>0)
						if(menuIdList.contains(child.getMenuId())||"AppWyDecoration".equals(child.getMenuId())
								||"AppWyQuality".equals(child.getMenuId())||"AppWyOB".equals(child.getMenuId())
								||"AppWyExam".equals(child.getMenuId())||"AppWyHome".equals(child.getMenuId())
								||"AppWyDailyInspection".equals(child.getMenuId())||"AppWyOB1".equals(child.getMenuId())
								||"AppWyPlan".equals(child.getMenuId())){
							mApplyList.add(child);
						}
					}
				}
				// Dropping a group together with its child list keeps mGroup and mChild the same
				// length and aligned.
				if(mApplyList.size()>0 && menuIdList != null && menuIdList.size()>0){
					if(menuIdList.contains(group.getMenuId())){
						mGroup.add(group);
						mChild.add(mApplyList);
					}
				}
			}
		}
			// The adapter is created on the first rebuild and only notified afterwards. This works
			// because updateMenu never reassigns mGroup or mChild, and initData runs only before
			// any adapter exists.
			if (adapter == null) {
				adapter = new ApplyNewExpandableAdapter(mGroup, mChild,
						getActivity());
				elv_apply.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			// Every group is expanded after each rebuild; combined with the group click handler,
			// groups stay open.
			for (int i = 0; i < mGroup.size(); i++) {
				elv_apply.expandGroup(i);
			}
	}

	/**
	 * 获取角色工作菜单
	 */
	public void getWorkMenu() {
		// Sent even without a logged-in user, just without a tokenId; its reply sets menuIdList
		// and triggers the rebuild.
		RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		mClient.post("https://app.property.example/rest/wy/work/getMenuList", params,
				new TextHandler(GET_WORK_MENU_CODE, ApplicationFragment.this));
	}

	/**
	 * Sent only when a user is cached; the reply carries per-menu pending counts.
	 */
	public void getUndoWorkNum() {
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
			if (APPCache.user != null) {
				params.put("tokenId", APPCache.user.getTokenId());
			}
			mClient.post("https://app.property.example/rest/wy/work/getUndoWorkNum",
					params, new TextHandler(UNDOWORK_GET_LIST_CODE, this));
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Any failed request, whatever its code, closes the progress dialog and shows the same
		// load-failed toast.
		super.onTextFailure(requestCode, headers, responseString, throwable);
		mContext.dismissProgressDialog();
		showShortToast("加载失败");
	}

	public void getAdv() {
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
			if (APPCache.user != null) {
				params.put("tokenId", APPCache.user.getTokenId());
			}
			// Asks for the ad placed at "WyWorkPage"; the whole request is skipped when no user is
			// cached.
			params.put("simpleParam", "WyWorkPage");
			mClient.post("https://app.property.example/rest/wy/ad/getAdInfoByAdPlace", params,
					new TextHandler(ADV_GET_CODE, ApplicationFragment.this));
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		// The dialog is dismissed for every request code before parsing.
		mContext.dismissProgressDialog();
		ResultList<ApplyMenu> result;
		ResultList<Advertis> result_advertis;
		ApplyIdResult menuResult;
		Gson gson = new Gson();
		switch (requestCode) {
		case UNDOWORK_GET_LIST_CODE:
			try {
				// Malformed JSON shows a data-error toast and returns without touching the menu.
				result = gson.fromJson(responseString,
						new TypeToken<ResultList<ApplyMenu>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				showShortToast("数据异常");
				return;
			}
			if (result.getResultCode() == 1) {
				mUnDoNum = result.getResultEntity().getUndoNumMap();
				if (mUnDoNum != null) {
					// The first pass blanks every listed entry's count, both in memory and in the
					// table, so entries missing from the new map lose their old counts.
					for (List<Apply> items : mChild) {
						for (Apply item : items) {
							item.setUndoNum("");
							ContentValues cleared = new ContentValues();
							cleared.put("undonum", "");
							DataSupport.updateAll(Apply.class, cleared, "menuid= ?", item.getMenuId());
						}
					}
					// The second pass copies each entry's count from the map. For example, with
					// {"AppWyOaNotify":"3"}, the notify row gets "3" and every other listed row
					// keeps "". Only rows for entries currently in mChild are touched.
					for (List<Apply> items : mChild) {
						for (Apply item : items) {
							if (mUnDoNum != null) {
								for (String key : mUnDoNum.keySet()) {
									if (item.getMenuId().equals(key)) {
										item.setUndoNum(mUnDoNum.get(key));
										ContentValues values = new ContentValues();
										values.put("undonum", mUnDoNum.get(key));
										DataSupport.updateAll(Apply.class, values, "menuid= ?", item.getMenuId());
									}
								}
							}
						}
					}
					
					// updateMenu reloads rows from the table, so the counts shown are the ones
					// just written by updateAll, not the in-memory setUndoNum values.
					updateMenu();
				}
			} else if (-3 == result.getResultCode()) {
				if(mContext != null){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case ADV_GET_CODE:
			try {
				result_advertis = new Gson().fromJson(responseString,
						new TypeToken<ResultList<Advertis>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				showShortToast("数据异常");
				return;
			}
			if (result_advertis.getResultCode() == 1) {
				List<Advertis> resultList = result_advertis.getResultList();
				if (result_advertis.getResultList() != null
						&& !result_advertis.getResultList().isEmpty()) {
					// Only the first ad is used. Its page link is kept for the banner tap even
					// when the image URL is empty, but the banner is made visible only when there
					// is an image URL.
					String url = resultList.get(0).getAdImgUrl();
					advHtml = resultList.get(0).getAdHtmlUrl();
					 if(!TextUtils.isEmpty(url)){
						 adv_image.setVisibility(View.VISIBLE);
					 ImageLoader.getInstance().displayImage(url, adv_image);
					 }
				}
			} else if (-3 == result_advertis.getResultCode()) {
				if(mContext != null){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			}
			break;
		case GET_WORK_MENU_CODE:
			try {
				menuResult = (ApplyIdResult) gson.fromJson(responseString,
						new TypeToken<ApplyIdResult>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				showShortToast("数据异常");
				return;
			}
			if (menuResult.getResultCode() == 1) {
				// menuIdList is replaced by the server's list, which may be null; updateMenu's
				// null checks then hide every entry.
				menuIdList = (ArrayList<String>) menuResult.getResultList();
				if(menuIdList != null && menuIdList.size()>0){
					// The edit button appears and gets its click handler only when at least one id
					// is permitted.
					$TextView(mView, R.id.tv_title_ringht).setText("编辑");
					$TextView(mView, R.id.tv_title_ringht).setTextSize(17);
					$TextView(mView, R.id.tv_title_ringht).setVisibility(View.VISIBLE);
					$RelativeLayout(mView, R.id.id_title_ringht).setOnClickListener(this);
				}
				// The rebuild runs even for an empty list, clearing whatever was shown before.
				updateMenu();
			} else if (-3 == menuResult.getResultCode()) {
				if(mContext != null){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			} else {
				showShortToast(menuResult.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_ringht:
			// The intent declared here is in scope for the whole switch, which is why the ad case
			// assigns it without declaring it.
			Intent intent = new Intent(getActivity(), ApplyEditActivity.class);
			// ApplyEditActivity receives the permitted ids and is opened only when there is at
			// least one.
			if(menuIdList != null && menuIdList.size()>0){
				intent.putStringArrayListExtra("menuIdList", menuIdList);
				startActivity(intent);
			}
			break;
		case R.id.adv_image:
				// The banner opens advHtml in the web view only after an ad reply has supplied a
				// non-empty link.
				if (!TextUtils.isEmpty(advHtml)) {
					intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("url", advHtml);
					startActivity(intent);
				}
			break;

		default:
			break;
		}
	}
}
