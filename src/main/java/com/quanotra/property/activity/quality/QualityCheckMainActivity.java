/*
 * Shows a paginated list of quality-check items for the community saved locally under type
 * "AppWyQuality", and routes taps to an input or details screen. onCreate reads that saved
 * community through LitePal, sends a permission check, then builds the views and requests page 1.
 * Every network reply comes back through onTextSuccess and is routed by its request code.
 * Pull-down resets to page 1 and replaces mQualityList, while pull-up moves to the next page and
 * appends to it; canUp and isRefresh decide whether a pull sends a request. Picking a community in
 * XqChooseActivity returns through onActivityResult, which re-reads the stored choice and reloads
 * page 1, and the permission result in isRight decides which rows may be opened.
 */
package com.quanotra.property.activity.quality;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.Quality;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 品质管理主类
 */
public class QualityCheckMainActivity extends BaseActivity implements View.OnClickListener {
    
    private ListView lv_check_list;
    private TextView tv_xq_name;
    /**
     * Selected community, or null when none is stored; when null, list requests omit xqId and the
     * history screen receives a null xqId.
     */
    private AssestChoose mAssest;
    /**
     * Created on the first successful list reply that needs it; later replies only notify it,
     * because it reads the mQualityList field directly rather than holding its own copy.
     */
    private QualityAdapter adapter;
    private LinearLayout ll_main;
    /**
     * Empty-state view appended to ll_main and shown in place of lv_check_list whenever a
     * pull-down reply returns no rows.
     */
    private View noContent;
    private PullToRefreshScrollView pull_refresh_sv;// 下拉刷新
    /**
     * Page number sent with list requests; pull-down resets it to 1 and pull-up raises it before
     * sending.
     */
    private int page = 1;
    /**
     * Set false when a pull starts a request and back to true when a list reply arrives; a
     * pull-down while it is false only closes the refresh indicator.
     */
    private Boolean isRefresh = true;
    /**
     * Becomes false when a page returns fewer than 10 rows, so later pull-ups show a toast instead
     * of requesting.
     */
    private boolean canUp = true;//是否有更多内容
    private List<Quality> mQualityList = new ArrayList<Quality>();
    /**
     * Stays false until the permission reply arrives, so rows carrying an itemId or checkName
     * cannot be opened before then.
     */
    private Boolean isRight = false;//是否有录入权限
    
