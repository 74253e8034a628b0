/*
 * Shows a paged list of knowledge articles for the catalog id passed in the "know_id" extra, and
 * opens an article's content screen when it is tapped. A pull-down or the initial load resets to
 * page 1 and replaces the list. Reaching the last row fetches the next page and appends it. Both
 * requests go through sendRequest with a different key, and onTextSuccess uses that key to decide
 * whether to replace or append. isRefresh, canUpPullRefresh and page are shared between the
 * refresh, scroll and response callbacks, and MyAdapter reads mKnowList directly so each change
 * shows after notifyDataSetChanged.
 */
package com.quanotra.property.activity.konwledge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class KnowledgeTitleListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private FrameLayout mRootView;
    private PullToRefreshListView mPullToRefreshListView;
    private LayoutInflater mInflater;
    private AsyncHttpClient mClient;
    /**
     * True until the first successful page-1 response, which creates and attaches the adapter;
     * later responses only notify it.
     */
    private boolean isFirstRequest;
    private MyAdapter adapter;
    private List<Know> mKnowList;
    /**
     * Page number sent to the server; onRefresh resets it to 1 and onLastItemVisible increments it
     * before each append request.
     */
    private int page;
    /**
     * Request keys handed to TextHandler and switched on in onTextSuccess: 0 replaces the list, 1
     * appends to it.
     */
    private static final int KNOW_TREE_CONTENT_COSE = 0;
    private static final int REQUEST_CODE_KNOW_UP = 1;
    //true后才能刷新
    boolean isRefresh = true;
    //是否还有更多内容
    boolean canUpPullRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_message);
        // The client and inflater must exist before initView, because initView inflates the list
        // and immediately sends the first request.
        mClient = HttpClientUtils.newClient();
        mInflater = getLayoutInflater();
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(getIntent().getStringExtra("know_title"));
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params_left1 = btn_title_left.getLayoutParams();
        // LayoutParams sizes are in pixels, so the back button is fixed at 22 by 40 px whatever
        // the screen density.
        params_left1.width = 22;
        params_left1.height = 40;
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        if (mRootView == null) {
            mRootView = (FrameLayout) findViewById(R.id.message_root);
        }
        // The list view is created in code and added to the root frame, so a no-content view can
        // later replace it with removeAllViews.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        isFirstRequest = true;
        mRootView.addView(mPullToRefreshListView);
        // Starts the first load through the same path as a pull-down, so page is set to 1 and
        // isRefresh is cleared there.
        onRefresh(mPullToRefreshListView);
    }


    private void sendRequest(int page, int key) {
        // With no cached user nothing is sent and no progress dialog is shown, so the list stays
        // empty.
        if (APPCache.user != null) {
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("page", page);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", getIntent().getStringExtra("know_id"));
            // The key is carried by TextHandler back to onTextSuccess, which decides whether the
            // result replaces or extends mKnowList.
            mClient.post("https://api.example/rest/wy/know/getKnowList", params, new TextHandler(key, this));
        }
    }

    @Override
    public void onTextSuccess(int key, Header[] headers, String response) {
        super.onTextSuccess(key, headers, response);
        dismissProgressDialog();
        System.out.println(response);
        Gson gson = new Gson();
        ResultList<Know> result = gson.fromJson(response, new TypeToken<ResultList<Know>>() {

        }.getType());
        switch (key) {
            case KNOW_TREE_CONTENT_COSE:
                // Re-enables pull-down refresh once a page-1 response arrives, whatever its result
                // code.
                isRefresh = true;
                if (result.getResultCode() == 1) {
                    mKnowList = result.getResultList();
                    // A full page of 10 or more items means another page may exist; for example 10
                    // items enables loading on scroll while 7 disables it.
                    if (mKnowList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else if (mKnowList.size() == 0) {
                        View noContent = mInflater.inflate(R.layout.no_content, mRootView, false);
                        $TextView(noContent, R.id.tv_no_content).setText("暂无文章");
                        // An empty first page swaps the list view out for the no-content message.
                        mRootView.removeAllViews();
                        mRootView.addView(noContent);
                    } else {
                        canUpPullRefresh = false;
                    }
                    // The first response attaches a new adapter; later ones reuse it and end the
                    // pull-down spinner.
                    if (isFirstRequest) {
                        adapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    } else {
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                    mPullToRefreshListView.onRefreshComplete();
                }
                break;
            case REQUEST_CODE_KNOW_UP:
                if (result.getResultCode() == 1) {
                    List<Know> mList = result.getResultList();
                    // Appends to the list the adapter already reads, so notifyDataSetChanged shows
                    // the new rows below the existing ones.
                    mKnowList.addAll(mList);
                    if (mList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                    page -= 1;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int key, Header[] headers, String response, Throwable throwable) {
        super.onTextFailure(key, headers, response, throwable);
        if (key == REQUEST_CODE_KNOW_UP) {
            page -= 1;
        } else {
            isRefresh = true;
        }
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLastItemVisible() {
        if (canUpPullRefresh) {
            // The page advances before sending, so after a refresh (page 1) the first scroll to
            // the bottom asks for page 2.
            page += 1;
            sendRequest(page, REQUEST_CODE_KNOW_UP);
        } else {
            showShortToast("没有更多内容了");
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Ignores further pull-downs while a page-1 request is pending; isRefresh is set back to
        // true only when the key-0 request is answered or fails.
        if (isRefresh) {
            // Shows the current date and time as the pull-to-refresh header's last-updated label.
            String label = DateUtils.formatDateTime(this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            sendRequest(page, KNOW_TREE_CONTENT_COSE);
            isRefresh = false;
        }

    }

    /**
     * Reads mKnowList on every call rather than keeping its own copy, so replacing or extending
     * that field is enough before notifying.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mKnowList.size();
        }

        @Override
        public Know getItem(int position) {
            return mKnowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are inflated once and their child views cached in a HolderView tag;
            // recycled rows reuse them.
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(KnowledgeTitleListActivity.this, R.layout.item_know_title, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.view = convertView.findViewById(R.id.view);
                holder.tv_catalog_name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
                holder.iv_to_load = (ImageView) convertView.findViewById(R.id.iv_to_load);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            final Know mKnow = getItem(position);
            holder.tv_title.setText(mKnow.getKnowTitle());
            // The separator is hidden only on the last row: with 5 items, positions 0 to 3 show it
            // and position 4 does not.
            if (position < mKnowList.size() - 1) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
            holder.tv_catalog_name.setText(mKnow.getCatalogName());
            // The arrow icon appears only for articles with a non-empty URL, which are the only
            // ones that open on tap.
            if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
                holder.iv_to_load.setVisibility(View.VISIBLE);
            } else {
                holder.iv_to_load.setVisibility(View.GONE);
            }
            // A new listener is set on every bind so it captures the Know for this position and
            // not for the row's earlier use.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
                        Intent intent = new Intent(KnowledgeTitleListActivity.this, KnowledgeContentActivity.class);
                        intent.putExtra("isCollec", mKnow.getIsCollec());
                        intent.putExtra("knowId", mKnow.getKnowId());
                        intent.putExtra("title", mKnow.getKnowTitle());
                        intent.putExtra("url", mKnow.getKnowUrl());
                        // Saves the article to the local LitePal store only when no row with the
                        // same knowid exists, so repeated taps keep a single record.
                        List<Know> findKnow = DataSupport.where("knowid=?", mKnow.getKnowId()).find(Know.class);
                        if (findKnow == null || findKnow.size() == 0) {
                            mKnow.save();
                        }
                        startActivity(intent);
                    } else {
                        showShortToast("无文章内容");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById on recycled rows.
     */
    class HolderView {

        private ImageView iv_to_load;
        private TextView tv_title;
        private TextView tv_catalog_name;
        private View view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
