/*
 * Lets the user pick a building unit within the xq stored in the first local AssestChoose record
 * of type AppWyFeeReceive, then saves the pick to a local record. onCreate reads that record and
 * either loads the units at once or first opens XqChooseActivity; onActivityResult picks up a new
 * xq and reloads. getBuilding posts the xq id, and onTextSuccess fills the list or shows the empty
 * view, while the canRefresh flag keeps pull-to-refresh from starting another request until a
 * callback resets it. Tapping a unit saves it according to the "order" extra and finishes, while
 * the back paths ask for confirmation when no unit is saved yet.
 */
package com.quanotra.property.activity.pub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.property.activity.notify.CustomNotifyMainActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.Building;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ChooseBuildingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh container; its pull gesture calls getBuilding, and both network callbacks
     * end its refresh animation.
     */
    private PullToRefreshScrollView pull_sc;

    private ListView lv_building;

    /**
     * Request code handed to TextHandler and matched in onTextSuccess; onTextFailure does not
     * check it.
     */
    private static final int GET_BUILDING_LIST_CODE = 1;
    /**
     * Units from the last successful response; null until then, which MyAdapter.getCount treats as
     * zero rows.
     */
    private List<Building> mList;
    /**
     * True when no pull-triggered request is pending; cleared on a pull and set back in both
     * onTextSuccess and onTextFailure.
     */
    private boolean canRefresh = true;

    private TextView tv_change_xq;

    private TextView tv_now_xq;

    private LinearLayout ll_main;

    /**
     * Empty-state view added to ll_main; shown by default and whenever a loaded list is null or
     * empty.
     */
    private View noContent;

    /**
     * Current selection record; the handlers that use it re-read it from the database first,
     * except getBuilding and initView, which use the field as it is.
     */
    private AssestChoose mAssest;

    private List<AssestChoose> assestData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_building);
        // Only the first AppWyFeeReceive record counts. With no record, or one without an xq id,
        // the unit list cannot be requested, so XqChooseActivity opens with request code 1 and
        // onActivityResult loads the units when the user returns.
        assestData = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        if (assestData.size() > 0) {
            mAssest = assestData.get(0);
            if (!TextUtils.isEmpty(mAssest.getXqId())) {
                // getBuilding reads only mAssest and the cached user, so it can run before
                // initView.
                getBuilding();
            } else {
                Intent intent = new Intent(this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyFeeReceive");
                startActivityForResult(intent, 1);
            }
        } else {
            Intent intent = new Intent(this, XqChooseActivity.class);
            intent.putExtra("type", "AppWyFeeReceive");
            startActivityForResult(intent, 1);
        }

        // Runs on every path, so the views exist even while the screen waits for XqChooseActivity.
        initView();

    }


    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("项目选择");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        tv_change_xq = $TextView(R.id.tv_change_xq);
        tv_change_xq.setOnClickListener(this);

        tv_now_xq = $TextView(R.id.tv_now_xq);

        // mAssest is null only when no AppWyFeeReceive record exists.
        if (mAssest == null)
            tv_now_xq.setText("请选择小区");
        else {
            tv_now_xq.setText(mAssest.getXqName());
        }


        ll_main = $LinearLayout(R.id.ll_main);
        // The empty view is shown and the list hidden until a successful response with at least
        // one unit arrives.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无可选单元");
        ll_main.addView(noContent);

        pull_sc = (PullToRefreshScrollView) findViewById(R.id.pull_sc);
        pull_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull while a pull-triggered request is pending only closes the refresh
                // indicator, so at most one such request runs at a time.
                if (canRefresh) {
                    getBuilding();
                    canRefresh = false;
                } else {
                    pull_sc.onRefreshComplete();
                }

            }
        });

        lv_building = $ListView(R.id.lv_building);
        noContent.setVisibility(View.VISIBLE);
        lv_building.setVisibility(View.GONE);
        lv_building.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly because MyAdapter builds its rows from the
                // same list.
                Building building = mList.get(position);
                // The order extra decides where the unit is stored: 1 and 3 write to the
                // AppWyFeeReceive record, 2 and 4 to the AppWyCustNotify record, and 1 and 2 also
                // open the matching home screen. Any other value, or no extra, finishes without
                // saving or setting a result.
                if ("1".equals(getIntent().getStringExtra("order")) || "3".equals(getIntent().getStringExtra("order"))) {
                    List<AssestChoose> assestData = DataSupport
                            .where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
                    mAssest = assestData.get(0);
                    // The unit id and name go onto the first record of that type and are saved by
                    // its id.
                    mAssest.setBuildingId(building.getUnitId());
                    mAssest.setBuildingName(building.getBdUnitName());
                    mAssest.update(mAssest.getId());
                    ChooseBuildingActivity.this.setResult(RESULT_OK);
                    if ("1".equals(getIntent().getStringExtra("order"))) {
                        Intent intent = new Intent(ChooseBuildingActivity.this, MobileFeeHomeActivity.class);
                        startActivity(intent);
                    }


                } else if ("2".equals(getIntent().getStringExtra("order")) || "4".equals(getIntent().getStringExtra("order"))) {
                    // The units listed always come from the AppWyFeeReceive record's xq id, while
                    // this branch saves the pick into the AppWyCustNotify record.
                    List<AssestChoose> assestData = DataSupport
                            .where("type=?", "AppWyCustNotify").find(AssestChoose.class);
                    mAssest = assestData.get(0);
                    mAssest.setBuildingId(building.getUnitId());
                    mAssest.setBuildingName(building.getBdUnitName());
                    mAssest.update(mAssest.getId());
                    ChooseBuildingActivity.this.setResult(RESULT_OK);
                    if ("2".equals(getIntent().getStringExtra("order"))) {
                        Intent intent = new Intent(ChooseBuildingActivity.this, CustomNotifyMainActivity.class);
                        startActivity(intent);
                    }
                }
                finish();

            }
        });
    }


    /**
     * Posts the user's token and mAssest's xq id; the reply reaches onTextSuccess or onTextFailure
     * through TextHandler with GET_BUILDING_LIST_CODE. Needs mAssest and APPCache.user to be set.
     */
    public void getBuilding() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());//tokenId
        params.put("simpleParam", mAssest.getXqId());//小区id
        HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/getXqBdUnitList", params, new TextHandler(GET_BUILDING_LIST_CODE, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Closes the indicator and reopens the pull gate, so the next pull can request again.
        pull_sc.onRefreshComplete();
        canRefresh = true;
        dismissProgressDialog();
        showShortToast("加载失败");

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The flag and the indicator are reset before parsing, whatever the request code.
        canRefresh = true;
        pull_sc.onRefreshComplete();
        ResultList<Building> result = gson.fromJson(responseString, new TypeToken<ResultList<Building>>() {
        }.getType());
        switch (requestCode) {
            case GET_BUILDING_LIST_CODE:
                // A resultCode of 1 is success: a new adapter is set on every load, and a null or
                // empty list switches to the empty view. A code of -3 broadcasts ACTION_LINKLIST
                // with tab=close and closes this screen; any other code shows the server's
                // message.
                if (result.getResultCode() == 1) {
                    mList = result.getResultList();
                    MyAdapter adapter = new MyAdapter();
                    lv_building.setAdapter(adapter);
                    if (mList == null || mList.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                        lv_building.setVisibility(View.GONE);

                    } else {
                        noContent.setVisibility(View.GONE);
                        lv_building.setVisibility(View.VISIBLE);

                    }
                } else {
                    if (-3 == result.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        ChooseBuildingActivity.this.showShortToast(result.getResultMsg());
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requstCode, int reaultCode, Intent intent) {
        if (reaultCode == RESULT_OK) {
            assestData = DataSupport
                    .where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
            if (assestData.size() > 0) {
                mAssest = assestData.get(0);
                tv_now_xq.setText(mAssest.getXqName());
                mAssest.setBuildingId("");
                mAssest.setBuildingName("");
                mAssest.update(mAssest.getId());
                getBuilding();
            }

        }
    }

    /**
     * Lists the unit names from mList and reuses row views through HolderView tags.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Building getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position; the click handler indexes mList instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView mHolder;
            if (convertView == null) {
                mHolder = new HolderView();
                convertView = View.inflate(ChooseBuildingActivity.this, R.layout.item_list_building, null);
                mHolder.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (HolderView) convertView.getTag();
            }
            mHolder.tv_building_name.setText(getItem(position).getBdUnitName());
            return convertView;
        }
    }

    class HolderView {
        private TextView tv_building_name;
    }

    /**
     * Confirmation shown when leaving without a saved unit: confirming finishes this screen
     * without setting a result, and cancelling only closes the dialog.
     */
    public void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提醒");
        builder.setMessage("您还未选择单元，是否返回？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<AssestChoose> assestData = DataSupport
                .where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        if (assestData.size() > 0) {
            mAssest = assestData.get(0);
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    if (TextUtils.isEmpty(mAssest.getBuildingId())) {
                        showMessage();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same check as the back key, except that with no record at all the screen simply
            // finishes.
            case R.id.id_title_left:
                List<AssestChoose> assestData = DataSupport
                        .where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
                if (assestData.size() > 0) {
                    mAssest = assestData.get(0);
                    if (TextUtils.isEmpty(mAssest.getBuildingId())) {
                        showMessage();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.tv_change_xq:
                // Same request as in onCreate, so onActivityResult handles a change exactly like
                // the first pick.
                Intent intent = new Intent(this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyFeeReceive");
                startActivityForResult(intent, 1);
                break;
        }
    }
}
