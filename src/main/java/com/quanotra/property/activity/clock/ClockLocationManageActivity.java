/*
 * Shows the user's attendance clock points in a pull-to-refresh list and, depending on the "type"
 * extra, either manages them or picks one. In type 0, a title-bar button opens
 * ClockLocationCreateActivity for a new point, and tapping a row opens it to edit that point. Both
 * return through onActivityResult, which reloads the list on result -1. In type 1, a tapped point
 * is stored locally through LitePal and its name is returned with result code 11. The list loads
 * on start and on each pull-down, and onTextSuccess handles the replies.
 */
package com.quanotra.property.activity.clock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * @function:打卡点列表，type判断选择和管理
 */
public class ClockLocationManageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>
        , PullToRefreshBase.OnLastItemVisibleListener
        , AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The only request code this activity sends; onTextSuccess ignores any other.
     */
    private static final int GET_CLOCK_POINT_CODE = 0;
    private static final int REQUEST_CODE_POSITION_UP = 1;
    private int page;
    private FrameLayout mRootView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * 是否可以上拉加载更多
     */
    private Boolean canUpPullRefresh;
    /**
     * Replaced whole by each successful load; the adapter reads it directly instead of keeping a
     * copy.
     */
    private List<ClockPostion> mPositionList;
    /**
     * True until the first successful load creates and attaches the adapter.
     */
    private boolean isFirstRequest;
    private View noContent;
    private LocationAdapter adapter;
    /**
     * Stops a second pull-down request while one is pending; cleared when a load is sent and set
     * again when any reply arrives.
     */
    boolean isRefresh = true;
    private int type = 0;//0管理，1选择
    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_clock_create_location);
        initView();
    }

    private void initView() {
        // Defaults to 0 (manage) when the caller passes no type; any value other than 0 or 1 gets
        // the third title, and row taps then do nothing.
        type = getIntent().getIntExtra("type", 0);
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        //管理
        if (type == 0) {
            id_title_center.setText("考勤地点管理");
            $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
            $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        } else if (type == 1) {
            id_title_center.setText("考勤地点选择");
        } else {
            id_title_center.setText("选择考勤统计点");
        }
        if (mRootView == null) {
            mRootView = (FrameLayout) findViewById(R.id.message_root);
        }

        mPullToRefreshListView = (PullToRefreshListView) getLayoutInflater().inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);

        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        isFirstRequest = true;
        // The empty-state view and the list both go into mRootView; later loads only toggle the
        // empty view's visibility.
        noContent = getLayoutInflater().inflate(R.layout.no_content, mRootView, false);
        $TextView(noContent, R.id.tv_no_content).setText("暂无考勤点");
        noContent.setVisibility(View.GONE);
        mRootView.addView(noContent);
        mRootView.addView(mPullToRefreshListView);
        sendRequest(1, GET_CLOCK_POINT_CODE);
    }

    /**
     * Posts the list request with only the user's token; the reply comes back to onTextSuccess
     * under requestCodeMessage.
     */
    private void sendRequest(int page, int requestCodeMessage) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://app.example/rest/wy/clock/getClockPointList", params, new TextHandler(requestCodeMessage, ClockLocationManageActivity.this));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only one pull-down load runs at a time: isRefresh is cleared here and restored when the
        // reply or failure arrives.
        if (isRefresh) {
            // The header's last-updated label shows the refresh date and time in abbreviated form.
            String label = DateUtils.formatDateTime(ClockLocationManageActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            sendRequest(1, GET_CLOCK_POINT_CODE);
            isRefresh = false;
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("TAG", responseString);
        // Every reply is parsed as a list of ClockPostion before the request code is checked.
        ResultList<ClockPostion> result = gson.fromJson(responseString, new TypeToken<ResultList<ClockPostion>>() {
        }.getType());
        switch (requestCode) {
            case GET_CLOCK_POINT_CODE:
                // Reset before the result is checked, so a new refresh is allowed whatever the
                // server answered.
                isRefresh = true;
                if (result.getResultCode() == 1) {
                    mPositionList = result.getResultList();
                    // Ten or more points marks more loading as possible; fewer marks this as the
                    // last page.
                    if (mPositionList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    // The adapter is created once; later loads only notify it, because it reads
                    // mPositionList directly.
                    if (isFirstRequest) {
                        adapter = new LocationAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    }

                    // An empty list shows the no-content view; in both branches the refresh
                    // spinner is stopped.
                    if (mPositionList.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                    } else {
                        noContent.setVisibility(View.GONE);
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
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("加载失败");
        // Restores the refresh guard and stops the spinner so the user can pull again after a
        // failure.
        isRefresh = true;
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK, which ClockLocationCreateActivity sets after a successful
        // create or edit; the request code is not checked, so any activity returning OK causes a
        // reload.
        if (resultCode == -1) {
            sendRequest(1, GET_CLOCK_POINT_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                this.finish();
                break;
            case R.id.id_title_ringht:
                Intent intent = new Intent(ClockLocationManageActivity.this, ClockLocationCreateActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onLastItemVisible() {
        showShortToast("没有更多内容了");
    }

    /**
     * One row per entry of mPositionList, showing only the point name; rows are recycled through
     * ViewHolder.
     */
    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPositionList.size();
        }

        @Override
        public ClockPostion getItem(int position) {
            return mPositionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ClockLocationManageActivity.this, R.layout.item_clock_location, null);
                holder.tv_location_name = (TextView) convertView.findViewById(R.id.tv_location_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_location_name.setText(getItem(position).getPointName());
            // Each bind sets a new click listener on the whole row, capturing the position being
            // bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("location", getItem(position).getPointName());
                        // LitePal keeps a single chosen point. With no row, the tapped point is
                        // saved. Otherwise the last row's id is put on the tapped point and that
                        // row is updated, so the stored choice is replaced rather than added to.
                        ClockPostion location = DataSupport.findLast(ClockPostion.class);
                        if (location == null) {
                            getItem(position).save();
                        } else {
                            int id = location.getId();
                            location = getItem(position);
                            location.setId(id);
                            location.update(id);
                        }
                        // Result code 11 carries the chosen point's name under "location" back to
                        // the caller.
                        setResult(11, intent);
                        finish();
                    } else if(type==0){
                        Intent intent=new Intent(ClockLocationManageActivity.this,ClockLocationCreateActivity.class);
                        Bundle mBundle=new Bundle();
                        mBundle.putSerializable("location",getItem(position));
                        intent.putExtras(mBundle);
                        // Passes the whole point as a Serializable under "location", which puts
                        // ClockLocationCreateActivity into edit mode.
                        startActivityForResult(intent,100);
                    }
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tv_location_name;
    }
}
