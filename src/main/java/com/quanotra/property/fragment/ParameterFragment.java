/*
 * Lists CheckWork items for one xqId and one status, page by page, from getObList, with pull-down
 * refresh and pull-up load-more. sendRequest posts the token, the page and a JSON simpleArgs;
 * onTextSuccess replaces the list on a refresh reply and appends on a load-more reply. The fields
 * page, canUp and isRefresh are shared by the pull listener and the reply handlers and keep paging
 * in step. Each row shows the item's name, position and a status badge, and a tap opens the
 * equipment info screen for that item.
 */
package com.quanotra.property.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.entity.CheckWork;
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

/**
 * 我的-参数管理-各种状态关联抄表点
 */
public class ParameterFragment extends BaseFragmet {
    private View mView;//视图
    private Activity mContext;//上下文
    private LayoutInflater mInflater;//布局
    private AsyncHttpClient mClient;//网络接口
    private boolean needTips=true;
    protected static final int REQUEST_DOWN_CODE_NOTI = 0;//刷新信息
    private static final int REQUEST_UP_CODE_NOTI = 1;//加载更多信息
    /**
     * Becomes false once a reply brings fewer than 10 items, which is treated as the last page;
     * after that a pull-up only shows a toast.
     */
    private Boolean canUp=true;//是否可以上啦
    /**
     * Page last requested: a refresh resets it to 1, load-more increments it before sending, and a
     * failed load-more steps it back.
     */
    private int page = 1;//页面
    /**
     * Cleared when a pull-down sends a request. It is set again by a refresh-code success or by
     * any failure, so a second pull-down while one is pending only closes the spinner.
     */
    boolean isRefresh=true;//表示是否刷新信息
    private List<CheckWork> mWorkList = new ArrayList<>();//每条信息
    private ParameterAdapter adapter;//适配器
    private LinearLayout ll_no_content;
    private ListView lv_check;
    private PullToRefreshScrollView pull_refresh_scrollview;//下拉刷新
    /**
     * Sent as the status filter, so each instance lists items of one status.
     */
    private String type;//获取不同的列表
    private ProgressBar id_message_progress;//加载进度条
    /**
     * Sent as xqId on every request; refresh replaces it.
     */
    private String xqFrgId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext= getActivity();
        mClient= HttpClientUtils.newClient();
        mInflater= getActivity().getLayoutInflater();
    }
    /**
     * Takes the status filter and the xqId used by every request this instance sends.
     */
    public ParameterFragment(String type, String xqId) {
        this.type=type;
        xqFrgId = xqId;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view and starts the first load only once; later calls reuse the same list,
        // adapter and paging state.
        if (mView == null){
            mView=inflater.inflate(R.layout.fragment_task,null);
            lv_check = (ListView) mView.findViewById(R.id.lv_list);
            ll_no_content = $LinearLayout(mView,R.id.ll_no_content);
            $TextView(mView,R.id.tv_no_content).setText("暂无台账");
            pull_refresh_scrollview = (PullToRefreshScrollView)mView.findViewById(R.id.pull_refresh_scrollview);
            // BOTH enables both the pull-down and the pull-up callbacks below.
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                //下拉刷新
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // Reset even when the pull is ignored, so the next load-more asks for page 2.
                    page = 1;
                    if(isRefresh){
                        //发送网络请求
                        sendRequest(page, REQUEST_DOWN_CODE_NOTI);
                    }else {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                    isRefresh = false;
                }
                //上啦刷新
                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    //发送网络请求
                    if(canUp){
                        // With 10 items on page 1, a pull-up asks for page 2; if that request
                        // fails, onTextFailure puts page back to 1.
                        page++;
                        sendRequest(page, REQUEST_UP_CODE_NOTI);
                    }else {
                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }
            });

            // Initial load of page 1 under the refresh code, so its reply replaces the empty list.
            sendRequest(page, REQUEST_DOWN_CODE_NOTI);
        }
        //因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    /**
     * Switches to another xqId and reloads from page 1. Call it only after onCreateView, because
     * the reply handler writes into lv_check and pull_refresh_scrollview.
     */
    public void refresh(String xqId) {
        xqFrgId = xqId;
        page = 1;
        sendRequest(page, REQUEST_DOWN_CODE_NOTI);
    }

    private void sendRequest(int page, int resquestcode) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        // Requires APPCache.user to be set. page goes as its own field beside the token, while
        // xqId, status and obMatch travel together inside simpleArgs.
        params.put("tokenId",APPCache.user.getTokenId());
        params.put("page",page);
        JsonParam jp = new JsonParam();
        jp.put("xqId",xqFrgId);
        jp.put("status",type);
        jp.put("obMatch","");
        params.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://app.service.example/rest/om/workPlan/getObList",
                params, new TextHandler(resquestcode, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Both request codes share the same reply shape, so parsing happens once, before the
        // switch.
        ResultList<CheckWork> result = gson.fromJson(responseString, new TypeToken<ResultList<CheckWork>>() {}.getType());
        switch (requestCode){
            case REQUEST_DOWN_CODE_NOTI://刷新信息
                // Pull-down is enabled again and the spinner closed whatever the result code is.
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                if (result.getResultCode()==1) {//成功
                    // The adapter reads the mWorkList field on each call, so it shows the list
                    // assigned here; a null list becomes empty so getCount returns 0.
                    mWorkList = result.getResultList();
                    if (mWorkList == null) {
                        mWorkList = new ArrayList<>();
                    }
                    adapter = new ParameterAdapter();
                    lv_check.setAdapter(adapter);
                    // Ten is the page size this check assumes: a refresh with 7 items turns
                    // load-more off, while one with 10 leaves it on.
                    if(mWorkList.size()<10){
                        canUp = false;
                    }else {
                        canUp = true;
                    }
                    if(mWorkList == null || mWorkList.size() == 0){
                        ll_no_content.setVisibility(View.VISIBLE);
                    }else {
                        ll_no_content.setVisibility(View.GONE);
                    }
                } else {
                    // -3 broadcasts ACTION_LINKLIST with tab=close and finishes the host activity;
                    // any other failure code shows the server's message.
                    if (-3 == result.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                        mContext.finish();
                    } else {
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
            case REQUEST_UP_CODE_NOTI://加载更多
                pull_refresh_scrollview.onRefreshComplete();
                if (result.getResultCode()==1) {//成功
                    List <CheckWork> mList = result.getResultList();
                    // Appends to the current rows, so 4 items on page 2 after 10 on page 1 gives
                    // 14 rows and turns load-more off.
                    if (mList != null)
                        mWorkList.addAll(mList);
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    if(mList == null || mList.size()<10){
                        canUp = false;
                    }
                } else {
                    if (-3 == result.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                        mContext.finish();
                    } else {
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Only a failed load-more gives back the page it advanced; a failed refresh leaves page at
        // 1.
        if (requestCode == REQUEST_UP_CODE_NOTI && page > 1) {
            page--;
        }
        // Both flags are restored on failure so the user can pull again.
        isRefresh = true;
        pull_refresh_scrollview.onRefreshComplete();
    }

    /**
     * Reads mWorkList directly, so it shows whatever list the reply handlers assign or extend,
     * after notifyDataSetChanged or a new setAdapter.
     */
    public class ParameterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mWorkList.size();
        }

        @Override
        public CheckWork getItem(int position) {
            return mWorkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is passed in; the holder kept in the
            // view's tag avoids repeated findViewById lookups.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(mContext,R.layout.item_parameter_list,null);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                holder.ll_status = (LinearLayout) convertView.findViewById(R.id.ll_status);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CheckWork work = getItem(position);
            holder.tv_name.setText(work.getObName());
            // Status "1" hides the badge; "2", "3" and "4" show the repair, stopped and scrapped
            // labels, each with its own icon and text colour.
            if("1".equals(work.getStatus())){
                holder.ll_status.setVisibility(View.GONE);
            }else if("2".equals(work.getStatus())){
                holder.ll_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("报修");
                holder.iv_status.setImageResource(R.drawable.icon_param_abnormal);
                holder.tv_status.setTextColor(Color.parseColor("#f8a824"));
            }else if ("3".equals(work.getStatus())){
                holder.ll_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("停机");
                holder.iv_status.setImageResource(R.drawable.icon_disabled);
                holder.tv_status.setTextColor(Color.parseColor("#38adff"));
            }else if ("4".equals(work.getStatus())){
                holder.ll_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("报废");
                holder.iv_status.setImageResource(R.drawable.icon_useless);
                holder.tv_status.setTextColor(Color.parseColor("#f26d7d"));
            }

            holder.tv_position.setText(work.getObPosition());
            // A new listener is set on every bind, so a tap opens the item now at this position,
            // passing its obId together with order "2".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CheckeEquipmentInfoActivity.class);
                    intent.putExtra("order", "2");
                    intent.putExtra("obId", work.getObId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    /**
     * Caches the row's child views; ParameterAdapter creates one per inflated row and stores it in
     * the view's tag.
     */
    class ViewHolder {
        private TextView tv_name;
        private TextView tv_position;
        private LinearLayout ll_status;
        private ImageView iv_status;
        private TextView tv_status;
    }

}
