/*
 * Shows the user's own contact list and a server-side contact search on one screen, switching
 * between the two panels. getContactList fetches the own list over HTTP, stores it in the local
 * LitePal Contact table, and locationRefresh redraws the list from that table each time the view
 * is created. Search results from getSearchList come back through the same onTextSuccess callback,
 * told apart by request code. signIsUs then flags each result that also appears in usList. Tapping
 * a row opens a detail screen, and its call area opens a popup built by toCall.
 */
package com.quanotra.property.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.linkman.ContactDetailActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.entity.Contact;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.CircleImageView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class LinkmenFragment extends BaseFragmet implements
		View.OnClickListener {
	private MainActivity mContext;
	private View mView;
	public final static int REFRESH_LINK = 201;
	/**
	 * Request codes passed to TextHandler and handed back to onTextSuccess, so the own-list reply
	 * can be told apart from the search reply.
	 */
	private final static int GET_ALL_CANTACT_LIST_COSE = 1;
	private final static int GET_CONTACT_LIST_COSE = 2;
	private View noContent, noSearchContent;
	private PopupWindow popupWindow = null; //弹出窗口
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host is not a MainActivity; its progress
		// dialog and window are used below.
		mContext = (MainActivity) getActivity();
	}

	/**
	 * Holds the latest own contacts. It is replaced by the server reply or refilled from the local
	 * table, and signIsUs matches search results against it.
	 */
	private List<Contact> usList; //我方通讯录
	/**
	 * Null until the first successful search reply; locationRefresh and the list reply only
	 * re-flag it once it exists.
	 */
	private List<Contact> searchList; //模糊搜索的查询列表
	private ListView link_men_list; //通讯录列表
	private ListView list_search_link; //搜索面板通讯录列表
	private EditText et_search; //搜索框
	private ProgressBar search_progress; //进度条
	private LinkAdapter adapterUs; //联系人适配器
	private LinkAdapter earchAdapter; //搜索联系人适配器
	/** 
	 * 初始化界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and wired only once and kept in mView, so returning to this
		// fragment reuses the same widgets and does not fetch the contact list again.
		if (null == mView) {
			mView = inflater.inflate(R.layout.fragment_link_men, null);

			$RelativeLayout(mView, R.id.id_title_left)
					.setOnClickListener(this);
			mView.findViewById(R.id.btn_title_left).setVisibility(View.VISIBLE);

			((TextView) mView.findViewById(R.id.id_title_center)).setText("通讯录");

			$ImageView(mView, R.id.btn_search).setOnClickListener(this);
			et_search = $EditText(mView, R.id.et_search);
			// IME_ACTION_SEND makes the keyboard's action key fire onEditorAction below, which
			// starts the search.
			et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
			$TextView(mView, R.id.btn_cancle).setOnClickListener(this);
			search_progress = (ProgressBar) mView
					.findViewById(R.id.search_progress);
			$Button(mView, R.id.btn_to_null).setOnClickListener(this);

			// 提示无内容界面
			noSearchContent = View.inflate(mContext, R.layout.no_content, null);
			$TextView(noSearchContent, R.id.tv_no_content).setText("无该联系人");
			noSearchContent.setVisibility(View.GONE);
			$RelativeLayout(mView, R.id.ll_search_link).addView(noSearchContent);

			// 对应界面
			FrameLayout fl_link_list = (FrameLayout) mView
					.findViewById(R.id.fl_link_list);
			// Empty-list hint for the own-contact list, toggled against link_men_list by
			// locationRefresh and by the list reply.
			noContent = View.inflate(mContext, R.layout.no_content, null);
			$TextView(noContent, R.id.tv_no_content).setText("暂无常用联系人，可去公司通讯录中添加");
			noContent.setVisibility(View.GONE);
			fl_link_list.addView(noContent); // 提示无内容界面
			
			list_search_link = (ListView) mView
					.findViewById(R.id.list_search_link);

			// Focusing the search box switches to the search panel and shows the title-left
			// button, which onClick uses to switch back and hide itself.
			et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						$RelativeLayout(mView, R.id.id_title_left).setVisibility(
								View.VISIBLE);
						changeToSearch();
					}
				}
			});
			et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean isSuccess = false;
					// Handled when the IME sends the SEND action or a hardware Enter key arrives;
					// returning true consumes the event so the editor does nothing more with it.
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						getSearchList();
						isSuccess = true;
					}
					return isSuccess;
				}

			});

			link_men_list = (ListView) mView.findViewById(R.id.link_men_list);

			// Runs once per inflated view; the reply in onTextSuccess rewrites the local table.
			getContactList();

		}

		// Runs on every view creation so the list shows whatever is stored locally, even before or
		// without a network reply.
		locationRefresh();

		// A retained mView may still be attached to the parent from an earlier creation; detaching
		// it lets the framework add it again, since a view can have only one parent.
		ViewGroup parent = (ViewGroup) mView.getParent();

		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	//查看已经有的通讯录时使用
	public void locationRefresh() {
		// Reads every stored Contact row, toggles the empty hint, binds the rows to adapterUs, and
		// copies them into usList in place so the same list object is kept.
		List<Contact> locationList = DataSupport.findAll(Contact.class);
		if (locationList.size() > 0) {
			noContent.setVisibility(View.GONE);
			link_men_list.setVisibility(View.VISIBLE);
		} else {
			noContent.setVisibility(View.VISIBLE);
			link_men_list.setVisibility(View.GONE);
		}

		if (locationList != null) {
			if (adapterUs == null) {
				adapterUs = new LinkAdapter(locationList);
				link_men_list.setAdapter(adapterUs);
			} else {
				adapterUs.update(locationList);
				link_men_list.setAdapter(adapterUs);
			}
		}
		if (null != usList) {
			usList.clear();
			usList.addAll(locationList);
		} else {
			usList = new ArrayList<Contact>(locationList);
		}

		// Re-flags earlier search results against the refreshed own list.
		if (null != searchList) {
			signIsUs();
		}

	}

	public void getSearchList() {
		// Whitespace-only input counts as empty and is rejected with a toast instead of being
		// sent.
		final String paramStr = et_search.getText().toString().trim();
		if (!TextUtils.isEmpty(paramStr)) {
			RequestParams requestParams = HttpClientUtils
					.getBaseRequestParams(mContext);
			requestParams.put("tokenId", APPCache.user.getTokenId());
			requestParams.put("simpleParam", paramStr);
			// The reply comes back to onTextSuccess with GET_CONTACT_LIST_COSE.
			HttpClientUtils.newClient().post("https://app.example/rest/wy/contact/getContactList",
					requestParams, new TextHandler(GET_CONTACT_LIST_COSE, this));
		} else {
			showShortToast("请输入搜索条件");
		}
	}
	
	public void getContactList() {
		// Does nothing when no user is cached, since the token comes from APPCache.user.
		if (APPCache.user != null) {
			RequestParams requestParams = HttpClientUtils.getBaseRequestParams(mContext);
			requestParams.put("tokenId", APPCache.user.getTokenId());
			requestParams.put("page", "2");
			HttpClientUtils.newClient().post("https://app.example/rest/wy/contact/getUsContactList", requestParams,
					new TextHandler(GET_ALL_CANTACT_LIST_COSE, this));
		}
	}
	/**
	 * 写入常用通讯录
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String text) {
		super.onTextSuccess(requestCode, headers, text);
		// Dismissed for both replies, because a search started from the cancel button shows a
		// progress dialog first.
		mContext.dismissProgressDialog();
		System.out.println(text);
		Gson gson = new Gson();
		Type resultType = new TypeToken<ResultList<Contact>>() {
		}.getType();

		// Both endpoints are parsed into the same ResultList<Contact> shape before the request
		// code decides how the result is used.
		ResultList<Contact> result = gson.fromJson(text, resultType);
		switch (requestCode) {
		case GET_ALL_CANTACT_LIST_COSE:// 获取联系人列表
			if (1 == result.getResultCode()) {
				usList = result.getResultList();
				for (int i = 0; i < usList.size(); i++) {
					// Every contact from this endpoint is marked "1"; the detail screen later
					// receives this flag as its "type" extra.
					usList.get(i).setIsUs("1");
				}
				// Clearing the table before saving makes the local copy match the server reply
				// exactly, so locationRefresh later shows no stale rows.
				DataSupport.deleteAll(Contact.class);

				DataSupport.saveAll(usList);
				if (null != searchList) {
					signIsUs();
				}

				if (usList.size() > 0) {
					noContent.setVisibility(View.GONE);
					link_men_list.setVisibility(View.VISIBLE);
				} else {
					noContent.setVisibility(View.VISIBLE);
					link_men_list.setVisibility(View.GONE);
				}

				if (usList != null) {
					if (adapterUs == null) {
						adapterUs = new LinkAdapter(usList);
						link_men_list.setAdapter(adapterUs);
					} else {
						adapterUs.update(usList);
						link_men_list.setAdapter(adapterUs);
					}
				}
				String companyName = result.getOtherMsg();
				// Drops the first and last character of the message; for example a 6-character
				// value keeps characters 1 to 4, and the result is placed in the search hint.
				companyName = companyName.substring(1, companyName.length() - 1);
				$TextView(mView, R.id.et_search).setHint("在"+companyName+"中搜索");
			} else if (-3 == result.getResultCode()) {
				if (mContext != null) {
					Intent sign = new Intent("ACTION_LINKLIST");
					sign.putExtra("tab", "close");
					mContext.sendBroadcast(sign);
				}
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case GET_CONTACT_LIST_COSE:// 获取联系人列表
			mContext.dismissProgressDialog();
			if (result.getResultCode() == 1) {
				// The search list is replaced, not merged, so each search shows only its own
				// results.
				searchList = result.getResultList();

				signIsUs();
				if (searchList.size() == 0) {
					showShortToast("无该联系人");
					noSearchContent.setVisibility(View.VISIBLE);
				} else {
					noSearchContent.setVisibility(View.GONE);
				}

				if (searchList != null) {
					if (earchAdapter == null) {
						earchAdapter = new LinkAdapter(searchList);
						earchAdapter.setIsUs("0");
						list_search_link.setAdapter(earchAdapter);
					} else {
						earchAdapter.update(searchList);
						earchAdapter.setIsUs("0");
						list_search_link.setAdapter(earchAdapter);
					}
				}

			} else if (-3 == result.getResultCode()) {
				if (mContext != null) {
					Intent sign = new Intent("ACTION_LINKLIST");
					sign.putExtra("tab", "close");
					mContext.sendBroadcast(sign);
				}
			} else {
				showShortToast(result.getResultMsg());
			}
			break;

		}
	}

	/**
	 * Match flag, reset for each search row in signIsUs.
	 */
	private boolean isTrue;

	/**
	 * Marks each search result "1" when some own contact has an equal staffId and "0" otherwise.
	 * It uses a nested scan, so 3 results against 10 own contacts take at most 30 comparisons.
	 */
	private void signIsUs() {
		for (int i = 0; i < searchList.size(); i++) {
			isTrue = false;
			for (int j = 0; j < usList.size(); j++) {
				if (usList.get(j).getStaffId()
						.equals(searchList.get(i).getStaffId())) {
					isTrue = true;
					break;
				}
			}
			if (isTrue) {
				searchList.get(i).setIsUs("1");
			} else {
				searchList.get(i).setIsUs("0");
			}

		}
	}

	/**
	 * Shows the cancel button and search panel and hides the own list. changeToUs reverses all
	 * three and also clears focus from the search box, so focusing it again triggers the switch.
	 */
	public void changeToSearch() {
		$TextView(mView, R.id.btn_cancle).setVisibility(View.VISIBLE);
		$LinearLayout(mView, R.id.ll_link_list).setVisibility(View.GONE);
		$RelativeLayout(mView, R.id.ll_search_link).setVisibility(View.VISIBLE);
	}

	public void changeToUs() {
		et_search.clearFocus();
		$TextView(mView, R.id.btn_cancle).setVisibility(View.GONE);
		$LinearLayout(mView, R.id.ll_link_list).setVisibility(View.VISIBLE);
		$RelativeLayout(mView, R.id.ll_search_link).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			changeToUs();
			$RelativeLayout(mView, R.id.id_title_left).setVisibility(View.GONE);
			break;
		case R.id.btn_to_null:
			et_search.setText("");
			break;
		case R.id.btn_cancle:
			// This button starts the search and shows a progress dialog that onTextSuccess
			// dismisses; empty input only shows a toast.
			final String paramStr = et_search.getText().toString().trim();
			if (!TextUtils.isEmpty(paramStr)) {
				showShortToast("搜索中。。");
				mContext.showProgressDialog("");
				getSearchList();
			} else {
				showShortToast("请输入搜索条件");
			}

			break;

		default:
			break;
		}
	}


	public void toCall(final Contact contact) {
		View popuViewMessage = LayoutInflater.from(mContext).inflate(
				R.layout.change_head_image, null);
		// The popup takes two thirds of the screen width; the true flag makes it focusable so it
		// receives key and touch input.
		popupWindow = new PopupWindow(popuViewMessage,
				APPUtils.getWidth(mContext) * 2 / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The layout's second row is hidden; the first row shows the mobile number and places the
		// call when tapped.
		$LinearLayout(popuViewMessage, R.id.ll_linearLayout2).setVisibility(
				View.GONE);
		$TextView(popuViewMessage, R.id.take_a_picture).setText(contact.getMobile());
		$LinearLayout(popuViewMessage, R.id.ll_linearLayout1)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL dials directly rather than opening the dialer, so it needs
						// the call-phone permission when run.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + contact.getMobile()));
						startActivity(intent);
					}
				});
		$TextView(popuViewMessage, R.id.cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A transparent background drawable is set so outside touches dismiss the popup; its alpha
		// is changed after showing.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		popupWindow.getBackground().setAlpha(140);
		// The activity window is dimmed to 70% opacity while the popup is open; the dismiss
		// listener sets it back to 1.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 0.7f;
		mContext.getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mContext.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				mContext.getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Used by both the own list and the search panel. It keeps a reference to the given list
	 * rather than a copy, so update swaps the reference and redraws.
	 */
	class LinkAdapter extends BaseAdapter {
		private List<Contact> mList;
		private TextView tv_link_name;
		private String isUs;

		public LinkAdapter(List<Contact> list) {
			this.mList = list;
		}

		public void update(List<Contact> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Contact getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holer = null;
			// Row views are recycled: a new row is inflated with its children cached in a
			// ViewHolder tag, and a reused row takes them back from the tag.
			if (convertView == null) {
				holer = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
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
			final Contact contact = getItem(position);
			// 加载通讯录头像
			if (!TextUtils.isEmpty(contact.getIcon())) {
				ImageLoader.getInstance().displayImage(contact.getIcon(),
						holer.iv_link_head);
			} else {
				// Cancelling the pending load keeps a recycled row from later receiving the image
				// requested for its previous contact.
				ImageLoader.getInstance().cancelDisplayTask(holer.iv_link_head);
				holer.iv_link_head.setImageResource(R.drawable.default_people);
			}

			holer.tv_link_name.setText(contact.getStaffName());
			holer.tv_link_department.setText(contact.getTopOrgName());
			holer.tv_link_work.setText(contact.getPositionName());
			// Listeners are set on every bind so a recycled row acts on its current contact.
			holer.ll_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toCall(contact);					
				}
			});

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ContactDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("contact", getItem(position));
					intent.putExtras(bundle);
					// Passes the row's own isUs flag ("1" or "0" after signIsUs) as the detail
					// screen's type.
					intent.putExtra("type", getItem(position).getIsUs());
					startActivity(intent);
				}
			});

			return convertView;
		}

		public String getIsUs() {
			return isUs;
		}

		public void setIsUs(String isUs) {
			this.isUs = isUs;
		}
	}

	class ViewHolder {
		private CircleImageView iv_link_head;
		private TextView tv_link_name;
		private TextView tv_link_department;
		private TextView tv_link_work;
		private LinearLayout ll_call;
	}

}
