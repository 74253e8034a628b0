/*
 * Lists who has or has not read one notification, with pull-to-refresh and paging on scroll. Each
 * request posts notifyId, readStatus and a page number, and onTextSuccess parses the reply into
 * NotifyRead. A full reload (code 0) replaces the shown list, and a next-page request (code 1)
 * appends to it. The fragment forwards the unread and read counts to the hosting
 * ReceiptReadActivity through its handler. The root frame shows either the refreshable list or a
 * no-content view, depending on whether the reply has rows. Paging continues only while the last
 * page held at least ten rows.
 */
package com.quanotra.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.notify.ReceiptReadActivity;
import com.quanotra.property.entity.NotifyRead;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知阅读情况列表
 */

public class ReceiptReadFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Stays true until the first non-empty reload installs the adapter, so an empty first reply
     * leaves the next reload to do that set-up.
     */
    private boolean isFirstRequest = true;//标示第一次进入页面
    /**
     * Container whose only child is swapped between the pull-to-refresh list and the no-content
     * view.
     */
    private FrameLayout mRootView;
    public static final int REQUEST_CODE_NOTI = 0;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * 上拉加载更多
     */
    private boolean canUpPullRefresh;
    /**
     * One client is created in onCreate and shared by every request from this fragment.
     */
    private AsyncHttpClient mClient;
    /**
     * Request code for appending the next page; REQUEST_CODE_NOTI (0) marks a reload from page 1.
     */
    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    //防止重复下拉刷新
    boolean isRefresh = true;
    private View mView;
    //当前页
    int page = 1;
    //阅读状态
    private String readStatus;
    private String notifyId;
    /**
     * The host must be a ReceiptReadActivity, because onCreate casts to it and the count message
     * goes to its handler.
     */
    private ReceiptReadActivity mContext;

    private ReadAdapter readAdapter;
    /**
     * Shared rows: a reload replaces this reference and paging appends to it, and the adapter
     * always reads it directly.
     */
    private List<NotifyRead.ReadListBean> myRead;

    /**
     * readStatus picks which readers the server returns, and notifyId picks the notification; both
     * go into every request.
     */
    public ReceiptReadFragment(String readStatus, String notifyId) {
        this.readStatus = readStatus;
        this.notifyId = notifyId;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (ReceiptReadActivity) getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view re-creation, so it is built once and later calls
        // reuse it.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_menu_apply, null);

        }
        // A reused view may still be attached to an earlier container; it must be detached before
        // being returned, or adding it again would fail.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        if (mRootView == null) {
            mRootView = (FrameLayout) mView.findViewById(R.id.message_root);
        }
        // A new pull-to-refresh list is inflated on every view creation, and onTextSuccess places
        // it into the root frame once data arrives.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        // Forcing the flag true makes every view creation start a fresh page-1 load, which then
        // installs a new adapter on the newly inflated list.
        isFirstRequest = true;


        if (isFirstRequest) {
            page = 1;
            sendRequest(1, 0);
        }
        return mView;
    }


    /**
     * Reloads from page 1 with code 0 and resets the paging counter, for example when the host
     * wants fresh data.
     */
    public void refresh() {
        page = 1;
        sendRequest(1, 0);
    }

    /**
     * The parameter page shadows the field, so callers pass the page explicitly. A tokenId is
     * added only when a user is cached. requestCode and this fragment go to TextHandler, and
     * onTextSuccess branches on the same codes.
     */
    public void sendRequest(int page, int requestCode) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("page", page);
        JsonParam p = new JsonParam();
        p.put("notifyId", notifyId);
        p.put("readStatus", readStatus);
        params.put("simpleArgs", p);
        mClient.post("https://api.example/rest/wy/work/notify/getNotifyReadList", params, new TextHandler(requestCode, this));

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }


    /**
     * Paging is driven by the last page's size. If it held ten or more rows the page counter
     * advances, for example from 1 to 2, and the next page is requested; otherwise a toast says
     * there is nothing more.
     */
    @Override
    public void onLastItemVisible() {
        if (canUpPullRefresh) {
            page++;
            sendRequest(page, REQUEST_CODE_MESSAGE_UP);
        } else {
            showShortToast("没有更多内容了");
        }

    }

    /**
     * isRefresh blocks overlapping pulls: it is cleared here and restored only when a code-0 reply
     * arrives, so further pulls in between do nothing.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isRefresh) {
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Do work to refresh the list here.
            page = 1;
            sendRequest(1, REQUEST_CODE_NOTI);
            isRefresh = false;
        }
    }


    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * 返回数据
     *
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The whole reply becomes a NotifyRead; the result code then decides between success (1),
        // the -3 case and showing the server message.
        Gson gson = new Gson();
        NotifyRead result = gson.fromJson(
                responseString, new TypeToken<NotifyRead>() {
                }.getType());
        switch (requestCode) {
            case REQUEST_CODE_NOTI:
                // Any code-0 reply, successful or not, re-enables pulling and stops the refresh
                // animation.
                isRefresh = true;
                mPullToRefreshListView.onRefreshComplete();
                if (result.getResultCode() == 1) {
                    //获取未读和已读数量
                    myRead = result.getReadList();
                    String readedNum = result.getReadedNum();
                    String noReadNum = result.getNoReadNum();
                    // The host receives a two-element list in a fixed order, unread count first
                    // and read count second.
                    Message msg = new Message();
                    List<String> mList = new ArrayList<>();
                    mList.add(noReadNum);
                    mList.add(readedNum);
                    msg.obj = mList;
                    mContext.handler.sendMessage(msg);

                    // Exactly ten or more rows enables further paging, and fewer than ten disables
                    // it. An empty page replaces the list with a "暂无阅读" no-content view.
                    if (myRead.size() >= 10) {
                        canUpPullRefresh = true;
                    } else if (myRead.size() == 0) {
                        View noContent = mInflater.inflate(R.layout.no_content, mRootView, false);
                        $TextView(noContent, R.id.tv_no_content).setText("暂无阅读");
                        mRootView.removeAllViews();
                        mRootView.addView(noContent);
                    } else {
                        canUpPullRefresh = false;
                    }
                    // The first non-empty reload puts the list into the root frame and creates the
                    // adapter. Later non-empty reloads only swap the list back in and redraw with
                    // the new myRead.
                    if (isFirstRequest && myRead.size() > 0) {
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        readAdapter = new ReadAdapter();
                        mPullToRefreshListView.setAdapter(readAdapter);
                        isFirstRequest = false;
                    } else {

                        if (myRead.size() > 0) {
                            mRootView.removeAllViews();
                            mRootView.addView(mPullToRefreshListView);
                            readAdapter.notifyDataSetChanged();
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }

                } else if (-3 == result.getResultCode()) {
                    // Result -3 sends an "ACTION_LINKLIST" broadcast with tab=close instead of
                    // updating the list; the next-page branch does the same.
                    if (mContext != null) {
                        Intent intent = new Intent(
                                "ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());

                }
                break;
            // A next-page reply appends its rows to myRead. Paging stays on only if this page
            // alone had ten or more rows, so a page of 4 ends it.
            case REQUEST_CODE_MESSAGE_UP:
                if (result.getResultCode() == 1) {
                    List<NotifyRead.ReadListBean> mList = result.getReadList();
                    myRead.addAll(mList);
                    if (mList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    readAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                } else if (-3 == result.getResultCode()) {
                    if (mContext != null) {
                        Intent intent = new Intent(
                                "ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }


    /**
     * Reads myRead on each call, so replacing or appending rows followed by notifyDataSetChanged
     * is enough to redraw.
     */
    private class ReadAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return myRead.size();
        }

        @Override
        public NotifyRead.ReadListBean getItem(int position) {
            return myRead.get(position);
        }

        @Override
        public long getItemId(int position) {
            return myRead.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hodler;
            if (convertView == null) {
                hodler = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_receipt_read, null);
                hodler.tv_read_name = (TextView) convertView.findViewById(R.id.tv_read_name);
                hodler.tv_read_department = (TextView) convertView.findViewById(R.id.tv_read_department);
                hodler.tv_read_work = (TextView) convertView.findViewById(R.id.tv_read_work);

                convertView.setTag(hodler);
            } else {
                hodler = (ViewHolder) convertView.getTag();
            }
            NotifyRead.ReadListBean readBead = getItem(position);
            // The divider under a row is hidden only for the last row, and set again for every
            // other row because views are recycled.
            if (position == myRead.size() - 1) {
                convertView.findViewById(R.id.read_view).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.read_view).setVisibility(View.VISIBLE);
            }
            hodler.tv_read_name.setText(readBead.getStaffName());
            hodler.tv_read_department.setText(readBead.getTopOrgName());
            hodler.tv_read_work.setText(readBead.getPositionName());
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tv_read_name;

        private TextView tv_read_department;
        private TextView tv_read_work;

    }
}
