/*
 * Shows the signed-in user's work list for one business kind and task type in a ListView inside a
 * pull-to-refresh scroll view, loading it page by page from a remote endpoint. onCreateView builds
 * the view once and issues the first request; pull-down reloads page 1 and pull-up asks for the
 * next page. Replies come back through onTextSuccess or onTextFailure, which share page, isRefresh
 * and canUpPullRefresh with the pull handlers and rebuild myWork, the list WorkAdapter draws from.
 * Tapping a row opens ApproveDetailsActivity for that item.
 */
package com.quanotra.property.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Work;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ApproveMenuFragment extends BaseLazyFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

    private PullToRefreshScrollView pull_refresh_scrollview;
    private LayoutInflater mInflater;
    private View mView;
    private FrameLayout mRootView;
    private ListView lv_list;
    private Activity mContext;
    /**
     * Set only by a successful reply and false until then, so a pull-up before the first result
     * just shows the no-more toast.
     */
    private boolean canUpPullRefresh;
    private WorkAdapter workAdapter;
    private AsyncHttpClient mClient;
    private static final int REQUEST_CODE_MESSAGE_UP = 1;

    public static final int REQUEST_CODE_NOTI = 0;

    /**
     * Acts as a busy flag: cleared when a pull-down or pull-up request starts and set again by
     * both reply handlers, so a second pull-down while a request is pending only closes the
     * spinner.
     */
    boolean isRefresh = true;

    private boolean isFirstRequest = true;
    /**
     * One-based page number shared with the reply handlers, which use it to choose between
     * replacing and appending rows.
     */
    int page = 1;

    private List<Work> myWork = new ArrayList<Work>();
    String type;
    private String BizKind;
    private View noContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Arguments must carry "type" and "bizKind"; they are reread on every onCreateView, even
        // when the cached view is reused, and feed each later request.
        type = arguments.getString("type");
        BizKind = arguments.getString("bizKind");
        // The view tree is built and the first page requested only once per fragment instance;
        // later calls return the same mView.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_list_pubilc, null);
            lv_list = (ListView) mView.findViewById(R.id.lv_list);
            LinearLayout ll_main = $LinearLayout(mView, R.id.ll_main);
            noContent = View.inflate(mContext, R.layout.no_content, null);
            // Any bizKind other than "BizEvent", null included, gets the approval empty-state
            // text.
            if(!"BizEvent".equals(BizKind)) {
                $TextView(noContent, R.id.tv_no_content).setText("暂无审批");
            }else{
                $TextView(noContent, R.id.tv_no_content).setText("暂无事件");
            }
            ll_main.addView(noContent);
            noContent.setVisibility(View.GONE);

            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    if (isRefresh) {
                        page = 1;
                        sendRequest(page);
                        isRefresh = false;
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // page is advanced before the request so the reply handler sees the new value;
                    // onTextFailure steps it back if the request fails.
                    if (canUpPullRefresh) {
                        page++;
                        sendRequest(page);
                        isRefresh = false;
                    } else {
                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }
            });

            sendRequest(page);
        }
        // A View can have only one parent, so the cached view is detached from its previous
        // container before being returned for reattachment.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    /**
     * Reloads from page 1 without touching isRefresh; the reply handler then clears myWork because
     * page is 1.
     */
    public void refresh() {
        page = 1;
        sendRequest(page);
    }

    /**
     * The page argument is only sent; the field page, not this parameter, is what onTextSuccess
     * checks. Request code 0 in the TextHandler equals REQUEST_CODE_NOTI, so the reply is handled
     * by the switch in onTextSuccess. tokenId is added only when a user is cached.
     */
    public void sendRequest(int page) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("page", page);
        JsonParam p = new JsonParam();
        p.put("bizKind", BizKind);
        p.put("taskKind", type);
        params.put("simpleArgs", p);
        mClient.post("https://wyapp.example/rest/wy/work/getMyWorkList", params, new TextHandler(0, this));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The scroll view is given the OnRefreshListener2 above, not this fragment, so this runs only
     * when the fragment itself is registered as a refresh listener; it mirrors the pull-down
     * branch and also stamps the last-updated label.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isRefresh) {
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            sendRequest(page);
            isRefresh = false;
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        if (page > 1) {
            page--;
        }
        isRefresh = true;
        pull_refresh_scrollview.onRefreshComplete();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        ResultList<Work> result = gson.fromJson(responseString, new TypeToken<ResultList<Work>>() {
        }.getType());
        switch (requestCode) {
            case REQUEST_CODE_NOTI:
                // Done before checking resultCode so the spinner stops and pulls work again for
                // every outcome.
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                if (result.getResultCode() == 1) {
                    // Page 1 means a fresh load, so earlier rows are replaced; later pages are
                    // appended to them.
                    if (page == 1) {
                        myWork.clear();
                    }
                    // Ten or more rows imply a further page may exist: a reply of 10 rows enables
                    // pull-up, while 7 rows or a null list disables it.
                    if (result.getResultList() != null
                            && result.getResultList().size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    if (result.getResultList() != null) {
                        myWork.addAll(result.getResultList());
                    }
                    //判断是否有数据
                    if (myWork.size() == 0) {                                           //无数据
                        noContent.setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    } else {
                        noContent.setVisibility(View.GONE);                           //有数据
                        lv_list.setVisibility(View.VISIBLE);
                    }
                    // The adapter is created on the first successful reply; later replies only
                    // notify it, since it reads myWork directly.
                    if (workAdapter == null) {
                        workAdapter = new WorkAdapter();
                        lv_list.setAdapter(workAdapter);
                    } else {
                        workAdapter.notifyDataSetChanged();
                    }
                } else if (-3 == result.getResultCode()) {
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    // Any other code shows the server's resultMsg as a toast and leaves the
                    // current rows in place.
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    private class WorkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myWork.size();
        }

        @Override
        public Work getItem(int position) {
            return myWork.get(position);
        }

        @Override
        public long getItemId(int position) {
            return myWork.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its child views cached in a ViewHolder tag only when no
            // recycled view is passed in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_work_list, null);
                viewHolder.work_time = (TextView) convertView.findViewById(R.id.work_time);
                viewHolder.work_type = (TextView) convertView.findViewById(R.id.work_type);
                viewHolder.work_type_image = (ImageView) convertView.findViewById(R.id.work_type_image);
                viewHolder.work_details = (TextView) convertView.findViewById(R.id.work_details);
                viewHolder.tv_report_person = (TextView) convertView.findViewById(R.id.tv_report_person);
                viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder.tv_initiate= (TextView) convertView.findViewById(R.id.tv_initiate);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
           final Work work = getItem(position);
            viewHolder.work_type.setText(work.getBizName());
            // A priorLevel of "1" hides the marker image; any other value, null included, shows
            // it.
            if ("1".equals(work.getPriorLevel())) {
                viewHolder.work_type_image.setVisibility(View.GONE);
            } else {
                viewHolder.work_type_image.setVisibility(View.VISIBLE);
            }
            viewHolder.work_time.setText(work.getTaskSDate());
            viewHolder.tv_initiate.setText("发起人  " + work.getCreateUserOrgName() + work.getCreateUserName());
            viewHolder.work_details.setText(work.getInstName());
            // Falls back to the task name when no owner name is set, so the handler line still has
            // content.
            if(!TextUtils.isEmpty(work.getTaskOwnerName())) {
                viewHolder.tv_report_person.setText("处理人  " + work.getTaskOwnerName());
            }else{
                viewHolder.tv_report_person.setText("处理人  " + work.getTaskName()); }
            viewHolder.tv_state.setText(work.getStatus());
            // Both branches set a colour because rows are recycled; without the else a grey row
            // could keep the orange of a "5" row drawn earlier.
            if("5".equals(work.getCurBusiStatus())){
                viewHolder.tv_state.setText(work.getStatus());
                viewHolder.tv_state.setTextColor(Color.parseColor("#F9A678"));
            }else{
                viewHolder.tv_state.setTextColor(Color.parseColor("#C4C4C4"));
            }
            viewHolder.imageView1.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind so it captures this position's Work; a
            // recycled row would otherwise open the item it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ApproveDetailsActivity.class);
                    intent.putExtra("taskId", work.getTaskId());
                    intent.putExtra("message", work.getInstName());
                    intent.putExtra("instId", work.getInstId());
                    startActivityForResult(intent, 100);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row's child views so getView looks them up only once per inflated row.
     */
    class ViewHolder {
        TextView work_time, work_type, work_details, tv_report_person, tv_state,
                tv_initiate;
        ImageView work_type_image;
        ImageView imageView1;
    }
}
