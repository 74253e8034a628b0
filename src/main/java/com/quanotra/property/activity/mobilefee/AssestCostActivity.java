/*
 * Shows a room's unpaid dues in an expandable list, lets the user tick single dues or whole
 * groups, optionally adds a prepayment for a chosen number of periods, and submits the selection
 * as a fee order. onCreate reads an AssestChoose record from LitePal, builds the views, then posts
 * the arrear and owner-info requests; every reply comes back through onTextSuccess and is routed
 * by its request code. Selection state lives in the isChoose strings of the shared RoomArrear and
 * ArrearBean objects, group totals are kept on each RoomArrear, and getTotalMoney adds them to
 * preMone. Submitting opens CostOrderActivity, and a RESULT_OK from it closes this screen with
 * RESULT_OK too.
 */
package com.quanotra.property.activity.mobilefee;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.AssestCostExpandableListAdapter;
import com.quanotra.property.entity.ArrearBean;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.CostPeriods;
import com.quanotra.property.entity.FeeOrder;
import com.quanotra.property.entity.HuZhuInfo;
import com.quanotra.property.entity.PrePay;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Room;
import com.quanotra.property.entity.RoomArrear;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

//资产收费
public class AssestCostActivity extends BaseActivity implements View.OnClickListener{

    private ExpandableListView el_fee_list;
    /**
     * Null until the arrear reply arrives; getTotalMoney, getAllPre and the btn_count handler
     * guard against null, the adapter callbacks assume it is loaded.
     */
    private List<RoomArrear> mArrearList;
    private AssestCostExpandableListAdapter adapter;
    private LinearLayout ll_start_time, ll_count_prepay;
    private LinearLayout ll_cost_nums;
    private TextView tv_name, tv_asset, tv_mobile, tv_cost_periods, tv_prepay,tv_total;
    private Button btn_count, btn_total;

    /**
     * Each post hands one of these codes to its TextHandler so that onTextSuccess can tell the
     * replies apart.
     */
    private static final int GET_ROOM_ARREAR_CODE = 1;//获取房屋欠费信息
    private static final int GET_PRE_FEE_CODE = 2;//获取预缴待收款项
    private static final int INIT_ORDER_FEE_CODE = 3;//提交订单
    private static final int GET_HUZHU_INFO_CODE = 4;//获取户主信息
    /**
     * Rebuilt by getAllPre on every submit; it holds the ticked dues plus the prepay dues that
     * initOrder sends.
     */
    private List<ArrearBean> mPreArrearList =  new ArrayList<ArrearBean>();

