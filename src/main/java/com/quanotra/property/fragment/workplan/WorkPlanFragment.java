/*
 * Shows a paged, pull-to-refresh list of work plans, filtered by the "type" argument, and lets the
 * user open, edit or delete one. onCreateView builds the view once and starts the first page load.
 * Pull gestures and onRefresh set the shared page counter before initData posts a request. Replies
 * come back through onTextSuccess or onTextFailure, told apart by request code. List replies
 * replace or extend planList, which the inner adapter reads directly, and a short page turns off
 * further pull-up loading.
 */
package com.quanotra.property.fragment.workplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.workplan.AddWorkPlanActivity;
import com.quanotra.property.activity.workplan.WorkPlanDetailsActivity;
import com.quanotra.property.activity.workplan.WorkPlanMainActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WorkPlanItem;
import com.quanotra.property.fragment.BaseFragmet;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanFragment extends BaseFragmet {

    /**
     * Request codes handed to TextHandler so the shared callbacks can route a list reply and a
     * delete reply separately.
     */
    private static final int GET_WORK_PLAN_LIST_CODE = 1;//获取计划列表
    private static final int DELETE_PLAN_CODE = 2;//删除计划

    private ListView lv_list;
    private View mView;
    /**
     * One-based page sent with each list request; reset to 1 on pull-down and onRefresh,
     * incremented on pull-up, and decremented again if that list load fails.
     */
    private int page = 1;
    /**
     * True only while the last list reply held at least 10 plans; when false, pull-up shows a
     * message instead of requesting.
     */
    private boolean isLoadMore = true;
    private View no_content;
    /**
     * Fragment argument that both picks the selectType filter in initData and is passed on to the
     * details screen.
     */
    private String type;
    private WorkPlanAdapter workPlanAdapter;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private WorkPlanMainActivity activity;
    /**
     * Backing list read directly by the adapter; cleared on a page-1 reply, appended to for later
     * pages.
     */
    private List<WorkPlanItem> planList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for showing and hiding the progress dialog; the cast requires WorkPlanMainActivity
        // to be the host.
        activity = (WorkPlanMainActivity) getActivity();
        // Inflation, listener setup and the first load happen only when no view is cached, so they
        // run once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.refresh_layout, container, false);

            lv_list = (ListView) mView.findViewById(R.id.lv_list);

            workPlanAdapter = new WorkPlanAdapter();
            lv_list.setAdapter(workPlanAdapter);
            // getArguments() is used without a null check, so the fragment must be created with an
            // arguments bundle.
            type = getArguments().getString("type");
            no_content = mView.findViewById(R.id.no_content);
            no_content.setVisibility(View.GONE);
            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
            // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next
            // page.
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    page = 1;
                    initData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    if (isLoadMore) {
                        page++;
                        initData();
                    } else {
                        // No request goes out here, so the spinner must be stopped directly rather
                        // than by a callback.
                        pull_refresh_scrollview.onRefreshComplete();
                        showShortToast("没有更多了");
                    }
                }
            });
            initEvent();
            initData();
        }


        // The cached view may still be attached to an earlier container, and a view with a parent
        // cannot be added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    /**
     * Restarts paging at page 1; also called after a successful delete.
     */
    public void onRefresh() {
        page = 1;
        initData();
    }

    /**
     * The filter goes in a JSON object under simpleArgs, alongside the page and, when a user is
     * logged in, the token.
     */
    private void initData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jp = new JsonParam();
        // Only the exact value "plan" selects "underling"; any other value, including a null type,
        // selects "leader".
        if ("plan".equals(type)) {
            jp.put("selectType", "underling");
        } else {
            jp.put("selectType", "leader");
        }
        params.put("simpleArgs", jp);
        params.put("page", page);
        HttpClientUtils.newClient().post("https://property-app.example/rest/oa/workPlan/getWorkPlanList", params, new TextHandler(GET_WORK_PLAN_LIST_CODE, this));
    }

    /**
     * Shows a progress dialog and posts the plan id as simpleParam; either callback dismisses the
     * dialog.
     */
    public void deleteItem(String planId) {
        if (activity != null){
            activity.showProgressDialog("");
        }
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("simpleParam", planId);
        HttpClientUtils.newClient().post("https://property-app.example/rest/oa/workPlan/deleteWorkPlan", params, new TextHandler(DELETE_PLAN_CODE, this));
    }

    private void initEvent() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), WorkPlanDetailsActivity.class);
                // The plan id is sent under the key "itemId"; the position indexes planList
                // directly because the adapter lists it in order.
                intent.putExtra("itemId", planList.get(position).getPlanId());
                intent.putExtra("type", type);
                // Launched through the host activity with request code 11, so the result is
                // delivered to the activity rather than this fragment.
                getActivity().startActivityForResult(intent, 11);
            }
        });

        lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setItems(new String[]{"编辑", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in the items array: 0 is edit, 1 is delete.
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(getActivity(), AddWorkPlanActivity.class);
                                // The edit screen gets the fixed type "edit" plus the plan's type
                                // and id, not this fragment's type argument.
                                intent.putExtra("type", "edit");
                                intent.putExtra("planType", planList.get(position).getPlanType());
                                intent.putExtra("planId", planList.get(position).getPlanId());
                                startActivity(intent);
                                break;
                            case 1:
                                deleteItem(planList.get(position).getPlanId());
                                break;
                        }
                    }
                });
                alertDialog.show();

                // Consuming the long press keeps a normal item click from also firing.
                return true;
            }
        });
    }

    /**
     * Caches a row's child views on its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView    tv_plan;
        private TextView    tv_type;
        private TextView    tv_time;
        private TextView    tv_progress;
        private ProgressBar pg_progress;
    }

    class WorkPlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows planList, which is shown again only after notifyDataSetChanged.
            return planList != null ? planList.size() : 0;
        }

        @Override
        public WorkPlanItem getItem(int position) {
            return planList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // No stable ids; the position is returned as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_work_plan, parent, false);
                viewHolder.tv_plan = (TextView) convertView.findViewById(R.id.tv_plan);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
                viewHolder.pg_progress = (ProgressBar) convertView.findViewById(R.id.pg_progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            WorkPlanItem workPlanItem = planList.get(position);
            // The main label shows the plan's type, and the type view is hidden because plans have
            // no separate type line.
            viewHolder.tv_plan.setText(workPlanItem.getPlanType());
            viewHolder.tv_type.setVisibility(View.GONE);
            // The date string is parsed with the yyyy-MM-dd pattern and reformatted as month-day,
            // and both ends are joined into a range label.
            String startDate = com.quanotra.property.util.DateTimeHelper.formatDate(DateTimeHelper.formatString(workPlanItem.getPlanSDate(), "yyyy-MM-dd"), "MM-dd");
            String endDate = com.quanotra.property.util.DateTimeHelper.formatDate(DateTimeHelper.formatString(workPlanItem.getPlanEDate(), "yyyy-MM-dd"), "MM-dd");
            viewHolder.tv_time.setText(startDate + "至" + endDate);
            // The rate is multiplied by 100 and truncated: 0.789 gives 78.9, shown as 78 on the
            // label and on the bar, whose maximum is 100.
            int progress = (int) (workPlanItem.getExecuteRate() * 100.0);
            viewHolder.tv_progress.setText("完成" + progress + "%");
            viewHolder.pg_progress.setMax(100);
            viewHolder.pg_progress.setProgress(progress);
            return convertView;
        }
    }


    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        if (activity != null){
            activity.dismissProgressDialog();
        }
        pull_refresh_scrollview.onRefreshComplete();
        // Only list failures roll back the page, so a retried pull-up asks for the same page; page
        // 1 stays at 1.
        if (requestCode == GET_WORK_PLAN_LIST_CODE && page > 1) {
            page--;
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        if (activity != null){
            activity.dismissProgressDialog();
        }
        Gson gson = new Gson();
        // The spinner is stopped before validation so it ends even when httpRequest rejects the
        // reply.
        pull_refresh_scrollview.onRefreshComplete();
        // The base class's httpRequest decides whether the reply body is a success; only then is
        // it deserialized.
        if (httpRequest(gson, responseString)) {
            switch (requestCode) {
                case GET_WORK_PLAN_LIST_CODE:
                    ResultList<WorkPlanItem> result = gson.fromJson(responseString, new TypeToken<ResultList<WorkPlanItem>>() {
                    }.getType());
                    List<WorkPlanItem> mList = result.getResultList();

                    // A page-1 reply replaces the list and later replies append. Example: 10 plans
                    // on page 1 keep isLoadMore true; 3 on page 2 give 13 rows and end paging.
                    if (page == 1) {
                        planList.clear();
                    }
                    if (mList != null && mList.size() >= 10) {
                        isLoadMore = true;
                    } else {
                        isLoadMore = false;
                    }
                    if (mList != null) {
                        planList.addAll(mList);
                    }
                    // The placeholder reflects the total loaded, so an empty later page leaves
                    // earlier rows on screen.
                    if (planList == null || planList.size() == 0) {
                        no_content.setVisibility(View.VISIBLE);
                    } else {
                        no_content.setVisibility(View.GONE);
                    }
                    workPlanAdapter.notifyDataSetChanged();
                    break;
                case DELETE_PLAN_CODE:
                    showShortToast("删除成功");
                    // Reloads page 1 so the deleted plan drops out and paging starts over.
                    onRefresh();
                    break;
            }
        }
    }
}
