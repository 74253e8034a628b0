/*
 * Lets the user pick one staff member from the CheckStaff rows stored locally through LitePal and
 * returns that person to the calling screen. onCreate loads every stored row into mAllStatffList
 * once. Two views are built from that list: the history list (rows whose sign-history flag is "1")
 * and the search results (rows whose name contains the typed text). mList points at whichever view
 * is on screen, and the adapter always reads mList, so each switch reassigns mList and then
 * notifies the adapter. The confirm button returns the chosen row as a result and marks it as
 * history.
 */
package com.quanotra.property.activity.checklocal;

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
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.CheckStaff;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The three OSS upload callbacks are empty, so upload results never change this screen.
 */
public class CheckStaffChooseActivity extends BaseActivity implements View.OnClickListener, OSSUitls.OSSUploadCallback {
    private TextView btn_searcher;
    private EditText et_search;
    private ListView list_person;
    /**
     * mList, mHistoryList and mSearchList hold references to the same CheckStaff objects as
     * mAllStatffList. A selection flag set in one list therefore shows in the others.
     */
    private static final int GET_SEARCH_STAFF_LIST_CODE = 0x01;
    private List<CheckStaff> mSearchList = new ArrayList<>();  //搜索结果列表
    private List<CheckStaff> mHistoryList = new ArrayList<>();  //历史记录
    private List<CheckStaff> mAllStatffList = new ArrayList<>();  //本地全部人员
    private List<CheckStaff> mList = new ArrayList<>();  //当前显示列表
    private MyApdapter adapter;
    /**
     * The value 2 means search results are showing. Long-press deletion checks this field and only
     * runs while it is 1.
     */
    private int nowListType = 1;  //当前列表显示状态(1:历史)
    private int order = 1;
    private static final int DO_APPROVE_SUBMIT_CODE = 0x02;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_approve_person);
        // Runs before initView, because initView builds the history list from mAllStatffList.
        getLocStaff();
        initView();
    }

    /**
     * Loads every CheckStaff row in a single query. Later history rebuilds reuse this in-memory
     * list rather than querying again.
     */
    private void getLocStaff() {
        List<CheckStaff> findAll = DataSupport.findAll(CheckStaff.class);
        mAllStatffList.addAll(findAll);
    }

    private void initView() {
        order = getIntent().getIntExtra("order",1);
        ((TextView) findViewById(R.id.id_title_center)).setText("人员选择");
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
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");
        list_person = $ListView(R.id.list_person);

        // Keeps only rows whose flag is exactly "1". A null flag or an empty one, as written by
        // deletion, leaves the row out.
        if (mAllStatffList != null && mAllStatffList.size() > 0) {
            for (CheckStaff checkStaff : mAllStatffList) {
                if ("1".equals(checkStaff.getSingnHis())) {
                    mHistoryList.add(checkStaff);
                }
            }
        }

        // mList becomes an alias of mHistoryList rather than a copy. Later changes to the history
        // list are seen by the adapter.
        mList = mHistoryList;
        adapter = new MyApdapter();
        list_person.setAdapter(adapter);
        if (mList == null || mList.size() == 0) {
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
        }
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btn_searcher.setVisibility(View.VISIBLE);
                }

            }
        });
        $LinearLayout(R.id.ll_to_null).setOnClickListener(this);

    }


    /**
     * 关键字搜索列表
     */
    public void getSearchList() {
        // Trimming happens only here. The button checks the untrimmed text, so input of only
        // spaces becomes "", which every name contains, and the full staff list is shown.
        String searchStr = et_search.getText().toString().trim();
        // The results list is cleared and refilled in place, so mList stays the same object across
        // repeated searches.
        mSearchList.clear();
        for (CheckStaff checkStaff : mAllStatffList) {
            if (checkStaff.getStaffName().contains(searchStr)) {
                mSearchList.add(checkStaff);
            }
        }
        nowListType = 2;
        mList = mSearchList;
        adapter.notifyDataSetChanged();

        if (mSearchList.size() == 0) {
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
            $TextView(R.id.tv_no_content).setText("无搜索结果");
        } else {
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
        }
    }

    /**
     * 出错返回请求失败式调用该方法
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Closes any progress dialog and reports a load failure to the user.
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_to_null:
                // Clearing the search box returns to history mode and re-checks whether the
                // empty-state panel should show for the history list.
                et_search.setText("");
                nowListType = 1;
                mList = mHistoryList;
                adapter.notifyDataSetChanged();
                if (mHistoryList.size() == 0) {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                    $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");
                } else {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                }

                break;
            case R.id.btn_searcher:
                // Plain empty text shows a prompt and does not change the list.
                if (!TextUtils.isEmpty(et_search.getText().toString())) {
                    getSearchList();
                } else {
                    showShortToast("请输入搜索姓名");
                }
                break;
            case R.id.id_title_ringht://回传数据到上个页面
                // Returns the first row in the shown list whose selection flag is set. The item
                // click handler allows at most one set flag within mList.
                Boolean havaChoose = false;
                for (CheckStaff staff : mList) {
                    if (staff.getIsChoose()) {
                        havaChoose = true;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The chosen object is placed under "choose_staff" for the caller to read
                        // from the result intent.
                        bundle.putSerializable("choose_staff", staff);
                        intent.putExtras(bundle);
                        staff.setIsChoose(false);
                        Boolean isExist = false;
                        // Duplicates are detected by staffId, not by object identity. Example: if
                        // a row with staffId "7" is already in history, nothing is written.
                        for (CheckStaff staff1:mHistoryList){
                            if(staff1.getStaffId().equals(staff.getStaffId())){
                                isExist = true;
                            }
                        }
                        if(!isExist){
                            // The flag is saved to the database row with this staff's primary key,
                            // so the person appears in history the next time the screen opens.
                            staff.setSingnHis("1");
                            staff.update(staff.getId());
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                        // The break leaves the for loop, so only one staff member is returned. The
                        // next break leaves the switch.
                        break;
                    }
                }
                // Reached only when no row in the current list has its flag set. A selection made
                // in the other list does not count here.
                if (!havaChoose) {
                    showShortToast("请选择人员");
                }
                break;
        }
    }


    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
    }

    /**
     * Binds whatever list mList points at. It has no data of its own, so every row lookup goes
     * through mList.
     */
    class MyApdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CheckStaff getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through ViewHolder tags. Every field is set again on each call so
            // recycled rows do not keep old text or icons.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CheckStaffChooseActivity.this, R.layout.item_search_staff_list, null);
                holder.tv_link_name = (TextView) convertView.findViewById(R.id.tv_link_name);
                holder.tv_link_department = (TextView) convertView.findViewById(R.id.tv_link_department);
                holder.tv_link_work = (TextView) convertView.findViewById(R.id.tv_link_work);
                holder.rb_radio = (ImageView) convertView.findViewById(R.id.rb_radio);
                holder.tv_onJobStatus = (TextView) convertView.findViewById(R.id.tv_onJobStatus);
                holder.iv_onJobStatus = (ImageView) convertView.findViewById(R.id.iv_onJobStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CheckStaff mStaff = getItem(position);
            holder.tv_link_name.setText(mStaff.getStaffName());
            holder.tv_link_department.setText(mStaff.getPositionName());
            holder.tv_link_work.setText(mStaff.getPositionName());      //工作岗位
            // A known status adds a suffix to the name. For example, "on" turns a name into name +
            // "(在岗)". An empty or unknown status leaves the plain name from the line above.
            if (!TextUtils.isEmpty(mStaff.getOnJobStatus())) {
                switch (mStaff.getOnJobStatus()) {
                    case "on":     //在岗
                        holder.tv_link_name.setText(mStaff.getStaffName() + "(在岗)");
                        break;
                    case "out":     //脱岗
                        holder.tv_link_name.setText(mStaff.getStaffName() + "(脱岗)");
                        break;
                    case "busy":     //忙碌
                        holder.tv_link_name.setText(mStaff.getStaffName() + "(忙碌)");
                        break;

                }
            }


            // The radio image only reflects the row's isChoose flag. Changing the selection means
            // changing flags and notifying the adapter.
            if (mStaff.getIsChoose()) {
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_true);
            } else {
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_false);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives single choice with toggling. If row 0 is chosen and row 2 is tapped,
                    // row 0 is cleared and row 2 is set. Tapping row 2 again clears it, leaving
                    // nothing chosen.
                    for (int i = 0; i < mList.size(); i++) {
                        if (i == position) {
                            if (!mList.get(position).getIsChoose()) {
                                mList.get(position).setIsChoose(true);
                            } else {
                                mList.get(position).setIsChoose(false);
                            }
                        } else {
                            mList.get(i).setIsChoose(false);
                        }
                    }
                    adapter.notifyDataSetChanged();

                }
            });
            // Returning true consumes the long press, so the plain click toggle does not also
            // fire.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (nowListType == 1) { //删除历史记录
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(CheckStaffChooseActivity.this);
                        mBuilder.setTitle("温馨提醒");
                        mBuilder.setMessage("确定要删除该条历史记录吗？");
                        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag to an empty string drops the row from the "1"
                                // filter when history is rebuilt. It also saves that change to the
                                // database.
                                mStaff.setSingnHis("");
                                mStaff.update(mStaff.getId());
                                // The list is rebuilt from mAllStatffList. This works because
                                // mStaff is the same object held there, so its cleared flag is
                                // already visible.
                                mHistoryList.clear();
                                for (CheckStaff checkStaff:mAllStatffList){
                                    if("1".equals(checkStaff.getSingnHis())){
                                        mHistoryList.add(checkStaff);
                                    }
                                }
                                // mHistoryList was refilled in place, so this assignment just
                                // makes sure the adapter points at the history view.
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
     * Caches the child views of one inflated row, so findViewById runs only when a row is first
     * created.
     */
    class ViewHolder {
        private TextView tv_link_name;
        private TextView tv_link_department;
        private TextView tv_link_work;
        private TextView tv_onJobStatus;
        private ImageView rb_radio;
        private ImageView iv_onJobStatus;
    }


}
