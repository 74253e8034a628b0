/*
 * Lists customer notifications in a ListView inside a pull-to-refresh scroll view, with pull-down
 * reloading page 1 and pull-up appending the next page. The selected AssestChoose is read from the
 * LitePal table with type AppWyCustNotify at start and again after a child screen returns OK, and
 * its xqId filters each getNotifyList request sent by sendRequest. onTextSuccess branches on the
 * request code to replace notifyList, append to it, or reload page 1 after a revoke. The otherMsg
 * of a successful page-1 answer sets power; when it is "1", the add button appears and a long
 * press on a row offers to revoke that notification.
 */
package com.quanotra.property.activity.notify;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.OaNotify;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 客户通知列表信息
 * 
 */
public class CustomNotifyMainActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Its value 1 also serves as the page number in the first request made by initView.
	 */
	private static final int SIGN_READ_MESSAGE = 0x1;/** 已读消息*/
	private static final int OANOTIFY_GET_LIST_DOWN_CODE = 0x2;/** 加载消息*/
	private static final int REMOVE_CUST_NOTIFY_CODE = 0x4;/**  删除客户通知*/
	
	/**
	 * Request code for the pull-up append of the next page.
	 */
	protected static final int OANOTIFY_GET_LIST_UP_CODE = 0x3;
	
	
	
	private PullToRefreshScrollView sc_scrollview;
	
	private LinearLayout ll_no_content,ll_xq;
	private ListView lv_notify;// 通知列表
	private NotifyAdapter mNotifyAdapter;
	private ImageButton btn_title_ringht;
	
	/**
	 * Remains null when no row is stored, and then requests carry no xqId.
	 */
	private AssestChoose mAssest; // 小区选择
	private List<OaNotify> notifyList; // 通知列表
	private TextView tv_xq_name;
	private int page=1;
	/**
	 * Starts as "0" and is replaced by otherMsg on every successful page-1 answer; only "1"
	 * enables adding and revoking, and it is passed on to the detail screens.
	 */
	private String power="0";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the stored selection for this list before the views are built, so initView can
		// show its name.
		List<AssestChoose> assestData = DataSupport.where("type=?","AppWyCustNotify").find(AssestChoose.class);
		if (assestData != null && assestData.size() > 0) {
			mAssest = assestData.get(0);
		}
		setContentView(R.layout.activity_custom_notify);
		initView();
	}
	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("客户通知");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		btn_title_ringht=(ImageButton)findViewById(R.id.btn_title_ringht);
		ll_xq=$LinearLayout(R.id.ll_xq);
		tv_xq_name=$TextView(R.id.tv_xq_name);
		ll_xq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomNotifyMainActivity.this,
						XqChooseActivity.class);
				intent.putExtra("type","AppWyCustNotify");
				// onActivityResult does not check this code, so any child screen that returns
				// RESULT_OK makes the activity reread the selection and reload page 1.
				startActivityForResult(intent, 11);
			}
		});
		 /** 设置小区*/
		 if(mAssest!=null)
		 {
			 tv_xq_name.setText(mAssest.getXqName()); 
		 }
		 
		 
		lv_notify=$ListView(R.id.lv_notify);
		// Sends the first page-1 load as soon as the list view is found.
		sendRequest(SIGN_READ_MESSAGE,OANOTIFY_GET_LIST_DOWN_CODE);
		ll_no_content=$LinearLayout(R.id.ll_no_content);
		sc_scrollview=(PullToRefreshScrollView) findViewById(R.id.sc_scrollview);
		// BOTH turns on pull-down reloading and pull-up appending.
		sc_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		sc_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    			page=1;
				sendRequest(page,OANOTIFY_GET_LIST_DOWN_CODE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				sendRequest(page,OANOTIFY_GET_LIST_UP_CODE);
			}
		});
	}
	private void sendRequest(int page,int requestCodeMessage){
		if (APPCache.user != null) {
			// Each list request shows a progress dialog, and both callbacks dismiss it.
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("page",page);
			JsonParam jp=new JsonParam();
			if(mAssest!=null)
			{
			// The filter key is left out entirely when no selection is stored.
			jp.put("xqId",mAssest.getXqId());
			}
			jp.put("notifyKind", "CustNotify");
			// Server-side filters travel as a single JsonParam under simpleArgs.
			params.put("simpleArgs",jp);
			AsyncHttpClient mClient = HttpClientUtils.newClient();
			mClient.post("https://app.server.example/rest/wy/work/notify/getNotifyList", params,
					new TextHandler(requestCodeMessage,this));
		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Failures of any request code, including a revoke, end up in the same toast and the same
		// end of refresh.
		showShortToast("加载失败");
		dismissProgressDialog();
		sc_scrollview.onRefreshComplete();
	}
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		
		switch (requestCode) {
		case OANOTIFY_GET_LIST_DOWN_CODE:
			/** 下拉刷新*/
			ResultList<OaNotify> result = gson.fromJson(responseString,
					new TypeToken<ResultList<OaNotify>>() {}.getType());
			
			if (result.getResultCode() == 1) {
				// Power is refreshed only by page-1 answers, not by appends.
				power=result.getOtherMsg();
				if("1".equals(power)){
					btn_title_ringht.setVisibility(View.VISIBLE);
					btn_title_ringht.setImageResource(R.drawable.icon_add);
					// The add button's click listener is registered only here, so it has no effect
					// until a page-1 answer grants power "1".
					$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
				}	
				notifyList = result.getResultList();
				// An empty page 1 shows the no-content view and notifies any existing adapter,
				// which then reads the new empty notifyList and shows no rows.
				if(notifyList.size()==0)
				{
					ll_no_content.setVisibility(View.VISIBLE);
					if (mNotifyAdapter != null) {
						mNotifyAdapter.notifyDataSetChanged();
					}
					sc_scrollview.onRefreshComplete();
				}
				else
				{
				ll_no_content.setVisibility(View.GONE);
				lv_notify.setVisibility(View.VISIBLE);
				// A non-empty page 1 gets a fresh adapter, which also resets the list's scroll
				// position.
				mNotifyAdapter=new NotifyAdapter();
				lv_notify.setAdapter(mNotifyAdapter);
				sc_scrollview.onRefreshComplete();
				}
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				this.finish();
			} else {
				showShortToast(result.getResultMsg());
				sc_scrollview.onRefreshComplete();
			}
			break;
	   case OANOTIFY_GET_LIST_UP_CODE:
			/** 上拉加载*/
			ResultList<OaNotify> result1 = gson.fromJson(responseString,
					new TypeToken<ResultList<OaNotify>>() {}.getType());
			if (result1.getResultCode() == 1) {
				List<OaNotify> mList=result1.getResultList();
				    if(mList.size()==0)
				    {
				    	showShortToast("没有更多内容了");
				    	sc_scrollview.onRefreshComplete();
				    }
				    else
				    {
					// notifyList is still null if no page-1 answer has arrived yet, so the append
					// starts a new list.
					if(notifyList==null)
						notifyList=new ArrayList<OaNotify>();
					notifyList.addAll(mList);
					if (mNotifyAdapter == null) {
						mNotifyAdapter = new NotifyAdapter();
						lv_notify.setAdapter(mNotifyAdapter);
					} else {
						mNotifyAdapter.notifyDataSetChanged();
					}
					sc_scrollview.onRefreshComplete();
				}
			} else if (-3 == result1.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				this.finish();
			} else {
				// Steps back the page advanced in onPullUpToRefresh, because the server rejected
				// that page.
				page--;
				showShortToast(result1.getResultMsg());
				sc_scrollview.onRefreshComplete();
			}
			break;
	   case REMOVE_CUST_NOTIFY_CODE:
		   // The revoke answer is parsed only for its result code and message.
		   ResultList<?> result2 = gson.fromJson(responseString,
					new TypeToken<ResultList<?>>() {}.getType());
			if (result2.getResultCode() == 1) {
				showShortToast("下线成功");
				// After a successful revoke the list is reloaded from page 1 so the revoked item
				// drops out.
				page=1;
				sendRequest(page,OANOTIFY_GET_LIST_DOWN_CODE);
			} else if (-3 == result2.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				this.finish();
			} else
				showShortToast(result2.getResultMsg());
	   break;
		default:
			break;
		}

	}
	
	/**
	 * 小区选择返回
	 */
	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			// Rereads the stored row rather than reading the returned intent, then reloads page 1
			// with the new filter.
			List<AssestChoose> assestData = DataSupport.where("type=?","AppWyCustNotify").find(AssestChoose.class);
			if (assestData != null && assestData.size() > 0) {
				mAssest = assestData.get(0);
				tv_xq_name.setText(mAssest.getXqName());
				page=1;
				sendRequest(page, OANOTIFY_GET_LIST_DOWN_CODE);
			}
		}
	}
	
	/** 确认下线通知*/
	private void showDelectMessage(final String notifyId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("通知下线");
		builder.setMessage("确认要将该通知下线吗？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("下线",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
				    // Sends the revoke only after the user confirms in the dialog.
				    revokeCustNotify(notifyId);
					}
				});
		builder.create().show();
	}
	/**
	 * Posts the notifyId inside simpleArgs with REMOVE_CUST_NOTIFY_CODE, so the answer reaches the
	 * revoke branch of onTextSuccess.
	 */
	private void revokeCustNotify(String notifyId){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp=new JsonParam();
		jp.put("notifyId", notifyId);
		params.put("simpleArgs", jp);
		AsyncHttpClient mClient = HttpClientUtils.newClient();
		mClient.post("https://app.server.example/rest/wy/work/notify/revokeCustNotify", params,
				new TextHandler(REMOVE_CUST_NOTIFY_CODE, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			this.finish();
			break;
		case R.id.id_title_ringht:
			Intent intent=new Intent(this,AddCustNotifyActivity.class);
			// Request code 222; onActivityResult reacts to any RESULT_OK, so adding a notification
			// that returns OK leads to a page-1 reload.
			startActivityForResult(intent,222);
			break;
		default:
			break;
		}
	}
	
	class NotifyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads notifyList directly, so an addAll followed by notifyDataSetChanged shows the
			// appended rows.
			return notifyList.size();
		}
		@Override
		public OaNotify getItem(int position) {
			return notifyList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHoder hodler;
			// Row views are recycled: a new row gets its children cached in a ViewHoder, and a
			// reused row takes the holder back from its tag.
			if (convertView == null) {
				hodler = new ViewHoder();
				convertView = View.inflate(
						CustomNotifyMainActivity.this,
						R.layout.item_list_notify, null);
				hodler.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				hodler.tv_notify = (TextView) convertView
						.findViewById(R.id.tv_notify);
				hodler.tv_data = (TextView) convertView
						.findViewById(R.id.tv_data);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHoder) convertView.getTag();
			}
			final OaNotify mOaNotify = getItem(position);
			// 显示通知图片，无图时用默认图
			if (!TextUtils.isEmpty(mOaNotify.getNewsImgUrl())) {
				ImageLoader.getInstance().displayImage(
						mOaNotify.getNewsImgUrl(), hodler.iv_image);
			} else {
				hodler.iv_image.setImageResource(R.drawable.default_notify);
			}
			hodler.tv_notify.setText(mOaNotify.getNotifyTitle());
			hodler.tv_data.setText(mOaNotify.getPublishDate());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=null;
					// The four Cust-Ques, Cust-Vote, Cust-Survey and Cust-Test types open
					// QuestionnaireActivity with extra time and title; every other type opens
					// NotifyDetailsActivity.
					if("Cust-Ques".equals(mOaNotify.getNotifyType())||"Cust-Vote".equals(mOaNotify.getNotifyType())||"Cust-Survey".equals(mOaNotify.getNotifyType())||"Cust-Test".equals(mOaNotify.getNotifyType())){
						intent = new Intent(
								CustomNotifyMainActivity.this,
								QuestionnaireActivity.class);
						intent.putExtra("time", mOaNotify.getPublishDate());
						intent.putExtra("title",  mOaNotify.getNotifyTitle());
					}else{
						intent = new Intent(
								CustomNotifyMainActivity.this,
								NotifyDetailsActivity.class);
					}
					// These extras are set for both target screens.
					intent.putExtra("notifyId", mOaNotify.getNotifyId());
					intent.putExtra("title", mOaNotify.getNotifyTitle());
					intent.putExtra("commentNum", mOaNotify.getCommentNum());
					intent.putExtra("notifyUrl", mOaNotify.getHtmlUrl());
					intent.putExtra("isReadTrack", mOaNotify.getIsReadTrack());
					intent.putExtra("isComment", mOaNotify.getIsComment());
					// Tells the target screen that this is a customer notification, and forwards
					// the current power value.
					intent.putExtra("notifyType", "custNotify");
	   				intent.putExtra("power", power);
					startActivityForResult(intent, 2);
					
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returns false without power "1", so the long press is not consumed.
					if("1".equals(power)){
				   // Uses the position captured when this row was bound to look up the id of the
				   // notification to revoke.
				   showDelectMessage(notifyList.get(position).getNotifyId());
				   return true;
					}
					return false;
				}
			});
		
			return convertView;
		}
	}
	
	/**
	 * Caches a notification row's image and two text views for reuse by NotifyAdapter.getView.
	 */
	class ViewHoder {
		private ImageView iv_image;
		private TextView tv_notify, tv_data;
	}
	
}
