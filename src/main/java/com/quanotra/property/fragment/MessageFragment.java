package com.quanotra.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.HistoryMessageActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.entity.Message;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.Constans;
import com.quanotra.property.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页第一个标签：未读消息。点击消息打开对应页面并标为已读，右上角进入历史消息
 */
public class MessageFragment extends BaseFragmet implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {

    private static final int REQUEST_CODE_MESSAGE = 0;// 加载消息
    private static final int REQUEST_CODE_MESSAGE_UP = REQUEST_CODE_MESSAGE + 1;// 加载更多
    private static final int PAGE_SIZE = 10;

    /** 可以打开详情的消息类型 */
    private static final List<String> DETAIL_TYPES = Arrays.asList("OaNotifyQues", "WorkFlowToDo",
            "CustNotifyPublish", "OaNotify", "PubTaskDeadlineMsg", "PubTaskSubmit", "PubTaskRevoke",
            "PubTaskAppoint", "PubTaskFinish", "SrFinish", "SrOverrule", "SrHandler", "StaffSrMsg",
            "SrComplaintUp", "PraiseReport", "ServiceRemarkMsg", "WorkFlowEnd", "WorkFlowCc", "OaNotifyTest",
            "SrTimeDelay", "TaskRemarkMsg");
    /** 待处理的消息类型 */
    private static final List<String> WAIT_TYPES = Arrays.asList("SrHandler", "SrOverrule", "PubTaskAppoint",
            "PubTaskSubmit", "WorkFlowToDo", "WorkFlowUrge", "GoodsDelive", "OaHtExf", "OaHtFee",
            "CustZxCheckApply", "ArAdjustRevokeBefore", "HrContract", "HrZhuanZheng", "QaCheckProblemFinish",
            "QaCheckProblemNoPass", "QualityCheck");

    private View mView;
    private FrameLayout mRootView;
    private View mNoContent;
    private PullToRefreshListView mPullToRefreshListView;
    private LayoutInflater mInflater;
    private AsyncHttpClient mClient;
    private MessageAdapter adapter;
    private final List<Message> messageList = new ArrayList<Message>();
    private int page = 1;
    private boolean isLoading;
    private boolean canUpPullRefresh;// 满一页时为true

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_message, null);
            $RelativeLayout(mView, R.id.id_title_ringht).setOnClickListener(this);
            mRootView = (FrameLayout) mView.findViewById(R.id.message_root);

            mPullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.fragment_refersh_list, null);
            mPullToRefreshListView.setOnRefreshListener(this);
            mPullToRefreshListView.setOnLastItemVisibleListener(this);
            ListView actualListView = mPullToRefreshListView.getRefreshableView();
            actualListView.setDividerHeight(DensityUtils.dip2px(getActivity(), 12));
            adapter = new MessageAdapter();
            mPullToRefreshListView.setAdapter(adapter);
            mRootView.addView(mPullToRefreshListView);

            mNoContent = inflater.inflate(R.layout.no_content, mRootView, false);
            $TextView(mNoContent, R.id.tv_no_content).setText("暂无未读消息");
            mNoContent.setOnClickListener(this);
        }
        refresh();
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    /** 重新加载第一页未读消息 */
    public void refresh() {
        if (mView == null) {
            return;
        }
        page = 1;
        sendRequest(page, REQUEST_CODE_MESSAGE);
    }

    private void sendRequest(int page, int requestCode) {
        if (APPCache.user == null) {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        isLoading = true;
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("page", page);
        params.put("tokenId", APPCache.user.getTokenId());
        mClient.post(Constans.MESSAGE_UNREAD_GET_LIST_URL, params, new TextHandler(requestCode, this));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        if (isLoading) {
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        refresh();
    }

    @Override
    public void onLastItemVisible() {
        if (isLoading) {
            return;
        }
        if (canUpPullRefresh) {
            page++;
            sendRequest(page, REQUEST_CODE_MESSAGE_UP);
        } else if (!messageList.isEmpty()) {
            showShortToast("没有更多内容了");
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] header, String msg, Throwable throwable) {
        super.onTextFailure(requestCode, header, msg, throwable);
        isLoading = false;
        if (requestCode == REQUEST_CODE_MESSAGE_UP && page > 1) {
            page--;
        }
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
        if (isAdded()) {
            showShortToast("加载失败");
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] header, String responseString) {
        super.onTextSuccess(requestCode, header, responseString);
        isLoading = false;
        mPullToRefreshListView.onRefreshComplete();
        ResultList<Message> result;
        try {
            result = new Gson().fromJson(responseString, new TypeToken<ResultList<Message>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            result = null;
        }
        if (result == null) {
            showShortToast("数据异常");
            return;
        }
        if (result.getResultCode() == 1) {
            List<Message> list = result.getResultList();
            if (list == null) {
                list = new ArrayList<Message>();
            }
            if (requestCode == REQUEST_CODE_MESSAGE) {
                messageList.clear();
            }
            messageList.addAll(list);
            canUpPullRefresh = list.size() >= PAGE_SIZE;
            adapter.notifyDataSetChanged();
            showList(!messageList.isEmpty());
        } else if (-3 == result.getResultCode()) {
            if (getActivity() != null) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                getActivity().sendBroadcast(intent);
            }
        } else {
            if (requestCode == REQUEST_CODE_MESSAGE_UP && page > 1) {
                page--;
            }
            showShortToast(result.getResultMsg());
        }
    }

    /** 有消息时显示列表，否则显示“暂无未读消息” */
    private void showList(boolean hasMessage) {
        View show = hasMessage ? mPullToRefreshListView : mNoContent;
        if (mRootView.getChildCount() == 1 && mRootView.getChildAt(0) == show) {
            return;
        }
        mRootView.removeAllViews();
        mRootView.addView(show);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_ringht:
                startActivity(new Intent(getActivity(), HistoryMessageActivity.class));
                break;
            case R.id.ll_no_content:
                refresh();
                break;
            default:
                break;
        }
    }

    /** 打开消息：交给首页按消息类型打开对应页面并标为已读（其他类型弹出内容，点“已读”标记） */
    private void openMessage(Message message) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getuiMessage(new Gson().toJson(message));
        }
    }

    private class MessageAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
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
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Message message = getItem(position);
            viewHolder.message_title.setText(message.getSceneTypeName());
            viewHolder.message_time.setText(message.getArriveDate());
            viewHolder.message_type.setVisibility("紧急".equals(message.getMsgPriorName()) ? View.VISIBLE : View.GONE);
            viewHolder.message_details.setText(message.getPushContent());
            viewHolder.iv_type.setImageResource(WAIT_TYPES.contains(message.getSceneType())
                    ? R.drawable.icon_wait : R.drawable.icon_over);
            boolean hasDetail = DETAIL_TYPES.contains(message.getSceneType());
            viewHolder.imageButton1.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
            viewHolder.ll_display_details.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMessage(message);
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        TextView message_title, message_time, message_details;
        ImageView message_type, iv_type;
        ImageButton imageButton1;
        LinearLayout ll_display_details;
    }
}
