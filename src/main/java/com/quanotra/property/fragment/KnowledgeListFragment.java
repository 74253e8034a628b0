/*
 * Fetches a knowledge category tree from the server and shows it as an expandable list.
 * onCreateView inflates the view once and calls initData, which posts the request; onTextSuccess
 * parses the reply, flattens the root's descendants through addData into mDatas2 as FileBean
 * records linked by parent id, and wraps them in a SimpleTreeAdapter. Tapping a node opens
 * KnowledgeTitleListActivity with that node's id and name.
 */
package com.quanotra.property.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.konwledge.KnowledgeActivity;
import com.quanotra.property.activity.konwledge.KnowledgeTitleListActivity;
import com.quanotra.property.adapter.SimpleTreeAdapter;
import com.quanotra.property.entity.FileBean;
import com.quanotra.property.entity.Knowledge;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.treeview.Node;
import com.quanotra.property.treeview.TreeListViewAdapter;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识管理
 */
@SuppressLint("InflateParams")
public class KnowledgeListFragment extends BaseFragmet {

	private LinearLayout ll_no_content;

	private View mView;
	private KnowledgeActivity mContext;

	private ListView mTree;
	/**
	 * Flat list built by addData; each entry holds its own id, its parent's id and its display
	 * text, which together encode the tree.
	 */
	private List<FileBean> mDatas2 = new ArrayList<FileBean>();
	private TreeListViewAdapter mAdapter;
	private static final int KNOW_TREE_COSE = 1;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a KnowledgeActivity host, whose progress dialog is used around the
		// request.
		mContext = (KnowledgeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and tree are built once; returning to the fragment reuses them without fetching
		// again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_know_list, null);
			mTree = (ListView) mView.findViewById(R.id.id_tree);
			ll_no_content = (LinearLayout) mView.findViewById(R.id.ll_no_content);
			initData();

		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}

		return mView;
	}

	/**
	 * 加载知识树
	 */
	private void initData() {
		// The dialog opened here is dismissed in onTextSuccess.
		mContext.showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());

		HttpClientUtils.newClient().post("https://property.example"
				+ "/rest/wy/know/getKnowTree", params, new TextHandler(KNOW_TREE_COSE, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		mContext.dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case KNOW_TREE_COSE:
			ResultList<Knowledge> result = gson.fromJson(responseString,
					new TypeToken<ResultList<Knowledge>>() {
					}.getType());
			System.out.println(String.valueOf(result.getResultEntity()));
			if (result.getResultCode() == 1) {
				Knowledge resultEntity = result.getResultEntity();
				// A null children list shows the empty view and sets no adapter; an empty list
				// shows the empty view but still builds an adapter over the empty mDatas2.
				if (resultEntity.getChildren() != null) {

					if (resultEntity.getChildren().size() > 0) {
						// The root's id becomes the parentId of the top-level nodes, and the root
						// itself is not added.
						addData(resultEntity.getChildren(),resultEntity.getId());
					} else {
						ll_no_content.setVisibility(View.VISIBLE);
					}

					try {
						mAdapter = new SimpleTreeAdapter<FileBean>(mTree,
								getActivity(), mDatas2, 0);
						mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
							@Override
							public void onClick(Node node, int position) {
								Intent intent = new Intent(getActivity(),
										KnowledgeTitleListActivity.class);
								intent.putExtra("know_id", node.getId());
								intent.putExtra("know_title",node.getName());
								startActivity(intent);
							}


						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the adapter constructor threw, mAdapter keeps its previous value, which
					// is null on the first load.
					mTree.setAdapter(mAdapter);
				} else {
					ll_no_content.setVisibility(View.VISIBLE);
				}

			} else if (-3 == result
					.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends nodes depth-first with each node before its descendants: a root R with children A
	 * (holding A1) and B yields A (parent R), A1 (parent A), then B (parent R).
	 */
	public void addData(List<Knowledge> mList,String parentId) {

		for (int i = 0; i < mList.size(); i++) {
			Knowledge knowledge = mList.get(i);
			FileBean bean = new FileBean();
			bean.set_id(knowledge.getId());
			bean.setParentId(parentId);
			bean.setName(knowledge.getText());
			mDatas2.add(bean);
			if (knowledge.getChildren()!=null&&knowledge.getChildren().size()>0) {
				addData(knowledge.getChildren(),knowledge.getId());
			}
		}
	}
}