    /**
     * Request code for startActivityForResult, not a network code; it is matched in
     * onActivityResult.
     */
    private static final int CHOOSE_XQ_CODE = 100;//选择小区
  /**
   * Network request codes are handed to TextHandler and come back as requestCode in onTextSuccess,
   * so the three values must stay distinct.
   */
  private static final int CHECK_RIGHT_CODE = 3;//验证是否有录入权限
  protected static final int GET_QUALITY_LIST_DOWN_CODE = 2;//下拉
    private static final int GET_QUALITY_LIST_UP_CODE = 1;//上拉

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_main);
        // Only the first stored record of this type is used when several exist.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyQuality").find(AssestChoose.class);
        if (assestData != null && assestData.size() != 0) {
            mAssest = assestData.get(0);
        }
        // The permission request goes out before the first list load, and both replies arrive
        // through the same onTextSuccess in whatever order the server answers.
        getCheckRight();
      initView();
    }

    private void initView() {
        // 标题
        TextView tv_center = (TextView) findViewById(R.id.id_title_center);
        tv_center.setText("品质管理");
        ImageButton btn_title_left = (ImageButton)findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
         //历史查询
        $ImageView(R.id.iv_history_image).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        
        tv_xq_name = $TextView(R.id.tv_xq_name);
        if(mAssest != null ){
            tv_xq_name.setText(mAssest.getXqName());
        }

        lv_check_list = $ListView(R.id.lv_check_list);
        ll_main = $LinearLayout(R.id.ll_main);
        // Inflated once and attached hidden, so later visibility toggles need no layout changes.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无内容");
        ll_main.addView(noContent);
        noContent.setVisibility(View.GONE);
        // 选择小区
        $LinearLayout(R.id.ll_xq).setOnClickListener(this);
        
        //下拉刷新
        pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
        // BOTH enables pull-down and pull-up on the same scroll view, each handled by a separate
        // callback below.
        pull_refresh_sv.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Sends no second request while one is outstanding; onRefreshComplete is still
                // called so the indicator stops spinning.
                if (isRefresh) {
                    page = 1;
                    initData(page, GET_QUALITY_LIST_DOWN_CODE);
                    isRefresh = false;
                } else {
                    pull_refresh_sv.onRefreshComplete();
                }
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (canUp) {
                    // Raised before the request, so from page 1 a pull-up asks for page 2; a
                    // network failure steps it back, while any reply keeps it.
                    page ++;
                    initData(page, GET_QUALITY_LIST_UP_CODE);
                    isRefresh = false;
                } else {
                    showShortToast("没有更多内容了");
                    pull_refresh_sv.onRefreshComplete();
                }
            }
        });
        
        // The first load uses the pull-down code so its reply replaces the list and creates the
        // adapter.
        initData(1, GET_QUALITY_LIST_DOWN_CODE);
    }

    /**
     * 根据所选小区获取检查列表
     */
    private void initData(int page, int completeCode) {
        // The dialog is dismissed in both onTextSuccess and onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(QualityCheckMainActivity.this);
        // APPCache.user must already be set when this screen opens.
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page",page);
        JsonParam jp = new JsonParam();
        // The same checkItemType value is passed to the history screen, so both screens ask for
        // the same category.
        jp.put("checkItemType","1");
        if (mAssest != null) {
            jp.put("xqId", mAssest.getXqId());
        }
        // The filter fields travel as one JSON value under simpleArgs, while token and page are
        // plain parameters.
        params.put("simpleArgs", jp);
        // completeCode travels through TextHandler so the reply selects the replace branch or the
        // append branch.
        HttpClientUtils.newClient().post("https://api.example/rest/qa/check/getList", params, new TextHandler(completeCode, QualityCheckMainActivity.this));
    }
    
    /**
     * 验证品质检查入库权限
     */
    private void getCheckRight() {
      RequestParams params = HttpClientUtils.getBaseRequestParams(QualityCheckMainActivity.this);
      params.put("tokenId", APPCache.user.getTokenId());
      // Names the permission being checked; the reply carries a Boolean entity instead of a list.
      params.put("simpleParam", "SYS.QA.CHECKACCEP.OPER");
      HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/checkRight", params, new TextHandler(CHECK_RIGHT_CODE, QualityCheckMainActivity.this));
    }

  @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
      ResultList<Quality> result = null;
    // List replies are parsed once before the switch; the permission reply is skipped here because
    // its entity has a different shape and is parsed in its own case.
    if(CHECK_RIGHT_CODE != requestCode ){
          result = gson.fromJson(responseString, new TypeToken<ResultList<Quality>>() {}.getType());
      } 
    switch (requestCode) {
        case GET_QUALITY_LIST_DOWN_CODE://下拉
          // Clears the in-flight guard so the next pull-down may send a request.
          isRefresh = true;
          pull_refresh_sv.onRefreshComplete();
          // A result code of 1 means success; -3 and any other code are handled below.
          if (1 == result.getResultCode()) {
            // Replaces the list reference outright; it may become null, which getCount treats as
            // zero rows.
            mQualityList = result.getResultList();
            if(mQualityList == null || mQualityList.size() ==0){
              noContent.setVisibility(View.VISIBLE);
              lv_check_list.setVisibility(View.GONE);
              canUp = false;
            } else {
              noContent.setVisibility(View.GONE);
              lv_check_list.setVisibility(View.VISIBLE);
              canUp = true;
              // With 7 rows returned the list is shown but canUp is false, so the next pull-up
              // only shows a toast.
              if (mQualityList.size() < 10) {
                canUp = false;
              }
            }
            if (adapter == null) {
              adapter = new QualityAdapter();
              lv_check_list.setAdapter(adapter);
            } else {
              adapter.notifyDataSetChanged();
            }
          } else if (-3 == result.getResultCode()) {// Token为空或失效
            // Sends the ACTION_LINKLIST broadcast with tab set to close; this screen keeps its
            // current list and state.
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
          } else {
            // Any other code shows the server's message and leaves the current list unchanged.
            showShortToast(result.getResultMsg());
          }
          break;
        case GET_QUALITY_LIST_UP_CODE://上拉
          isRefresh = true;
          pull_refresh_sv.onRefreshComplete();
          if (1 == result.getResultCode()) {
            // Appends to the current list; a page of 10 rows keeps canUp true, while 3 rows sets
            // it false.
            List<Quality> mList = result.getResultList();
            if (mList == null) {
              mList = new ArrayList<Quality>();
            }
            mQualityList.addAll(mList);
            if (mList.size() < 10) {
              canUp = false;
            } else {
              canUp = true;
            }
            // An empty page leaves the adapter untouched because nothing was added.
            if (mList.size() == 0) {
              canUp = false;
              showShortToast("没有更多内容了");
            } else {
              if (adapter == null) {
                adapter = new QualityAdapter();
                lv_check_list.setAdapter(adapter);
              } else {
                adapter.notifyDataSetChanged();
              }
                    }
                } else if (-3 == result.getResultCode()) {// Token为空或失效
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
        case CHECK_RIGHT_CODE://验证权限
          // A wildcard type is used because the entity is a JSON boolean, which Gson reads as
          // Boolean, so the cast below matches it.
          ResultList<?> result1 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {}.getType());
          if (1 == result1.getResultCode()) {
            isRight =(Boolean)result1.getResultEntity();
          } else if (-3 == result1.getResultCode()) {// Token为空或失效
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
          } else {
            showShortToast(result1.getResultMsg());
          }
          break;
      default:
        break;
    }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        if (requestCode != CHECK_RIGHT_CODE) {
            if (requestCode == GET_QUALITY_LIST_UP_CODE) {
                page--;
            }
            isRefresh = true;
            pull_refresh_sv.onRefreshComplete();
        }
        // All three request codes share this one generic message.
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
        // A cancelled or failed child screen leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requstCode) {
                case CHOOSE_XQ_CODE:
                    // The new selection is re-read from the local table under the same type, not
                    // taken from the returned Intent.
                    List<AssestChoose> assestData = DataSupport.where("type=?","AppWyQuality").find(AssestChoose.class);
                    if (assestData != null && assestData.size() > 0) {
                      mAssest = assestData.get(0);
                      if(mAssest != null ){
                        tv_xq_name.setText(mAssest.getXqName());
                      }
                    } 
                    break;
                default:
                    break;
            }
          // Runs for any OK result, including request code 111 from row taps, so returning from
          // the input or details screen also reloads page 1.
          page = 1;
          initData(page, GET_QUALITY_LIST_DOWN_CODE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:// 返回
                finish();
                break;
          case R.id.id_title_ringht: //历史查询
            Intent intent2 = new Intent(QualityCheckMainActivity.this, QualityHistoryActivity.class);
            // Passes null for xqId when no community is selected.
            intent2.putExtra("xqId", mAssest != null ? mAssest.getXqId() : null);
            intent2.putExtra("checkItemType", "1");
            startActivity(intent2);
                break;
          case R.id.ll_xq:// 选择小区
            Intent intent3 = new Intent(QualityCheckMainActivity.this, XqChooseActivity.class);
            intent3.putExtra("type", "AppWyQuality");
            // The reply is handled in onActivityResult under CHOOSE_XQ_CODE.
            startActivityForResult(intent3, CHOOSE_XQ_CODE);
            break;
        default:
                break;
        }
    }

    class QualityAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            // The null check covers a list reply whose result list was null.
            return mQualityList == null ? 0 : mQualityList.size();
        }
        
        @Override
        public Quality getItem(int position) {
            return mQualityList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; the holder is created and tagged on first inflation and read back
            // from the tag afterwards.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QualityCheckMainActivity.this, R.layout.item_quality_main, null);
                holder.tv_title_main = (TextView)convertView.findViewById(R.id.tv_title_main);
                holder.tv_title_child = (TextView)convertView.findViewById(R.id.tv_title_child);
                holder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
                holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
                holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final Quality item = getItem(position);
            //检查项目名称（初始分数）
            String mainTitle = item.getItemName();
            // With itemName "A" and initScore "10" the title becomes "A(10)"; with no score it is
            // just "A".
            if(!TextUtils.isEmpty(item.getInitScore())){
                mainTitle = item.getItemName() +"("+item.getInitScore()+")";
            }
            holder.tv_title_main.setText(mainTitle);
            //检查项目标准名称
            holder.tv_title_child.setText(item.getCheckName());
            // The subtitle row is hidden when checkName is empty so it leaves no blank gap.
            if(TextUtils.isEmpty(item.getCheckName())){
                holder.tv_title_child.setVisibility(View.GONE);
            } else {
                holder.tv_title_child.setVisibility(View.VISIBLE);
            }
            //业务专业分类标签
            String busiBelong = item.getBusiBelong();
            holder.tv_type.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(busiBelong)){
                holder.tv_type.setText(busiBelong);
                holder.tv_type.setVisibility(View.VISIBLE);
            } else {
                holder.tv_type.setVisibility(View.GONE);
            }
            //状态
            String status = item.getStatus();
            // Status values 1 to 5 map to labels and colours; any other value is shown as its raw
            // text, keeping whatever colour the recycled row had before.
            if("1".equals(status)){
                status = "待检查";
                holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
            }else if("2".equals(status)){
                status = "未整改";
                holder.tv_status.setTextColor(Color.parseColor("#38adff"));
            }else if("3".equals(status)){
                status = "检查合格";
                holder.tv_status.setTextColor(Color.parseColor("#999999"));
            }else if("4".equals(status)){
                status = "待验收 ";
                holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
            }else if("5".equals(status)){
                status = "验收合格";
                holder.tv_status.setTextColor(Color.parseColor("#999999"));
            }
            holder.tv_status.setText(status);
            //记录时间（时间得分）
            String date = item.getCheckDate();
            // The score is appended to the check date only when it is present, for example date
            // followed by " 得分：8分".
            if(!TextUtils.isEmpty(item.getScore())){
                date = date + " 得分："+item.getScore()+"分";
            }
            holder.tv_time.setText(date);
            
            //条目点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mStates = item.getStatus();
                    Intent intent = null;
                    // Status "1" opens the input screen; every other status opens the details
                    // screen with the same extras.
                    if("1".equals(mStates)){
                        intent = new Intent(QualityCheckMainActivity.this, QualityCheckInputActivity.class);
                    } else {
                        intent = new Intent(QualityCheckMainActivity.this, QualityDetailsActivity.class);
                    }
                    intent.putExtra("overall", item.getIfOverall());
                    intent.putExtra("status", item.getStatus());
                    intent.putExtra("itemInfo", item.getItemInfo());
                    intent.putExtra("itemName", item.getItemName());
                    intent.putExtra("checkDate", item.getCheckDate());
                    intent.putExtra("initScore", item.getInitScore());
                    intent.putExtra("detailId", item.getDetailId());
                    intent.putExtra("itemId", item.getItemId());
                    // Rows lacking both itemId and checkName always open; all others need isRight.
                    // Request code 111 makes onActivityResult reload the list on return.
                    if( ( TextUtils.isEmpty(item.getItemId()) && TextUtils.isEmpty(item.getCheckName())  )|| isRight){
                        startActivityForResult(intent, 111);
                    } else {
                        showShortToast("您没有访问权限");
                    }
                    
                }
            });
            return convertView;
        }
    }
    
    /**
     * Holds one row's views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private TextView tv_title_main;
        private TextView tv_title_child;
        private TextView tv_type;
        private TextView tv_status;
        private TextView tv_time;
    }
}
