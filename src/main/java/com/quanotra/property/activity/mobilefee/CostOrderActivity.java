/*
 * Shows a fee order handed in by the caller and submits it for payment. onCreate reads the
 * serialized room and order from the launching intent, fills the header, then gathers the fees of
 * every order detail into one list for OrderAdapter and keeps at most the first promotion for
 * PromAdapter. Tapping the total button asks the server for pay channels; the reply builds a
 * bottom popup, and picking a channel stores payType and chooseType and calls postOrder. A
 * successful commit opens ChargeActivity for a result, and an OK result there closes this screen
 * with OK as well. Both network replies arrive in onTextSuccess and are told apart by request
 * code.
 */
package com.quanotra.property.activity.mobilefee;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.FeeOrder;
import com.quanotra.property.entity.Fees;
import com.quanotra.property.entity.OrderCost;
import com.quanotra.property.entity.OrderDetails;
import com.quanotra.property.entity.OrderProms;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Room;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.ListViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.litepal.crud.DataSupport;

/**
 * 订单详情
 */
public class CostOrderActivity extends BaseActivity implements View.OnClickListener{

    private AlertDialog.Builder mBuilder;
    private ListViewForScrollView lv_order_list,lv_prom_list;
    private TextView tv_result_fee,tv_proms,tv_discount_fee;
    private Room room;
    private AssestChoose mAssest;
    private Button btn_total;
    private List<Fees> mOrderList;
    private FeeOrder order;
    private List<OrderProms> promsList;
    private PopupWindow popupWindow;
    private final static int  COMMIT_ORDER_BY_WEIXIN= 1;
    private final static int COMMIT_ORDER_BY_PAY = 2 ;
    private final static int COMMIT_ORDER_BY_MONEY=3 ;
    /**
     * Request codes handed to TextHandler; onTextSuccess switches on these to tell the pay-channel
     * reply from the commit reply.
     */
    private static final int GET_PAY_METHOD_CODE =4 ;
    private static final int COMMIT_ORDER_CODE =5 ;
    /**
     * payType is the chosen channel's map key and is sent as the payType parameter; chooseType is
     * that channel's display text and is only forwarded to ChargeActivity.
     */
    private String payType ;
    private String chooseType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the stored AssestChoose rows of type AppWyFeeReceive through LitePal and keeps the
        // first, so at least one such row must exist before this screen opens.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        mAssest = assestData.get(0);
        setContentView(R.layout.activity_cost_order);
        // initView has to run before intData, because intData reads order and the list views that
        // initView assigns.
        initView();
        intData();
    }

    private void intData() {
        mOrderList = new ArrayList<>();
        // Gathers the fees of all order details into one flat list in detail order; for example,
        // details holding 2 and 3 fees give 5 rows.
        for (int i = 0; i < order.getOrderDetails().size(); i++) {
            mOrderList.addAll(order.getOrderDetails().get(i).getFees());
        }
        lv_order_list.setAdapter(new OrderAdapter());


        // Only the first promotion is kept even when the order lists several, matching the single
        // promId that postOrder sends.
        promsList = new ArrayList<>();
        if (order.getOrderProms() != null && order.getOrderProms().size()>0) {
            promsList.add(order.getOrderProms().get(0));
        }

        // promsList was just created, so this only hides the promotion section when the order has
        // no promotions.
        if (promsList == null ||promsList.size()==0){
            $LinearLayout(R.id.ll_proms).setVisibility(View.GONE);
        }else {
            $LinearLayout(R.id.ll_proms).setVisibility(View.VISIBLE);
            PromAdapter promAdapter = new PromAdapter();
            lv_prom_list.setAdapter(promAdapter);
        }


    }
    private void initView() {
        // The launching intent must carry extras with a Serializable Room under "room" and a
        // FeeOrder under "order_details"; the rest of the screen reads these two fields.
        room = (Room) getIntent().getExtras().getSerializable("room");
        order = (FeeOrder) getIntent().getExtras().getSerializable("order_details");
        ((TextView) findViewById(R.id.id_title_center)).setText("收费订单");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_name).setText(room.getCustName());
        $TextView(R.id.tv_mobile).setText(room.getMobile());
        // Tapping the mobile number starts ACTION_CALL, which dials it at once instead of opening
        // the dialer.
        $TextView(R.id.tv_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + room.getMobile()));
                startActivity(intent);
            }
        });
        $TextView(R.id.tv_asset).setText(room.getRoomName());
        tv_proms = $TextView(R.id.tv_proms);
        btn_total = $Button(R.id.btn_total);
        btn_total.setOnClickListener(this);
        tv_result_fee = $TextView(R.id.tv_result_fee);
        // The paid and deduction amounts are shown as the order gives them, with no currency sign,
        // unlike the fee rows.
        tv_result_fee.setText(order.getPayAmount());
        tv_discount_fee = $TextView(R.id.tv_discount_fee);
        tv_discount_fee.setText(order.getDeduntionAmount());

        lv_order_list = (ListViewForScrollView)findViewById(R.id.lv_order_list);
        lv_prom_list = (ListViewForScrollView)findViewById(R.id.lv_prom_list);
    }

    /**
     * Lists mOrderList with one row per fee, showing its name and amount.
     */
    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Fees getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderHodlerView hodler;
            // Recycled rows keep their OrderHodlerView in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                hodler = new OrderHodlerView();
                convertView = View.inflate(CostOrderActivity.this, R.layout.item_fee_order_list, null);
                hodler.order_name = (TextView) convertView.findViewById(R.id.order_name);
                hodler.order_money = (TextView) convertView.findViewById(R.id.order_money);
                convertView.setTag(hodler);
            } else {
                hodler = (OrderHodlerView) convertView.getTag();
            }
            Fees fees = getItem(position);
            hodler.order_name.setText(fees.getDueName());
            // A due amount of "120.00" shows as "￥120.00"; the amount is used as given, with no
            // formatting.
            hodler.order_money.setText("￥" + fees.getDueAmount());
            return convertView;
        }
    }

    /**
     * Caches the two text views of a fee row so recycled rows skip the view lookups.
     */
    class OrderHodlerView {
        private TextView order_name;
        private TextView order_money;
    }


    /**
     * Builds the commit request from the order and the chosen payType, which must be set first;
     * showCostMethod does this before calling. The reply comes back to onTextSuccess under
     * COMMIT_ORDER_CODE.
     */
    public void postOrder() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("payType", payType);

        JsonParam jParam = new JsonParam();
        jParam.put("assetId", order.getAssetId());
        jParam.put("assetType", order.getAssetType());
        jParam.put("orderAmount", order.getOrderAmount());
        jParam.put("deduntionAmount", order.getDeduntionAmount());
        jParam.put("payAmount", order.getPayAmount());
        JSONArray orderDetails = new JSONArray();
        // All fees from every detail go into one fees array in one object, so orderDetails always
        // holds exactly one element; details with 2 and 3 fees are sent as one entry of 5 fees.
        JsonParam feesListObject = new JsonParam();
        JSONArray feesList = new JSONArray();
        for (int i = 0; i < order.getOrderDetails().size(); i++) {
            List<Fees> mFeesList = order.getOrderDetails().get(i).getFees();
            for (Fees fees : mFeesList) {
                JsonParam feesObject = new JsonParam();
                feesObject.put("dueId", fees.getDueId());
                feesObject.put("dueAmount", fees.getDueAmount());
                feesObject.put("dueName", fees.getDueName());
                feesList.put(feesObject);
            }
        }
        feesListObject.put("fees", feesList);
        orderDetails.put(feesListObject);
        jParam.put("orderDetails", orderDetails);
        // useProms holds at most the first promotion's id, or is an empty list when the order has
        // none.
        List<String> orderProms =new ArrayList<>() ;
        if (order.getOrderProms()!=null && order.getOrderProms().size()>0){
            orderProms.add(order.getOrderProms().get(0).getPromId());
        }
        jParam.put("useProms",JsonList.toJsonList(orderProms));
        // The whole order JSON travels as the single orderValue form parameter, next to tokenId
        // and payType.
        params.put("orderValue", jParam);
        System.out.println("订单详情"+jParam.toString());
        HttpClientUtils.newClient().post("https://app.property.example/rest/wy/work/fee/commitOrder", params, new TextHandler(COMMIT_ORDER_CODE, this));
    }


    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        showShortToast(responseString);
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        System.out.println(responseString);
        switch (requestCode) {
            case GET_PAY_METHOD_CODE:
                ResultList<Map<String, String>>  payMethodResult = gson.fromJson(responseString, new TypeToken<ResultList<Map<String, String>>>() {
                }.getType());
                if (payMethodResult.getResultCode() == 1) {
                    // The entity maps each pay-type key to its display name; showCostMethod turns
                    // each entry into one selectable row.
                    Map<String, String> mPayMethod = payMethodResult.getResultEntity();
                 showCostMethod(mPayMethod);
                } else if (-3 == payMethodResult.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(payMethodResult.getResultMsg());
                }
                break;
            case COMMIT_ORDER_CODE:

                ResultList<OrderCost> result = gson.fromJson(responseString, new TypeToken<ResultList<OrderCost>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    // The returned OrderCost goes to ChargeActivity along with the chosen
                    // channel's name and key, so that screen can show and use the same channel.
                    OrderCost oeder = result.getResultEntity();
                    Intent intent = new Intent(this, ChargeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order_cost", oeder);
                    intent.putExtras(bundle);
                    intent.putExtra("cost_type",chooseType);
                    intent.putExtra("cost_type_code",payType);
                    // onActivityResult checks only the result code, not this request code of 33.
                    startActivityForResult(intent, 33);
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from ChargeActivity is passed on to this screen's caller and closes it; any
        // other result leaves the order open so another channel can be chosen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends only the tokenId; the reply is handled under GET_PAY_METHOD_CODE and opens the channel
     * popup.
     */
    public void getPayMethod() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://app.property.example/rest/wy/work/fee/getPayChannel", params, new TextHandler(GET_PAY_METHOD_CODE, this));
    }
    @Override
    public void onClick(View v) {
        // The back area closes the screen and the total button starts the pay-channel request.
        switch (v.getId()) {
            case R.id.id_title_left:
                CostOrderActivity.this.finish();
                break;
            case R.id.btn_total:
                getPayMethod();
                break;
            // These popup ids only close the popup when one exists; this listener is not the one
            // set on the popup's rows.
            case R.id.iv_delete:
                if (popupWindow !=null){
                    popupWindow.dismiss();
                }
                break;
            case R.id.ll_cost_by_wechat:
                if (popupWindow !=null){
                    popupWindow.dismiss();

                }

                break;
            case R.id.ll_cost_by_pay:
                if (popupWindow !=null){
                    popupWindow.dismiss();
                }

                break;
            case R.id.ll_cost_by_money:
                if (popupWindow !=null){
                    popupWindow.dismiss();
                }

                break;
        }
    }


    // Shows a bottom popup listing the pay channels; picking one commits the order with it
    private void showCostMethod(final Map<String,String> payMethod) {
        View view = View.inflate(CostOrderActivity.this, R.layout.dialog_cost_fee_method, null);
        // The delete icon only closes the popup without committing anything.
        $ImageView(view,R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        LinearLayout ll_pay_method_list = $LinearLayout(view,R.id.ll_pay_method_list);
        // One row is inflated per map entry, in the map's iteration order.
        for (final String key : payMethod.keySet()) {
            View payMethodItem = View.inflate(CostOrderActivity.this,R.layout.item_pay_method_choose,null);
            TextView tv_pay_method = (TextView) payMethodItem.findViewById(R.id.tv_pay_method) ;
            tv_pay_method.setText(payMethod.get(key));
            payMethodItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // The key and its display name are captured per row, and payType is set before
                    // postOrder because postOrder reads it.
                    payType = key ;
                    chooseType =payMethod.get(key) ;
                    postOrder();
                }
            });
            ll_pay_method_list.addView(payMethodItem);

        }

        // The popup fills the screen and takes focus; tapping its backdrop view or the delete icon
        // closes it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // A transparent background drawable is set so that touches outside the popup and the back
        // key can close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored to the bottom of the screen's root layout.
        popupWindow.showAtLocation($RelativeLayout(R.id.rl_cost_order), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows one row per kept promotion with its title; since promsList holds at most one item, it
     * shows at most one row.
     */
    class PromAdapter extends  BaseAdapter{
        @Override
        public int getCount() {
            return promsList.size();
        }

        @Override
        public OrderProms getItem(int position) {
            return promsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PromHolder hodler;
            if (convertView == null) {
                hodler = new PromHolder();
                convertView = View.inflate(CostOrderActivity.this, R.layout.item_prom_fee, null);
                hodler.prom_name = (TextView) convertView.findViewById(R.id.prom_name);
                convertView.setTag(hodler);
            } else {
                hodler = (PromHolder) convertView.getTag();
            }
            OrderProms prom = getItem(position);
            hodler.prom_name.setText(prom.getPromTitle());
            return convertView;
        }
    }
    /**
     * Caches the title view of a promotion row for reuse through the view tag.
     */
    class PromHolder{
        private  TextView prom_name ;
    }
}
