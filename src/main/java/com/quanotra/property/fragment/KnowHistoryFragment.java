/*
 * Shows knowledge articles in one of two modes chosen by type: "1" loads the user's favourites
 * from the server, any other value loads the local LitePal Know table as history. onCreateView
 * builds the view once and starts the load; both load paths assign mList and then either create
 * MyAdapter or notify it, switching between the list and the empty view. A long press confirms a
 * deletion: in favourites mode it stores deletePosition and posts a cancel request whose response
 * removes that row, clears the local isCollec flag and messages the activity's handler, while in
 * history mode it deletes the local row and reloads. Tapping a favourite that has no local row
 * saves it, so it then appears among the rows that history mode reads with findAll.
 */
package com.quanotra.property.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 历史记录 / 收藏
 */
@SuppressLint("InflateParams")
public class KnowHistoryFragment extends BaseFragmet {
    /**
     * Created on the first non-empty load and reused afterwards; later loads only call
     * notifyDataSetChanged.
     */
    private MyAdapter adapter;
    private LinearLayout ll_no_content;
    private View mView;
    private KnowledgeActivity mContext;

    private List<Know> mList;
    private ListView know_title_list;
    private static final int GET_COLLECT_KNOW_LIST_COSE = 0;
    private static final int CANCEL_COLLECT_KNOW_COSE = 1;

    /**
     * Index of the favourite awaiting cancellation, set in showMessage and read back when the
     * CANCEL_COLLECT_KNOW_COSE response arrives to pick the row to remove.
     */
    private int deletePosition = 0;

    /**
     * Only "1" selects favourites in most branches; the click handler also tests "0" explicitly
     * and adds no isCollec extra for any other value.
     */
    private String type;//1为收藏0为历史

