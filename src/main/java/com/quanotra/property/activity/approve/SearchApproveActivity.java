/*
 * Searches a user's work items, either approvals or events depending on the "bizKind" intent
 * extra, and lists the results with pull-down refresh and pull-up paging. initView builds the
 * screen, asks the server for the business-type dictionary and fills the status choices from a
 * fixed list. The user picks types as check boxes, one status radio button and a title keyword,
 * and each search posts these filters with a page number. Every reply comes back through
 * onTextSuccess or onTextFailure, keyed by a request code, where it either replaces or extends
 * mApproveList, which WorkAdapter shows. The filter strings, page, isRefresh and canUp are shared
 * by the listeners and these callbacks.
 */
package com.quanotra.property.activity.approve;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Work;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.framework.view.FlowLayout;
import com.quanotra.property.framework.view.FlowRadioGroup;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 * 
 */
@SuppressLint("ResourceAsColor")
public class SearchApproveActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds one radio button per status plus a leading "all" button; each button's id is its
	 * position, which the change listener maps back into mStatus.
	 */
	private FlowRadioGroup rg_status;
	/**
	 * Child 0 is always the "all" check box and child i (i >= 1) stands for mType.get(i - 1); the
	 * filter code relies on this order.
	 */
	private FlowLayout mFlowLayout;
	private EditText et_search;
	private View noContent;

	private List<DictItem> mType; // 业务类型
	private List<DictItem> mStatus; // 业务状态
	/**
	 * Rows currently shown; page-1 replies replace this list and later pages are appended to it.
	 */
	private List<Work> mApproveList = new ArrayList<Work>(); // 工单列表

	/**
	 * Comma-separated type codes built when btn_ok is pressed; empty means no type filter.
	 */
	private String searchType = ""; //业务类型
	/**
	 * Item code of the checked status radio button, or empty when "all" is checked.
	 */
	private String searchStatus = ""; //状态

	/**
	 * Request codes passed to TextHandler so the shared callbacks can tell the four reply kinds
	 * apart.
	 */
	private static final int GET_TYPE_CODE = 1;
	private static final int GET_STATUS_CODE = 2;
	private static final int GET_WORK_LIST_DOWN_CODE = 3;
	private static final int GET_WORK_LIST_UP_CODE = 4;

	private ListView search_worl_list;
	private ScrollView sv_choose_tab; // 弹出框 可加载类型
	private LinearLayout ll_seacrch; // 标题下的搜索布局
	private LinearLayout ll_tab_main;
	/**
	 * False while the filter panel is considered open; both the back key and the right title
	 * button read and flip it.
	 */
	private Boolean isClose = false; // 判断是否打开filter
	private PullToRefreshScrollView pull_refresh_scrollview;

	/**
	 * Page last requested; a pull-up raises it before sending and a failed pull-up lowers it
	 * again.
	 */
	private int page = 1;
	/**
	 * Blocks a pull-down while a list request is still pending; it is cleared on sending and set
	 * again on any reply or failure.
	 */
	private Boolean isRefresh = true;
	/**
	 * Turns false once a page comes back shorter than 10 items, after which pull-ups only show a
	 * toast.
	 */
	private Boolean canUp = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
        initView();
	}

    /**
     * 初始化view
     */
	private void initView() {
		// The same bizKind check picks the title, the search hint and the empty-list text, so all
		// three stay consistent.
		if ("BizEvent".equals(getIntent().getStringExtra("bizKind"))) {
			$TextView(R.id.tv_title).setText("事件搜索");
		} else {
			$TextView(R.id.tv_title).setText("审批搜索");
		}
		$Button(R.id.btn_title_left).setOnClickListener(this);
		$Button(R.id.btn_title_ringht).setOnClickListener(this);
		// The filter toggle button stays hidden until the first btn_ok press.
		$Button(R.id.btn_title_ringht).setVisibility(View.GONE);
		$ImageView(R.id.btn_search_work).setOnClickListener(this);

		search_worl_list = (ListView) findViewById(R.id.search_worl_list);
		mFlowLayout = (FlowLayout) findViewById(R.id.fl_type_tab);
		mFlowLayout.setHorizontalSpacing(24);
		mFlowLayout.setVerticalSpacing(30);
		sv_choose_tab = (ScrollView) findViewById(R.id.sv_choose_tab);
		ll_seacrch = $LinearLayout(R.id.ll_seacrch);
		ll_tab_main = $LinearLayout(R.id.ll_tab_main);
		ll_tab_main.setVisibility(View.GONE);
		// 选择类型完成
		$Button(R.id.btn_ok).setOnClickListener(this);
		$Button(R.id.btn_to_null).setOnClickListener(this);
		rg_status = (FlowRadioGroup) findViewById(R.id.rg_status);
		et_search = $EditText(R.id.et_search);
		et_search.setEnabled(true);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
		if ("BizEvent".equals(getIntent().getStringExtra("bizKind"))) {
			et_search.setHint("请输入事件标题");
		} else {
			et_search.setHint("请输入审批标题");
		}
		// Type labels appear only after this asynchronous reply; the GET_TYPE_CODE branch then
		// shows the tab area and builds the check boxes.
		getTypeAndStatus("BIZ_TYPE", GET_TYPE_CODE);
		// Statuses need no request, so their radio buttons exist before any type label does.
		getStatus();
		//暂无内容
		FrameLayout fl_search_list = (FrameLayout) findViewById(R.id.fl_search_list);
		// The empty-state view sits in the list's frame and is shown only when a page-1 reply has
		// no rows.
		noContent = View.inflate(this, R.layout.no_content, null);
        if (!"BizEvent".equals(getIntent().getStringExtra("bizKind"))) {
            $TextView(noContent, R.id.tv_no_content).setText("暂无审批");
        }else {
			$TextView(noContent, R.id.tv_no_content).setText("暂无事件");
		}

		noContent.setVisibility(View.GONE);
		fl_search_list.addView(noContent);

		//上啦下拉控件
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pullto_refresh_scrollview);
		// BOTH lets the one view handle pull-down (first page) and pull-up (next page).
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				// *加载数据
				page = 1; 	// 下拉页数为1
				// When a request is already pending, the gesture is ended without sending a second
				// one.
				if (isRefresh) {
					searchWork(page,searchType,GET_WORK_LIST_DOWN_CODE);
					isRefresh = false;
				} else {
					pull_refresh_scrollview.onRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				// *加载更多数据
				if (canUp) {
					// Example: after pages 1 and 2 have loaded, page becomes 3 here; if that
					// request fails, onTextFailure sets it back to 2.
					page++;
					searchWork(page,searchType,GET_WORK_LIST_UP_CODE);
					isRefresh = false;
				} else {
					showShortToast("没有更多内容了");
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});

	}

	/**
	 * 加载状态
	 */
	private void getStatus() {
		// Fixed status list; the radio button with id k maps to mStatus.get(k - 1), so id 2 sends
		// code "1".
		mStatus = new ArrayList<DictItem>();
		mStatus.add(new DictItem("0", "已撤销"));
		mStatus.add(new DictItem("1", "处理中"));
		mStatus.add(new DictItem("2", "已完成"));
		showStatus();
	}

	/**
	 * 获取字典项（如业务类型）
	 */
	public void getTypeAndStatus(String dictType, int requesCode) {
		// Without a logged-in user no request is sent and no callback follows.
		if (null != APPCache.user) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam jp = new JsonParam();

			jp.put("DictType", dictType);
			// Only the type dictionary is narrowed by the current bizKind as its parent item.
			if ("BIZ_TYPE".equals(dictType)) {
				jp.put("ParentItemId", getIntent().getStringExtra("bizKind"));
			}
			params.put("simpleArgs", jp);
			HttpClientUtils.newClient()
					.post("https://app.example/rest/wy/pub/getDictItemList",	params, new TextHandler(requesCode, this));
		}
	}

	/**
	 * 发送搜索信息
	 * @param page 页码
	 * @param searchType 业务类型编码，逗号分隔
     * @param requstCode 请求码
     */
	public void searchWork(int page, String searchType, int requstCode) {
		// Without a user nothing is sent, the progress dialog is not shown and the refresh view is
		// not completed.
		if (null != APPCache.user) {
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			// page travels as a plain parameter, while the filters go inside the simpleArgs JSON.
			params.put("page", page);

			JsonParam jp = new JsonParam();
			jp.put("bizKind", getIntent().getStringExtra("bizKind"));
			jp.put("taskKind", "");
			// The title keyword is read from the field at send time, so a pull gesture reuses
			// whatever text is there now.
			jp.put("instName", et_search.getText().toString());
			jp.put("bizCodes", searchType);
			jp.put("status", searchStatus);
			jp.put("searchAll", "1");

			params.put("simpleArgs", jp);
			HttpClientUtils
					.newClient()
					.post("https://app.example/rest/wy/work/getMyWorkList",
							params, new TextHandler(requstCode, this));
		}

	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		System.out.println(responseString);
		ResultList<DictItem> result;
		ResultList<Work> listResult;
		switch (requestCode) {

		case GET_WORK_LIST_DOWN_CODE:// 搜索
			dismissProgressDialog();

			// Reset before parsing, so a further pull-down is allowed even when the reply reports
			// an error.
			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			listResult = gson.fromJson(responseString, new TypeToken<ResultList<Work>>() {
			}.getType());
			if (listResult.getResultCode() == 1) {
				// A fresh page 1 replaces the whole list and allows paging again.
				mApproveList = listResult.getResultList();
				canUp = true;
				if (mApproveList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
				} else {
					noContent.setVisibility(View.GONE);
				}
				// The adapter is created on the first list reply and only refreshed after that.
				if (adapter == null) {
					adapter = new WorkAdapter(mApproveList);
					search_worl_list.setAdapter(adapter);
				} else {
					adapter.update(mApproveList);
					search_worl_list.setAdapter(adapter);
				}
			} else if (-3 == listResult.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(listResult.getResultMsg());
			}
			break;
		case GET_WORK_LIST_UP_CODE:// 搜索
			dismissProgressDialog();

			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			listResult = gson.fromJson(responseString, new TypeToken<ResultList<Work>>() {
			}.getType());
			if (listResult.getResultCode() == 1) {
				List<Work> mList = listResult.getResultList();
				// An empty page ends paging without touching the list.
				if (mList.size() == 0) {
					canUp = false;
					showShortToast("没有更多内容了");
				} else if (mList.size() < 10) {
					canUp = false;
					mApproveList.addAll(mList);
					if (adapter == null) {
						adapter = new WorkAdapter(mList);
						search_worl_list.setAdapter(adapter);
					} else {
						adapter.update(mApproveList);
						search_worl_list.setAdapter(adapter);
					}
				} else {
					mApproveList.addAll(mList);
					if (adapter == null) {
						adapter = new WorkAdapter(mList);
						search_worl_list.setAdapter(adapter);
					} else {
						adapter.update(mApproveList);
						search_worl_list.setAdapter(adapter);
					}
				}

			} else if (-3 == listResult.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(listResult.getResultMsg());
			}
			break;

		case GET_TYPE_CODE:// 获取业务类型
			// The tab area starts hidden in initView and becomes visible on the first type reply,
			// whatever its result code.
			ll_tab_main.setVisibility(View.VISIBLE);
			dismissProgressDialog();
			result = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (result.getResultCode() == 1) {
				mType = result.getResultList();
				showType();
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;

		case GET_STATUS_CODE:// 获取业务状态
			// Replaces the status list with server items and adds more radio buttons to the group,
			// keeping the id-to-index mapping.
			result = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (result.getResultCode() == 1) {
				mStatus = result.getResultList();
				showStatus();
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		// Also releases the pull-down guard and ends the refresh animation, so the user can retry.
		isRefresh = true;
		pull_refresh_scrollview.onRefreshComplete();
		if (requestCode == GET_WORK_LIST_UP_CODE) {
			page--;
		}
		showShortToast("加载失败");
	}

	private void showStatus() {

		// Runs size + 1 times because index 0 is the extra "all" button; with the 3 fixed statuses
		// this adds 4 buttons, ids 0 to 3.
		for (int i = 0; i <= mStatus.size(); i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.work_search_tab_radiobtn, null);
			// The id doubles as an index; the listener below subtracts 1 to reach the matching
			// mStatus entry.
			rb.setId(i);
			if (i == 0) {
				rb.setText("全部");
			} else {
				rb.setText(mStatus.get(i - 1).getItemName());
			}
			rg_status.addView(rb);
		}
		rg_status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != 0) {
					searchStatus = mStatus.get(checkedId - 1).getItemCode();
				} else {
					searchStatus = "";
				}

			}
		});

	}
	/*
	 * 显示工单类型
	 */
	public void showType() {

		// Added first so it lands at child index 0, which getLabel and the btn_ok handler rely on.
		CheckBox allCb = getLabel("全部");
		mFlowLayout.addView(allCb);

		for (int i = 0; i < mType.size(); i++) {
			mFlowLayout.addView(getLabel(mType.get(i).getItemName()));
		}

	}

	/**
	 * 生成类型标签，第一个为全部
	 */
	@SuppressLint("ResourceAsColor")
	private CheckBox getLabel(final String text) {
		CheckBox label = (CheckBox) LayoutInflater.from(this).inflate(R.layout.work_search_tab_checked, null);
		label.setText(text);
		label.setButtonDrawable(null);
		label.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking "all" clears every type label, and checking any type clears "all", so
				// the two choices never both stay checked.
				if ("全部".equals(text)) {
					if (isChecked) {
						for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
							CheckBox childAt = (CheckBox) mFlowLayout.getChildAt(i);
							childAt.setChecked(false);
						}
					}
				} else {
					if (isChecked) {
						CheckBox allCb = (CheckBox) mFlowLayout.getChildAt(0);
						allCb.setChecked(false);
					}
				}

			}
		});
		return label;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back finishes only when the panel counts as closed; otherwise it shows the search
			// bar, hides the filter panel and marks it closed, so a second back leaves.
			if (isClose) {
				finish();

			} else {
				ll_seacrch.setVisibility(View.VISIBLE);
				sv_choose_tab.setVisibility(View.GONE);
				isClose = true;

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_to_null:
			et_search.setText("");
			break;
		// Closes the filter panel, shows the toggle button, rebuilds searchType from the checked
		// labels and starts a fresh page-1 search.
		case R.id.btn_ok:
			ll_seacrch.setVisibility(View.VISIBLE);
			sv_choose_tab.setVisibility(View.GONE);
			$Button(R.id.btn_title_ringht).setVisibility(View.VISIBLE);
			isClose = true;
			searchType = "";
			// Starts at 1 to skip "all"; checking "all" alone leaves searchType empty, which sends
			// no type filter.
			for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
				CheckBox childAt = (CheckBox) mFlowLayout.getChildAt(i);
				if (childAt.isChecked()) {
					if (!TextUtils.isEmpty(searchType)) {
						searchType = searchType + ",";
					}
					// Example: with children 1 and 3 checked and their codes A and C, searchType
					// ends up "A,C".
					searchType = searchType + mType.get(i - 1).getItemCode();

				}
			}
			page = 1;
			searchWork(page,searchType,GET_WORK_LIST_DOWN_CODE);
			break;
		case R.id.btn_search_work:
			// Searches again with the current keyword, status and the last confirmed types,
			// starting over at page 1.
			page = 1;
			searchWork(page,searchType,GET_WORK_LIST_DOWN_CODE);
			break;
		case R.id.btn_title_ringht:
			// Toggles between the search bar and the filter panel and keeps isClose in step with
			// which one is visible.
			if (isClose) {
				ll_seacrch.setVisibility(View.GONE);
				sv_choose_tab.setVisibility(View.VISIBLE);
				isClose = false;

			} else {
				ll_seacrch.setVisibility(View.VISIBLE);
				sv_choose_tab.setVisibility(View.GONE);
				isClose = true;

			}

			break;

		}

	}

	/**
	 * Shows Work rows; update swaps in the new list and redraws, so the caller's list is the one
	 * displayed.
	 */
	private class WorkAdapter extends BaseAdapter {
		private List<Work> myWork;

		public WorkAdapter(List<Work> myWork) {
			super();
			this.myWork = myWork;
		}

		public void update(List<Work> list) {
			myWork = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myWork.size();
		}

		@Override
		public Work getItem(int position) {
			return myWork.get(position);
		}

		@Override
		public long getItemId(int position) {
			return myWork.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(SearchApproveActivity.this, R.layout.item_work_list, null);
				viewHolder.work_time = (TextView) convertView.findViewById(R.id.work_time);
				viewHolder.work_type = (TextView) convertView.findViewById(R.id.work_type);
				viewHolder.work_type_image = (ImageView) convertView.findViewById(R.id.work_type_image);
				viewHolder.work_details = (TextView) convertView.findViewById(R.id.work_details);
				viewHolder.tv_report_person = (TextView) convertView.findViewById(R.id.tv_report_person);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				// The layout's original state colour is saved once per row view, so a recycled row
				// can drop the reject colour set below.
				viewHolder.defaultStateColor = viewHolder.tv_state.getTextColors();
				viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.tv_initiate = (TextView) convertView.findViewById(R.id.tv_initiate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Work work = getItem(position);
			viewHolder.work_type.setText(work.getBizName());
			// The image is hidden when priority level is "1" and shown for any other value,
			// including null.
			if ("1".equals(work.getPriorLevel())) {
				viewHolder.work_type_image.setVisibility(View.GONE);
			} else {
				viewHolder.work_type_image.setVisibility(View.VISIBLE);
			}

			viewHolder.work_time.setText(work.getTaskSDate());
			viewHolder.tv_initiate.setText("发起人  " + work.getCreateUserOrgName() + work.getCreateUserName());
			viewHolder.work_details.setText(work.getInstName());
			// Shows the task owner's name when present, otherwise falls back to the task name.
			if (!TextUtils.isEmpty(work.getTaskOwnerName())) {
				viewHolder.tv_report_person.setText("处理人  " + work.getTaskOwnerName());
			} else {
				viewHolder.tv_report_person.setText("处理人  " + work.getTaskName());
			}
			viewHolder.tv_state.setText(work.getStatus());
			// Resets the colour first, because recycled views may still carry the colour of a
			// rejected item.
			viewHolder.tv_state.setTextColor(viewHolder.defaultStateColor);
			// Current business status "5" overrides the status text with the rejected label and
			// its colour.
			if ("5".equals(work.getCurBusiStatus())) {
				viewHolder.tv_state.setText("审批驳回");
				viewHolder.tv_state.setTextColor(Color.parseColor("#F9A678"));
			}
			viewHolder.imageView1.setVisibility(View.VISIBLE);

			// A new listener is set on each bind so the click opens the detail screen of the item
			// now shown, with request code 100.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchApproveActivity.this, ApproveDetailsActivity.class);
					intent.putExtra("taskId", work.getTaskId());
					intent.putExtra("message", work.getInstName());
					intent.putExtra("instId", work.getInstId());
					startActivityForResult(intent, 100);

				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so findViewById runs only when a row view is
	 * first inflated.
	 */
	class ViewHolder {
		ImageView work_type_image;
		ImageView imageView1;
		TextView work_type;
		TextView tv_state;
		ColorStateList defaultStateColor;
		TextView work_time;
		TextView work_details;
		TextView tv_report_person;
		TextView tv_initiate;
	}

	/**
	 * Null until the first list reply, which creates it; later replies only update it.
	 */
	private WorkAdapter adapter;

}
