/*
 * Lets the user choose at most one staff member, either from a history of earlier choices stored
 * locally with LitePal or from a server search by name. mList is the only list the adapter reads.
 * It is switched between mHistoryList and mSearchList, and nowListType records which one is
 * showing. Tapping a row makes it the only chosen row. The title-bar confirm button then saves
 * that staff to history if its staffId is new and, depending on the "order" extra, either returns
 * it to the caller or uploads images and submits an approval. Both server responses come back
 * through onTextSuccess or onTextFailure, keyed by request code.
 */
package com.quanotra.property.activity.approve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Implements OSSUitls.OSSUploadCallback, but its three callback methods have empty bodies, so
 * upload progress and results reach this screen only through the list that asyncUploadFiles
 * returns.
 */
public class ApproveStaffChooseActivity extends BaseActivity implements View.OnClickListener , OSSUitls.OSSUploadCallback{
    private ListView list_person;
    private EditText et_search;
    private TextView tv_record;
    private TextView btn_searcher;

    /**
     * Request codes handed to TextHandler so that onTextSuccess can tell the staff-search response
     * from the approval-submit response.
     */
    private final static int GET_SEARCH_STAFF_LIST_CODE = 1;//查询记录列表
    private final static int DO_APPROVE_SUBMIT_CODE = 2;//审批提交

    private MyApdapter adapter;
    private List<Staff> mSearchList = new ArrayList<>();//查询结果
    private List<Staff> mHistoryList = new ArrayList<>();//历史记录
    /**
     * After initView this is always one of the two lists above, never a copy. setIsChoose on an
     * item here therefore also marks the same object in mHistoryList or mSearchList.
     */
    private List<Staff> mList = new ArrayList<>();//当前列表