    public KnowHistoryFragment(String type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the hosting activity to be a KnowledgeActivity, whose progress dialog
        // and mHandler this fragment uses.
        mContext = (KnowledgeActivity) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so the load runs only on first creation; returning to the
        // fragment reuses the view and its data without reloading.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_knowledge_history, null);
            know_title_list = (ListView) mView.findViewById(R.id.know_title_list);
            ll_no_content = (LinearLayout) mView.findViewById(R.id.ll_no_content);
            TextView tv_no_content = (TextView) mView.findViewById(R.id.tv_no_content);
            if ("1".equals(type)) {
                getCollection();
                tv_no_content.setText("暂无收藏");
            } else {
                getHistoryKnow();
                tv_no_content.setText("暂无历史记录");
            }
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    private void showMessage(String msg, final int position) {
        new AlertDialog.Builder(getActivity()).setTitle("温馨提醒").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position was captured when the dialog opened, so it indexes mList as it stood at
                // long-press time.
                Know mKnow = mList.get(position);
                if ("1".equals(type)) {
                    deletePosition = position;
                    collectKnow(mKnow.getKnowId());
                } else {
                    // History rows are deleted by their local primary key getId(), not by knowId.
                    DataSupport.delete(Know.class, mKnow.getId());
                    showShortToast("删除成功");
                    getHistoryKnow();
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
     * 取消收藏
     */
    public void collectKnow(String knowId) {
        mContext.showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        // Needs APPCache.user to be set, since its token is read unconditionally.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam p = new JsonParam();
        // simpleArgs carries type "0" and the article's knowId; the reply comes back to
        // onTextSuccess under CANCEL_COLLECT_KNOW_COSE.
        p.put("type", "0");
        p.put("id", knowId);
        params.put("simpleArgs", p);

        HttpClientUtils.newClient().post("https://property.example/rest/wy/know/collecKnow", params, new TextHandler(CANCEL_COLLECT_KNOW_COSE, this));
    }

    /**
     * 获取历史记录
     */

    public void getHistoryKnow() {
        // Reads every Know row, including rows saved when a favourite was tapped in favourites
        // mode.
        mList = DataSupport.findAll(Know.class);
        if (mList != null && mList.size() > 0) {
            if (adapter == null) {
                adapter = new MyAdapter();
                know_title_list.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            know_title_list.setVisibility(View.VISIBLE);
            ll_no_content.setVisibility(View.GONE);
        } else {
            know_title_list.setVisibility(View.GONE);
            ll_no_content.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 获取收藏
     */

    public void getCollection() {
        // Unlike collectKnow, no progress dialog is shown, and the GET_COLLECT_KNOW_LIST_COSE
        // branch dismisses none.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://property.example/rest/wy/know/getCollecKnowList", params, new TextHandler(GET_COLLECT_KNOW_LIST_COSE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_COLLECT_KNOW_LIST_COSE:
                // Result code 1 replaces mList; -3 broadcasts ACTION_LINKLIST with tab "close" and
                // finishes the activity; any other code shows resultMsg.
                ResultList<Know> result = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    mList = result.getResultList();
                    if (mList != null && mList.size() > 0) {
                        if (adapter == null) {
                            adapter = new MyAdapter();
                            know_title_list.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        know_title_list.setVisibility(View.VISIBLE);
                        ll_no_content.setVisibility(View.GONE);
                    } else {
                        know_title_list.setVisibility(View.GONE);
                        ll_no_content.setVisibility(View.VISIBLE);
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case CANCEL_COLLECT_KNOW_COSE://删除收藏
                // Dismissed before parsing so the dialog closes whichever result code comes back.
                mContext.dismissProgressDialog();

                ResultList<Know> result1 = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
                }.getType());
                if (result1.getResultCode() == 1) {

                    if (result1.getResultCode() == 1) {
                        // Read before removal because its knowId is needed afterwards for the
                        // local update.
                        Know mKnow = mList.get(deletePosition);
                        showShortToast("删除成功");
                        mList.remove(deletePosition);
                        // When the last favourite goes, the empty view is shown; the adapter is
                        // still notified so its count drops to 0.
                        if (mList.size() == 0) {
                            know_title_list.setVisibility(View.GONE);
                            ll_no_content.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // The matching local row, if any, gets isCollec "0", which history mode
                        // later passes to the content screen.
                        List<Know> findKnow = DataSupport.where("knowid=?", mKnow.getKnowId()).find(Know.class);
                        if (findKnow != null && findKnow.size() > 0) {
                            Know know = findKnow.get(0);
                            know.setIsCollec("0");
                            know.update(know.getId());
                        }
                        // Sends what 0 to KnowledgeActivity's mHandler after a successful
                        // cancellation.
                        mContext.mHandler.sendEmptyMessage(0);
                    }

                } else if (-3 == result1.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } else {
                    showShortToast(result1.getResultMsg());
                }
                break;
        }
    }

    /**
     * Reads the mList field on every call rather than holding its own copy, so reassigning mList
     * and calling notifyDataSetChanged is enough to show new data.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Know getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            HolderView holder;

            // A fresh row is inflated only when no recycled view is offered; otherwise its
            // HolderView is taken from the tag.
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
            // The load indicator shows only when the article has a URL, the same condition under
            // which a tap opens it.
            if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
                holder.iv_load.setVisibility(View.VISIBLE);
            } else {
                holder.iv_load.setVisibility(View.GONE);
            }
            // The divider is hidden on the last row: with 3 items, positions 0 and 1 show it and
            // position 2 hides it.
            if (position < mList.size() - 1) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
            // The tree icon from the shared list_item layout is hidden for every row.
            holder.icon.setVisibility(View.GONE);

            // Listeners are set again on every bind so that a recycled view captures the current
            // position and mKnow.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
                        Intent intent = new Intent(getActivity(), KnowledgeContentActivity.class);
                        // Favourites always pass isCollec "1"; history rows pass their stored
                        // flag.
                        if ("1".equals(type)) {
                            intent.putExtra("isCollec", "1");
                        } else if ("0".equals(type)) {
                            intent.putExtra("isCollec", mKnow.getIsCollec());
                        }
                        intent.putExtra("knowId", mKnow.getKnowId());
                        intent.putExtra("title", mKnow.getKnowTitle());
                        intent.putExtra("url", mKnow.getKnowUrl());
                        if ("1".equals(type)) {
                            // In favourites mode the article is saved locally only when no row
                            // with the same knowid exists, which prevents duplicate history rows.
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
                public boolean onLongClick(View v) {
                    if ("1".equals(type)) {
                        showMessage("确定删除该条收藏吗？", position);
                    } else {
                        showMessage("确定删除该条历史记录吗？", position);
                    }
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row's child views so getView skips findViewById on recycled rows.
     */
    class HolderView {
        private TextView tv_title;
        private TextView tv_catalog_name;
        private ImageView icon;
        private ImageView iv_load;
        private View view;
    }

    /**
     * 删除所有历史记录
     */
    public void deletAllHistory() {
        // Counts whatever is currently in mList, so a load must have assigned it first.
        if (mList.size() > 0) {
            showDeleteMessage();
        } else {
            showShortToast("无历史记录");
        }
    }

    private void showDeleteMessage() {
        new AlertDialog.Builder(getActivity()).setTitle("温馨提醒").setMessage("确定清空历史记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes every Know row, including those saved from the favourites list.
                DataSupport.deleteAll(Know.class);
                showShortToast("删除成功");
                getHistoryKnow();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


}
