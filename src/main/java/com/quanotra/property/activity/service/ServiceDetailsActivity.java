/*
 * Loads one service request's details from the server and shows them, then sends the user on to
 * the follow-up screens for that request. onCreate calls initView, which reads serviceId and
 * orderId from the launching intent, binds the views and calls getServiceDetails; the reply
 * arrives in onTextSuccess, which fills the screen and picks the action button from srState and
 * the status code. baseInfo, serviceStatus, serviceId, initAmout and mProcessInfos are written
 * only by a successful load and are then read by onClick and FollowAdapter. Child screens started
 * with request code 11111 cause a reload when they return RESULT_OK, and any other OK result
 * closes this screen with RESULT_OK.
 */
package com.quanotra.property.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.adapter.PublicImageListAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceBaseInfo;
import com.quanotra.property.entity.ServiceDetails;
import com.quanotra.property.entity.ServiceProcessInfos;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title back area, the action button, the feedback row and
 * the items of the action popup, and receives network replies through the BaseActivity text
 * callbacks.
 */
public class ServiceDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Process entries from the last successful load, with an extra "添加派工" entry added at the end
     * while the request is still open; FollowAdapter and the list click listener both depend on
     * that entry being last.
     */
    private List<ServiceProcessInfos> mProcessInfos;
    private Button btn_finish;
    private TextView tv_time,tv_building,tv_telephone,tv_staff_name,tv_book_time;
    private ListView lv_follow;
    private GridView gv_image_list;
    private PopupWindow popupWindow;
    /**
     * Starts as the intent extra and is replaced by the server's servId on each successful load;
     * every later intent except the return-visit one sends this replaced value.
     */
    private String serviceId;
    private String orderId;
    private String type="1";
    private ImageView iv_feeback_dot;
    private String typeTab;
    /**
     * Passed to TextHandler and matched in the onTextSuccess switch, so the reply is routed to the
     * detail-filling branch.
     */
    private static final int GET_SERVICE_DETAILS_CODE = 1;
    /**
     * Stays empty until a load succeeds, and is then forwarded to ServiceExchangeActivity.
     */
    private String telephone="";
    private ServiceDetails serviceDetails;
    private ServiceBaseInfo baseInfo;
    /**
     * Copied from the fee info on each load and forwarded as "initFee" only when it is non-empty.
     */
    private String initAmout;
    /**
     * Status code kept as a string; "15", "22", "24" and "25" are compared here to choose the
     * button and popup labels.
     */
    private String serviceStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_service_details);
        initView();

    }
    /**
     * The intent extras must be read before getServiceDetails, because the request sends them.
     * ll_main and btn_finish stay hidden until a reply decides what to show.
     */
    private void initView() {
        serviceId = getIntent().getStringExtra("serviceId");
        orderId = getIntent().getStringExtra("orderId");
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.id_title_center)).setText("服务详情");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_staff_name = (TextView) findViewById(R.id.tv_staff_name);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_building = (TextView) findViewById(R.id.tv_building);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_feeback_dot = $ImageView(R.id.iv_feeback_dot);
        btn_finish = $Button(R.id.btn_finish);
        btn_finish.setVisibility(View.GONE);
        tv_book_time = $TextView(R.id.tv_book_time);
        lv_follow = $ListView(R.id.lv_follow);
        gv_image_list = (GridView) findViewById(R.id.gv_image_list);
        getServiceDetails();
    }
    /**
     * Shows a progress dialog that both text callbacks dismiss, then adds the token from
     * APPCache.user and a JSON argument holding servId and orderId to the base parameters.
     * APPCache.user must be set. onActivityResult also calls this to reload after a child screen
     * succeeds.
     */
    private void getServiceDetails() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("servId", serviceId);
        jp.put("orderId", orderId);
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://service.example/rest/wy/sr/getSrInfoV2", params, new TextHandler(GET_SERVICE_DETAILS_CODE, this));
    }
    /**
     * The reply is parsed as ResultList<ServiceDetails> before the request code is checked. A
     * result code of 1 fills the screen, -3 closes it with a broadcast, and any other code shows
     * the server message as a toast.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<ServiceDetails> result = gson.fromJson(responseString, new TypeToken<ResultList<ServiceDetails>>() {}.getType());
        switch (requestCode) {
            case GET_SERVICE_DETAILS_CODE:
                if (result.getResultCode() ==1) {
                    $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
                    serviceDetails = result.getResultEntity();
                    baseInfo = serviceDetails.getBaseInfo();
                    $TextView(R.id.tv_status).setText(baseInfo.getStatus_trans());
                    // Later screens get the id the server returns, not the one this screen was
                    // launched with.
                    serviceId = baseInfo.getServId();
                    // The booking-time line is shown only when the server sends a time; otherwise
                    // it is set to GONE, which also clears any line left from an earlier load.
                    if(!TextUtils.isEmpty(baseInfo.getOrderBookingTime())){
                        tv_book_time.setVisibility(View.VISIBLE);
                        tv_book_time.setText("预约时间"+"  "+baseInfo.getOrderBookingTime());
                    }else{
                        tv_book_time.setVisibility(View.GONE);
                    }
                    final String srState = baseInfo.getSrState();
                    serviceStatus = baseInfo.getStatus();
                    // When srState is "finish", the button reads "回访" only for status 24 that has
                    // not been visited (isReturnvisit is not "1"). When it is not "finish", the
                    // feedback row appears, status 15 or 25 hides the button, and inProcess or
                    // stayProcess show "去处理". Any other srState keeps the visibility the button
                    // already had.
                    if ("finish".equals(srState)) {
                        // 已完成状态，显示回访
                        if ("24".equals(serviceStatus) && !"1".equals(baseInfo.getIsReturnvisit())) {
                            btn_finish.setText("回访");
                            btn_finish.setOnClickListener(this);
                            btn_finish.setVisibility(View.VISIBLE);
                        } else { // 若已经回访，则隐藏
                            btn_finish.setVisibility(View.GONE);

                        }
                    }else{
                        $RelativeLayout(R.id.rl_feedback).setVisibility(View.VISIBLE);
                        $RelativeLayout(R.id.rl_feedback).setOnClickListener(this);
                        if ("15".equals(serviceStatus) || "25".equals(serviceStatus)) {
                            btn_finish.setVisibility(View.GONE);
                        }else{
                            btn_finish.setOnClickListener(this);
                            if ("inProcess".equals(srState)) { // 处理中
                                btn_finish.setVisibility(View.VISIBLE);
                                btn_finish.setText("去处理");
                            }else if ("stayProcess".equals(srState)){ // 待处理
                                btn_finish.setVisibility(View.VISIBLE);
                                btn_finish.setText("去处理");
                            }
                        }
                    }
                    // Status 22 runs after the branch above and wins over it whatever srState is,
                    // so the button always shows "去处理" with this screen's listener.
                    if ("22".equals(serviceStatus)) {
                        btn_finish.setVisibility(View.VISIBLE);
                        btn_finish.setText("去处理");
                        btn_finish.setOnClickListener(this);
                    }
                    // 填充数据
                    tv_staff_name.setText(baseInfo.getCustName());
                    tv_telephone.setText(baseInfo.getCustMobile());
                    if(TextUtils.isEmpty(baseInfo.getCustName()))
                        tv_staff_name.setVisibility(View.GONE);
                    if(TextUtils.isEmpty(baseInfo.getCustMobile()))
                        tv_telephone.setVisibility(View.GONE);
                    // ACTION_CALL places the call directly instead of opening the dialer, and
                    // Android allows this only when the app holds the call-phone permission. The
                    // number is read from baseInfo when the user taps.
                    tv_telephone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + baseInfo.getCustMobile());
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
                    tv_building.setText(baseInfo.getAssetName());
                    tv_time.setText(baseInfo.getReqTime());

                    if(TextUtils.isEmpty(baseInfo.getAssetName()))
                        tv_building.setVisibility(View.GONE);
                    telephone = baseInfo.getCustMobile();
                    // The item name is put in brackets before the order number; for example, item
                    // "Repair" with order "A1" shows as "【Repair】A1".
                    $TextView(R.id.tv_type).setText(
                            "【" + baseInfo.getSrItemName() + "】" + baseInfo.getOrderNo());
                    if(!TextUtils.isEmpty(baseInfo.getReqMsg()))
                        $TextView(R.id.tv_content).setText(baseInfo.getReqMsg());
                    else
                        $TextView(R.id.tv_content).setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(baseInfo.getOuterInfo()))
                        $TextView(R.id.tv_out_info).setText(baseInfo.getOuterInfo());
                    else
                        $TextView(R.id.tv_out_info).setVisibility(View.GONE);
                    // The receivable and received amounts are shown with a ￥ prefix. Only the
                    // receivable amount is kept for the finish and remark screens.
                    initAmout = serviceDetails.getFeeInfos().getInitAmout();
                    $TextView(R.id.tv_receivable_fee).setText(
                            "￥" + serviceDetails.getFeeInfos().getInitAmout());
                    $TextView(R.id.tv_received_fee).setText(
                            "￥" + serviceDetails.getFeeInfos().getPayAmount());
                    // Copied into an ArrayList because putStringArrayListExtra needs one, and
                    // declared final so the click listener can send it to ImageShowActivity
                    // together with the tapped position.
                    final ArrayList<String> mimgList = new ArrayList<String>();
                    mimgList.addAll(serviceDetails.getReqImages());

                    gv_image_list.setAdapter(new PublicImageListAdapter(
                            mimgList, ServiceDetailsActivity.this, 15));
                    // The grid is hidden when the request has no images, but it still gets an
                    // adapter and a click listener.
                    if (mimgList.size() == 0) {
                        gv_image_list.setVisibility(View.GONE);
                    }
                    gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            Intent intent = new Intent(ServiceDetailsActivity.this,ImageShowActivity.class);
                            intent.putStringArrayListExtra("imgUrl",
                                    mimgList);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    });
                    // 进度
                    mProcessInfos = serviceDetails.getProcessInfos();
                    // 未完成时在末尾追加添加派工项
                    if (!"finish".equals(srState)
                            && !"25".equals(serviceStatus)) {
                        // No entry is added when srState is "finish" or the status is "25", so in
                        // those cases the list holds only the server's entries.
                        mProcessInfos.add(new ServiceProcessInfos(
                                "添加派工"));
                    }
                    // This local variable hides the lv_follow field, but both refer to the same
                    // view id.
                    ListView lv_follow = $ListView( R.id.lv_follow);
                    lv_follow.setAdapter(new FollowAdapter());
                    // A tap on the last row opens ServiceDispatchingActivity with code 11111 only
                    // while the add-dispatch entry was appended, and an OK result reloads this
                    // screen.
                    lv_follow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // 点击最后一项跳到派工页面
                            if (position == mProcessInfos.size() - 1
                                    && !"finish".equals(srState)
                                    && !"25".equals(serviceStatus)) {
                                Intent intent = new Intent(ServiceDetailsActivity.this,
                                        ServiceDispatchingActivity.class);
                                intent.putExtra("serviceId", serviceId);
                                startActivityForResult(intent, 11111);

                            }
                        }
                    });

                } else {
                    // Code -3 sends the "ACTION_LINKLIST" broadcast with tab "close" and then
                    // closes this screen.
                    if (-3 == result.getResultCode()) {
                        // 退出处理
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        ServiceDetailsActivity.this.sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(result.getResultMsg());
                    }

                }
                break;

            default:
                break;
        }
    }
    /**
     * On failure the dialog is dismissed and a toast is shown. ll_main stays hidden and nothing
     * retries, so the user has to reopen the screen.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable error) {
        super.onTextFailure(requestCode, headers, responseString, error);
        dismissProgressDialog();
        showShortToast("加载失败");
    }
    /**
     * 11111 comes back from the dispatch, remark and home-visit screens and causes a reload. 11
     * from the finish screen and 102 from the return visit set RESULT_OK and close, so the caller
     * can refresh. Results other than OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 11111){
                getServiceDetails();
            }else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Everything except the title back area uses fields set by a successful load. The action
     * button and the feedback row get this listener only inside onTextSuccess, so they cannot be
     * tapped before baseInfo exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;

            // The return-visit conditions are checked again here. That visit sends the serviceId
            // extra from the original intent and uses request code 102. Any srState other than
            // "finish" opens the action popup instead.
            case R.id.btn_finish:
                // 回访和去处理
                if ("finish".equals(baseInfo.getSrState())) {
                    // 未回访才允许回访
                    if (("24".equals(serviceStatus))
                            && !"1".equals(baseInfo.getIsReturnvisit())) {
                        Intent intent1 = new Intent(this,
                                ServiceBackActivity.class);
                        intent1.putExtra("serviceId", getIntent().getStringExtra("serviceId"));
                        startActivityForResult(intent1, 102);
                    }
                } else { // 去处理
                    // A new popup is inflated on every tap and replaces the popupWindow field. It
                    // fills the screen and is focusable, and its items call back into this same
                    // onClick, where each case dismisses the current popup.
                    View popuView = LayoutInflater.from(this).inflate(
                            R.layout.popuwindow_service_deal, null);
                    popupWindow = new PopupWindow(popuView,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                            true);
                    $TextView( popuView,R.id.tv_assign).setOnClickListener(this);
                    $TextView( popuView,R.id.tv_finish).setOnClickListener(this);
                    $TextView( popuView,R.id.tv_cancle).setOnClickListener(this);
                    // 转单和关闭按钮
                    if ("22".equals(serviceStatus)) {
                        $TextView( popuView,R.id.tv_finish).setText("关闭");
                    }
                    // 维修、投诉可以转到家居维修
                    if ("SrRepair".equals(baseInfo.getSrItemId()) || "SrComplaint".equals(baseInfo.getSrItemId())) {
                        $LinearLayout(popuView, R.id.ll_linearLayout3)
                                .setOnClickListener(this);
                    }else{
                        $LinearLayout(popuView, R.id.ll_linearLayout3).setVisibility(View.GONE);
                    }
                    // 添加备注
                    $LinearLayout(popuView, R.id.ll_linearLayout4)
                            .setOnClickListener(this);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);

                    // A background drawable is set so that touches outside the content dismiss the
                    // window on older platform versions; it is fully transparent, so nothing under
                    // it is dimmed.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(
                            0x00000000));
                    // Anchored at the bottom of rl_main with no offset.
                    popupWindow.showAtLocation($RelativeLayout(R.id.rl_main), Gravity.BOTTOM,
                            0, 0);
                    // A tap on the popup's root view dismisses it. Taps on the item views are
                    // handled by their own listeners and do not reach this one.
                    popuView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }

                break;
            // Both branches start ServiceFinishActivity with code 11, passing serviceId and
            // serviceStatus, and "initFee" only when it is non-empty. The popup is dismissed after
            // the screen is started.
            case R.id.tv_finish:
                // 关闭,完成
                if ("22".equals(serviceStatus)) {
                    Intent intent1 = new Intent(this, ServiceFinishActivity.class);
                    if(!TextUtils.isEmpty(initAmout))
                        intent1.putExtra("initFee", initAmout.toString());
                    intent1.putExtra("serviceId", serviceId);
                    intent1.putExtra("serviceStatus",serviceStatus);
                    startActivityForResult(intent1, 11);
                } else { // 完成
                    Intent intent1 = new Intent(this, ServiceFinishActivity.class);
                    if(!TextUtils.isEmpty(initAmout))
                        intent1.putExtra("initFee", initAmout.toString());
                    intent1.putExtra("serviceId", serviceId);
                    intent1.putExtra("serviceStatus",serviceStatus);
                    startActivityForResult(intent1, 11);

                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // Opens the exchange screen with the current serviceId and the customer phone number,
            // and does not wait for a result.
            case R.id.rl_feedback:
                Intent intent2 = new Intent(this, ServiceExchangeActivity.class);
                intent2.putExtra("serviceId", serviceId);
                intent2.putExtra("telephone", telephone);
                startActivity(intent2);
                break;

            // Transfer uses the same dispatching screen and code 11111 as the list's add-dispatch
            // row, so an OK result reloads the details.
            case R.id.tv_assign:
                // 转单
                Intent intentDeal = new Intent( this, ServiceDispatchingActivity.class);
                intentDeal.putExtra("serviceId", serviceId);

                startActivityForResult(intentDeal, 11111);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // Sends orderId and the type "service" along with serviceId. Code 11111 makes a saved
            // remark reload the details.
            case R.id.ll_linearLayout4:
                // 添加备注
                Intent intentRemark = new Intent( this, ServiceRemarkActivity.class);
                if(!TextUtils.isEmpty(initAmout))
                    intentRemark.putExtra("initFee", initAmout.toString());
                intentRemark.putExtra("serviceId", serviceId);
                intentRemark.putExtra("orderId", orderId);
                intentRemark.putExtra("type", "service");
                startActivityForResult(intentRemark, 11111);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            // Reachable only for repair and complaint items, because the row's listener is set
            // just for them.
            case R.id.ll_linearLayout3:
                // 去上门问题
                Intent intentHome = new Intent(this,ToHomeProblemActivity.class);
                intentHome.putExtra("serviceId", serviceId);
                startActivityForResult(intentHome, 11111);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // Only closes the popup; no state changes.
            case R.id.tv_cancle:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }
    /**
     * Caches the row's child views in the recycled view's tag, so findViewById runs once per
     * inflated row instead of once per bind.
     */
    class ViewHolder {
        private ImageView iv_staff_head, iv_service_del, iv_service_pass,
                iv_service_edit;
        private TextView tv_staff_name, tv_do, tv_time, tv_remark,
                tv_add_deal_person;
        private View view1, view2;
        private GridView gv_image_list;
        private LinearLayout ll_follow_item;

    }

    /**
     * Builds the process timeline straight from mProcessInfos. The adapter is attached only after
     * that list is assigned, because getCount would fail on null. The extra entry at the end is
     * drawn as the add-dispatch row.
     */
    public class FollowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProcessInfos.size();
        }

        @Override
        public ServiceProcessInfos getItem(int position) {

            return mProcessInfos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when the list has none to recycle; after that the holder is
            // taken from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ServiceDetailsActivity.this,
                        R.layout.item_service_follow, null);
                holder.iv_staff_head = (ImageView) convertView
                        .findViewById(R.id.iv_staff_head);
                holder.view1 = convertView.findViewById(R.id.view1);
                holder.tv_staff_name = (TextView) convertView
                        .findViewById(R.id.tv_staff_name);
                holder.tv_do = (TextView) convertView.findViewById(R.id.tv_do);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.tv_remark = (TextView) convertView
                        .findViewById(R.id.tv_remark);
                holder.iv_service_del = (ImageView) convertView
                        .findViewById(R.id.iv_service_del);
                holder.iv_service_pass = (ImageView) convertView
                        .findViewById(R.id.iv_service_pass);
                holder.iv_service_edit = (ImageView) convertView
                        .findViewById(R.id.iv_service_edit);
                holder.tv_add_deal_person = (TextView) convertView
                        .findViewById(R.id.tv_add_deal_person);
                holder.gv_image_list = (GridView) convertView
                        .findViewById(R.id.gv_image_list);
                holder.ll_follow_item = (LinearLayout) convertView
                        .findViewById(R.id.ll_follow_item);
                holder.view2 = convertView.findViewById(R.id.view2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ServiceProcessInfos process = getItem(position);
            // The first row hides view2 and the last row hides view1, so the connector lines only
            // join neighbouring entries.
            if (position == 0) {
                holder.view2.setVisibility(View.GONE);
            } else {
                holder.view2.setVisibility(View.VISIBLE);
            }
            // 添加派工
            if ("添加派工".equals(process.getUserName())
                    && position == mProcessInfos.size() - 1) {
                // The extra row is recognised by both its name and its last position, so an entry
                // with the same name anywhere else is drawn normally. Every part is set to shown
                // or hidden in both branches because recycled rows keep the state of the row they
                // last showed.
                holder.view1.setVisibility(View.GONE);
                holder.tv_add_deal_person.setVisibility(View.VISIBLE);
                holder.ll_follow_item.setVisibility(View.GONE);
                holder.iv_service_del.setVisibility(View.GONE);
                holder.iv_service_pass.setVisibility(View.GONE);
                holder.iv_staff_head
                        .setImageResource(R.drawable.icon_add_deal_person);

            } else {
                // The avatar loads asynchronously into the recycled ImageView, which replaces the
                // add-dispatch icon if that row is reused here.
                ImageLoader.getInstance().displayImage(process.getMsgUserIcon(),
                        holder.iv_staff_head);
                holder.ll_follow_item.setVisibility(View.VISIBLE);
                holder.view1.setVisibility(View.VISIBLE);
                holder.tv_add_deal_person.setVisibility(View.GONE);
                holder.tv_staff_name.setText(process.getUserName());
                holder.tv_time.setText(process.getMsgTime());
                holder.tv_remark.setText(process.getMsgInfo());
                // Each row gets its own final copy of the entry's images, so a tap opens
                // ImageShowActivity with that entry's list and the tapped index.
                final ArrayList<String> mMsg = new ArrayList<String>();
                mMsg.addAll(process.getImages());
                // 不是最后一条显示竖线
                if (position == mProcessInfos.size() - 1) {
                    holder.view1.setVisibility(View.GONE);
                } else {
                    holder.view1.setVisibility(View.VISIBLE);
                }

                // A new image adapter is created on every bind so that a recycled grid shows this
                // entry's images rather than the previous row's.
                holder.gv_image_list.setAdapter(new PublicImageListAdapter(mMsg,
                        ServiceDetailsActivity.this, 40));
                holder.gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(ServiceDetailsActivity.this,ImageShowActivity.class);
                        intent.putStringArrayListExtra("imgUrl", mMsg);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
            }
            "finish".equals(typeTab);

            return convertView;
        }

    }
}