    /**
     * Read only by the long-press handler, so deleting a history entry is offered only while the
     * history list is showing.
     */
    private int nowListType = 1;//1显示的历史记录 2 显示的查询结果
    /**
     * Set from the "order" extra, defaulting to 1. The confirm button submits an approval only
     * when this is 2; any other value returns the chosen staff to the caller.
     */
    private int order = 1;//1 选人返回 2 审批流程选人
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_person);
        initView();
    }

    private void initView() {
        order = getIntent().getIntExtra("order",1);
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("人员选择");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setText("确定");
        $TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

        btn_searcher = $TextView(R.id.btn_searcher);
        btn_searcher.setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);//键盘回车键设为发送
        tv_record = $TextView(R.id.tv_record);
        list_person = $ListView(R.id.list_person);

        //初始化历史姓名列表
        List<Staff> mPositionList = DataSupport.findAll(Staff.class);
        // findAll returns every Staff row LitePal has stored, and these rows are the history
        // because confirm saves each newly chosen staff. With no rows, the empty-state layout is
        // shown straight away.
        if(mPositionList!= null && mPositionList.size()>0){
            mHistoryList.addAll(mPositionList);
        }else{
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
        }
        // The adapter starts on the history list, which matches nowListType's initial value of 1.
        mList =mHistoryList;

        adapter = new MyApdapter();
        list_person.setAdapter(adapter);

        // The search button is only ever made visible here and is never hidden again.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btn_searcher.setVisibility(View.VISIBLE);
                }
            }
        });

        //清空查询结果，返回历史查询
        $Button(R.id.btn_to_null).setOnClickListener(this);
    }

    /**
     * 请求查询结果
     */
    public void getSearchList(){
        // Always asks for page 1, with the search box text as simpleParam. The reply is handled in
        // onTextSuccess under GET_SEARCH_STAFF_LIST_CODE.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page","1");
        params.put("simpleParam",et_search.getText().toString());
        HttpClientUtils.newClient().post("https://api.estate.example/rest/wy/work/public/getStaffList", params,
                new TextHandler(GET_SEARCH_STAFF_LIST_CODE, this));
    }

    /**
     * 网络请求成功
     * @param requestCode 请求码
     * @param headers header
     * @param responseString 请求结果
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        switch (requestCode){
            case GET_SEARCH_STAFF_LIST_CODE:
                // The full parameterized type is passed through a TypeToken because generic
                // erasure would otherwise leave Gson without the Staff element type.
                ResultList<Staff> result = gson.fromJson(responseString, new TypeToken<ResultList<Staff>>() {}.getType());
                if(result.getResultCode() == 1){
                    // The new results replace any earlier search, and mList is repointed before
                    // notifyDataSetChanged so the adapter redraws from them. tv_record stays
                    // hidden until btn_to_null shows it again.
                    mSearchList = result.getResultList();
                    nowListType=2;
                    mList = mSearchList;
                    adapter.notifyDataSetChanged();
                    tv_record.setVisibility(View.GONE);
                    // The same empty-state layout serves both lists. Only its text differs, so
                    // each branch must set it again.
                    if(mSearchList.size() == 0){
                        $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_no_content).setText("无搜索结果");
                    }else{
                        $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                    }
                }else if(-3 == result.getResultCode()){
                    // A result code of -3 shows no message. It broadcasts ACTION_LINKLIST with
                    // tab=close and closes this screen; the submit response below handles -3 the
                    // same way.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(result.getResultMsg());
                }
                break;
            case DO_APPROVE_SUBMIT_CODE:
                // Only the code and message of the submit response are read, so the entity type is
                // left as a wildcard.
                ResultList<?> result2 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {}.getType());
                if(result2.getResultCode() == 1){
                    // On success the approval-passed screen is opened and this one finishes with
                    // RESULT_OK but no data, unlike order 1, which returns the staff.
                    Intent intent = new Intent(this,ApprovePassActivity.class);
                    startActivity(intent);
                    setResult(Activity.RESULT_OK);
                    finish();
                }else if(-3 == result2.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(result2.getResultMsg());
                }
                break;
        }
    }

    /**
     * 网络请求失败
     * @param requestCode 请求码
     * @param headers header
     * @param responseString 请求结果
     * @param throwable 请求异常
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Serves both requests. Only the submit path shows a progress dialog, so the dismiss
        // matters there.
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    /**
     * 点击事件
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.id_title_left:
                finish();
                break;
            //返回历史查询记录
            case R.id.btn_to_null:
                // Returns to history mode. The search text, list pointer, nowListType and
                // empty-state text are all reset together so the long-press delete lines up with
                // what is shown.
                tv_record.setVisibility(View.VISIBLE);
                et_search.setText("");
                nowListType=1;
                mList = mHistoryList;
                adapter.notifyDataSetChanged();
                if(mHistoryList.size() == 0){
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                    $TextView(R.id.tv_no_content).setText("无历史记录");
                }else{
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                }
                break;
            //点击搜索按钮
            case R.id.btn_searcher:
                // TextUtils.isEmpty rejects only an empty string, so a query of just spaces is
                // still sent.
                if(!TextUtils.isEmpty(et_search.getText().toString()))
                getSearchList();
                else
                showShortToast("请输入搜索姓名");
                break;
            //点击导航栏按钮
            case R.id.id_title_ringht:
                // Scans only the list now shown for a chosen staff. The break at the end of the
                // inner block leaves the for loop after the first match, so at most one staff is
                // acted on, and havaChoose then decides whether to prompt.
                Boolean havaChoose = false;
                for(Staff staff : mList){
                    if(staff.getIsChoose()){
                        havaChoose =true;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("choose_staff",staff);
                        intent.putExtras(bundle);
                        // Clearing the flag makes the row show as unchosen if this screen stays
                        // open, for example after a failed upload or a rejected submit.
                        staff.setIsChoose(false);

                        Boolean isExist=false;
                        // Staff are matched on staffId, not object identity, because search
                        // results are new objects even when the same person is already in history.
                        for(Staff staff1 : mHistoryList){
                            if(staff1.getStaffId().equals(staff.getStaffId())){
                                isExist = true;
                            }
                        }
                        // Saves to LitePal only. mHistoryList in memory is not updated here, so
                        // the new entry appears the next time initView or a delete reloads from
                        // the database.
                        if(!isExist) staff.save();

                        if(order==2){
                            showProgressDialog("");
                            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
                            params.put("approveUser", staff.getStaffId());
                            params.put("approveUserName",staff.getStaffName());
                            params.put("tokenId", APPCache.user.getTokenId());
                            // taskId, the approval result type and the comment all come unchanged
                            // from the extras of the calling screen.
                            params.put("taskId",getIntent().getStringExtra("taskId"));
                            params.put("approveResult",getIntent().getStringExtra("type"));
                            params.put("approveComment",getIntent().getStringExtra("approveComment"));//审批意见
                            List<String> dataList = getIntent().getStringArrayListExtra("imgList");
                            //上传文件
                            if(dataList.contains("000000")){
                                // List.remove(Object) drops only the first matching entry.
                                dataList.remove("000000");
                            }
                            // Uploads to the first entry of OSSUitls.addressArr. The returned list
                            // is compared by size: if 3 paths go in and 2 come back, a toast is
                            // shown and the break leaves the loop without sending the submit
                            // request.
                            List<String> imgList = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
                            if (imgList.size() < dataList.size()) {
                                dismissProgressDialog();
                                showShortToast("上传失败");
                                break;
                            }
                            if(imgList != null || imgList.size()>0 ){
                                // The uploaded file paths are sent as JSON text under filePaths.
                                params.put("filePaths", JsonList.toJsonList(imgList));
                            }
                            // The reply arrives in onTextSuccess under DO_APPROVE_SUBMIT_CODE.
                            HttpClientUtils.newClient().post("https://api.estate.example/rest/wy/work/approve/doApproveSubmit", params,
                                    new TextHandler(DO_APPROVE_SUBMIT_CODE, this));
                        }else{
                            // Returns the chosen staff to the caller as a Serializable under
                            // "choose_staff".
                            setResult(Activity.RESULT_OK,intent);
                            finish();
                        }
                        break;
                    }
                }
                if(!havaChoose){
                    showShortToast("请选择人员");
                }
                break;
        }
    }

    /**
     * 查询记录列表适配器
     */
    class MyApdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Counts whichever list mList points to at the moment, so reassigning mList and
            // calling notifyDataSetChanged is enough to switch lists.
            return mList.size();
        }

        @Override
        public Staff getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(ApproveStaffChooseActivity.this, R.layout.item_search_staff_list, null);
                holder.tv_link_name = (TextView) convertView.findViewById(R.id.tv_link_name);
                holder.tv_link_department = (TextView) convertView.findViewById(R.id.tv_link_department);
                holder.tv_link_work = (TextView) convertView.findViewById(R.id.tv_link_work);
                holder.rb_radio = (ImageView) convertView.findViewById(R.id.rb_radio);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            //填充数据
            final Staff mStaff = getItem(position);
            holder.tv_link_name.setText(mStaff.getStaffName());
            holder.tv_link_department.setText(mStaff.getPositionName());
            holder.tv_link_work.setText(mStaff.getPositionName());
            // The radio image mirrors the isChoose flag, which is the only selection state;
            // nothing else records which row is chosen.
            if(mStaff.getIsChoose()){
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_true);
            }else{
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_false);
            }

            //点击item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tapped row and clears every other row, so at most one row is
                    // chosen. With row 1 chosen, tapping row 2 unchecks 1 and checks 2; tapping
                    // row 2 again leaves no row chosen.
                    for(int i=0 ; i<mList.size(); i++){
                        if(i==position){
                            if(!mList.get(position).getIsChoose()){
                                mList.get(position).setIsChoose(true);
                            }else{
                                mList.get(position).setIsChoose(false);
                            }
                        }else{
                            mList.get(i).setIsChoose(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            //设置长按
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true even when nothing is offered, which consumes the long press so
                    // the row's click does not also fire.
                    if(nowListType == 1){
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(ApproveStaffChooseActivity.this);
                        mBuilder.setTitle("温馨提醒");
                        mBuilder.setMessage("确定要删除该条历史记录吗？");
                        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses mHistoryList directly because nowListType 1 means mList is
                                // mHistoryList, so the position refers to the same entry. Deletion
                                // goes by the LitePal row id, and the list is then reloaded from
                                // the database so memory matches storage.
                                DataSupport.delete(Staff.class,mHistoryList.get(position).getId());
                                List<Staff> mPositionList = DataSupport.findAll(Staff.class);
                                // clear and addAll keep the same list object, so any code still
                                // holding mHistoryList sees the reloaded entries.
                                mHistoryList.clear();
                                if(mPositionList!= null && mPositionList.size()>0){
                                    mHistoryList.addAll(mPositionList);
                                }
                                mList = mHistoryList;
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mBuilder.create();
                        mBuilder.show();
                    }

                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views so a recycled row can be refilled without looking them up again.
     */
    class ViewHolder{
        private TextView tv_link_name;//姓名
        private TextView tv_link_department;//部门
        private TextView tv_link_work;//职位
        private ImageView rb_radio;
    }

    /**
     * Upload progress is not shown; the confirm handler judges an upload only by how many paths
     * asyncUploadFiles returns.
     */
    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
    }

}
