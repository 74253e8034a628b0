/*
 * Shows the details of one renovation record and offers the next action for it. onCreate reads the
 * launching Intent's extras, hides the main panel and posts a detail request. onTextSuccess parses
 * the reply, fills the fields, picks the action button from the caller's zxStatus and binds the
 * patrol list through the inner adapter. Clicks open an input screen chosen by status, a history
 * screen, or one patrol's details. patrolList and roomName are set only after a successful reply,
 * so the handlers that read them depend on that order.
 */
package com.quanotra.property.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.HomeDetails;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;

public class HomeDatailsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Passed to the TextHandler and matched in onTextSuccess's switch; a reply under any other
     * code is parsed but then ignored.
     */
    private static final int GET_ZX_DETAILS_CODE = 1;

    private ListView lv_abnormal;
    private List<HomeDetails.Patrol> patrolList;
    private Button btn_ok;
    private TextView tv_start_end_time;
    /**
     * Comes from the launching Intent and selects the action button: "2" and "4" lead to
     * InspectionInputActivity and "5" to CheckHomeInfoInputActivity; any other value leaves the
     * button hidden.
     */
    private String zxStatus;
    private LinearLayout ll_start_end_time;
    private LinearLayout ll_order_time;
    private TextView tv_order_time;
    /**
     * Forwarded to the child screens, and shown on this screen only when zxStatus is "4".
     */
    private String stopTime;
    private String roomName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);
        initView();
    }

    private void initView() {
        TextView topTitle = (TextView) findViewById(R.id.id_title_center);
        topTitle.setText("房屋详情");
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_title_left);
        backBtn.setVisibility(View.VISIBLE);

        // getStringExtra returns null when the caller did not supply this extra.
        stopTime = getIntent().getStringExtra("stopTime");

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $ImageView(R.id.iv_history_image).setImageResource(R.drawable.icon_history_blue);

        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        // Stays hidden until the reply arrives and onTextSuccess decides whether the current
        // status gets an action.
        btn_ok.setVisibility(View.GONE);
        zxStatus = getIntent().getStringExtra("zxStatus");

        ll_order_time = $LinearLayout(R.id.ll_order_time);
        ll_order_time.setVisibility(View.GONE);
        tv_order_time = $TextView(R.id.tv_order_time);

        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        tv_start_end_time = $TextView(R.id.tv_start_end_time);

        lv_abnormal = $ListView(R.id.lv_abnormal);

        // The whole detail panel stays hidden until a successful reply, so empty fields never show
        // while loading.
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);

        initData();
    }

    private void initData() {
        // The dialog is dismissed at the start of onTextSuccess.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Assumes a logged-in user is cached in APPCache.user, because its token is read without a
        // check.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        // The record id is sent inside the JSON-valued simpleArgs parameter, next to the base
        // parameters and the token.
        jp.put("zxId", getIntent().getStringExtra("zxId"));
        params.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/zx/busiZx/getZxDetail", params, new TextHandler(GET_ZX_DETAILS_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        System.out.println(responseString);
        // The body is parsed before the switch, as a ResultList wrapping a single HomeDetails.
        final ResultList<HomeDetails> result = gson.fromJson(responseString, new TypeToken<ResultList<HomeDetails>>() {}.getType());
        switch (requestCode) {
            case GET_ZX_DETAILS_CODE:
                // Result code 1 fills the screen, -3 closes this flow, and any other code shows
                // the server's message as a toast.
                if(result.getResultCode() == 1){
                    final HomeDetails details = result.getResultEntity();

                    // The button follows the status the caller passed in, while the status label
                    // further down follows the status value in the reply.
                    if("2".equals(zxStatus)){
                        btn_ok.setVisibility(View.VISIBLE);
                        btn_ok.setText("巡查信息录入");
                        btn_ok.setBackgroundColor(Color.parseColor("#37c856"));
                        ll_start_end_time.setVisibility(View.GONE);
                    }else if("5".equals(zxStatus)){
                        btn_ok.setVisibility(View.VISIBLE);
                        btn_ok.setText("查验");
                        ll_order_time.setVisibility(View.VISIBLE);
                        tv_order_time.setText(details.getAcceptAskDate());
                        btn_ok.setBackgroundColor(Color.parseColor("#38adff"));
                        ll_start_end_time.setVisibility(View.GONE);
                    }else if("4".equals(zxStatus)){
                        ll_start_end_time.setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_start_end_time).setText(stopTime);
                        btn_ok.setVisibility(View.VISIBLE);
                        btn_ok.setText("巡查信息录入");
                        btn_ok.setBackgroundColor(Color.parseColor("#37c856"));
                    }

                    $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);

                    // Kept for the click handlers, which forward it to the child screens; it is
                    // null before this point.
                    roomName = details.getRoomName();
                    $ImageView(R.id.iv_history_image).setVisibility(View.VISIBLE);
                    $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

                    $TextView(R.id.tv_roomName).setText(details.getRoomName());
                    $TextView(R.id.tv_cust_person).setText(details.getCustName());//客户姓名
                    $TextView(R.id.tv_cust_tel).setText(details.getCustMobile());//客户电话
                    // ACTION_CALL dials the number at once without a dialer confirmation, and
                    // Android requires the CALL_PHONE permission for it.
                    $TextView(R.id.tv_cust_tel).setOnClickListener(new View.OnClickListener() {//打电话
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            String mPhone = details.getCustMobile();
                            intent.setData(Uri.parse("tel:" + mPhone));
                            startActivity(intent);
                        }
                    });
                    $TextView(R.id.tv_time).setText(details.getZxDate());
                    String status = details.getZxStatus();
                    if("2".equals(status)){
                        $TextView(R.id.tv_status).setText("装修中");
                    }else if("5".equals(status)){
                        $TextView(R.id.tv_status).setText("装修查验");
                    }else if("4".equals(status)){
                        $TextView(R.id.tv_status).setText("装修暂停");
                    }

                    $TextView(R.id.tv_respon_person).setText(details.getPatrolUserName());
                    $TextView(R.id.tv_structure).setText(details.getStructureType());
                    // String concatenation turns a null area into the text "null" followed by the
                    // unit.
                    $TextView(R.id.tv_area).setText(details.getBuildingArea()+"㎡");//建筑面积
                    $TextView(R.id.tv_expect).setText(details.getKnockAreaPre()+"㎡");
                    $TextView(R.id.tv_method).setText(details.getRubbishClearMethod());

                    // The adapter reads this field live, so it must be assigned before the adapter
                    // is attached.
                    patrolList = details.getPatrolList();
                    HomeAdapter adapter = new HomeAdapter();
                    lv_abnormal.setAdapter(adapter);
                    // The section title is hidden when the reply has no patrols, whether the list
                    // is null or empty.
                    if(patrolList == null || patrolList.size() == 0){
                        $TextView(R.id.tv_abnormal_title).setVisibility(View.GONE);
                    }else{
                        $TextView(R.id.tv_abnormal_title).setVisibility(View.VISIBLE);
                    }

                }else if(result.getResultCode() == -3){
                    // Sends an ACTION_LINKLIST broadcast with tab=close to whatever receivers are
                    // registered, then closes this screen.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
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
        // Any child that returns RESULT_OK closes this screen with the same result, whatever its
        // request code.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                Intent intent = null;
                // The button is made visible only for statuses "2", "4" and "5", so these three
                // branches cover every case in which it can be clicked.
                if("2".equals(zxStatus)){
                    intent = new Intent(this,InspectionInputActivity.class);
                }else if("5".equals(zxStatus)){
                   intent = new Intent(this,CheckHomeInfoInputActivity.class);
                }else if("4".equals(zxStatus)){
                    intent = new Intent(this,InspectionInputActivity.class);
                }
                intent.putExtra("zxId", getIntent().getStringExtra("zxId"));
                intent.putExtra("zxStatus",zxStatus);
                intent.putExtra("stopTime",stopTime);
                intent.putExtra("roomName",roomName);
                // The patrol list is attached only when it has entries. The cast relies on the
                // list being Serializable, and Gson builds an ArrayList for List fields.
                if(patrolList != null && patrolList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("proList", (Serializable) patrolList);
                    intent.putExtras(bundle);
                }
                // Request code 11 is not checked when the result comes back.
                startActivityForResult(intent,11);
                break;
            case R.id.id_title_left:
                finish();
                break;
            // This listener is attached only after a successful reply, so a tap on the title's
            // right side before then does nothing.
            case R.id.id_title_ringht://历史
                Intent intent2 = new Intent(this,CheckHomeHistoryActivity.class);
                intent2.putExtra("roomName",roomName);
                intent2.putExtra("zxId", getIntent().getStringExtra("zxId"));
                intent2.putExtra("zxStatus",zxStatus);
                startActivity(intent2);
                break;
        }
    }
    /**
     * Binds the outer patrolList to the list view, one row per patrol, showing its date and a
     * label derived from its error flag and status.
     */
    class HomeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reports zero rows while the list is null, so the view can be attached before any
            // data exists.
            return patrolList == null ? 0 : patrolList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return patrolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since the rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the views cached in its tag and skips inflating the layout and
            // looking them up again.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(HomeDatailsActivity.this, R.layout.item_home_erro_check, null);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_pass = (TextView)convertView.findViewById(R.id.tv_pass);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            final HomeDetails.Patrol item = getItem(position);
            // The label is reset first because a recycled row keeps the previous row's text. For
            // example, a patrol with ifError "1" and status "3" matches no branch below and must
            // show blank grey rather than the old label.
            holder.tv_pass.setTextColor(Color.parseColor("#999999"));
            holder.tv_pass.setText("");
            holder.tv_name.setText(item.getPatrolDate());
            // With ifError "1", status "1" shows 未整改 in blue, "2" shows 整改中 in green and "4" shows
            // 整改完成 in grey. Any other ifError value shows 正常 in grey.
            if("1".equals(item.getIfError())){
                    if("1".equals(item.getStatus())){
                        holder.tv_pass.setText("未整改");
                        holder.tv_pass.setTextColor(Color.parseColor("#38adff"));
                    }else if("2".equals(item.getStatus())){
                        holder.tv_pass.setText("整改中");
                        holder.tv_pass.setTextColor(Color.parseColor("#2dbb49"));
                    }else if("4".equals(item.getStatus())){
                        holder.tv_pass.setText("整改完成");
                        holder.tv_pass.setTextColor(Color.parseColor("#999999"));
                    }
            }else{
                holder.tv_pass.setText("正常");
                holder.tv_pass.setTextColor(Color.parseColor("#999999"));
            }
            // The listener is replaced on every bind, so a recycled row opens the patrol it
            // currently shows and not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeDatailsActivity.this,CheckHomeDetailsActivity.class);
                    intent.putExtra("patrolId",item.getPatrolId());
                    intent.putExtra("roomName",roomName);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    /**
     * Caches the row's two label views in the row's tag, so getView looks them up only when it
     * inflates a new row.
     */
    class ViewHolder{
        private TextView tv_name;
        private TextView tv_pass;
    }
}
