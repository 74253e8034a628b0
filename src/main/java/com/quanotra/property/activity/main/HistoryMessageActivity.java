/*
 * Shows the user's read messages in a pull-to-refresh list loaded page by page from the server,
 * where tapping a row opens the detail screen for its scene type. initView adds the list and
 * starts the first load through onRefresh; pulling down reloads page 1 with REQUEST_CODE_MESSAGE,
 * and reaching the last item asks for page + 1 with REQUEST_CODE_MESSAGE_UP. Both replies arrive
 * in onTextSuccess, which replaces or appends to messageList, the list the adapter reads on every
 * call. isRefresh, page and canUpPullRefresh are shared by these callbacks and decide which
 * request may be sent next.
 */
package com.quanotra.property.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.exam.ExamExplainActivity;
import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.activity.notify.QuestionnaireActivity;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.activity.task.TaskDetailsActivity;
import com.quanotra.property.entity.Message;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class HistoryMessageActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener,View.OnClickListener {
    private AsyncHttpClient mClient;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullToRefreshListView;
    private FrameLayout mRootView;

    private static final int REQUEST_CODE_MESSAGE = 0;// 加载消息
    private static final int REQUEST_CODE_MESSAGE_UP = REQUEST_CODE_MESSAGE + 1;// 加载更多

    /**
     * True until the first successful page-1 reply, which creates and attaches the adapter; later
     * replies only notify it.
     */
    private boolean isFirstRequest;
    private MessageAdapter adapter;
    private List<Message> messageList;
    private int page;//往下拉的页数
    /**
     * Blocks a second page-1 request while one is in flight: onRefresh clears it when sending, and
     * any page-1 reply or any failure sets it again.
     */
    boolean isRefresh = true;
    boolean canUpPullRefresh;//满一页（10条）时为true

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_message);
        mClient = HttpClientUtils.newClient();
        mInflater = getLayoutInflater();
        initView();
    }

    private void initView() {

        ((TextView) findViewById(R.id.id_title_center)).setText("历史消息");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        if (mRootView == null) {
            mRootView = (FrameLayout) findViewById(R.id.message_root);
        }
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(
                R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);//头部拉刷新
        mPullToRefreshListView.setOnLastItemVisibleListener(this);//底部拉 更多信息
        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        actualListView.setDividerHeight(DensityUtils.dip2px(this, 12));
        registerForContextMenu(actualListView);
        isFirstRequest = true;
        // The list is added to the root before the first load so that an empty reply can swap it
        // for the no-content view.
        mRootView.addView(mPullToRefreshListView);
        // Calling onRefresh directly starts the first page-1 load without a pull gesture;
        // isRefresh is still true here, so the request goes out.
        onRefresh(mPullToRefreshListView);
    }

    private void sendRequest(int page,int requestCode) {
        // Only page-1 loads show the progress dialog; load-more requests show none.
        if(page == 1){
            showProgressDialog("");
        }
        // Nothing is posted when no user is cached.
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils
                    .getBaseRequestParams(HistoryMessageActivity.this);
            params.put("page",page);
            params.put("tokenId", APPCache.user.getTokenId());
            // The requestCode given to TextHandler is the value switched on in onTextSuccess,
            // which is how page-1 and load-more replies are told apart.
            mClient.post("https://api.example/rest/wy/message/getReadedMsgList", params, new TextHandler(requestCode,HistoryMessageActivity.this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();

        Gson gson = new Gson();
        ResultList<Message> result = gson.fromJson(responseString, new TypeToken<ResultList<Message>>() {}.getType());
        // A result code of 1 means success, -3 makes the screen broadcast a close request and
        // finish, and any other code shows the server's message.
        switch (requestCode) {
        case REQUEST_CODE_MESSAGE:
        	isRefresh = true;
        	if(result.getResultCode() == 1){
        		// The whole list is replaced, not merged, so a pull-down drops pages loaded
        		// earlier; page was already reset to 1 in onRefresh.
        		messageList = result.getResultList();
                //判断是否有更多的消息，是否需要加载更多
                if(messageList.size() >= 10){
                	canUpPullRefresh = true;
                }else if (messageList.size() == 0){//如果为空显示  暂无消息
                    View noContent = mInflater.inflate(R.layout.no_content, mRootView, false);
                    $TextView(noContent, R.id.tv_no_content).setText("暂无历史消息");
                    mRootView.removeAllViews();
                    mRootView.addView(noContent);
                } else{
                	canUpPullRefresh = false;
                }
                // getCount reads messageList, so the adapter is created only after the first list
                // has been assigned.
                if(isFirstRequest){
                    adapter = new MessageAdapter(HistoryMessageActivity.this);
                    mPullToRefreshListView.setAdapter(adapter);
                    isFirstRequest = false;
                }else{
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                }
        	}else if(-3 == result.getResultCode()){
        		// The broadcast carries tab=close on action ACTION_LINKLIST, then this screen
        		// closes.
        		Intent intent = new Intent("ACTION_LINKLIST");
            	intent.putExtra("tab", "close");
        		sendBroadcast(intent);
        		finish();
            }else{
                showShortToast(result.getResultMsg());
                mPullToRefreshListView.onRefreshComplete();
            }
            
            break;
        case REQUEST_CODE_MESSAGE_UP:
        	if (result.getResultCode() == 1){
                List<Message> mList = result.getResultList();
                // page advances only on success, so a failed load-more asks for the same number
                // again; e.g. with page 1 loaded, load-more asks for 2, and on success page
                // becomes 2 and the next request asks for 3.
                page++;
                messageList.addAll(mList);//添加到本地
                //判断是否有更多的消息，是否需要加载更多
                if(mList.size() >= 10){//如果小于10，下次就不再去加载更多了
                	canUpPullRefresh = true;
                }else{
                	canUpPullRefresh = false;
                }
                adapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
        	}else if(-3 == result.getResultCode()){
        		Intent intent = new Intent("ACTION_LINKLIST");
            	intent.putExtra("tab", "close");
        		sendBroadcast(intent);
        		finish();
            }else{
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
        // A failed request of either kind re-enables pull-down refresh and ends the refresh state;
        // page and the list stay unchanged.
        isRefresh = true;
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLastItemVisible() {
        // Load-more is sent only while the last reply was a full page, and page itself changes
        // only when that reply succeeds.
        if (canUpPullRefresh) {
        	sendRequest(page + 1, REQUEST_CODE_MESSAGE_UP);
        }else{
            showShortToast("没有更多内容了");
        }
        
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉后的逻辑处理
    	if (isRefresh) {
            // The last-updated label is the current date and time in abbreviated form.
            String label = DateUtils.formatDateTime(HistoryMessageActivity.this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // Do work to refresh the list here.
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // page is reset before sending so load-more continues from page 2 after this reload.
            page = 1;
            sendRequest(1, REQUEST_CODE_MESSAGE);
            isRefresh = false;
		}
    }

    /**
     * Reads the activity's messageList field directly rather than keeping its own copy, so
     * replacing or appending to that list followed by notifyDataSetChanged is enough to update the
     * rows.
     */
    private class MessageAdapter extends BaseAdapter {
        private Context mContext;

        public MessageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Message getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row looks up its child views once and stores them in a
            // ViewHolder tag, and a reused row takes them back from the tag; because of reuse,
            // every visibility and enabled state below is set in both branches.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.message_list_item, null);
                viewHolder.message_title = (TextView) convertView.findViewById(R.id.message_title);
                viewHolder.message_time = (TextView) convertView.findViewById(R.id.message_time);
                viewHolder.message_type = (ImageView) convertView.findViewById(R.id.message_type);
                viewHolder.message_details = (TextView) convertView.findViewById(R.id.message_details);
                viewHolder.imageButton1 = (ImageButton) convertView.findViewById(R.id.imageButton1);
                viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                viewHolder.ll_display_details = (LinearLayout) convertView.findViewById(R.id.ll_display_details);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Message message = getItem(position);
            viewHolder.message_title.setText(message.getSceneTypeName());
            viewHolder.message_time.setText(message.getArriveDate());
            // Only the priority name 紧急 shows the marker; any other name, null included, hides it.
            if("紧急".equals(message.getMsgPriorName())){
                viewHolder.message_type.setVisibility(View.VISIBLE);
            }else{
                viewHolder.message_type.setVisibility(View.GONE);
            }
            viewHolder.message_details.setText(message.getPushContent());
            
            // Scene types in this set get the waiting icon and all others, a null type included,
            // get the finished icon; the literal comes first in each equals, so a null type never
            // throws.
            if("SrHandler".equals(message.getSceneType())||
            		"SrOverrule".equals(message.getSceneType())||
            		"PubTaskAppoint".equals(message.getSceneType())||
            		"PubTaskSubmit".equals(message.getSceneType())||
            		"WorkFlowToDo".equals(message.getSceneType())||
            		"WorkFlowUrge".equals(message.getSceneType())||
            		"GoodsDelive".equals(message.getSceneType())||
            		"OaHtExf".equals(message.getSceneType())||
            		"OaHtFee".equals(message.getSceneType())||
            		"CustZxCheckApply".equals(message.getSceneType())||
            		"ArAdjustRevokeBefore".equals(message.getSceneType())||
            		"HrContract".equals(message.getSceneType())||
            		"HrZhuanZheng".equals(message.getSceneType())||
            		"QaCheckProblemFinish".equals(message.getSceneType())||
            		"QaCheckProblemNoPass".equals(message.getSceneType())||
            		"QualityCheck".equals(message.getSceneType())){
            	viewHolder.iv_type.setImageResource(R.drawable.icon_wait);
            }else{ 
            	viewHolder.iv_type.setImageResource(R.drawable.icon_over);
            }
            
            // 只有以下类型的消息可以点开查看详情
            if("OaNotifyQues".equals(message.getSceneType())||
            		"WorkFlowToDo".equals(message.getSceneType())||
            		"CustNotifyPublish".equals(message.getSceneType())||
            		"OaNotify".equals(message.getSceneType())||
            		"PubTaskDeadlineMsg".equals(message.getSceneType())||
            		"PubTaskSubmit".equals(message.getSceneType())||
            		"PubTaskRevoke".equals(message.getSceneType())||
            		"PubTaskAppoint".equals(message.getSceneType())||
            		"PubTaskFinish".equals(message.getSceneType())||
            		"SrFinish".equals(message.getSceneType())||
            		"SrOverrule".equals(message.getSceneType())||
            		"SrHandler".equals(message.getSceneType())||
            		"StaffSrMsg".equals(message.getSceneType())||
            		"SrComplaintUp".equals(message.getSceneType())||
            		"PraiseReport".equals(message.getSceneType())||
            		"ServiceRemarkMsg".equals(message.getSceneType())||
            		"WorkFlowEnd".equals(message.getSceneType())||
            		"WorkFlowCc".equals(message.getSceneType())||
            		"OaNotifyTest".equals(message.getSceneType())||
            		"SrTimeDelay".equals(message.getSceneType())||
            		"TaskRemarkMsg".equals(message.getSceneType())){
            	// Every scene type in the clickable set above has a branch in the click handler
            	// below, so a type added to one must be added to the other too, or its row opens
            	// nothing.
            	viewHolder.imageButton1.setVisibility(View.VISIBLE);
                viewHolder.ll_display_details.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
                // The listener captures this row's final message, so a recycled row gets a fresh
                // listener bound to its current message each time it is drawn.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	
                    	// Each branch passes the message's busi id under a key that differs by
                    	// target: notifyId for questionnaires, notices and exams, taskId for
                    	// approvals and tasks, orderId for service orders.
                    	if("OaNotifyQues".equals(message.getSceneType())){//未提交的提醒：问卷跳转
                            Intent intent = new Intent(mContext,QuestionnaireActivity.class);
                            intent.putExtra("time", message.getArriveDate());
                            intent.putExtra("title", message.getInstName());
                            intent.putExtra("notifyId", message.getMsgBusiId());
                            startActivity(intent);
                        } else if("WorkFlowToDo".equals(message.getSceneType())||
                        		"WorkFlowEnd".equals(message.getSceneType())||
                        		"WorkFlowCc".equals(message.getSceneType())){//流程审批
                        	Intent intent = new Intent(mContext,ApproveDetailsActivity.class);
                        	intent.putExtra("taskId", message.getMsgBusiId());
                        	intent.putExtra("message", message.getInstName());
                        	startActivity(intent);
                        }else if("CustNotifyPublish".equals(message.getSceneType())){//客户通知
                        	Intent intent = new Intent(mContext,NotifyDetailsActivity.class);
                        	// Both notice branches launch single-top and pass the message URL;
                        	// only customer notices add notifyType custNotify.
                        	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        	intent.putExtra("notifyId", message.getMsgBusiId());
                        	intent.putExtra("notifyType", "custNotify");
                        	intent.putExtra("notifyUrl",message.getMsgUrl());
                        	startActivity(intent);
                        }else if("OaNotify".equals(message.getSceneType())){//内部通知
                        	Intent intent = new Intent(mContext,NotifyDetailsActivity.class);
                        	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        	intent.putExtra("notifyId", message.getMsgBusiId());
                        	intent.putExtra("notifyUrl",message.getMsgUrl());
                        	startActivity(intent);
                        }else if("PubTaskDeadlineMsg".equals(message.getSceneType())||
                        			"PubTaskSubmit".equals(message.getSceneType())||
									"PubTaskRevoke".equals(message.getSceneType())||
									"PubTaskAppoint".equals(message.getSceneType())||
									"PubTaskFinish".equals(message.getSceneType())||
									"TaskRemarkMsg".equals(message.getSceneType())){//任务
                        	Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                        	intent.putExtra("taskId", message.getMsgBusiId());
                        	startActivity(intent);
						}else if("SrFinish".equals(message.getSceneType())||
								"SrOverrule".equals(message.getSceneType())||
								"SrHandler".equals(message.getSceneType())||
								"StaffSrMsg".equals(message.getSceneType())||
								"SrComplaintUp".equals(message.getSceneType())||
								"PraiseReport".equals(message.getSceneType())||
								"ServiceRemarkMsg".equals(message.getSceneType())||
								"SrTimeDelay".equals(message.getSceneType())){//服务
                        	Intent intent = new Intent(mContext, ServiceDetailsActivity.class);
                        	intent.putExtra("orderId", message.getMsgBusiId());
                        	startActivity(intent);
						}else if("OaNotifyTest".equals(message.getSceneType())){
                            Intent intent = new Intent(mContext,ExamExplainActivity.class);
                            intent.putExtra("notifyId", message.getMsgBusiId());
                            startActivity(intent);
                        }
                    }
                });
            }else{
                viewHolder.imageButton1.setVisibility(View.GONE);
                viewHolder.ll_display_details.setVisibility(View.GONE);
                // Rows whose type is not in the clickable set hide the details button and area and
                // are disabled.
                convertView.setEnabled(false);
            }
            return convertView;
        }

    }

    class ViewHolder {
        TextView message_title, message_time,message_details;
        ImageView message_type,iv_type;
        ImageButton imageButton1;
        LinearLayout ll_display_details;
    }

	@Override
	public void onClick(View v) {
		// Only the title's left area is handled; tapping it closes the screen.
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
