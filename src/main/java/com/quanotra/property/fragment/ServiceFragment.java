/*
 * Shows a paged list of service requests inside a pull-to-refresh scroll view, fetched from a
 * remote list endpoint and parsed with Gson. sendRequest posts the page number and the fragment's
 * type argument, and onTextSuccess or onTextFailure handle the reply. The field page, the
 * pending-request flag isRefresh and canUpPullRefresh together decide whether a pull reloads page
 * 1, appends the next page or is refused. ServiceAdapter binds the shared mServiceList into rows,
 * and tapping a row opens ServiceDetailsActivity for that service.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.adapter.ServiceImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceBean;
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

public class ServiceFragment extends BaseLazyFragment implements OnRefreshListener<ListView>, OnLastItemVisibleListener,
        OnItemClickListener,OnClickListener {
    private boolean isFirstRequest = true;
    /**
     * True while no list request is awaiting its reply: sendRequest clears it and both reply
     * callbacks set it again, so pull-down only starts a request when nothing is pending.
     */
    boolean isRefresh=true;
    /**
     * Page of the most recent request. A reply arriving while it is 1 rebuilds the list, and any
     * higher value appends to it.
     */
    int page=1;
    private Activity mContext;
    private FrameLayout mRootView;
    private PullToRefreshListView mPullToRefreshListView;
    private View mView;
    private AsyncHttpClient mClient;
    private LayoutInflater mInflater;
    /**
     * Request code given to the list request's handler and matched in onTextSuccess; it is the
     * only case handled there.
     */
    public static final int REQUEST_CODE_NOTI = 0;

    /**
     * Read from the arguments every time the view is created, sent as simpleParam and passed on to
     * the detail screen.
     */
    String type;
    private LinearLayout ll_no_content;
    private ListView lv_list;
    /**
     * Created lazily on the first successful reply; later replies only notify it.
     */
    private ServiceAdapter serviceAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        type = getArguments().getString("type");

        // Inflation, listener setup and the first request happen once per fragment instance. Later
        // calls reuse mView, keeping the rows already loaded.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_task, null);

            ll_no_content=$LinearLayout(mView, R.id.ll_no_content);
            lv_list = ((ListView) mView.findViewById(R.id.lv_list));

            TextView $TextView = $TextView(mView, R.id.tv_no_content);
            $TextView.setText("暂无服务");

            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);


            // BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next
            // page.
            pull_refresh_scrollview.setMode(Mode.BOTH);
            // 设置下拉刷新和上拉加载更多的监听
            pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(final PullToRefreshBase refreshView) {

                    // Reload only when no request is pending. Otherwise the pull animation is
                    // simply ended so it does not keep spinning.
                    if (isRefresh) {

                        page =1;
                        sendRequest(page);

                    } else {
                        pull_refresh_scrollview.onRefreshComplete();

                    }
                    // Left false in both branches; only a reply or a failure sets it back to true.
                    isRefresh=false;
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // Reflects the size of the last successful page. At least 10 rows allows
                    // another page, and fewer means the end was reached.
                    if (canUpPullRefresh) {
                        // The field is advanced rather than just the argument, because
                        // onTextSuccess reads the field to choose between clearing and appending.
                        page=page+1;
                        sendRequest(page);
                        isRefresh=false;
                    } else {

                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }
            });
            // Initial load, with page still at 1.
            sendRequest(page);
        }

        // 为应对各种况况手动移除根布局的父组件
        ViewGroup parent = (ViewGroup) mView.getParent();
        // A cached mView may still be attached to the container of an earlier view creation.
        // Android refuses to add a view that already has a parent, so it is detached first.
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
     * Reloads from page 1. Unlike pull-down, it does not check isRefresh, so it can start a
     * request while another is still pending.
     */
    public void refresh() {

        page =1;
        sendRequest(page);
    }

    //请求数据
    public void sendRequest(int page) {
        // tokenId is added only when a user is cached; otherwise the base parameters are sent
        // without it.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }

        params.put("page", page);
        params.put("simpleParam", type);


        // A new client is created per request. The handler carries REQUEST_CODE_NOTI and this
        // fragment for the reply callbacks below.
        HttpClientUtils.newClient().post("https://property-api.example/rest/wy/sr/getSrList", params,
                new TextHandler(REQUEST_CODE_NOTI, this));
        isRefresh=false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onLastItemVisible() {

    }

    /**
     * Starts true so that pull-up is allowed before any reply has been seen.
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
        // The body is parsed before the request code is checked. The TypeToken preserves the
        // ServiceBean element type for Gson.
        ResultList<ServiceBean> result = gson.fromJson(responseString, new TypeToken<ResultList<ServiceBean>>() {
        }.getType());
        switch (requestCode) {
            case REQUEST_CODE_NOTI:
                // Clears the pending state and stops the pull animation before the result code is
                // examined, so both happen for every code.
                isRefresh=true;
                pull_refresh_scrollview.onRefreshComplete();

                if (result.getResultCode() == 1) {
                    // A page-1 reply replaces the old rows, so a reload does not duplicate them.
                    if (page==1) {
                        mServiceList.clear();

                    }

                    // Example: a page of 10 rows keeps pull-up enabled. A page of 7 rows, or a
                    // null list, disables it, and the next pull-up shows the no-more toast.
                    if (result.getResultList()!=null && result.getResultList().size()>=10)
                        canUpPullRefresh = true;
                    else
                        canUpPullRefresh = false;
                    if (result.getResultList() != null)
                        mServiceList.addAll(result.getResultList());
                    // The empty view depends on the accumulated list, not only on this page.
                    if (mServiceList.size()==0){
                        ll_no_content.setVisibility(View.VISIBLE);
                    }else{
                        ll_no_content.setVisibility(View.GONE);
                    }
                    if(serviceAdapter == null){
                        serviceAdapter = new ServiceAdapter();
                        lv_list.setAdapter(serviceAdapter);
                    }else{
                        serviceAdapter.notifyDataSetChanged();
                    }

                }else if (-3==result.getResultCode()){
                    // A result code of -3 leaves the list untouched. If the activity is still
                    // available, an ACTION_LINKLIST broadcast with tab=close is sent.
                    if (mContext!=null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    // Any other result code shows the server's message.
                    showShortToast(result.getResultMsg());
                }
                break;

        }
    }
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Undoes the increment of a failed pull-up so the same page is asked for again. Example:
        // page 3 fails, page becomes 2, and the next pull-up requests 3 again. Page 1 stays at 1.
        if (page > 1) {
            page = page - 1;
        }
        isRefresh=true;
        pull_refresh_scrollview.onRefreshComplete();
        showShortToast("加载失败");
    }

    /**
     * Backing list read directly by ServiceAdapter. Each change made in onTextSuccess is followed
     * by setting or notifying the adapter.
     */
    private List<ServiceBean> mServiceList = new ArrayList<>();
    private ProgressBar id_message_progress;
    private View noContent;

    /**
     * One row per ServiceBean in mServiceList, with an optional image grid and a click-through to
     * details.
     */
    private class ServiceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mServiceList.size();
        }


        @Override
        public ServiceBean getItem(int position) {
            return mServiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mServiceList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their child views cached in a ViewHolder stored as
            // the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(mContext, R.layout.item_customer_service, null);
                holder.iv_re_back= (ImageView) convertView.findViewById(R.id.iv_re_back);
                holder.tv_type = ((TextView) convertView.findViewById(R.id.tv_type));
                holder.tv_time = ((TextView) convertView.findViewById(R.id.tv_time));
                holder.tv_status = ((TextView) convertView.findViewById(R.id.tv_status));
                holder.gv_image= ((GridView) convertView.findViewById(R.id.gv_image));
                holder.tv_address = ((TextView) convertView.findViewById(R.id.tv_address));
                holder.tv_content = ((TextView) convertView.findViewById(R.id.tv_content));
                holder.gv_image = ((GridView) convertView.findViewById(R.id.gv_image));
                holder.tv_ID = ((TextView) convertView.findViewById(R.id.tv_ID));
                holder.iv_survice = ((ImageView) convertView.findViewById(R.id.iv_survice));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ServiceBean service= getItem(position);


            holder.tv_type.setText(service.getSrItemName());
            // getOrderInfo() is used without a null check, so every bean must carry order info.
            holder.tv_time.setText(service.getOrderInfo().getCreateTime());
            holder.tv_status.setText(service.getOrderInfo().getStatusName());

            //服务满意度评价，评价完显示图标
            if ("24".equals(service.getServStatus())&& "1".equals(service.getOrderInfo().getFlagAppraise())){
                holder.iv_survice.setVisibility(View.VISIBLE);
            }else{
                holder.iv_survice.setVisibility(View.GONE);
            }
            holder.tv_address.setText(service.getOrderInfo().getAssetId());
            holder.tv_content.setText(service.getOrderInfo().getOrderReqMsg());
            holder.tv_ID.setVisibility(View.VISIBLE);
            holder.tv_ID.setText(service.getOrderInfo().getOrderNo());
            // Replaces the request text set above with a placeholder when it is empty.
            if (TextUtils.isEmpty(service.getOrderInfo().getOrderReqMsg())){
                holder.tv_content.setText("无内容");
            }


            if ("1".equals(service.getIsReturnvisit())){
                holder.iv_re_back.setVisibility(View.VISIBLE);
            }else{
                holder.iv_re_back.setVisibility(View.GONE);
            }

            // Same placeholder replacement for an empty asset id.
            if (TextUtils.isEmpty(service.getOrderInfo().getAssetId())) {
                holder.tv_address.setText("无资产");
            }
            //服务请求中诺有附图
            if (service.getReqImgs() != null && service.getReqImgs().size() != 0) {
                holder.gv_image.setVisibility(View.VISIBLE);
                ServiceImageAdapter adapter = new ServiceImageAdapter(service.getReqImgs(), mContext);
                holder.gv_image.setAdapter(adapter);
            }else{
                holder.gv_image.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind and captures this row's bean.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ServiceDetailsActivity.class);
                    intent.putExtra("serviceId",service.getServId());
                    intent.putExtra("type",type);
                    intent.putExtra("status",service.getServStatus());//服务状态
                    intent.putExtra("title",service.getSrItemName());
                    // Started from the fragment, so the result for request code 222 is routed to
                    // this fragment's onActivityResult.
                    startActivityForResult(intent, 222);

                }
            });

            return convertView;
        }
    }
    /**
     * Caches a row's child views, found once when the row is inflated.
     */
    class ViewHolder{
        private TextView tv_type,tv_time,tv_status,tv_address,tv_content,tv_ID;
        private GridView gv_image;
        private ImageView iv_re_back,iv_survice;
    }

}
