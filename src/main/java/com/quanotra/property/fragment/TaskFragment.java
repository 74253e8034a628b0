/*
 * Shows the user's paged task list in a pull-to-refresh scroll view, loaded from a remote endpoint
 * and parsed with Gson into Task objects. sendRequest posts the page and the fragment's type
 * argument, and onTextSuccess or onTextFailure process the reply. Pulls, onLastItemVisible and
 * refresh all share the field page, the pending flag isRefresh and canUpPullRefresh. TaskAdapter
 * renders mTask, and a row tap starts TaskDetailsActivity through the host activity.
 */
package com.quanotra.property.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.task.TaskDetailsActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Task;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.Mode;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseLazyFragment implements OnRefreshListener<ListView>, OnLastItemVisibleListener,
        OnItemClickListener,OnClickListener {
    private boolean isFirstRequest = true;
    /**
     * Set false by each sendRequest and true by each reply or failure; pull-down checks it before
     * reloading.
     */
    boolean isRefresh=true;
    /**
     * Page of the latest request. onTextSuccess clears mTask only when this is 1.
     */
    int page=1;
    private Activity mContext;
    private FrameLayout mRootView;
    private PullToRefreshListView mPullToRefreshListView;
    private View mView;
    private AsyncHttpClient mClient;
    private LayoutInflater mInflater;
    /**
     * Code given to the list request's handler and matched in onTextSuccess.
     */
    public static final int REQUEST_CODE_NOTI = 0;
    private static final int REQUEST_CODE_MESSAGE_UP = 1;

    /**
     * Taken from the arguments on each view creation, then sent as simpleParam and forwarded as
     * type1.
     */
    String type;
    private LinearLayout ll_no_content;
    private ListView lv_list;
    /**
     * Set on the first successful reply and notified afterwards.
     */
    private TaskAdapter taskAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires an arguments bundle, since getArguments() is used without a check.
        type = getArguments().getString("type");

        // Setup and the first request run only once per instance. Later calls reuse mView and keep
        // the loaded tasks.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_task, null);

            ll_no_content=$LinearLayout(mView, R.id.ll_no_content);
            lv_list = ((ListView) mView.findViewById(R.id.lv_list));

            TextView $TextView = $TextView(mView, R.id.tv_no_content);
            $TextView.setText("暂无任务");

            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);

            // Enables both pull directions on the scroll view that wraps the list.
            pull_refresh_scrollview.setMode(Mode.BOTH);
            // 设置下拉刷新和上拉加载更多的监听
            pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(final PullToRefreshBase refreshView) {

                    // If a request is still pending, the pull is just closed rather than queuing a
                    // second one.
                    if (isRefresh) {

                        page =1;
                        sendRequest(page);

                    } else {
                        pull_refresh_scrollview.onRefreshComplete();

                    }
                    isRefresh=false;
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // False once a page came back with fewer than 10 tasks.
                    if (canUpPullRefresh) {
                        // Advances the field because reply handling reads the field, not this
                        // argument.
                        page=page+1;
                        sendRequest(page);
                        isRefresh=false;
                    } else {

                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }
            });
            // First load, at page 1.
            sendRequest(page);
        }

        // 为应对各种况况手动移除根布局的父组件
        ViewGroup parent = (ViewGroup) mView.getParent();
        // Detaches the reused mView from any earlier container, because a view with a parent
        // cannot be added to another.
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }






    @Override
    protected void onFirstUserVisible() {


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Restarts from page 1 without checking isRefresh.
     */
    public void refresh() {

        page =1;
        sendRequest(page);
    }

    //请求数据
    public void sendRequest(int page) {
        // tokenId is included only when a cached user exists.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }

        params.put("page", page);
        params.put("simpleParam", type);


        // Sends the request through a fresh client. The reply is handled below under
        // REQUEST_CODE_NOTI.
        HttpClientUtils.newClient().post("https://property-api.example/rest/wy/sr/task/getMyTaskList", params,
                new TextHandler(REQUEST_CODE_NOTI, this));
        isRefresh=false;

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Same paging rule as pull-up: request the next page while the last page was full, otherwise
     * show the no-more toast. Unlike pull-up, it does not clear isRefresh or close a pull
     * animation.
     */
    @Override
    public void onLastItemVisible() {
        if (canUpPullRefresh) {
            page=page+1;
            sendRequest(page);
        } else {

            showShortToast("没有更多内容了");
        }
    }

    /**
     * True initially so that the first next-page request is allowed.
     */
    private boolean canUpPullRefresh = true;
    private PullToRefreshScrollView pull_refresh_scrollview;
    @Override
    public void onClick(View v) {


    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // The whole body is parsed up front into ResultList<Task>, with the TypeToken keeping the
        // generic type.
        ResultList<Task> result = gson.fromJson(responseString, new TypeToken<ResultList<Task>>() {
        }.getType());
        switch (requestCode) {
            case REQUEST_CODE_NOTI:
                // Ends the pending state and the pull animation for every result code.
                isRefresh=true;
                pull_refresh_scrollview.onRefreshComplete();

                if (result.getResultCode() == 1) {

                    // A page-1 reply discards the earlier tasks before adding the new ones.
                    if (page==1) {
                        mTask.clear();

                    }

                    // Example: 12 tasks keep paging enabled, while 4 tasks or a null list disable
                    // it.
                    if (result.getResultList() != null && result.getResultList().size() >= 10)
                        canUpPullRefresh = true;
                    else
                        canUpPullRefresh = false;
                    if (result.getResultList() != null)
                        mTask.addAll(result.getResultList());
                    // The adapter is attached on first success and notified afterwards. The empty
                    // view then follows the total count.
                    if (taskAdapter == null) {
                        taskAdapter = new TaskAdapter();
                        lv_list.setAdapter(taskAdapter);
                    } else {
                        taskAdapter.notifyDataSetChanged();
                    }
                    if (mTask.size() == 0) {
                        ll_no_content.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_content.setVisibility(View.GONE);
                    }
                }else if (-3==result.getResultCode()){
                    // A result code of -3 keeps the list as is and, when the activity exists,
                    // broadcasts ACTION_LINKLIST with tab=close.
                    if (mContext!=null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    // Other result codes surface the server's message.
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
        // Steps page back after a failed next-page load so it is retried. Example: a failure at 2
        // leaves page at 1.
        if (page > 1) {
            page = page - 1;
        }
        isRefresh=true;
        pull_refresh_scrollview.onRefreshComplete();
        showShortToast("加载失败");

    }

    /**
     * Backing list read directly by TaskAdapter.
     */
    private List<Task> mTask = new ArrayList<>();

    /**
     * Binds each Task in mTask to a row and opens its details on tap.
     */
    private class TaskAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mTask.size();
        }


        @Override
        public Task getItem(int position) {
            return mTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mTask.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates new rows and caches their views in a ViewHolder tag; recycled rows reuse
            // it.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(mContext, R.layout.item_customer_service, null);
                holder.tv_type = ((TextView) convertView.findViewById(R.id.tv_type));
                holder.tv_time = ((TextView) convertView.findViewById(R.id.tv_time));
                holder.tv_status = ((TextView) convertView.findViewById(R.id.tv_status));
                holder.gv_image= ((GridView) convertView.findViewById(R.id.gv_image));
                holder.tv_address = ((TextView) convertView.findViewById(R.id.tv_address));
                holder.tv_content = ((TextView) convertView.findViewById(R.id.tv_content));
                holder.gv_image = ((GridView) convertView.findViewById(R.id.gv_image));
                holder.tv_ID = ((TextView) convertView.findViewById(R.id.tv_ID));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The task's fields are written first; the checks below then overwrite text or toggle
            // visibility.
            final Task task = getItem(position);
                holder.tv_time.setText(task.getDispatchTime());
                holder.tv_type.setText(task.getTaskTypeName());
                holder.tv_content.setText(task.getTaskInfo());
                holder.tv_address.setText(task.getTaskName());
                holder.tv_status.setText(task.getStatusName());
            // Visibility is set in both branches so a recycled row never keeps another task's
            // order number.
            if (!TextUtils.isEmpty(task.getOrderNo())){
                holder.tv_ID.setVisibility(View.VISIBLE);
                holder.tv_ID.setText(task.getOrderNo());
            }else{
                holder.tv_ID.setVisibility(View.GONE);
            }
            // An empty task info is shown as a placeholder text.
            if (TextUtils.isEmpty(task.getTaskInfo())){
                holder.tv_content.setText("无内容");
            }
            // The task-name view is hidden when the name is empty and shown again otherwise, which
            // matters for recycled rows.
            if (TextUtils.isEmpty(task.getTaskName())) {
                holder.tv_address.setVisibility(View.GONE);
            }else {
                holder.tv_address.setVisibility(View.VISIBLE);
            }


            // Each bind installs a new listener that captures this row's task.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                    intent.putExtra("taskId",task.getTaskId());
                    intent.putExtra("type1",type);
                    intent.putExtra("type2",task.getTaskType());
                    intent.putExtra("taskInfo",task.getTaskInfo());//任务info
                    intent.putExtra("status",task.getStatus());//任务状态
                    intent.putExtra("title",task.getTaskTypeName());
                    // Started through the host activity, so the result for request code 10000 goes
                    // to that activity's onActivityResult.
                    mContext.startActivityForResult(intent, 10000);
                }
            });

            return convertView;
        }
    }
    /**
     * Row view cache created once per inflated row in getView.
     */
    class ViewHolder{
        private TextView tv_type,tv_time,tv_status,tv_address,tv_content,tv_ID;
        private GridView gv_image;
    }
}
