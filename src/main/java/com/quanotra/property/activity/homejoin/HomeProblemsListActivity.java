/*
 * Shows the problems recorded for one room entry, identified by the rhId extra of the launching
 * intent, and lets the user add or delete them. getHomeInfo posts the detail request, and
 * onTextSuccess stores the returned MeterDetails, swaps in its problem list and reveals the
 * content and the add action. Deleting asks for confirmation in showMessage and posts the problem
 * id in delectItem, and on success the whole detail is reloaded instead of the list being edited
 * locally. Adding opens ToHomeProblemActivity, and any RESULT_OK that comes back triggers the same
 * reload, as does pulling the scroll view.
 */
package com.quanotra.property.activity.homejoin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.activity.service.ToHomeProblemActivity;
import com.quanotra.property.adapter.PublicImageListAdapter;
import com.quanotra.property.entity.MeterDetails;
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

/**进驻房屋问题列表页*/
public class HomeProblemsListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes passed to TextHandler so that onTextSuccess can parse each reply with its own
     * type.
     */
    private static final int DELETE_ROOM_PRO_CODE = 1;
    private static final int GET_ROOM_DETAILS_CODE = 2;
    private TextView id_title_center;
    private ListView lv_problem;
    private LinearLayout ll_main;
    private View no_content;
    private ProblemAdapter adapter;
    /**
     * Replaced by each successful detail load. The adapter reads this field on every call, so it
     * must be set before the adapter is created.
     */
    private List<MeterDetails.HomeProblem> wyRoomProblemList;
    /**
     * Null until the first successful detail load; the add action reads its room id.
     */
    private MeterDetails meterDetails;
    private PullToRefreshScrollView pull_refresh_scroll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_problem_list);
        initView();
    }

    private void initView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("房屋问题");
        ImageButton btn_title_left = (ImageButton)findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        TextView tv_title_ringht = $TextView(R.id.tv_title_ringht);
        tv_title_ringht.setText("新增问题");

        pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);
        no_content = View.inflate(this, R.layout.no_content, null);
        TextView tv = (TextView) no_content.findViewById(R.id.tv_no_content);
        tv.setText("暂无房屋问题");
        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.addView(no_content);
        // The whole content stays hidden until a detail load succeeds, so no empty state shows
        // before data arrives.
        ll_main.setVisibility(View.GONE);
        // Any pull reloads the full detail; onTextSuccess and onTextFailure both end the refresh
        // animation.
        pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    getHomeInfo();
            }
        });
        lv_problem = $ListView(R.id.lv_problem);
        // The first load starts here, once the views it fills have been found.
        getHomeInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail is reloaded on any successful return, whatever the request code, which covers
        // the add screen started with code 11.
        if(RESULT_OK == resultCode){
            getHomeInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            // This case is reachable only after a successful load, because the click listener is
            // attached in onTextSuccess, so meterDetails is set here.
            case R.id.id_title_ringht:
                Intent intent = new Intent(HomeProblemsListActivity.this,ToHomeProblemActivity.class);
                intent.putExtra("type","add");
                // The rhId is forwarded from this screen's own intent, together with the room id
                // from the loaded detail.
                intent.putExtra("rhId",getIntent().getStringExtra("rhId"));
                intent.putExtra("roomId",meterDetails.getRoomId());
                startActivityForResult(intent,11);
                break;
        }
    }

    /**
     * Holds a row's views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_belong;
        private TextView tv_grade;
        private TextView tv_status;
        private TextView tv_title;
        private GridView gv_imge_list;
        private ImageView iv_del;
    }
    class ProblemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return wyRoomProblemList.size();
        }

        @Override
        public MeterDetails.HomeProblem getItem(int position) {
            return wyRoomProblemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder = null;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = View.inflate(HomeProblemsListActivity.this,
                        R.layout.item_home_problem,null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_grade= (TextView) convertView.findViewById(R.id.tv_grade);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_belong= (TextView) convertView.findViewById(R.id.tv_belong);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                holder.gv_imge_list = (GridView) convertView.findViewById(R.id.gv_imge_list);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final MeterDetails.HomeProblem item = getItem(position);
            holder.tv_title.setText(item.getProblemContent());

            // The status is cleared first because rows are recycled; status codes outside 2 to 6
            // leave it blank.
            holder.tv_status.setText("");
            if(!TextUtils.isEmpty(item.getZgStatus())){
                // The status string must be numeric, since Integer.valueOf throws otherwise.
                int status = Integer.valueOf(item.getZgStatus());
                switch (status){
                    case 2:
                        holder.tv_status.setText("待整改");
                        break;
                    case 3:
                        holder.tv_status.setText("整改中");
                        break;
                    case 4:
                        holder.tv_status.setText("待验收");
                        break;
                    case 5:
                        holder.tv_status.setText("整改失败");
                        break;
                    case 6:
                        holder.tv_status.setText("整改完成");
                        break;
                }
            }
            // Deletion is offered only for status 2; every other status hides the delete icon.
            if("2".equals(item.getZgStatus())){
                holder.iv_del.setVisibility(View.VISIBLE);
            }else{
                holder.iv_del.setVisibility(View.GONE);
            }
            holder.tv_belong.setText(item.getProblemKind());
            holder.tv_grade.setText(item.getProblemLevel());
            // getImgList must be non-null; an empty list hides the grid.
            if(item.getImgList().size() != 0){
                holder.gv_imge_list.setVisibility(View.VISIBLE);
                List<String> imgList = new ArrayList<>();
                for(String string:item.getImgList()){
                    // Grid thumbnails use the p_20 resize query, and the viewer below gets the
                    // p_70 variant of the same URLs in the same order.
                    imgList.add(string+"?x-oss-process=image/resize,p_20");
                }
                PublicImageListAdapter imgAdapter = new PublicImageListAdapter(imgList,
                        HomeProblemsListActivity.this,getResources().getDimensionPixelSize(R.dimen.x8));
                holder.gv_imge_list.setAdapter(imgAdapter);
                // The tapped position indexes both URL lists, because each is built by iterating
                // getImgList in order, so the viewer opens the matching picture.
                holder.gv_imge_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<String> fullImgList = new ArrayList<>();
                        for(String string: item.getImgList()){
                            fullImgList.add(string+"?x-oss-process=image/resize,p_70");
                        }
                        Intent intent = new Intent(HomeProblemsListActivity.this, ImageShowActivity.class);
                        intent.putStringArrayListExtra("imgUrl", fullImgList);
                        intent.putExtra("position",position);
                        startActivity(intent);
                    }
                });
            }else{
                holder.gv_imge_list.setVisibility(View.GONE);
            }
            // The listener is rebound on every bind, so a recycled row deletes the problem it now
            // shows.
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage(item.getProblemId());
                }
            });
            return convertView;
        }
    }
    /**
     * Asks for confirmation before deleting. Only the positive button calls delectItem, and both
     * buttons dismiss the dialog.
     */
    public void showMessage(final String problemId){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除提醒");
        builder.setMessage("是否删除该房屋问题？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delectItem(problemId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**加载房屋问题数据*/
    private void getHomeInfo(){
        // Requests the detail for this rhId with roomType problem. The reply arrives in
        // onTextSuccess under GET_ROOM_DETAILS_CODE, which shows either the problems or the empty
        // view.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("rhId", getIntent().getStringExtra("rhId"));
        jp.put("roomType","problem");
        params.put("simpleArgs", jp);
        L.d("TAG",params.toString());
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/rh/busiRh/getRhDetail",
                params, new TextHandler(GET_ROOM_DETAILS_CODE, this));
    }

    /**删除房屋问题*/
    public void delectItem(String problemId){
        // Posts only the problem id and leaves the list alone here; a successful reply reloads the
        // detail instead.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("problemId",problemId);
        params.put("simpleArgs",jp);
        L.d("Tag", params.toString());
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/rh/busiRh/delProblem",
                params, new TextHandler(DELETE_ROOM_PRO_CODE,this));
    }
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // The dialog and the pull indicator close before the switch, so both close whatever the
        // result code.
        dismissProgressDialog();
        pull_refresh_scroll.onRefreshComplete();
        L.d("Tag",responseString);
        switch (requestCode){
            case DELETE_ROOM_PRO_CODE:{
                // The delete reply is parsed with a wildcard element type, since only its code and
                // message are read.
                ResultList<?> delResult = gson.fromJson(responseString, new TypeToken<
                        ResultList<?>>(){}.getType());
                if(delResult.getResultCode()==1){
                    showShortToast("删除成功");
                    // The reload opens a new progress dialog after the one just dismissed and
                    // refreshes the list from the server.
                    getHomeInfo();
                }else if(-3 == delResult.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(delResult.getResultMsg());
                }
                break;
            }
            case GET_ROOM_DETAILS_CODE:{
                ResultList<MeterDetails> result = gson.fromJson(responseString,
                        new TypeToken<ResultList<MeterDetails>>(){}.getType());
                if(result.getResultCode()==1){
                    meterDetails = result.getResultEntity();
                    // The right title action and the content appear only now, because adding needs
                    // the room id from meterDetails.
                    $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                    $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
                    $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
                    wyRoomProblemList = meterDetails.getWyRoomProblemList();
                    // Example: a reply with 0 problems hides the list and shows the empty text,
                    // while one with 3 problems shows three rows.
                    if(wyRoomProblemList.size()==0){
                        lv_problem.setVisibility(View.GONE);
                        no_content.setVisibility(View.VISIBLE);
                    }else{
                        lv_problem.setVisibility(View.VISIBLE);
                        no_content.setVisibility(View.GONE);
                    }
                    // The adapter is created once and only notified on later loads; it picks up
                    // the new list because it reads the field on each call.
                    if(adapter==null){
                        adapter = new ProblemAdapter();
                        lv_problem.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }else if(-3 == result.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(result.getResultMsg());
                }
                break;
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // A failure of either request ends the refresh and the dialog and shows the same toast,
        // and the list keeps its previous contents.
        pull_refresh_scroll.onRefreshComplete();
        dismissProgressDialog();
        showShortToast("加载失败");
    }
}
