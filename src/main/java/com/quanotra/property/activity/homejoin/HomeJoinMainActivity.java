/*
 * Searches rooms by room code within the locally stored AssestChoose entry and lists the results,
 * and each row opens FormDetailsActivity. That entry is the first LitePal row of type AppWyHome,
 * read in onCreate and again after the chooser returns; its xq name fills the title and its xq id
 * goes with every search. The search button stores the trimmed query in seachStr and fetches page
 * 1, pull-down repeats page 1 and pull-up fetches the next page, and both do nothing while
 * seachStr is empty. onTextSuccess replaces or appends roomList according to the page field and
 * onTextFailure rolls that field back, so page, canDown and roomList stay in step.
 */
package com.quanotra.property.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.JoinHome;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**进驻房屋首页*/
public class HomeJoinMainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code passed to TextHandler so that onTextSuccess and onTextFailure can tell a search
     * reply apart.
     */
    private static final int SEARCH_ROMM_CODE = 0;

    private TextView id_title_center;
    private AssestChoose mAssest;
    private LinearLayout ll_main;
    private View no_content;
    private HomeAdapter adapter;
    private TextView btn_searcher;
    private ListView lv_seach_result;
    private EditText et_search;
    /**
     * Pull-down reloads page 1 only while this is true; every successful response sets it back to
     * true.
     */
    private boolean isRefresh = true;
    /**
     * Last requested page, starting at 1. onTextSuccess reads this field, not the argument of
     * seachHome, to decide whether to replace or append results.
     */
    private int page = 1;
    /**
     * True when the last page returned at least 10 rows. Pull-up fetches the next page only then
     * and otherwise shows the no-more toast.
     */
    private boolean canDown = false;
    private List<JoinHome> roomList = new ArrayList<>();
    /**
     * The query actually searched, set only when the search button is pressed with non-blank text;
     * editing the field alone does not change it.
     */
    private String seachStr = "";
    private PullToRefreshScrollView pull_refresh_scroll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At least one stored row of this type is needed, since get(0) throws on an empty result;
        // the title and every request depend on mAssest.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class);
        mAssest = assestData.get(0);
        setContentView(R.layout.activity_main_home_join);
        iniView();
    }

    private void iniView(){
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(mAssest.getXqName());
        ImageButton btn_title_left = (ImageButton)findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageView iv_add_image = $ImageView(R.id.iv_add_image);
        iv_add_image.setImageResource(R.drawable.icon_change_xq);
        iv_add_image.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        lv_seach_result = $ListView(R.id.lv_seach_result);
        btn_searcher = $TextView(R.id.btn_searcher);
        btn_searcher.setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The empty-result view is inflated detached, hidden and appended to ll_main, then toggled
        // against the list in onTextSuccess.
        no_content = View.inflate(this,R.layout.no_content,null);
        TextView tv = (TextView) no_content.findViewById(R.id.tv_no_content);
        tv.setText("无搜索结果");
        no_content.setVisibility(View.GONE);
        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.addView(no_content);
        $Button(R.id.btn_to_null).setOnClickListener(this);
        // Focusing the search field reveals the search button; losing focus does not hide it
        // again.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btn_searcher.setVisibility(View.VISIBLE);
                }
            }
        });
        pull_refresh_scroll = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scroll);
        // BOTH enables pull-down and pull-up, and each path must call onRefreshComplete itself
        // when it skips the request, or the refresh indicator keeps spinning.
        pull_refresh_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                if(TextUtils.isEmpty(seachStr)){
                    pull_refresh_scroll.onRefreshComplete();
                    return;
                }
                if(isRefresh){
                    page = 1;
                    seachHome(page);
                }else{
                    pull_refresh_scroll.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                if(TextUtils.isEmpty(seachStr)){
                    pull_refresh_scroll.onRefreshComplete();
                    return;
                }
                if(canDown){
                    // Example: after page 2 returned 10 rows, pull-up sets page to 3 and requests
                    // it; if that request fails, onTextFailure puts page back to 2.
                    page+=1;
                    seachHome(page);
                }else{
                    pull_refresh_scroll.onRefreshComplete();
                    showShortToast("没有更多了");
                }

            }
        });

    }



    /**搜索房屋*/
    public void seachHome(int page){

        // Callers set the page field before calling, because the argument only goes into the
        // request. The post carries the token, the page and a simpleArgs JSON with the xq id and
        // seachStr, and its reply comes back to onTextSuccess under SEARCH_ROMM_CODE.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        JsonParam jp = new JsonParam();
        jp.put("xqId",mAssest.getXqId());
        jp.put("roomCode", seachStr);
        params.put("simpleArgs", jp);

        L.d("TAG", params.toString());

        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/rh/busiRh/getRhList",
                params, new TextHandler(SEARCH_ROMM_CODE, this));
    }



    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The progress dialog and the pull indicator close before parsing, so they close whatever
        // result code the server sends.
        dismissProgressDialog();
        pull_refresh_scroll.onRefreshComplete();
        Gson gson = new Gson();
        isRefresh = true;
        L.d("TAG", responseString);
        ResultList<JoinHome> result = gson.fromJson(responseString, new TypeToken<ResultList<JoinHome>>(
        ) {}.getType());
        switch (requestCode) {
            case SEARCH_ROMM_CODE: {
                if (result.getResultCode() == 1) {
                    List<JoinHome> mList = result.getResultList();
                    // Example: 10 rows set canDown to true, so a pull-up asks for the next page; 7
                    // rows set it to false, and the next pull-up only shows the no-more toast.
                    if(mList.size()<10){
                        canDown = false;
                    }else{
                        canDown = true;
                    }
                    // Page 1 replaces roomList outright and chooses between the list and the empty
                    // view; later pages append without touching that visibility.
                    if(page == 1){
                        roomList = result.getResultList();
                        if(mList.size()==0){
                            no_content.setVisibility(View.VISIBLE);
                            lv_seach_result.setVisibility(View.GONE);
                        }else{
                            no_content.setVisibility(View.GONE);
                            lv_seach_result.setVisibility(View.VISIBLE);
                        }
                    }else{
                        roomList.addAll(mList);
                    }
                    // The adapter reads the roomList field on every call, so creating it once and
                    // then notifying it picks up both replaced and appended lists.
                    if (adapter == null) {
                        adapter = new HomeAdapter();
                        lv_seach_result.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A result code of -3 broadcasts ACTION_LINKLIST with tab set to close and
                    // finishes this screen instead of showing the message.
                    if (-3 == result.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
                pull_refresh_scroll.onRefreshComplete();
        // A failed later page is rolled back so the next pull-up retries the same page; page is
        // never lowered below 1.
        if(requestCode == SEARCH_ROMM_CODE && page > 1){
            page -= 1;
        }
        showShortToast("加载失败");
    }

    class ViewHolder {
        private TextView tv_room_name;
        private TextView tv_time;
    }

    /**
     * Draws each room in roomList with its name and handling date, and uses positions as item ids.
     */
    class HomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return roomList.size();
        }

        @Override
        public JoinHome getItem(int position) {
            return roomList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(HomeJoinMainActivity.this,
                        R.layout.item_home_search, null);
                holder.tv_room_name = (TextView) convertView.findViewById(R.id.tv_room_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final JoinHome home = getItem(position);
            holder.tv_room_name.setText(home.getRoomName());
            holder.tv_time.setText("办理时间" + home.getOperDate());

                // The listener is reset on every bind, so a recycled row always opens the room it
                // now shows, passing roomName and rhId.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent  = new Intent(HomeJoinMainActivity.this,FormDetailsActivity.class);
                        intent.putExtra("roomName",home.getRoomName());
                        intent.putExtra("rhId", home.getRhId());
                        startActivity(intent);
                    }
                });
            return convertView;
        }
    }

    /**
     * Request code for XqChooseActivity, launched from the right title button; onActivityResult
     * resets the screen only for this code.
     */
    private static final int mCode = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored entry is reloaded on every result, before the code check, so mAssest follows
        // whatever the chooser saved.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class);
        mAssest = assestData.get(0);
        if(resultCode==RESULT_OK&&requestCode==mCode){
            id_title_center.setText(mAssest.getXqName());
            // For a new choice the old results, query and empty view are cleared; with seachStr
            // empty, the pull gestures stop requesting until a new search.
            roomList.clear();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            no_content.setVisibility(View.GONE);
            et_search.setText("");
            seachStr = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_ringht:
                Intent intent = new Intent(HomeJoinMainActivity.this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyHome");
                startActivityForResult(intent, mCode);
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_searcher:
                // A blank field shows a prompt toast and leaves the previous seachStr and results
                // untouched.
                if(TextUtils.isEmpty(et_search.getText().toString().trim())){
                    showShortToast("请输入搜索房号");
                    return;
                }
                seachStr = et_search.getText().toString().trim();
                page = 1;
                seachHome(page);
                break;
            case R.id.btn_to_null:
                // Only the input is cleared; seachStr keeps the last query, so pull gestures still
                // repeat it.
                et_search.setText("");
                break;
        }
    }
}
