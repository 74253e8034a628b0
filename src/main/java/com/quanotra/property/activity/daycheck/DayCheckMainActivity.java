/*
 * Shows a paged list of daily check items for the AssestChoose record stored locally under the
 * "AppWyDailyInspection" type. From this list the user can switch that record, add a problem, view
 * history or open an item. onCreate reads the stored record, asks the server for a permission flag
 * and then loads page 1. Pull-down reloads page 1 and pull-up appends the next page. Every request
 * goes through a TextHandler, and the request code it carries tells onTextSuccess and
 * onTextFailure which state to update: mQualityList, page, canUp, isRefresh or isRight. The inner
 * adapter draws mQualityList and routes each tap to the input or details screen, checking isRight
 * first.
 */
package com.quanotra.property.activity.daycheck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.activity.quality.QualityAddTemporaryActivity;
import com.quanotra.property.activity.quality.QualityCheckInputActivity;
import com.quanotra.property.activity.quality.QualityDetailsActivity;
import com.quanotra.property.activity.quality.QualityHistoryActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.Quality;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DayCheckMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes tell the three server calls apart in the shared callbacks; CHOOSE_XQ_CODE
     * marks the return from the picker activity instead.
     */
    protected static final int GET_QUALITY_LIST_DOWN_CODE = 2;
    private static final int GET_QUALITY_LIST_UP_CODE = 1;
    private static final int CHOOSE_XQ_CODE = 100;
    private static final int CHECK_RIGHT_CODE = 3;
    private TextView tv_title;
    private ListView lv_check_list;
    /**
     * 1-based page number sent with each list request; raised before a pull-up request and lowered
     * again if that request fails.
     */
    private int page = 1;
    /**
     * Set false when a pull gesture starts a list request and back to true on any list response or
     * failure; while it is false, a pull-down only closes the indicator.
     */
    private Boolean isRefresh = true;
    /**
     * Whether a further page is expected; a page with fewer than 10 items or an empty result sets
     * it false.
     */
    private boolean canUp = true;
    private QualityAdapter adapter;
    /**
     * Backing list read by the adapter; a pull-down replaces it and a pull-up appends to it.
     */
    private List<Quality> mQualityList = new ArrayList<Quality>();
    private PullToRefreshScrollView pull_refresh_sv;
    private View noContent;
    private LinearLayout ll_main;
    private AssestChoose mAssest;
    /**
     * Permission flag from the checkRight response; it stays false until that response succeeds,
     * so taps on assigned items are refused before then.
     */
    private Boolean isRight = false;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_daily_check_main);
        // The same type key is passed to XqChooseActivity and read again in onActivityResult, so
        // the record shown here follows the picker's choice.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyDailyInspection")
                .find(AssestChoose.class);
        if (assestData != null && assestData.size() != 0) {
            mAssest = assestData.get(0);
        }
        // Fired before the views exist; its response only sets isRight and never touches views.
        getCheckRight();

        initView();
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);

        tv_title = $TextView(R.id.tv_title);
        if (mAssest != null) {
            tv_title.setText(mAssest.getXqName());
        }
        $RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
        lv_check_list = $ListView(R.id.lv_check_list);
        ll_main = $LinearLayout(R.id.ll_main);
        // Placeholder added to ll_main once, then only shown or hidden by the pull-down response.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无内容");
        ll_main.addView(noContent);
        noContent.setVisibility(View.GONE);
        $LinearLayout(R.id.ll_add_problem).setOnClickListener(this);
        $LinearLayout(R.id.ll_history).setOnClickListener(this);

        pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
        // BOTH enables pull-down (reload page 1) and pull-up (next page) on the same view.
        pull_refresh_sv.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_sv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        page = 1;
                        // A pull-down while a pull request is still pending just ends the
                        // animation, so two list loads never run from gestures at once.
                        if (isRefresh) {
                            initData(page, GET_QUALITY_LIST_DOWN_CODE);
                            isRefresh = false;
                        } else {
                            pull_refresh_sv.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Example: page 1 returned 10 items, so canUp is true, page becomes 2 and
                        // is requested; if page 2 returns 4 items canUp turns false and the next
                        // pull-up only shows the toast.
                        if (canUp) {
                            page++;
                            initData(page, GET_QUALITY_LIST_UP_CODE);
                            isRefresh = false;
                        } else {
                            showShortToast("没有更多内容了");
                            pull_refresh_sv.onRefreshComplete();
                        }
                    }

                });
        $RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
        // The first load uses the down code so the response replaces the list and creates the
        // adapter.
        initData(1, GET_QUALITY_LIST_DOWN_CODE);

    }

    /**
     * 获取信息列表
     */
    private void initData(int page, int requestCode) {
        // The dialog is closed in both onTextSuccess and onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils
                .getBaseRequestParams(DayCheckMainActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        JsonParam jp = new JsonParam();
        // Filters go inside a JsonParam under simpleArgs; checkItemType "2" is the same value
        // passed to QualityHistoryActivity.
        jp.put("checkItemType", "2");
        jp.put("xqId", mAssest.getXqId());
        params.put("simpleArgs", jp);
        // The requestCode given to TextHandler comes back in the callbacks and decides between
        // replacing and appending.
        HttpClientUtils
                .newClient()
                .post("https://api.property.example/rest/qa/check/getList", params,
                        new TextHandler(requestCode, this));
    }

    /**
     * 检查权限
     */
    private void getCheckRight() {
        RequestParams params = HttpClientUtils
                .getBaseRequestParams(DayCheckMainActivity.this);
        // With no logged-in user or token the check is skipped and isRight stays false.
        if (APPCache.user == null
                || TextUtils.isEmpty(APPCache.user.getTokenId()))
            return;
        params.put("tokenId", APPCache.user.getTokenId());
        // The permission key is sent as simpleParam; the response's resultEntity is later read as
        // a Boolean.
        params.put("simpleParam", "SYS.QA.CHECKACCEP.OPER");

        HttpClientUtils
                .newClient()
                .post("https://api.property.example/rest/wy/pub/checkRight", params,
                        new TextHandler(CHECK_RIGHT_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Called for every response code, including the permission check, which never opened a
        // dialog.
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<Quality> result = null;
        // List responses share the ResultList<Quality> shape; the permission response is parsed
        // separately in its own case.
        if (CHECK_RIGHT_CODE != requestCode) {
            Type type = new TypeToken<ResultList<Quality>>() {
            }.getType();
            result = gson.fromJson(responseString, type);
        }
        switch (requestCode) {
            // Pull-up appends one page. Example: 10 items are appended and canUp stays true; 7 are
            // appended and canUp becomes false; 0 shows a toast and breaks before the adapter is
            // notified.
            case GET_QUALITY_LIST_UP_CODE:
                isRefresh = true;
                pull_refresh_sv.onRefreshComplete();
                // resultCode 1 means success; -3 sends the ACTION_LINKLIST broadcast with
                // tab=close; any other code shows the server's message.
                if (1 == result.getResultCode()) {
                    List<Quality> mList = result.getResultList();
                    if (mList == null) {
                        mList = new ArrayList<Quality>();
                    }
                    mQualityList.addAll(mList);
                    if (mList.size() < 10) {
                        canUp = false;
                    } else {// 可以上拉
                        canUp = true;
                    }
                    if (mList.size() == 0) {
                        canUp = false;
                        showShortToast("没有更多内容了");
                        break;
                    }
                    // The adapter is made on the first successful load; later loads only notify
                    // it, since it reads mQualityList directly.
                    if (adapter == null) {
                        adapter = new QualityAdapter();
                        lv_check_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (-3 == result.getResultCode()) {// 需要重新登录
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            // Pull-down replaces the list field outright; the adapter picks up the new list
            // because it reads the field on every call.
            case GET_QUALITY_LIST_DOWN_CODE:
                isRefresh = true;
                pull_refresh_sv.onRefreshComplete();
                if (1 == result.getResultCode()) {
                    mQualityList = result.getResultList();
                    if (mQualityList == null) {
                        mQualityList = new ArrayList<Quality>();
                    }
                    // An empty result swaps the list for the placeholder and stops paging. A
                    // non-empty result under 10 items is shown but also stops paging; for example,
                    // 6 items appear and the next pull-up only shows the toast.
                    if (mQualityList == null || mQualityList.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                        lv_check_list.setVisibility(View.GONE);
                        canUp = false;
                    } else {// 可以上拉
                        noContent.setVisibility(View.GONE);
                        lv_check_list.setVisibility(View.VISIBLE);
                        canUp = true;
                        if (mQualityList.size() < 10) {
                            canUp = false;
                        }
                    }
                    if (adapter == null) {
                        adapter = new QualityAdapter();
                        lv_check_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (-3 == result.getResultCode()) {// 需要重新登录
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case CHECK_RIGHT_CODE:
                Type type0 = new TypeToken<ResultList<?>>() {
                }.getType();
                ResultList<?> result0 = gson.fromJson(responseString,
                        type0);
                if (1 == result0.getResultCode()) {
                    // Gson reads a JSON true/false under a wildcard type as a Boolean, which this
                    // cast depends on.
                    isRight = (Boolean) result0.getResultEntity();
                } else if (-3 == result0.getResultCode()) {// 需要重新登录
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result0.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers,
                              String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        // Only list requests touch paging and the indicator. A failed pull-up lowers page so the
        // next pull-up retries the same page: if page 3 fails, page goes back to 2 and the next
        // pull asks for 3 again.
        if (requestCode != CHECK_RIGHT_CODE) {
            if (requestCode == GET_QUALITY_LIST_UP_CODE) {
                page--;
            }
            isRefresh = true;
            pull_refresh_sv.onRefreshComplete();
        }
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
        // Any RESULT_OK return reloads page 1, including returns from the add screen (222) and
        // item screens (111); only a picker return also reloads the stored record and title.
        if (resultCode == RESULT_OK) {
            if (requstCode == CHOOSE_XQ_CODE) {
                List<AssestChoose> assestData = DataSupport.where(
                        "type=?", "AppWyDailyInspection").find(AssestChoose.class);
                if (assestData != null && assestData.size() > 0) {
                    mAssest = assestData.get(0);
                    if (mAssest != null) {
                        $TextView(R.id.tv_title).setText(mAssest.getXqName());
                    }
                }
            }
            initData(1, GET_QUALITY_LIST_DOWN_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_choose_xq:
                Intent intent2 = new Intent(this, XqChooseActivity.class);
                intent2.putExtra("type", "AppWyDailyInspection");
                startActivityForResult(intent2, CHOOSE_XQ_CODE);
                break;
            case R.id.ll_add_problem:
                Intent intent = new Intent(this, QualityAddTemporaryActivity.class);
                // Started with request code 222; an OK result from it triggers a reload in
                // onActivityResult.
                intent.putExtra("xqId", mAssest.getXqId());
                startActivityForResult(intent, 222);
                break;
            case R.id.ll_history:
                Intent intent1 = new Intent(this, QualityHistoryActivity.class);
                // History gets the same xqId and checkItemType "2" as the list query.
                intent1.putExtra("xqId", mAssest.getXqId());
                intent1.putExtra("checkItemType", "2");
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Reads mQualityList on every call instead of keeping a copy, so a new list assigned to the
     * field shows after notifyDataSetChanged or setAdapter.
     */
    class QualityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mQualityList.size();
        }

        @Override
        public Quality getItem(int position) {
            return mQualityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are looked up once per inflated row and kept in the tag; recycled rows
            // reuse them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DayCheckMainActivity.this,
                        R.layout.item_quality_main, null);
                holder.tv_title_main = (TextView) convertView
                        .findViewById(R.id.tv_title_main);
                holder.tv_title_child = (TextView) convertView
                        .findViewById(R.id.tv_title_child);
                holder.tv_type = (TextView) convertView
                        .findViewById(R.id.tv_type);
                holder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Quality item = getItem(position);
            // Example: itemName "A" with initScore "10" shows "A(10)"; an empty score leaves just
            // the name.
            String mainTitle = item.getItemName();
            if (!TextUtils.isEmpty(item.getInitScore())) {
                mainTitle += "(" + item.getInitScore() + ")";
            }
            holder.tv_title_main.setText(mainTitle);
            holder.tv_title_child.setText(item.getCheckName());
            if (TextUtils.isEmpty(item.getCheckName())) {
                holder.tv_title_child.setVisibility(View.GONE);
            } else {
                holder.tv_title_child.setVisibility(View.VISIBLE);
            }
            String busiBelong = item.getBusiBelong();
            holder.tv_type.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(busiBelong)) {
                holder.tv_type.setText(busiBelong);
                holder.tv_type.setVisibility(View.VISIBLE);
            } else {
                holder.tv_type.setVisibility(View.GONE);
            }
            String status = item.getStatus();
            // Status codes "1" to "5" each map to a label and a text colour; any other value is
            // shown as it is, keeping the colour the recycled row last had.
            if ("1".equals(status)) {
                status = "待检查";
                holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
            } else if ("2".equals(status)) {
                status = "未整改";
                holder.tv_status.setTextColor(Color.parseColor("#38adff"));
            } else if ("3".equals(status)) {
                status = "检查合格";
                holder.tv_status.setTextColor(Color.parseColor("#999999"));
            } else if ("4".equals(status)) {
                status = "待验收 ";
                holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
            } else if ("5".equals(status)) {
                status = "验收合格";
                holder.tv_status.setTextColor(Color.parseColor("#999999"));
            }
            holder.tv_status.setText(status);
            String date  = item.getCheckDate();
            // The score is added after the check date only when present.
            if (!TextUtils.isEmpty(item.getScore())) {
                date += " 得分：" + item.getScore() + "分";
            }
            holder.tv_time.setText(date);
            // A new listener is set on every bind, so it captures this position's item rather than
            // a recycled row's.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    String mStates = item.getStatus();
                    // Status "1" opens the input screen and every other status opens the details
                    // screen; both get the same extras and request code 111.
                    if ("1".equals(mStates)) {
                        intent = new Intent(DayCheckMainActivity.this,
                                QualityCheckInputActivity.class);
                    } else {
                        intent = new Intent(DayCheckMainActivity.this,
                                QualityDetailsActivity.class);
                    }
                    intent.putExtra("overall", item.getIfOverall());
                    intent.putExtra("status", item.getStatus());
                    intent.putExtra("itemInfo", item.getItemInfo());
                    intent.putExtra("itemName", item.getItemName());
                    intent.putExtra("checkDate", item.getCheckDate());
                    intent.putExtra("initScore", item.getInitScore());
                    intent.putExtra("detailId", item.getDetailId());
                    intent.putExtra("itemId", item.getItemId());
                    // Items with neither an itemId nor a checkName open without the permission
                    // check; all others need isRight to be true.
                    if (TextUtils.isEmpty(item.getItemId())
                            && TextUtils.isEmpty(item
                            .getCheckName())) {
                        // 无检查项与检查人时直接允许进入
                        startActivityForResult(intent, 111);
                    } else {
                        // 允许检查
                        if (isRight) {
                            startActivityForResult(intent, 111);
                        } else {
                            showShortToast("您没有访问权限");
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds one row's views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder {
        private TextView tv_title_main;
        private TextView tv_title_child;
        private TextView tv_type;
        private TextView tv_status;
        private TextView tv_time;
    }
}
