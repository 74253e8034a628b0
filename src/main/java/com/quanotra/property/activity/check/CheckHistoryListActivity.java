/*
 * Lists past work tasks for one piece of equipment, with pull-down refresh and pull-up paging.
 * onCreate takes the first locally stored AssestChoose of type "AppWyOB" from LitePal, then
 * requests page 1. Each request posts the token, page number, an optional xqId and the "obId"
 * extra, and tags the handler with a request code. onTextSuccess replaces the list for the
 * pull-down code and appends for the pull-up code. The fields page, canRefresh and canUp are
 * shared between the refresh listener and the callbacks, so pulls do not overlap and paging stops
 * after a short page. Tapping a row opens the detail screen with that row's task id.
 */
package com.quanotra.property.activity.check;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WorkPlanInfo;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CheckHistoryListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-down and first-load responses replace the list; pull-up responses (code 2) append to
     * it.
     */
    private static final int GET_CHECK_WORK_HIST_LIST_DOWN_CODE = 1;
    protected static final int GET_CHECK_WORK_HIST_LIST_UP_CODE = 2;
    private ListView lv_check_list;
    /**
     * Cleared when a pull-down request starts and set again on its success or on any failure, so a
     * second pull-down while one is pending only ends the gesture.
     */
    private boolean canRefresh = true;
    private PullToRefreshScrollView pull_sc;
    private List<WorkPlanInfo.Equipment> mHistoryList;
    private HistoryAdapter adapter;
    /**
     * One-based page number; it is raised before a pull-up request and lowered again if that
     * request fails.
     */
    private int page = 1;
    /**
     * Turned off after a page with fewer than 10 entries; only a successful pull-down can turn it
     * back on.
     */
    private boolean canUp = true;
    private View noContent;
    private AssestChoose mAssest;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.check_history_activity);

        // Only the first match is used; with none, mAssest stays null and xqId is left out of the
        // request.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
        if (assestData != null && assestData.size() != 0) {
            mAssest = assestData.get(0);
        }

        initView();
        // The literal 1 equals GET_CHECK_WORK_HIST_LIST_DOWN_CODE, so the first load goes through
        // the replace path like a pull-down.
        initData(1);
    }

    private void initData(int requstCode) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // Sends the field's current value, so callers set page before calling.
        params.put("page", page);
        JsonParam jp = new JsonParam();
        if (mAssest != null)
            jp.put("xqId", mAssest.getXqId());

        jp.put("obId", getIntent().getStringExtra("obId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/om/workPlan/getWorkPlanHisList", params, new TextHandler(requstCode, this));
    }

    private void initView() {
        //设置标题
        ((TextView) findViewById(R.id.id_title_center)).setText("作业历史");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);// 给左边设置点击事件
        noContent = View.inflate(this,R.layout.no_content,null);
        LinearLayout ll_list = $LinearLayout(R.id.ll_main);
        $TextView(noContent,R.id.tv_no_content).setText("暂无记录");

        ll_list.addView(noContent);
        noContent.setVisibility(View.GONE);

        pull_sc = (PullToRefreshScrollView) findViewById(R.id.pull_sc);
        // BOTH turns on both gestures, which lead to the two listener methods below.
        pull_sc.setMode(PullToRefreshBase.Mode.BOTH);
        pull_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (canRefresh) {
                    // A refresh restarts from the first page; canRefresh is cleared after the call
                    // and reset by either callback.
                    page = 1;
                    initData(GET_CHECK_WORK_HIST_LIST_DOWN_CODE);
                    canRefresh = false;
                } else {
                    pull_sc.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (canUp) {
                    // For example, page 3 becomes 4 before the request; a failure brings it back
                    // to 3.
                    page++;
                    initData(GET_CHECK_WORK_HIST_LIST_UP_CODE);
                } else {
                    // No request is sent once paging has ended; the gesture is just completed.
                    showShortToast("没有更多内容了");
                    pull_sc.onRefreshComplete();
                }
            }
        });
        lv_check_list = $ListView(R.id.lv_check_list);
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("TAG", responseString);
        ResultList<WorkPlanInfo.Equipment> result = gson.fromJson(responseString, new TypeToken<ResultList<WorkPlanInfo.Equipment>>() {
        }.getType());
        switch (requestCode) {
            case GET_CHECK_WORK_HIST_LIST_DOWN_CODE:
                // The pull-down flag is re-enabled whatever the result code.
                canRefresh = true;
                pull_sc.onRefreshComplete();
                if (result.getResultCode() == 1) {
                    // The field is replaced outright; the adapter reads it on each call, so
                    // notifyDataSetChanged is enough after the first bind.
                    mHistoryList = result.getResultList();
                    if (adapter == null) {
                        adapter = new HistoryAdapter();
                        lv_check_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // A page shorter than 10 ends paging, e.g. 7 results set canUp false. Exactly
                    // 10 leave it true, so the next pull-up asks for a page that may be empty. A
                    // null list takes the else branch.
                    if (mHistoryList != null && mHistoryList.size() < 10) {
                        canUp = false;
                    } else {
                        canUp = true;
                    }
                    // The empty-state view shows only when this refresh returned nothing.
                    if (mHistoryList == null || mHistoryList.size() == 0)
                        noContent.setVisibility(View.VISIBLE);
                    else {
                        noContent.setVisibility(View.GONE);
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }

                break;
            case GET_CHECK_WORK_HIST_LIST_UP_CODE:
                pull_sc.onRefreshComplete();
                if (result.getResultCode() == 1) {

                    List<WorkPlanInfo.Equipment> mList = result.getResultList();
                    if (mHistoryList == null) {
                        // Appends to the list already shown; if no list exists yet, the new page
                        // becomes the list.
                        mHistoryList = mList;
                    } else {
                        mHistoryList.addAll(mList);
                    }
                    if (adapter == null) {
                        adapter = new HistoryAdapter();
                        lv_check_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // This branch can only turn paging off, never back on.
                    if (mList.size() < 10) {
                        canUp = false;
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Any failure re-enables pull-down, including a failed pull-up.
        canRefresh = true;
        pull_sc.onRefreshComplete();
        if (requestCode == GET_CHECK_WORK_HIST_LIST_UP_CODE) {
            // Undoes the increment from onPullUpToRefresh so the same page is asked for on the
            // next pull-up.
            page--;
        }
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左边的按钮
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Caches one history row's child views, stored on the row with setTag.
     */
    class ChildViewHolder {
        private TextView tv_name;
        private TextView tv_time;
        private ImageView iv_type;
        private TextView tv_type;
        private TextView tv_status;
    }

    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null-safe, because the adapter can exist before any successful load.
            return mHistoryList == null ? 0 : mHistoryList.size();
        }

        @Override
        public WorkPlanInfo.Equipment getItem(int position) {
            return mHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = View.inflate(CheckHistoryListActivity.this, R.layout.item_child_history_ex, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final WorkPlanInfo.Equipment item = getItem(position);
            // Name and position are joined with a single space.
            holder.tv_name.setText(item.getObName() + " " + item.getObPosition());
            holder.tv_time.setText(item.getCheckTime());
            // KEEP and CHECK rows get an icon and no bracketed label; the other eight known types
            // get a bracketed label and no icon change.
            if ("KEEP".equals(item.getPlanType())) {
                holder.tv_status.setText("");
                holder.iv_type.setImageResource(R.drawable.icon_keep);
            } else if ("CHECK".equals(item.getPlanType())) {
                holder.tv_status.setText("");
                holder.iv_type.setImageResource(R.drawable.icon_check);
            } else if ("STOP".equals(item.getPlanType())) {
                holder.tv_status.setText("[停机]");
            } else if ("START".equals(item.getPlanType())) {
                holder.tv_status.setText("[开机]");
            } else if ("SCRAP".equals(item.getPlanType())) {
                holder.tv_status.setText("[报废]");
            } else if ("REPAIR".equals(item.getPlanType())) {
                holder.tv_status.setText("[报修]");
            } else if ("INSPECT".equals(item.getPlanType())) {
                holder.tv_status.setText("[检查]");
            } else if ("LGSMT".equals(item.getPlanType())) {
                holder.tv_status.setText("[大修]");
            } else if ("IMDMT".equals(item.getPlanType())) {
                holder.tv_status.setText("[中修]");
            } else if ("REVOKE".equals(item.getPlanType())) {
                holder.tv_status.setText("[撤管]");
            }


            // For KEEP and CHECK, status "1" gives the green label and any other status the orange
            // one. Other types hide the icon and blank the label.
            if ("KEEP".equals(item.getPlanType()) || "CHECK".equals(item.getPlanType())) {
                holder.iv_type.setVisibility(View.VISIBLE);
                if ("1".equals(item.getStatus())) {
                    holder.tv_type.setText("正常");
                    holder.tv_type.setTextColor(Color.parseColor("#24b915"));
                } else {
                    holder.tv_type.setText("报修");
                    holder.tv_type.setTextColor(Color.parseColor("#F9B478"));
                }
            } else {
                holder.tv_type.setText(" ");
                holder.iv_type.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so it captures the row's current item, not the
            // item a recycled view held before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CheckHistoryListActivity.this, CheckHistoryItemActivity.class);
                    // CheckHistoryItemActivity reads this extra in its initData to ask for the
                    // task's details.
                    intent.putExtra("taskId", item.getTaskId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
