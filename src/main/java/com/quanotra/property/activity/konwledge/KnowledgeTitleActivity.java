/*
 * Shows the articles under one knowledge-tree node and opens an article when its row is tapped.
 * The node title and id come from the intent extras know_title and know_id. initData posts the id
 * once at creation, and onTextSuccess either fills the list from the response or, for a null or
 * empty list, hides it and shows the no-content layout. Tapping a row saves the article locally
 * through LitePal if no row with its knowid exists, then starts KnowledgeContentActivity with the
 * article's id, title, url and collection flag.
 */
package com.quanotra.property.activity.konwledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class KnowledgeTitleActivity extends BaseActivity
		implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

	private ListView know_title_list;
	private LinearLayout ll_no_content;

	// 请求码
	private static final int KNOW_TREE_CONTENT_COSE = 1; // 知识树内容请求
	/**
	 * Set only from a successful response. The adapter is created only when this list is
	 * non-empty.
	 */
	private List<Know> mList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_title);
		initView();
		initData();
	}

	private void initView() {
		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(getIntent().getStringExtra("know_title"));
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		know_title_list = (ListView) findViewById(R.id.know_title_list);
		ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
	}

	private void initData() {
		// Shown with an empty message and dismissed in onTextSuccess. No failure handler is
		// overridden here.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", getIntent().getStringExtra("know_id"));
		HttpClientUtils.newClient().post("https://app.property.example/rest/wy/know/getKnowList", params,
				new TextHandler(KNOW_TREE_CONTENT_COSE, this));
	}

	@Override
	public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
		super.onTextSuccess(statusCode, headers, responseString);
		dismissProgressDialog();
		final Gson gson = new Gson();
		// The switch reads the first argument as the request code given to TextHandler.
		switch (statusCode) {
		case KNOW_TREE_CONTENT_COSE:
			dismissProgressDialog();
			System.out.println(responseString);
			ResultList<Know> result = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
			}.getType());
			// No branch here handles other result codes, so the list stays empty and no-content is
			// not shown.
			if (result.getResultCode() == 1) {
				mList = result.getResultList();
				// A null or empty list both lead to the no-content layout replacing the list.
				if (mList != null && mList.size() > 0) {
					MyAdapter adapter = new MyAdapter();
					know_title_list.setAdapter(adapter);
				} else {
					know_title_list.setVisibility(View.GONE);
					ll_no_content.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onLastItemVisible() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		default:
			break;
		}
	}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(KnowledgeTitleActivity.this, R.layout.list_item, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.id_treenode_label);
				holder.view = convertView.findViewById(R.id.view);
				holder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			final Know mKnow = getItem(position);
			holder.tv_title.setText(mKnow.getKnowTitle());
			// Hides the divider on the last row only.
			if (position < (mList.size() - 1)) {
				holder.view.setVisibility(View.VISIBLE);
			} else {
				holder.view.setVisibility(View.GONE);
			}
			// The shared list_item layout has a tree-node icon, and every row here hides it.
			holder.icon.setVisibility(View.GONE);
			// The listener is set on each bind, so it captures the Know for the current position
			// on recycled views.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(KnowledgeTitleActivity.this, KnowledgeContentActivity.class);
					intent.putExtra("isCollec", mKnow.getIsCollec());
					intent.putExtra("knowId", mKnow.getKnowId());
					intent.putExtra("title", mKnow.getKnowTitle());
					intent.putExtra("url", mKnow.getKnowUrl());
					// The article is saved locally only when no row with this knowid exists.
					// Unlike the search screen, the content screen opens even when the url is
					// empty.
					List<Know> findKnow = DataSupport.where("knowid=?", mKnow.getKnowId()).find(Know.class);
					if (findKnow == null || findKnow.size() == 0) {
						mKnow.save();
					}
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches child views on the row's tag for reuse.
	 */
	class HolderView {
		private TextView tv_title;
		private View view;
		private ImageView icon;
	}

}
