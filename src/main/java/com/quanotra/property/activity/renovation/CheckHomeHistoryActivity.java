/*
 * Lists the patrol history of one renovation, identified by the intent's zxId, and opens
 * CheckHomeDetailsActivity for a tapped entry. initView sets up the title, adds a "no records"
 * view to ll_main and wires the pull-to-refresh wrapper. Both the first load and every pull call
 * initData, which posts zxId with the user's token. onTextSuccess stores the returned list in
 * patrolList, shows either the empty view or the ListView, and attaches a new HomeAdapter. Each
 * HomeAdapter row reads patrolList, shows a date and a status label, and passes the roomName extra
 * on when tapped.
 */
package com.quanotra.property.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.HomeDetails;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 巡查历史
 */
public class CheckHomeHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the TextHandler and matched by the switch in onTextSuccess; replies with any other
     * code are parsed but ignored.
     */
    private static final int GET_PATROL_LIST_CODE = 1;    //请求码，获取巡查明细列表
    private ListView lv_list;
    private View noContent;
    /**
     * onTextSuccess replaces this list on every successful load, and HomeAdapter reads it on each
     * call, so the two must stay in step.
     */
    private List<HomeDetails.Patrol> patrolList;
    private PullToRefreshScrollView pull_refresh_scrollview;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_check_home_history);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("巡查历史");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        lv_list = $ListView(R.id.lv_list);
        // The room name comes from the launching intent, not from the server.
        $TextView(R.id.tv_roomName).setText(getIntent().getStringExtra("roomName"));

        // The empty view is inflated without a parent and appended to ll_main. It and the list
        // both start hidden, so nothing shows until the first reply decides which one to display.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无记录");
        $LinearLayout(R.id.ll_main).addView(noContent);
        noContent.setVisibility(View.GONE);
        lv_list.setVisibility(View.GONE);

        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // A pull reruns the whole request. Both callbacks call onRefreshComplete so the pull
        // indicator always ends.
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initData();
            }
        });

        initData();
    }

    private void initData() {
        // The progress dialog also appears during a pull refresh, on top of the pull indicator.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("zxId", getIntent().getStringExtra("zxId"));
        params.put("simpleArgs", jp);
        System.out.println(params.toString());
        HttpClientUtils
                .newClient()
                .post("https://api.example/rest/wy/zx/busiZx/getPatrolList", params, new TextHandler(GET_PATROL_LIST_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        System.out.println(responseString);
        // The refresh is ended before parsing, whatever result code the reply carries.
        pull_refresh_scrollview.onRefreshComplete();
        Gson gson = new Gson();
        // The TypeToken keeps the element type HomeDetails.Patrol, so getResultList returns real
        // Patrol objects for the adapter.
        ResultList<HomeDetails.Patrol> result = gson.fromJson(responseString, new TypeToken<ResultList<HomeDetails.Patrol>>() {
        }.getType());
        switch (requestCode) {
            case GET_PATROL_LIST_CODE:
                if (result.getResultCode() == 1) {
                    patrolList = result.getResultList();
                    // A null or empty list shows the "暂无记录" (no records) view. Example: a reply
                    // with resultList [] hides the list and shows that view.
                    if (patrolList == null || patrolList.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    } else {
                        noContent.setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is attached on each success instead of notifying the old one.
                    // With an empty or null list, getCount returns 0, so the hidden list is simply
                    // empty.
                    HomeAdapter adapter = new HomeAdapter();
                    lv_list.setAdapter(adapter);
                } else if (result.getResultCode() == -3) {
                    // Result code -3 sends an ACTION_LINKLIST broadcast with tab "close", then
                    // finishes this screen.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        // On failure, the list and empty view keep whatever state the previous load left them in.
        showShortToast("加载失败");
        pull_refresh_scrollview.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    class HomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list so a list with no data reports zero rows. getItem relies
            // on this bound.
            return patrolList == null ? 0 : patrolList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return patrolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View holder pattern: inflation and findViewById happen only for a new row; recycled
            // rows reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CheckHomeHistoryActivity.this, R.layout.item_home_erro_check, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HomeDetails.Patrol item = getItem(position);
            // The colour is reset to grey on every bind so a recycled row does not keep the
            // previous row's colour when no branch below sets one.
            holder.tv_pass.setTextColor(Color.parseColor("#999999"));
            holder.tv_name.setText(item.getPatrolDate());
            // When ifError is "1", the status picks the label: "1" shows not rectified in blue,
            // "2" shows rectifying in green, and "4" shows rectified in grey. Any other ifError
            // shows normal. Example: ifError "1" with status "2" gives a green rectifying label.
            if ("1".equals(item.getIfError())) {
                if ("1".equals(item.getStatus())) {
                    holder.tv_pass.setText("未整改");
                    holder.tv_pass.setTextColor(Color.parseColor("#38adff"));
                } else if ("2".equals(item.getStatus())) {
                    holder.tv_pass.setText("整改中");
                    holder.tv_pass.setTextColor(Color.parseColor("#2dbb49"));
                } else if ("4".equals(item.getStatus())) {
                    holder.tv_pass.setText("整改完成");
                    holder.tv_pass.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.tv_pass.setText("正常");
                holder.tv_pass.setTextColor(Color.parseColor("#999999"));
            }
            // The listener is rebound on every bind so it captures this position's item, not the
            // item a recycled view last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CheckHomeHistoryActivity.this, CheckHomeDetailsActivity.class);
                    intent.putExtra("patrolId", item.getPatrolId());
                    // Forwards this activity's own roomName extra, because the detail screen shows
                    // the room name only from its intent.
                    intent.putExtra("roomName", getIntent().getStringExtra("roomName"));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the date and status views of one inflated row.
     */
    class ViewHolder {
        private TextView tv_name;
        private TextView tv_pass;
    }

}
