/*
 * Loads a task's table data from the server and draws it as a TableLayout built in code. initView
 * sets the title from the "title" extra and calls getTableData, which posts the "taskId" extra
 * with type "table". onTextSuccess parses the reply as a list of string arrays, keeps it in
 * mTableList, takes the column count from the first array, and calls appendNewRow to add one
 * TableRow per array. Row 0 is styled as a header, and tapping any cell shows its full text in a
 * popup while the window behind it is dimmed.
 */
package com.quanotra.property.activity.approve;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ApproveTableActivity extends BaseActivity implements View.OnClickListener{
    private static final int GET_TASK_EXTRA_CODE = 1;//获取任务表格数据

    private TableLayout tl_table;
    /**
     * Each element is one table row. Element 0 is the header, and its length sets the column count
     * for every row.
     */
    private List<String[]> mTableList;
    private ListView list_count;
    /**
     * Column count taken from the header row in onTextSuccess; appendNewRow must not run before it
     * is set.
     */
    private int fistNum;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_table);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(getIntent().getStringExtra("title"));
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tl_table = (TableLayout) findViewById(R.id.tl_table);
        getTableData();
    }

    /**
     * 获取表格详情
     */
    private void getTableData(){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("taskId",getIntent().getStringExtra("taskId"));
        jp.put("type","table");
        // taskId and type are nested inside one JsonParam sent as simpleArgs rather than as
        // separate top-level params.
        params.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://api.estate.example/rest/wy/work/approve/getTaskExtraData", params,
                new TextHandler(GET_TASK_EXTRA_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Closes the dialog opened in getTableData before the response is examined.
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("tag",responseString);
        ResultList<List<String[]>> mResult;
        try
        {
            //检测表格数据是否错误，或不为list
            mResult = gson.fromJson(responseString,  new TypeToken<ResultList<List<String[]>>>() {}.getType());
        }catch(Exception e)
        {
            showShortToast("数据异常");
            return;
        }
        // Gson returns null for an empty response string, which lands here rather than in the
        // catch.
        if(mResult == null){
            showShortToast("数据异常");
        }else if(mResult.getResultCode() == 1){
            if(mResult.getResultEntity() instanceof List<?>){
                ResultList<List<String[]>> result = gson.fromJson(responseString,  new TypeToken<ResultList<List<String[]>>>() {}.getType());
                mTableList= result.getResultEntity();
                // A null or empty entity finishes the screen with a "无数据" toast instead of drawing
                // an empty table.
                if(mTableList != null && mTableList.size() >0){
                    // For a header of three names, fistNum is 3, and every later row gets exactly
                    // three cells.
                    fistNum = mTableList.get(0).length;
                    appendNewRow();
                }else{
                    finish();
                    showShortToast("无数据");
                }
            }else{
                finish();
                showShortToast("无数据");
            }
        }else if(-3 == mResult.getResultCode()){
            // A result code of -3 shows no message. It broadcasts ACTION_LINKLIST with tab=close
            // and closes the screen.
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        }else{
            showShortToast(mResult.getResultMsg());
        }
    }

    private void appendNewRow()
    {
        for (int i = 0; i < mTableList.size() ; i++)
        {
            TableRow row = new TableRow(this);

            for (int j = 0; j < fistNum ; j++)
            {
                TextView textView = new TextView(this);
                textView.setGravity(Gravity.CENTER);
                // Minimum cell width depends only on column count: full screen width for 1 column,
                // half for 2, a third for anything else. On a 1080-pixel-wide screen, 4 columns
                // each get at least 360, 1440 in total.
                if(fistNum == 2){
                    textView.setMinWidth(APPUtils.getWidth(this)/2);
                }else if(fistNum == 1){
                    textView.setMinWidth(APPUtils.getWidth(this));
                }else{
                    textView.setMinWidth(APPUtils.getWidth(this)/3);
                }
                // The first column of data rows is left-aligned, overriding the centering set
                // above; header cells and the other columns stay centered.
                if(j == 0 && i != 0 ){
                    textView.setGravity(Gravity.LEFT);
                }else{
                    textView.setGravity(Gravity.CENTER);
                }
                // Row 0 gets header styling with 15 pixels of vertical padding; all other rows use
                // the normal cell background and text colour.
                if(i==0){
                    textView.setPadding(0, 15, 0, 15);
                    textView.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                    textView.setTextColor(getResources().getColor(R.color.white));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.black_de));
                    textView.setBackgroundResource(R.drawable.bg_city_search_normal);
                }
                // Rows shorter than the header are padded with empty cells, and values past the
                // header's length are dropped. With a header of 3 and a row ["a"], the cells are
                // "a", "", "".
                final String message = j < mTableList.get(i).length ? mTableList.get(i)[j] : "";
                textView.setText(message);
                // Each cell's popup shows the exact text captured for that cell, so long values
                // cut off by the cell width can still be read.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = View.inflate(ApproveTableActivity.this, R.layout.popuwindow_approve_table_text, null);
                        TextView tv_details = $TextView(view,R.id.tv_details);
                        tv_details.setText(message);
                        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popupWindow.setFocusable(true);
                        // Tapping outside the popup dismisses it, which triggers the listener
                        // below.
                        popupWindow.setOutsideTouchable(true);//设置点击空白处popuwindow消失
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        popupWindow.showAtLocation($LinearLayout(R.id.ll_main), Gravity.CENTER, 0, 0);
                        // Dims this window to 0.7 alpha while the popup is open; the dismiss
                        // listener restores it to 1, so every way of closing the popup undoes the
                        // dim.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.7f;
                        getWindow().setAttributes(lp);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);
                            }
                        });
                    }
                });
                row.addView(textView);
            }
            // Rows are added in list order, so the header row always ends up at the top.
            tl_table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 点击事件
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        // Only the title-bar back area is registered with this listener, and it just closes the
        // screen.
        switch(v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }

}