    /**
     * Distinct itemIds in first-seen order, rebuilt by initOrder to group the dues per entity.
     */
    private List<String> entityIdList =  new ArrayList<String>();
    private List<String> mPreIdList =  new ArrayList<String>();
    /**
     * Added to the total as a BigDecimal, so it must stay a numeric string; cancelling the
     * prepayment resets it to "0".
     */
    private String preMone = "0.0";//预缴金额
    /**
     * Supplies xqId for the prepay query.
     */
    private AssestChoose mAssest;
    /**
     * Comes from the intent extras, gets the owner name and mobile from the owner-info reply, and
     * is forwarded to CostOrderActivity.
     */
    private Room room;
    /**
     * True while a prepayment is applied; btn_count uses it to choose between requesting and
     * cancelling.
     */
    private Boolean isChecked = false;
    /**
     * Key picked in the period popup, "1" to "24"; empty until the user picks one.
     */
    private String prepayCount = "";
    /**
     * Dues returned with the prepay amount; getAllPre appends them to the order.
     */
    private List<ArrearBean> resultPre = new ArrayList<ArrearBean>();//预缴待收款项

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_fee);
        // At least one stored AssestChoose of type AppWyFeeReceive must exist, since get(0) on an
        // empty list throws IndexOutOfBoundsException.
        List<AssestChoose> choose = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        mAssest = choose.get(0);
        // Must run before the requests, because the reply handlers write into these views and into
        // room.
        initView();
        getData();

        // Both requests are in flight together, so their replies may arrive in either order.
        getHuZhuInfo();
    }

    private void getData() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(AssestCostActivity.this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        // The room id goes as a plain simpleParam here, while getHuZhuInfo wraps it in a JsonParam
        // under simpleArgs.
        requestParams.put("simpleParam", getIntent().getStringExtra("room_id"));

        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/getRoomArrear", requestParams, new TextHandler(GET_ROOM_ARREAR_CODE, this));
    }

    public void getHuZhuInfo() {
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        param.put("roomId", getIntent().getStringExtra("room_id"));
        requestParams.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/getHuZhuInfo", requestParams,
                new TextHandler(GET_HUZHU_INFO_CODE, this));
    }

    /**
     * Every branch follows the same rule: resultCode 1 is success, -3 broadcasts ACTION_LINKLIST
     * with tab=close and finishes, any other code shows the server message.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Runs for every reply, including the owner-info one that opened no dialog.
        dismissProgressDialog();
        Gson gson = new Gson();

        L.d("mobilefee", responseString);
        switch (requestCode) {
            case GET_ROOM_ARREAR_CODE:
                ResultList<RoomArrear> result = gson.fromJson(responseString, new TypeToken<ResultList<RoomArrear>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    mArrearList = result.getResultList();
                    // The owe label shows only when at least one arrear group came back.
                    if(mArrearList==null||mArrearList.size()==0){
                        $TextView(R.id.tv_owe).setVisibility(View.GONE);
                    }else{
                        $TextView(R.id.tv_owe).setVisibility(View.VISIBLE);
                    }
                    // Runs even for an empty list, so the adapter is attached and the total still
                    // shows.
                    initData();
                } else {
                    // -3: session expired
                    if (-3 == result.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
            case GET_PRE_FEE_CODE:
                ResultList<PrePay> prePayResult = gson.fromJson(responseString, new TypeToken<ResultList<PrePay>>() {
                }.getType());
                // Success switches btn_count to cancel mode, shows the prepay row, stores the
                // amount and its dues, and refreshes the total; e.g. groups summing 120.50 with
                // dueAmount 30 show 150.50.
                if (prePayResult.getResultCode() == 1) {
                    btn_count.setVisibility(View.VISIBLE);
                    ll_count_prepay.setVisibility(View.VISIBLE);
                    btn_count.setText("取消预缴");
                    btn_count.setTextColor(getResources().getColor(R.color.text_6));
                    isChecked=true;
                    PrePay mPrePay = prePayResult.getResultEntity();
                    preMone = mPrePay.getDueAmount();
                    tv_prepay.setText(preMone);
                    resultPre =  mPrePay.getDueList();
                    getTotalMoney();
                } else {
                    if (-3 == prePayResult.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // Resetting the flag lets the next btn_count press request the prepayment
                        // again.
                        isChecked=false;
                        showShortToast(prePayResult.getResultMsg());
                    }
                }
                break;
            case INIT_ORDER_FEE_CODE://初始化订单
                ResultList<FeeOrder> r = gson.fromJson(responseString, new TypeToken<ResultList<FeeOrder>>() {
                }.getType());
                if (r.getResultCode() == 1) {
                    FeeOrder feeOrder = r.getResultEntity();
                    showShortToast("提交成功");
                    Intent intent = new Intent(AssestCostActivity.this, CostOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order_details",feeOrder);
                    intent.putExtras(bundle);
                    intent.putExtra("room", room);
                    intent.putExtra("room_id", getIntent().getStringExtra("room_id"));
                    // The request code 44 is not checked in onActivityResult; only the result code
                    // matters there.
                    startActivityForResult(intent,44);
                } else {
                    if (-3 == r.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(r.getResultMsg());
                    }
                }
                break;
            case GET_HUZHU_INFO_CODE://获取户主信息
                ResultList<HuZhuInfo> info = gson.fromJson(responseString, new TypeToken<ResultList<HuZhuInfo>>() {
                }.getType());
                if (info.getResultCode() == 1) {
                    // Final so the call listener below can capture it.
                    final HuZhuInfo resultEntity = info.getResultEntity();
                    tv_name.setText(resultEntity.getCustName());
                    tv_mobile.setText(resultEntity.getMobile());
                    // Keeps room current so the order screen receives the owner's details.
                    room.setCustName(resultEntity.getCustName());
                    room.setMobile(resultEntity.getMobile());
                    tv_mobile .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // ACTION_CALL dials straight away instead of opening the dialer, which
                            // requires the CALL_PHONE permission.
                            intent.setAction(Intent.ACTION_CALL);
                            //指定action的数据
                            intent.setData(Uri.parse("tel:" + resultEntity.getMobile()));
                            startActivity(intent);

                        }
                    });
                } else {
                    if (-3 == info.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(info.getResultMsg());
                    }
                }
                break;
        }
    }

    private void initData() {
        // The adapter and the callbacks below share mArrearList; callbacks mutate those objects
        // and then call notifyDataSetChanged.
        adapter = new AssestCostExpandableListAdapter(this, mArrearList);
        adapter.setOnSelectorLisener(new  AssestCostExpandableListAdapter.OnSelectLisener(){

            @Override
            public void onChangeParentByChild(int groupPositon) {
                Boolean isAllSelector =  true;
                for(ArrearBean bean: mArrearList.get(groupPositon).getDuelist()){
                    if("0".equals(bean.getIsChoose())){
                        isAllSelector= false;
                        break;
                    }
                }
                Boolean isAllNoSelector =  true;
                for(ArrearBean bean: mArrearList.get(groupPositon).getDuelist()){
                    if("1".equals(bean.getIsChoose())){
                        isAllNoSelector= false;
                        break;
                    }
                }
                if(isAllSelector){
                    mArrearList.get(groupPositon).setIsChoose("2");
                }else if (isAllNoSelector){
                    mArrearList.get(groupPositon).setIsChoose("0");
                }else{
                    mArrearList.get(groupPositon).setIsChoose("1");
                }

                // Recomputes the group sum, which also refreshes the overall total, before the
                // list redraws.
                getCountGroupMoney(groupPositon);

                adapter.notifyDataSetChanged();

            }

            @Override
            public void onChangeChild(int groupPositon, int childPosition, Boolean checked) {
                if(checked){
                    mArrearList.get(groupPositon).getDuelist().get(childPosition).setIsChoose("1");
                }else{
                    mArrearList.get(groupPositon).getDuelist().get(childPosition).setIsChoose("0");
                }
                onChangeParentByChild( groupPositon);
            }

            @Override
            public void onChangeParent(int groupPosition, Boolean checked) {
                if(checked){
                    mArrearList.get(groupPosition).setIsChoose("2");
                    for(int i=0;i<mArrearList.get(groupPosition).getDuelist().size();i++){
                        mArrearList.get(groupPosition).getDuelist().get(i).setIsChoose("1");
                    }
                }else{
                    mArrearList.get(groupPosition).setIsChoose("0");
                    for(int i=0;i<mArrearList.get(groupPosition).getDuelist().size();i++){
                        mArrearList.get(groupPosition).getDuelist().get(i).setIsChoose("0");
                    }
                }

                getCountGroupMoney(groupPosition);

                adapter.notifyDataSetChanged();

            }
        });
        el_fee_list.setAdapter(adapter);
        // Group totalMoney values come from the server data at first, so the initial total
        // reflects them plus preMone.
        getTotalMoney();
    }

    private void initView() {
        // The intent must carry extras with a serialized "room"; otherwise getExtras() or the
        // getters below throw a NullPointerException.
        room = (Room) getIntent().getExtras().getSerializable("room");
        ((TextView)findViewById(R.id.id_title_center)).setText("资产收费");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_name = $TextView(R.id.tv_name);
        tv_name.setText(room.getCustName());
        tv_asset = $TextView(R.id.tv_asset);
        tv_asset.setText(room.getRoomName());
        tv_mobile = $TextView(R.id.tv_mobile);

        el_fee_list = (ExpandableListView) findViewById(R.id.el_fee_list);
        ll_cost_nums = $LinearLayout(R.id.ll_cost_nums);
        ll_cost_nums.setOnClickListener(this);
        tv_cost_periods = $TextView(R.id.tv_cost_periods);
        tv_total = $TextView(R.id.tv_total);
        btn_total = $Button(R.id.btn_total);
        btn_total.setOnClickListener(this);
        btn_count = (Button)findViewById(R.id.btn_count);
        // Hidden until a prepay request is made or succeeds.
        btn_count.setVisibility(View.GONE);
        ll_count_prepay = $LinearLayout(R.id.ll_count_prepay);
        tv_prepay = $TextView(R.id.tv_prepay);
        btn_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isAll = true;
                for (RoomArrear data : mArrearList != null ? mArrearList : new ArrayList<RoomArrear>()) {
                    if (!"2".equals(data.getIsChoose())) {
                        isAll = false;
                        break;
                    }
                }
                // "请选择" is the placeholder meaning no period has been picked yet, so the user is
                // asked to pick one first.
                if (!"请选择".equals(tv_cost_periods.getText().toString())) {
                        // Without an applied prepayment this re-requests it for the current
                        // prepayCount; otherwise it cancels: it resets the period text, hides the
                        // row and button, restores the label and colour, clears the prepay dues,
                        // zeroes preMone and recomputes the total.
                        if (!isChecked) {
                            getPrepay();
                            btn_count.setVisibility(View.VISIBLE);
                        } else {
                            tv_cost_periods.setText("请选择");
                            ll_count_prepay.setVisibility(View.GONE);
                            btn_count.setText("计算预缴");
                            btn_count.setVisibility(View.GONE);
                            btn_count.setTextColor(getResources().getColor(R.color.btn_blue));
                            if(resultPre!=null){
                                resultPre.clear();
                            }
                            preMone = "0";
                            getTotalMoney();
                            isChecked=false;
                        }
                } else {
                    showShortToast("请先选择预缴期数");
                }

            }
        });
        btn_total.setOnClickListener(this);
    }

    /**
     * Called both from the period popup and from btn_count; the reply is handled under
     * GET_PRE_FEE_CODE.
     */
    public void getPrepay(){
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(AssestCostActivity.this);
        JsonParam prepayCountParam = new JsonParam();
        requestParams.put("tokenId", APPCache.user.getTokenId());
        prepayCountParam.put("assetId", getIntent().getStringExtra("room_id"));
        prepayCountParam.put("assetKind", "Room");
        prepayCountParam.put("prepayCount", prepayCount);
        // xqId is left out when no AssestChoose was loaded.
        if(mAssest!=null)
        prepayCountParam.put("xqId", mAssest.getXqId());
        requestParams.put("simpleArgs", prepayCountParam);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/getPreFee", requestParams, new TextHandler(
                GET_PRE_FEE_CODE, this));
    }

    //根据明细安组来计算组值
    public void getCountGroupMoney(int groupPosition) {
        // Sums dueTotalAmount of the children marked "1" with BigDecimal, so decimals add exactly:
        // "10.10" plus "20.25" gives "30.35". Every ticked amount must be a numeric string, or the
        // constructor throws.
        BigDecimal countPrice = new BigDecimal("0");
        for(ArrearBean ar: mArrearList.get(groupPosition).getDuelist()){
            if("1".equals(ar.getIsChoose())){
                //已选中的
                BigDecimal dueTotalAmount = new BigDecimal(ar.getDueTotalAmount());
                countPrice = countPrice.add(dueTotalAmount);
            }
        }
        // Storing the sum on the group is what getTotalMoney reads.
        mArrearList.get(groupPosition).setTotalMoney(countPrice.toString());
        getTotalMoney();
    }

    //根据按组的总金额来计算总额
    public void getTotalMoney() {
        // Adds every group's totalMoney string and preMone; each must parse as a BigDecimal. With
        // no list loaded the total is just preMone.
        BigDecimal countPrice = new BigDecimal("0");
        if (mArrearList != null) {
            for (int i = 0; i < mArrearList.size(); i++) {
                countPrice = countPrice.add(new BigDecimal(mArrearList.get(i).getTotalMoney()));
            }
        }
        countPrice =  countPrice.add(new BigDecimal(preMone));
        tv_total.setText(countPrice.toString());
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Any failed request only closes the dialog and shows a generic toast; flags and
        // selections stay as they were.
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    //自定义生成的PopupWindow
    private void showChoosePopupWindow() {
        // Offers periods 1 to 24, each with the number as key and, e.g., "1期" as label.
        List<CostPeriods> mDataList = new ArrayList<>();
        for(int i=1;i<25;i++){
            mDataList.add(new CostPeriods(String.valueOf(i),String.valueOf(i)+"期"));
        }
        PopupSelectWindow.showItem(AssestCostActivity.this, changeSelectorInfo(mDataList), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int position) {
                // Picking a period requests the prepayment at once whatever isChecked is, so a new
                // pick replaces the amount on success.
                prepayCount = key;
                tv_cost_periods.setText(value);
                getPrepay();
            }
        });
    }
    //转换数据
    private List<SelectorInfo> changeSelectorInfo(List<CostPeriods> mDataList) {
        // Copies key to id and label to name for the popup.
        List<SelectorInfo> mSelectorList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < mDataList.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(mDataList.get(i).getKey());
            info.setName(mDataList.get(i).getData());
            mSelectorList.add(info);
        }
        return mSelectorList;
    }

    /**
     * Collects every child marked "1" across all groups, then appends the prepay dues; an empty
     * result shows a toast instead of submitting. When no arrear list is loaded, prepay dues are
     * not added either.
     */
    public void getAllPre(){
        mPreArrearList.clear();
        if ( mArrearList!= null) {
            for (int i=0;i<mArrearList.size();i++){
                for(int j=0;j<mArrearList.get(i).getDuelist().size(); j++ ){
                    ArrearBean bean  =  mArrearList.get(i).getDuelist().get(j);
                    if ("1".equals(bean.getIsChoose())) {
                        mPreArrearList.add(bean);
                    }
                }
            }
            mPreArrearList.addAll(resultPre);
        }
        if (mPreArrearList == null||mPreArrearList.size()==0) {
            showShortToast("请选择缴费项");
        }else{
            initOrder();
        }
    }

    /**
     * Builds orderValue with fixed busiType WY, sceneType Payment and the room as asset, plus one
     * orderDetails entry per distinct itemId. Dues (A,d1),(B,d2),(A,d3) become [{entityId A, fees
     * [d1, d3]}, {entityId B, fees [d2]}], each fee wrapped as {dueId}.
     */
    public void initOrder(){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(AssestCostActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam orderValue = new JsonParam();
        orderValue.put("busiType", "WY");
        orderValue.put("sceneType", "Payment");
        orderValue.put("assetId",  getIntent().getStringExtra("room_id"));
        orderValue.put("assetType", "Room");//资产类型
        JSONArray orderDetails = new JSONArray();
        entityIdList.clear();
        for(ArrearBean bean: mPreArrearList){
            if(!entityIdList.contains(bean.getItemId())){
                entityIdList.add(bean.getItemId());
            }
        }
        // A JSONException is only printed, and the order is still posted with whatever details
        // were built.
        try {
            for(String entityId: entityIdList){
                JSONObject order = new JSONObject();
                order.put("entityId",  entityId);
                JSONArray  dueIdList=  new JSONArray();
                for(ArrearBean bean: mPreArrearList){
                    if(entityId.equals(bean.getItemId())){
                        JSONObject dueId = new JSONObject();
                        dueId.put("dueId",  bean.getDueId());
                        dueIdList.put(dueId);
                    }
                }
                order.put("fees",  dueIdList);
                orderDetails.put(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderValue.put("orderDetails",   orderDetails);
        params.put("orderValue", orderValue);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/initOrder", params, new TextHandler(
                INIT_ORDER_FEE_CODE, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Propagates a successful order to the caller and closes this screen; any other result
        // leaves the selections as they were.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                this.finish();
                break;
            case R.id.btn_total:
                getAllPre();
                break;
            // Tapping the period row opens the 1–24 period picker.
            case R.id.ll_cost_nums:
                showChoosePopupWindow();
                break;
        }
    }
}
