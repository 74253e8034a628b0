/*
 * Shows room fee counts and floor lists for the building saved in the local store as the
 * "AppWyFeeReceive" choice. onCreate reads that saved row, fills the header and, when a building
 * id is set, calls initData. initData posts a room-list request whose reply comes back through
 * onTextSuccess or onTextFailure. A successful first reply fills three status counts and an
 * expandable floor list, then triggers one more request with needFeeInfo set to 1. After the
 * building chooser returns, onActivityResult reads the saved row again and either reloads or
 * clears the screen.
 */
package com.quanotra.property.activity.mobilefee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ChooseBuildingActivity;
import com.quanotra.property.adapter.MobileFeeExpandableListAdapter;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.CostFeeBean;
import com.quanotra.property.entity.Floor;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MobileFeeHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to TextHandler with each request and matched again in onTextSuccess to pick the parse
     * branch.
     */
    private static final int GET_ROOM_LIST_CODE = 1;
    private ExpandableListView el_root_list;
    private List<Floor> mFloorsList;
    private MobileFeeExpandableListAdapter adapter;
    private TextView tv_arrearage;
    private TextView tv_normal;
    private TextView tv_no_live;
    private AssestChoose mAssest;
    private TextView xq_name;
    private TextView xq_building;
    /**
     * Load pass flag sent as "0" or "1": 0 asks for the plain room list and 1 for the same list
     * with fee details. It returns to 0 after the second reply, a failure or an error code, so the
     * next load starts at the first pass again.
     */
    private int needFeeInfo = 0;
    private TextView tv_loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_fee_home);

        // Needs at least one stored row of this type, because get(0) on an empty result throws
        // IndexOutOfBoundsException.
        List<AssestChoose> findAll = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        mAssest = findAll.get(0);

        // initView reads mAssest for the header text, so it must run after mAssest is loaded.
        initView();
        // With no building id no request is sent, and the counts keep their layout defaults.
        if (!TextUtils.isEmpty(mAssest.getBuildingId())) {
            initData();
        }

    }

    private void initData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();

        if (mAssest != null) {
            jp.put("xqId",mAssest.getXqId());
            jp.put("unitId", mAssest.getBuildingId());
        }

        jp.put("needFeeInfo", String.valueOf(needFeeInfo));

        params.put("simpleArgs", jp);
        L.d("Tag", jp.toString());
        // TextHandler routes the reply, tagged with GET_ROOM_LIST_CODE, back to this activity's
        // onTextSuccess or onTextFailure.
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/getRoomList", params, new TextHandler(GET_ROOM_LIST_CODE, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Resets the pass flag so that a later reload begins with the plain room list.
        needFeeInfo = 0;
        tv_loading.setVisibility(View.GONE);
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // The reply is parsed as ResultList<CostFeeBean> before the switch, and getResultEntity
        // gives the single bean that holds the counts and floors.
        ResultList<CostFeeBean> result = gson.fromJson(responseString, new TypeToken<ResultList<CostFeeBean>>() {
        }.getType());
        switch (requestCode) {
            case GET_ROOM_LIST_CODE:

                if (result.getResultCode() == 1) {
                    CostFeeBean bean = result.getResultEntity();

                    String arrearRooms = bean.getArrearRooms();
                    String normalRooms = bean.getNormalRooms();
                    mFloorsList = bean.getFloors();

                    tv_arrearage.setText("欠费（" + arrearRooms + "）");
                    tv_normal.setText("正常（" + normalRooms + "）");
                    tv_no_live.setText("未入住（" + bean.getUnCheckRooms() + "）");

                    if (mFloorsList != null) {
                        adapter = new MobileFeeExpandableListAdapter(this, mFloorsList);

                        el_root_list.setAdapter(adapter);

                        // Every group is expanded, so all rooms of every floor are visible without
                        // a tap.
                        for (int i = 0; i < mFloorsList.size(); i++) {
                            el_root_list.expandGroup(i);
                        }
                    }

                    // The room list is loaded first, then reloaded once with fee details
                    if (needFeeInfo == 0 && mFloorsList != null && mFloorsList.size() > 0) {
                        needFeeInfo = 1;
                        initData();
                        tv_loading.setVisibility(View.VISIBLE);
                    } else {
                        needFeeInfo = 0;
                        tv_loading.setVisibility(View.GONE);
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    this.finish();
                } else {
                    needFeeInfo = 0;
                    tv_loading.setVisibility(View.GONE);
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    private void initView() {
        RelativeLayout rl_back = $RelativeLayout(R.id.rl_back);
        rl_back.setOnClickListener(this);
        xq_name = $TextView(R.id.xq_name);
        xq_building = $TextView(R.id.xq_building);
        xq_name.setText(mAssest.getXqName());
        xq_building.setText(mAssest.getBuildingName());


        tv_arrearage = $TextView(R.id.tv_arrearage);
        tv_normal = $TextView(R.id.tv_normal);
        tv_no_live = $TextView(R.id.tv_no_live);
        tv_loading = $TextView(R.id.tv_loading);
        el_root_list = (ExpandableListView) findViewById(R.id.el_root_list);
        $RelativeLayout(R.id.rl_cost_history).setOnClickListener(this);
        $LinearLayout(R.id.ll_xq_choose).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for both request codes (66 and 11) and for any result code. The saved row is read
        // again because the chooser may have replaced it.
        List<AssestChoose> findAll = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        mAssest = findAll.get(0);

        xq_name.setText(mAssest.getXqName());
        xq_building.setText(mAssest.getBuildingName());
        // An empty building name clears the floor list in place, notifies the adapter and sets all
        // three counts to zero.
        if (TextUtils.isEmpty(mAssest.getBuildingName())) {
            if (mFloorsList != null && adapter != null) {
                mFloorsList.clear();
                adapter.notifyDataSetChanged();
            }
            tv_arrearage.setText("欠费（0）");
            tv_normal.setText("正常（0）");
            tv_no_live.setText("未入住（0）");
        }
        // A reload happens only when the chooser returned RESULT_OK and a building is now set. The
        // pass flag is normally back at 0 here.
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(mAssest.getBuildingName())) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_cost_history:
                Intent historyIntent = new Intent(this, CostFeeHistoryActivity.class);
                startActivityForResult(historyIntent, 66);
                break;
            case R.id.ll_xq_choose:
                Intent intent = new Intent(this, ChooseBuildingActivity.class);
                // Passes "order" = "3" to the chooser. The result comes back to onActivityResult
                // under request code 11.
                intent.putExtra("order", "3");
                startActivityForResult(intent, 11);
                break;
        }
    }
}
