/*
 * Loads one fee order by id and shows its base, fee-line and payment details. initView reads
 * order_id from the intent and binds the labels, then getData posts that id; onTextSuccess parses
 * the reply into OrderInfo, fills the labels from its base and pay parts and hands the fee lines
 * to MyAdapter. As in CostOrderActivity, result code -3 broadcasts ACTION_LINKLIST with tab=close
 * and finishes the screen, and other failing codes show resultMsg.
 */
package com.quanotra.property.activity.mobilefee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.OrderBaseInfo;
import com.quanotra.property.entity.OrderFeeInfo;
import com.quanotra.property.entity.OrderInfo;
import com.quanotra.property.entity.OrderPayInfo;
import com.quanotra.property.entity.ResultEntity;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CostOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The only request this screen sends, so onTextSuccess does not switch on the request code.
     */
    private static final int GET_ORDER_INFO_CODE =1 ;
    private String orderId ;
    private TextView tv_name,tv_asset,tv_total,tv_proms,tv_fact_pay,tv_pay_method,tv_order_code,tv_order_create_time,tv_pay_time;
    private ListView lv_fee_list;
    private List<OrderFeeInfo> feeInfoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_order_details);
        // initView must come first because getData sends the orderId that initView reads from the
        // intent.
        initView();
        getData();

    }

    private void getData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The order id is sent as the simpleParam form value, next to the tokenId.
        params.put("simpleParam",orderId);
        System.out.println(orderId);
        HttpClientUtils.newClient().post("https://app.property.example/rest/wy/work/fee/getOrderInfo", params, new TextHandler(GET_ORDER_INFO_CODE, this));

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        // The progress dialog is closed before parsing; every reply is read as ResultEntity of
        // OrderInfo, and result code 1 means success.
        super.onTextSuccess(requestCode, headers, responseString);
        System.out.println(responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultEntity<OrderInfo> result = gson.fromJson(responseString, new TypeToken<ResultEntity<OrderInfo>>() {
        }.getType());

        if (result.getResultCode()==1){
                OrderInfo orderInfo = result.getResultEntity();
                OrderBaseInfo baseInfo = orderInfo.getBaseInfo();
                tv_name.setText(baseInfo.getOrderXq());
                 tv_asset.setText(baseInfo.getOrderAddress());


                // feeInfoList is set before the adapter is attached, because MyAdapter reads this
                // field on every call.
                feeInfoList = orderInfo.getFeeInfo();
                MyAdapter adapter = new MyAdapter();
                lv_fee_list.setAdapter(adapter);

                OrderPayInfo payInfo = orderInfo.getPayInfo();
                // Amounts are shown as sent, with no arithmetic here; order 200, promotion 20 and
                // payment 180 appear as "￥200", "-￥20" and "￥180".
                tv_total.setText("￥"+payInfo.getOrderAmount());
                tv_proms.setText("-￥"+payInfo.getPromAmount());
                tv_fact_pay.setText("￥"+payInfo.getPayAmount());
                tv_pay_method.setText(payInfo.getPayChannel());
                // The order code shown is the id this screen was opened with, not a value from the
                // reply.
                tv_order_code.setText(orderId);
                tv_order_create_time.setText( baseInfo.getOrderTime());
                tv_pay_time.setText(payInfo.getPayTime());

        }else  if (-3 == result.getResultCode()) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        }
        else {
            showShortToast(result.getResultMsg());
        }
    }
    private void initView() {
        orderId = getIntent().getStringExtra("order_id");
        ((TextView) findViewById(R.id.id_title_center)).setText("订单详情");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_name = $TextView(R.id.tv_name);
        tv_asset = $TextView(R.id.tv_asset);
        tv_total = $TextView(R.id.tv_total);
        tv_proms = $TextView(R.id.tv_proms);
        tv_fact_pay = $TextView(R.id.tv_fact_pay);
        tv_pay_method = $TextView(R.id.tv_pay_method);
        tv_order_code = $TextView(R.id.tv_order_code);
        tv_order_create_time = $TextView(R.id.tv_order_create_time);
        tv_pay_time = $TextView(R.id.tv_pay_time);
        lv_fee_list = $ListView(R.id.lv_fee_list);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                CostOrderDetailsActivity.this.finish();
                break;
        }
    }

    /**
     * Lists feeInfoList with one row per fee line, using the same row layout as CostOrderActivity
     * and its own holder class.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return feeInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return feeInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OrderHodlerView hodler;
            // Recycled rows keep their holder in the view tag, so the text views are looked up
            // only when a row is first inflated.
            if (convertView == null) {
                hodler = new OrderHodlerView();
                convertView = View.inflate(CostOrderDetailsActivity.this, R.layout.item_fee_order_list, null);
                hodler.order_name = (TextView) convertView.findViewById(R.id.order_name);
                hodler.order_money = (TextView) convertView.findViewById(R.id.order_money);
                convertView.setTag(hodler);
            } else {
                hodler = (OrderHodlerView) convertView.getTag();
            }
            OrderFeeInfo  info= (OrderFeeInfo) getItem(position);
            hodler.order_name.setText(info.getItemName());
            hodler.order_money.setText("￥" + info.getItemAmount());

            return convertView;
        }
    }

    /**
     * Caches the name and amount views of a fee row for reuse through the view tag.
     */
    class OrderHodlerView {
        private TextView order_name;
        private TextView order_money;
    }



}
