/*
 * Looks up services by an order number the user types and shows the matches as cards. A search tap
 * with non-blank input calls searchService, which posts the trimmed number with the cached token.
 * onTextSuccess parses the reply into mServiceList, refreshes ServiceAdapter and shows or hides
 * the inherited empty view. ServiceAdapter binds each ServiceBean through a recycled ViewHolder
 * and opens ServiceDetailsActivity for the tapped card.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.ServiceImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceBean;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ServiceSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handed to TextHandler and matched again in onTextSuccess.
     */
    private static final int GET_SERVICE_LIST_CODE = 1;
    private EditText et_search;// 输入搜索框中的内容
    private ListView lv_search_result;
    private Button btn_to_null;// 清空内容
    private TextView btn_search;// 搜索按钮
    private ServiceAdapter serviceAdapter;
    /**
     * Backing list of ServiceAdapter. It is created once in initView and refilled in place after
     * each accepted search, so the adapter always holds the same reference.
     */
    private List<ServiceBean> mServiceList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_search_code);
        initView();
    }

    private void initView() {
        // 设置标题
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("服务搜索");
        // 设置返回键的图片
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);// 显示返回上一页的按钮
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);// 设置点击事件

        et_search = $EditText(R.id.et_search);
        btn_to_null = $Button(R.id.btn_to_null);
        btn_to_null.setOnClickListener(this);
        btn_search = (TextView) $TextView(R.id.btn_search);
        btn_search.setOnClickListener(this);
        mServiceList = new ArrayList<>();
        serviceAdapter = new ServiceAdapter();
        lv_search_result = $ListView(R.id.lv_search_result);
        lv_search_result.setAdapter(serviceAdapter);
        // Registers the message for a search with no results; onTextSuccess shows or hides that
        // view.
        setNoContentView("没有搜索到该服务");

    }

    /**
     * 
     * 服务查询
     * 
     */
    public void searchService(String orderNo) {
        // This dialog is dismissed in onTextFailure, or in onTextSuccess only when the httpRequest
        // check passes.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // tokenId is added only when a user is cached; without one the search is still posted.
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("orderNo", orderNo);
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://service.example/rest/wy/sr/getSrList", params, new TextHandler(GET_SERVICE_LIST_CODE, this));
    }
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Parsing and the list refresh happen only when the inherited httpRequest check accepts
        // the reply. Otherwise the list keeps its previous results and the dialog is not dismissed
        // here.
        if (httpRequest(gson, responseString)) {
            dismissProgressDialog();
            switch (requestCode) {
                case GET_SERVICE_LIST_CODE:
                    ResultList<ServiceBean> result = gson.fromJson(responseString, new TypeToken<ResultList<ServiceBean>>() {
                    }.getType());
                    // 根据数据源刷新列表显示
                    mServiceList.clear();
                    // The list was just cleared, so each search replaces the old results rather
                    // than adding to them; a null resultList leaves it empty.
                    if (result.getResultList() != null)
                        mServiceList.addAll(result.getResultList());
                    // After the refresh, the empty view is shown only for zero results while the
                    // view exists, and every other case hides it.
                    serviceAdapter.notifyDataSetChanged();
                    // 设置没有数据提醒
                    if (mServiceList.size() == 0 && no_content_view != null) {
                        no_content_view.setVisibility(View.VISIBLE);
                    } else {
                        no_content_view.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:// 返回上一个页面
                finish();
                break;
            case R.id.btn_search:// 进行搜索操作
                // Blank or whitespace-only input is rejected, and the number is trimmed before
                // sending, so " 123 " searches for "123".
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    showShortToast("请输入搜索编号");
                } else {
                    // 根据编号搜索服务
                    searchService(et_search.getText().toString().trim());
                }
                break;
            case R.id.btn_to_null:// 清空搜索栏内容
                // Clearing the field leaves the current results on screen.
                et_search.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Reads mServiceList directly, so the list shows whatever the activity last loaded once
     * notifyDataSetChanged is called.
     */
    private class ServiceAdapter extends BaseAdapter {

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
            return position;
        }

        /**
         * A row is inflated only when no recycled view is passed in, and the ViewHolder in its tag
         * saves repeated findViewById calls. Every text and visibility is set on each bind,
         * because a recycled row still shows the previous item's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ServiceSearchActivity.this, R.layout.item_customer_service, null);
                // 获取控件实例
                // 回访工单标记
                holder.iv_re_back = (ImageView) convertView.findViewById(R.id.iv_re_back);
                // 服务类型
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                // 报事时间
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                // 报修状态
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                // 图片集合
                holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
                // 报修资产
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                // 报修内容
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                // 报修内容图片组件
                holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
                // 服务编号
                holder.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
                // 未评价
                holder.iv_survice = (ImageView) convertView.findViewById(R.id.iv_survice);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 填充内容
            final ServiceBean service = getItem(position);
            holder.tv_type.setText(service.getSrItemName());
            holder.tv_time.setText(service.getOrderInfo().getCreateTime());
            holder.tv_status.setText(service.getOrderInfo().getStatusName());
            // The mark shows only when servStatus is 24 and the order's flagAppraise is 1. Both
            // are compared as strings from the literal side, so a null value just hides it.
            if ("24".equals(service.getServStatus()) && "1".equals(service.getOrderInfo().getFlagAppraise())) {
                holder.iv_survice.setVisibility(View.VISIBLE);
            } else {
                holder.iv_survice.setVisibility(View.GONE);
            }
            // 报修资产
            holder.tv_address.setText(service.getOrderInfo().getAssetId());
            // 报修内容
            holder.tv_content.setText(service.getOrderInfo().getOrderReqMsg());
            // 服务编号
            holder.tv_ID.setVisibility(View.VISIBLE);
            holder.tv_ID.setText(service.getOrderInfo().getOrderNo());

            // 判断报修内容是否存在
            if (TextUtils.isEmpty(service.getOrderInfo().getOrderReqMsg())) {
                // Replaces the text set above when the request message is null or empty; the asset
                // field below gets the same treatment.
                holder.tv_content.setText("无内容");
            }
            // 判断是否为回访工单
            if ("1".equals(service.getIsReturnvisit())) {
                // 显示回访工单图标
                holder.iv_re_back.setVisibility(View.VISIBLE);
            } else {
                holder.iv_re_back.setVisibility(View.GONE);
            }
            // 判断资产是否存在
            if (TextUtils.isEmpty(service.getOrderInfo().getAssetId()))
                holder.tv_address.setText("无资产");

            // 判断是否有服务图片
            if (service.getReqImgs() == null || service.getReqImgs().size() == 0) {
                // Rows without images hide the grid so a recycled row does not keep old pictures,
                // and rows with images get a new ServiceImageAdapter on each bind.
                holder.gv_image.setVisibility(View.GONE);
            } else {
                holder.gv_image.setVisibility(View.VISIBLE);
                ServiceImageAdapter adapter = new ServiceImageAdapter(service.getReqImgs(), ServiceSearchActivity.this);
                holder.gv_image.setAdapter(adapter);
            }

            // The listener is replaced on each bind and captures this row's service, so a recycled
            // row opens the right item. It opens the details with serviceId, status and title
            // extras under request code 222.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ServiceSearchActivity.this, ServiceDetailsActivity.class);
                    intent.putExtra("serviceId", service.getServId());
                    intent.putExtra("status", service.getServStatus());
                    intent.putExtra("title", service.getSrItemName());
                    startActivityForResult(intent, 222);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views; getView creates it and tags it once for each inflated row.
     */
    class ViewHolder {
        // 服务类型
        private TextView tv_type;
        // 报事时间
        private TextView tv_time;
        // 报修状态
        private TextView tv_status;
        // 报修资产
        private TextView tv_address;
        // 报修内容
        private TextView tv_content;
        // 图片集合
        private GridView gv_image;
        // 服务编号
        private TextView tv_ID;
        // 标记是否为回访工单组件
        private ImageView iv_re_back;
        // 标记是否待评价
        private ImageView iv_survice;
    }
}
