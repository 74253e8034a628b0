/*
 * Shows the user's collected knowledge items in a pull-to-refresh list loaded page by page from
 * the server, and lets a long press remove one. onCreateView builds the list and requests page 1.
 * Responses arrive in onTextSuccess, which switches on the request code that was handed to
 * TextHandler: a first page replaces mKnowList, a later page is appended to it, and a cancel
 * response removes the row at deletePosition. After a non-empty first page, the locally stored
 * Know rows are updated to match the server's collected set. The type string given at construction
 * decides whether rows act as collections ("1") or history ("0").
 */
package com.quanotra.property.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.quanotra.property.activity.konwledge.KnowledgeActivity;
import com.quanotra.property.activity.konwledge.KnowledgeContentActivity;
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 知识库收藏列表
 * */

@SuppressLint("InflateParams")
public class KnowColllectFragment extends BaseFragmet implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for cancelling a collection; its response removes the row at deletePosition.
     */
    private static final int CANCEL_COLLECT_KNOW_COSE = 1;
    /**
     * Request code for loading page 1; its response replaces the whole list instead of appending
     * to it.
     */
    public static final int GET_COLLECT_KNOW_LIST_COSE = 0;
    /**
     * Request code for the next page; its response is appended to mKnowList.
     */
    private static final int REQUEST_CODE_KNOW_UP = 2;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Rows read directly by MyAdapter; stays null until a first-page response succeeds.
     */
    private List<Know> mKnowList;
    private MyAdapter adapter;
    /**
     * Set when the last page held at least 10 items, which is taken to mean that another page may
     * exist; onLastItemVisible checks it before asking for more.
     */
    private boolean canUpPullRefresh;
    /**
     * While true, the next non-empty first page creates a new adapter; after that, the existing
     * adapter is only notified.
     */
    private boolean isFirstRequest = true;
    /**
     * Inflated once and kept, so later onCreateView calls return the same view tree.
     */
    private View mView;
    private FrameLayout mRootView;
    private KnowledgeActivity mContext;
    private LayoutInflater mInflater;
    private LinearLayout ll_no_content;
    private AsyncHttpClient mClient;
    /**
     * Compared as the strings "1" (collection) and "0" (history) in the click, long-press and
     * confirm handlers.
     */
    private String type;

    public KnowColllectFragment(String type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be a KnowledgeActivity, because its progress dialog and mHandler
        // are used when responses arrive.
        mContext = (KnowledgeActivity) getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_menu_apply, null);
        }
        // A kept view may still be attached to the previous container, and a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mView.getParent();
        // 从旧的父布局中移除
        if (parent != null) {
            parent.removeView(mView);
        }

        if (mRootView == null) {
            mRootView = (FrameLayout) mView.findViewById(R.id.message_root);
        }
        // A fresh list view is inflated on every call, but it is added to mRootView only when a
        // non-empty page arrives.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        // Resetting the flag makes the next page-1 response build a new adapter for this new list
        // view, so the request below always runs.
        isFirstRequest = true;
        if (isFirstRequest) {
            page = 1;
            getCollection(1, GET_COLLECT_KNOW_LIST_COSE);
        }
        return mView;

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onLastItemVisible() {
        // The page number is increased before the request; if the server reports an error, the
        // REQUEST_CODE_KNOW_UP branch lowers it again so the same page is asked for next time.
        if (canUpPullRefresh) {
            page++;
            getCollection(page, REQUEST_CODE_KNOW_UP);
        } else {
            showShortToast("没有更多内容了");
        }
    }

    /**
     * Cleared when a pull refresh starts and set again when the page-1 response arrives, so
     * repeated pulls do not send overlapping requests.
     */
    boolean isRefresh = true;
    int page = 1;

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isRefresh) {
            // Shows the current date and time, in abbreviated form, as the last-updated label of
            // the pull header.
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            getCollection(page, GET_COLLECT_KNOW_LIST_COSE);
            isRefresh = false;
        }
    }

    /**
     * Reads mKnowList on every call, so any change to that list needs notifyDataSetChanged to
     * reach the screen.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mKnowList.size();
        }

        @Override
        public Know getItem(int i) {
            return mKnowList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            HolderView holder;
            // Child views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(getActivity(), R.layout.list_item, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.id_treenode_label);
                holder.view = convertView.findViewById(R.id.view);
                holder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
                holder.tv_catalog_name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
                holder.iv_load = (ImageView) convertView.findViewById(R.id.iv_load);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            final Know mKnow = getItem(position);
            holder.tv_title.setText(mKnow.getKnowTitle());
            holder.tv_catalog_name.setText(mKnow.getCatalogName());
            // The divider shows on every row except the last; with 3 items, positions 0 and 1 show
            // it and position 2 hides it.
            if (position < mKnowList.size() - 1) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
            holder.icon.setVisibility(View.GONE);
            // The load icon appears only for items that have a URL, which are also the only items
            // the click handler opens.
            if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
                holder.iv_load.setVisibility(View.VISIBLE);
            } else {
                holder.iv_load.setVisibility(View.GONE);
            }
            // Listeners are set again on each bind and capture this position's item, so a recycled
            // row never acts on the item it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
                        Intent intent = new Intent(getActivity(), KnowledgeContentActivity.class);
                        // In a collection list every item is collected, so "1" is sent; in a
                        // history list the item's own flag is sent.
                        if ("1".equals(type)) {
                            intent.putExtra("isCollec", "1");
                        } else if ("0".equals(type)) {
                            intent.putExtra("isCollec", mKnow.getIsCollec());
                        }
                        intent.putExtra("knowId", mKnow.getKnowId());
                        intent.putExtra("title", mKnow.getKnowTitle());
                        intent.putExtra("url", mKnow.getKnowUrl());
                        // Opening a collected item stores it locally, but only when no row with
                        // the same knowid exists yet.
                        if ("1".equals(type)) {
                            List<Know> findKnow = DataSupport.where("knowid=?", mKnow.getKnowId()).find(Know.class);
                            if (findKnow == null || findKnow.size() == 0) {
                                mKnow.save();
                            }
                        }
                        startActivity(intent);
                    } else {
                        showShortToast("无文章内容");
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if ("1".equals(type)) {
                        showMessage("确定删除该条收藏吗？", position);
                    } else {
                        showMessage("确定删除该条历史记录吗？", position);
                    }

                    // Returning true consumes the long press, so the click listener does not fire
                    // as well.
                    return true;
                }
            });
            return convertView;
        }
    }

    class HolderView {
        private TextView tv_title;
        private View view;
        private ImageView icon;
        private ImageView iv_load;
        private TextView tv_catalog_name;
    }

    private void showMessage(String msg, final int position) {
        new AlertDialog.Builder(getActivity()).setTitle("温馨提醒").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The row is looked up by the position captured when the dialog was built.
                Know mKnow = mKnowList.get(position);
                // Only collection lists send a request; in a history list, confirming just closes
                // the dialog.
                if ("1".equals(type)) {//发送取消收藏的请求
                    deletePosition = position;
                    collectKnow(mKnow.getKnowId());
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Holds a single pending position, shared by showMessage and the cancel response.
     */
    private int deletePosition = 0;

    //取消收藏 知识库
    public void collectKnow(String knowId) {
        // The progress dialog stays up until the CANCEL_COLLECT_KNOW_COSE branch of onTextSuccess
        // dismisses it.
        mContext.showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam p = new JsonParam();
        // The server request is sent with type "0" and the item id inside simpleArgs.
        p.put("type", "0");
        p.put("id", knowId);
        params.put("simpleArgs", p);
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/know/collecKnow", params, new TextHandler(CANCEL_COLLECT_KNOW_COSE, this));
    }

    /**
     * 收藏 列表
     */
    public void getCollection(int page, int what) {
        // The what argument decides how onTextSuccess treats the response:
        // GET_COLLECT_KNOW_LIST_COSE replaces the list and REQUEST_CODE_KNOW_UP appends to it.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/know/getCollecKnowList", params, new TextHandler(what, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String text) {
        super.onTextSuccess(requestCode, headers, text);
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_COLLECT_KNOW_LIST_COSE://收藏列表
                // Allows the next pull refresh and stops the pull indicator, whatever the result
                // code.
                isRefresh = true;
                mPullToRefreshListView.onRefreshComplete();
                ResultList<Know> result = gson.fromJson(text, new TypeToken<ResultList<Know>>() {
                }.getType());
                // Result code 1 means success and -3 means the token has expired; any other code
                // shows the server's message.
                if (result.getResultCode() == 1) {
                    mKnowList = result.getResultList();
                    // With 10 items, paging is enabled; with 7, it is disabled.
                    if (mKnowList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else if (mKnowList.size() == 0) {//无内容的页面
                        // An empty first page replaces the root's contents with a "no collections"
                        // view.
                        View noContent = mInflater.inflate(R.layout.no_content, mRootView, false);
                        //赋值
                        TextView tv_no_content = $TextView(noContent, R.id.tv_no_content);
                        tv_no_content.setText("暂无收藏");
                        mRootView.removeAllViews();
                        mRootView.addView(noContent);
                    } else {
                        canUpPullRefresh = false;
                    }
                    // Only the first non-empty page installs the list view and a new adapter;
                    // later pages notify the adapter, because MyAdapter reads the newly assigned
                    // mKnowList.
                    if (isFirstRequest && mKnowList.size() > 0) {
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);// 加载列表
                        adapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    } else if (mKnowList.size() > 0) {
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                    //同步本地记录的收藏状态
                    if (mKnowList.size() > 0) {
                        List<Know> historyKnow = DataSupport.findAll(Know.class);
                        for (Know know : historyKnow) {
                            boolean isExist = false;
                            for (Know know1 : mKnowList) {
                                if (know.getKnowId().equals(know1.getKnowId())) {
                                    isExist = true;
                                }
                            }
                            if (isExist) {
                                know.setIsCollec("1");//本地数据是收藏的设置状态
                            } else if (!canUpPullRefresh) {
                                know.setIsCollec("0");//本地数据是取消收藏的设置状态
                            }
                            know.update(know.getId());
                        }
                    }
                } else if (-3 == result.getResultCode()) {// token失效
                    // Broadcasts ACTION_LINKLIST with tab "close" and leaves the list unchanged.
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case CANCEL_COLLECT_KNOW_COSE:
                // Closes the dialog opened in collectKnow before the result is checked.
                mContext.dismissProgressDialog();
                ResultList<Know> result0 = gson.fromJson(text, new TypeToken<ResultList<Know>>() {
                }.getType());
                if (result0.getResultCode() == 1) {
                    if (result0.getResultCode() == 1) {
                        // The item is read before it is removed, so its knowId can still be used
                        // to update the local row afterwards.
                        Know mKnow = mKnowList.get(deletePosition);
                        showShortToast("删除成功");
                        mKnowList.remove(deletePosition);
                        // Removing the last row hides the list and swaps in the "no collections"
                        // view.
                        if (mKnowList.size() == 0) {
                            mPullToRefreshListView.setVisibility(View.GONE);
                            View noContent = mInflater.inflate(R.layout.no_content, mRootView, false);
                            //赋值
                            TextView tv_no_content = $TextView(noContent, R.id.tv_no_content);
                            tv_no_content.setText("暂无收藏");
                            mRootView.removeAllViews();
                            mRootView.addView(noContent);
                        }
                        adapter.notifyDataSetChanged();
                        // The local row with the same knowid, if there is one, is marked not
                        // collected.
                        List<Know> findKnow = DataSupport.where("knowid=?", mKnow.getKnowId()).find(Know.class);
                        if (findKnow != null && findKnow.size() > 0) {
                            Know know = findKnow.get(0);
                            know.setIsCollec("0");
                            know.update(know.getId());
                        }
                        // Sends empty message 0 to the host activity's handler after each
                        // successful removal.
                        mContext.mHandler.sendEmptyMessage(0);
                    }
                } else if (-3 == result0.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    // Unlike the other token-expiry branches, this one also finishes the host
                    // activity.
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } else {
                    showShortToast(result0.getResultMsg());
                }
                break;
            case REQUEST_CODE_KNOW_UP:
                ResultList<Know> result2 = gson.fromJson(text, new TypeToken<ResultList<Know>>() {
                }.getType());
                if (result2.getResultCode() == 1) {
                    List<Know> mList = result2.getResultList();
                    // A null page adds nothing; fewer than 10 items turns paging off, so a third
                    // page of 4 items ends further requests.
                    if (mList != null)
                        mKnowList.addAll(mList);
                    if (mList != null && mList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                } else if (-3 == result2.getResultCode()) {// token失效
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result2.getResultMsg());
                    // Undoes the increment from onLastItemVisible, so the next scroll to the end
                    // asks for the same page again.
                    page -= 1;
                }
                break;
            default:
                break;
        }
    }

    public void deletAllHistory() {
        // The confirmation dialog opens only when the list currently has rows.
        if (mKnowList != null && mKnowList.size() > 0) {
            showDeleteMessage();
        } else {
            showShortToast("无历史记录");
        }
    }

    private void showDeleteMessage() {
        new AlertDialog.Builder(getActivity()).setTitle("温馨提醒").setMessage("确定清空历史记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletes every locally stored Know row, not just the ones shown; mKnowList and
                // the list view stay as they are.
                DataSupport.deleteAll(Know.class);
                showShortToast("删除成功");

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

}
