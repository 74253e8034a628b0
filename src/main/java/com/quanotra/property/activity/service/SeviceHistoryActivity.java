/*
 * Shows a paged list of the user's past service requests, fetched by POST, with pull-to-refresh
 * and load-more when the last row becomes visible. sendRequest tags each call with a request code,
 * and the response comes back to onTextSuccess or onTextFailure with that code. REQUEST_CODE_NOTI
 * replaces the list with page 1, and REQUEST_CODE_MESSAGE_UP appends the next page. The myService
 * list, the page counter and the flags canUpPullRefresh and isRefresh are shared between the
 * callbacks and the adapter. The list view is attached to the root only once a non-empty page
 * arrives; an empty first page shows a placeholder instead.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.web.WorkWebActivity;
import com.quanotra.property.adapter.ServiceImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceBean;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * The activity is its own listener for refresh, last-item and click events, so every callback
 * below shares the fields of this instance.
 */
public class SeviceHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * The two request codes tell the success and failure callbacks whether the response replaces
     * the list or extends it.
     */
    public static final int REQUEST_CODE_NOTI = 0;
    private static final int REQUEST_CODE_MESSAGE_UP = 1;

    private PullToRefreshListView mPullToRefreshListView;
    private LayoutInflater mInflater;
    private FrameLayout mRootView;
    /**
     * While true, a non-empty reload creates the adapter; after that, reloads reuse the existing
     * adapter.
     */
    private boolean isFirstRequest = true;
    private AsyncHttpClient mClient;
    /**
     * Replaced by a page-1 response and appended to by later pages; the adapter reads it directly,
     * so it stays null until the first successful reload.
     */
    private List<ServiceBean> myService;
    /**
     * Set true when a page returns at least 10 items, which counts as a full page that may have
     * more after it.
     */
    private boolean canUpPullRefresh;
    private ServiceAdapter serviceAdapter;
    /**
     * Sent to the server as "simpleParam" on every request.
     */
    String type = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        // The client must exist before initView, because initView sends the first request.
        mClient = HttpClientUtils.newClient();
        mInflater = getLayoutInflater();
        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.id_title_center);
        textView.setText("历史服务");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        if (mRootView == null) {
            mRootView = (FrameLayout) findViewById(R.id.service_root);
        }
        // Inflated with no parent, so the list stays detached until onTextSuccess adds it to
        // mRootView.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        isFirstRequest = true;
        if (isFirstRequest) {
            // The first load always asks for page 1 through the replace path.
            sendRequest(1, REQUEST_CODE_NOTI);
        }
    }

    /**
     * Reloads page 1 through the same replace path as a pull-to-refresh, without updating the
     * last-updated label.
     */
    public void refresh() {
        sendRequest(1, REQUEST_CODE_NOTI);
    }

    /**
     * Shows the progress dialog, starts from the base params, adds tokenId only when a user is
     * cached, then posts. The TextHandler carries requestCode back to the text callbacks of this
     * activity.
     */
    public void sendRequest(int page, int requestCode) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("simpleParam", type);
        params.put("page", page);

        mClient.post("https://api.property.example/rest/wy/sr/getSrList", params, new TextHandler(requestCode, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Holds the last page requested. It is incremented before a load-more and decremented on
     * failure, so the next attempt asks for the same page again.
     */
    int page = 1;
    /**
     * Lets only one pull-to-refresh request run at a time. It is cleared when a refresh is sent
     * and set again on failure or on a reload response.
     */
    boolean isRefresh = true;

    @Override
    public void onLastItemVisible() {
        // Example: page 1 returned 10 items, so the flag is true and page becomes 2, requested
        // with REQUEST_CODE_MESSAGE_UP; with 7 items, a toast is shown instead.
        if (canUpPullRefresh) {
            page++;
            sendRequest(page, REQUEST_CODE_MESSAGE_UP);
        } else {
            showShortToast("没有更多内容了");
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isRefresh) {
            // The label records the date and time of this refresh, shown in the pull header.
            String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            sendRequest(1, REQUEST_CODE_NOTI);
            // Pulls made while this request is running do nothing.
            isRefresh = false;

        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Only load-more advanced the page, so only that case rolls it back.
        if (requestCode == REQUEST_CODE_MESSAGE_UP)
            page--;
        isRefresh = true;
        mPullToRefreshListView.onRefreshComplete();
        showShortToast("加载失败");
    }

    /**
     * 获取服务项目成功
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // TypeToken's anonymous subclass keeps the generic element type, which Gson needs to build
        // ServiceBean items instead of untyped maps.
        ResultList<ServiceBean> result = gson.fromJson(responseString, new TypeToken<ResultList<ServiceBean>>() {
        }.getType());

        switch (requestCode) {
            case REQUEST_CODE_NOTI:
                isRefresh = true;
                if (result.getResultCode() == 1) {
                    myService = result.getResultList();
                    // Example: 10 or more items allow load-more; 3 items turn it off; 0 items
                    // replace the root content with the no-content view.
                    if (myService.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        if(myService.size() == 0){
                            View errorView = mInflater.inflate(R.layout.no_content, mRootView, false);
                            TextView textView = $TextView(errorView,R.id.tv_no_content);
                            textView.setText("暂无服务项");//无数据
                            mRootView.removeAllViews();
                            mRootView.addView(errorView);
                        }else {
                            canUpPullRefresh = false;
                        }
                    }

                    // On the first non-empty page, the list is attached and the adapter is created
                    // once over myService.
                    if (isFirstRequest && myService.size() > 0) {
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        serviceAdapter = new ServiceAdapter();
                        mPullToRefreshListView.setAdapter(serviceAdapter);
                        isFirstRequest = false;
                    } else if (myService.size() > 0) {
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        serviceAdapter.notifyDataSetChanged();

                        mPullToRefreshListView.onRefreshComplete();
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result.getResultMsg());
                }
                // The refresh indicator is stopped whatever the result code of a reload was.
                mPullToRefreshListView.onRefreshComplete();
                break;
            case REQUEST_CODE_MESSAGE_UP:
                if (result.getResultCode() == 1) {
                    List<ServiceBean> mList = result.getResultList();
                    // Appending to the same list object the adapter reads lets
                    // notifyDataSetChanged show the new rows.
                    if (mList != null)
                        myService.addAll(mList);
                    if (mList != null && mList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    serviceAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();

                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    // A server-side error rolls the page back, as onTextFailure does, so the same
                    // page is requested next time.
                    page--;
                    showShortToast(result.getResultMsg());
                }

                break;

            default:
                break;
        }
    }

    /**
     * Reads myService directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ServiceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return myService.size();
        }

        @Override
        public ServiceBean getItem(int position) {
            return myService.get(position);
        }

        @Override
        public long getItemId(int position) {
            return myService.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated and their views looked up only when no recycled view is given; the
            // holder is then cached in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SeviceHistoryActivity.this, R.layout.item_customer_service, null);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ServiceBean service = getItem(position);
            holder.tv_type.setText(service.getSrItemName());
            holder.tv_time.setText(service.getOrderInfo().getCreateTime());
            holder.tv_status.setText(service.getOrderInfo().getStatusName());
            holder.tv_address.setText(service.getOrderInfo().getAssetId());
            holder.tv_content.setText(service.getOrderInfo().getOrderReqMsg());
            // The image grid is hidden when there are no images; otherwise it gets a fresh
            // ServiceImageAdapter on every bind.
            if(null == service.getReqImgs() || service.getReqImgs().size() == 0){
                holder.gv_image.setVisibility(View.GONE);
            }else {
                holder.gv_image.setVisibility(View.VISIBLE);

                ServiceImageAdapter adapter = new ServiceImageAdapter(service.getReqImgs() , SeviceHistoryActivity.this);
                holder.gv_image.setAdapter(adapter);
            }

            // The listener is set again on each bind, so a recycled row opens the URL of the item
            // it now shows, in WorkWebActivity.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SeviceHistoryActivity.this, WorkWebActivity.class);
                    intent.putExtra("title", "客户服务");
                    intent.putExtra("url", service.getSrUrl());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Caches one row's child views so getView does not call findViewById again for recycled rows.
     */
    class ViewHolder {
        TextView tv_type;
        TextView tv_time;
        TextView tv_status;
        TextView tv_address;
        TextView tv_content;
        GridView gv_image;
    }

}
