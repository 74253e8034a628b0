/*
 * Runs a form for creating or editing a work plan item, or a note, with its behaviour chosen by
 * the "type" string in the launching intent. onCreate binds the views, then either fetches the
 * item from the server (editOnlineEvent) or takes a serialized WorkEvent from the intent
 * (editOffEvent), and inputInfo copies it into the fields. The type, staff and date pickers fill
 * workType, responseStaff and the date labels. The OK button validates these values, copies them
 * into workEvent, and then either returns the item in the result intent or posts it to the server.
 * Server replies reach onTextSuccess, keyed by the request code given to each TextHandler.
 */
package com.quanotra.property.activity.workplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.WorkEvent;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlanEventActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the staff picker, matched in onActivityResult.
     */
    private static final int CHOOSE_RESPONSE_PERSON = 101;
    /**
     * Codes attached to each TextHandler so that onTextSuccess can tell which request answered;
     * each has a distinct value, so each switch case maps to exactly one call.
     */
    private static final int ADD_EVENT_CODE = 1;
    private static final int GET_WORK_EVENT_DETAILS_CODE = 3;
    private static final int SUBMIT_NOTE_CODE = 2;
    private EditText edt_plan_name;
    private EditText edt_plan_order;
    private Button btn_ok;
    private TextView tv_work_type;
    private TextView tv_person_liable;
    private String type;
    private TextView tv_start_time;
    private String startTime;
    private TextView tv_end_time;
    private String endTime;
    /**
     * Item being edited; replaced whole by the fetched or passed-in item, otherwise an empty
     * WorkEvent that onClick fills before sending or returning it.
     */
    private WorkEvent workEvent;
    private ChooseTimeUtils chooseTimeUtils;
    private Calendar calendar;
    /**
     * Key of the chosen work type (for example "import" or "base"), sent as itemType, while
     * tv_work_type shows only the label.
     */
    private String workType;
    /**
     * Responsible staff, set by the staff picker or rebuilt from the loaded item in inputInfo; its
     * id and name are read on save.
     */
    private Staff responseStaff;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_event);
        type = getIntent().getStringExtra("type");
        chooseTimeUtils = new ChooseTimeUtils();
        calendar = Calendar.getInstance();
        // Views must be bound before inputInfo runs for editOffEvent below, because inputInfo
        // writes into them.
        initView();
        // Starts with an empty item so the add modes have something to fill; editOffEvent replaces
        // it at once, and editOnlineEvent replaces it when the fetch returns.
        workEvent = new WorkEvent();
        if ("editOnlineEvent".equals(type)) {
            // Asynchronous: the fields stay empty until the GET_WORK_EVENT_DETAILS_CODE reply
            // reaches onTextSuccess.
            getEventInfo();
        }
        if ("editOffEvent".equals(type)) {
            // This mode expects the caller to put a serialized WorkEvent under the "workEvent"
            // extra.
            workEvent = (WorkEvent) getIntent().getExtras().getSerializable("workEvent");
            inputInfo();
        }
    }

    public void getEventInfo(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // The token is added only when a user is cached; otherwise the request goes out with the
        // base params alone.
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jp = new JsonParam();
        jp.put("itemId", getIntent().getStringExtra("itemId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/oa/workPlan/getWorkItemInfo", params, new TextHandler(GET_WORK_EVENT_DETAILS_CODE, this));
    }

    /**
     * Sends the item as a single work item under the planId and itemId taken from the intent. It
     * reads responseStaff, so it must run only after onClick has confirmed that a responsible
     * person was chosen.
     */
    public void submitEvent() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }

        JsonParam jp = new JsonParam();
        jp.put("planId", getIntent().getStringExtra("planId"));
        jp.put("itemId", getIntent().getStringExtra("itemId"));
        jp.put("itemType", workEvent.getItemType());
        jp.put("itemSDate", workEvent.getItemSDate());
        jp.put("itemEDate", workEvent.getItemEDate());
        jp.put("personId", responseStaff.getStaffId());
        jp.put("itemName", workEvent.getItemName());
        jp.put("itemContent", workEvent.getItemContent());
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/oa/workPlan/submitWorkItem", params, new TextHandler(ADD_EVENT_CODE, this));
    }

    /**
     * Posts the item as a whole plan of type "Note" holding a one-element workItemList. Unlike
     * submitEvent, it takes the person id from workEvent, which onClick copies from responseStaff
     * just before calling this.
     */
    public void submitNote() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("planType", "Note");
        params.put("simpleArgs", jsonParam);
        JSONArray workItemList = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemType", workEvent.getItemType());
            jsonObject.put("personId", workEvent.getPersonStaff());
            jsonObject.put("personStaffName", workEvent.getPersonStaffName());
            jsonObject.put("itemSDate", workEvent.getItemSDate());
            jsonObject.put("itemEDate", workEvent.getItemEDate());
            jsonObject.put("itemName", workEvent.getItemName());
            jsonObject.put("itemContent", workEvent.getItemContent());
            workItemList.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("workItemList", workItemList);
        HttpClientUtils.newClient().post("https://app.example/rest/oa/workPlan/submitWorkPlan", params, new TextHandler(SUBMIT_NOTE_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The dialog is dismissed before the reply is checked, so a rejected reply also clears it.
        dismissProgressDialog();
        Gson gson = new Gson();
        // The cases run only when BaseActivity's httpRequest accepts the reply; otherwise no
        // branch here reacts and the screen stays open.
        if (httpRequest(gson, responseString)) {
            switch (requestCode) {
                case ADD_EVENT_CODE:
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case SUBMIT_NOTE_CODE:
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case GET_WORK_EVENT_DETAILS_CODE:
                    // The fetched item arrives wrapped in ResultList; its resultEntity replaces
                    // workEvent and is shown through inputInfo.
                    ResultList<WorkEvent> result = gson.fromJson(responseString, new TypeToken<ResultList<WorkEvent>>(){}.getType());
                    workEvent = result.getResultEntity();
                    inputInfo();
                    break;
            }
        }
    }

    /**
     * The title defaults to adding an item and switches to the note title for addNote; the back
     * area and every picker view route their clicks to onClick.
     */
    private void initView(){
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("新增事项");
        if ("addNote".equals(type)) {
            id_title_center.setText("便签");
        }
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        edt_plan_name = $EditText(R.id.edt_plan_name);
        edt_plan_order = $EditText(R.id.edt_plan_order);
        tv_work_type = $TextView(R.id.tv_work_type);
        tv_work_type.setOnClickListener(this);
        tv_person_liable = $TextView(R.id.tv_person_liable);
        tv_person_liable.setOnClickListener(this);
        tv_start_time = $TextView(R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time = $TextView(R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

    }

    /**
     * Copies workEvent into the views and the picker state, so pressing OK without new choices
     * resubmits the loaded type key and staff unchanged.
     */
    public void inputInfo(){
        edt_plan_name.setText(workEvent.getItemName());
        edt_plan_order.setText(workEvent.getItemContent());
        workType = workEvent.getItemType();
        //这里用的后台名称
        tv_work_type.setText(workEvent.getItemTypeName());
        responseStaff = new Staff();
        responseStaff.setStaffId(workEvent.getPersonStaff());
        responseStaff.setStaffName(workEvent.getPersonStaffName());
        tv_person_liable.setText(workEvent.getPersonStaffName());
        tv_start_time.setText(workEvent.getItemSDate());
        tv_end_time.setText(workEvent.getItemEDate());
    }

    /**
     * Offers two fixed types: the key goes to workType for submission, and the label goes to the
     * view, which onClick also stores as itemTypeName.
     */
    public void showChooseType() {
        List<SelectorInfo> selectorInfoList = new ArrayList<>();
        selectorInfoList.add(new SelectorInfo("import", "重点工作"));
        selectorInfoList.add(new SelectorInfo("base", "日常工作"));
        PopupSelectWindow.showItem(this, selectorInfoList, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                workType = key;
                tv_work_type.setText(value);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so the previous staff is kept.
        if (resultCode == RESULT_OK && requestCode == CHOOSE_RESPONSE_PERSON) {
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The picker returns the chosen Staff under the "choose_staff" extra.
                responseStaff = (Staff) extras.getSerializable("choose_staff");
                tv_person_liable.setText(responseStaff.getStaffName());
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Checks run in screen order and stop at the first failing field, showing that
                // field's message.
                if (TextUtils.isEmpty(edt_plan_name.getText().toString().trim())) {
                    showShortToast("请输入计划事项名称");
                    return;
                }
                if (TextUtils.isEmpty(tv_work_type.getText().toString().trim())) {
                    showShortToast("请选择工作类型");
                    return;
                }
                if (TextUtils.isEmpty(tv_person_liable.getText().toString().trim())) {
                    showShortToast("请选择责任人");
                    return;
                }
                if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
                    showShortToast("请选择开始时间");
                    return;
                }
                if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
                    showShortToast("请选择结束时间");
                    return;
                }
                // Both dates are compared as yyyy-MM-dd strings; a true result is treated as an
                // end date earlier than the start date, and the save is refused, as the toast
                // says.
                boolean timeCompare = DateTimeHelper.timeCompare(tv_start_time.getText().toString().trim(),
                        tv_end_time.getText().toString().trim(), "yyyy-MM-dd");
                if (timeCompare) {
                    showShortToast("结束时间不得小于开始时间");
                    return;
                }
                if (TextUtils.isEmpty(edt_plan_order.getText().toString().trim())) {
                    showShortToast("请输入计划事项目标");
                    return;
                }
                // workEvent is overwritten only after every check passes, so a rejected attempt
                // leaves it as it was loaded.
                workEvent.setItemName(edt_plan_name.getText().toString().trim());
                workEvent.setItemType(workType);
                workEvent.setPersonStaff(responseStaff.getStaffId());
                workEvent.setPersonStaffName(responseStaff.getStaffName());
                workEvent.setItemTypeName(tv_work_type.getText().toString().trim());
                workEvent.setItemSDate(tv_start_time.getText().toString().trim());
                workEvent.setItemEDate(tv_end_time.getText().toString().trim());
                workEvent.setItemContent(edt_plan_order.getText().toString().trim());
                // The offline modes hand the item back to the caller under "workEvent" and close
                // without any request.
                if ("addEvent".equals(type) || "editOffEvent".equals(type)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("workEvent", workEvent);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // The online modes post the item and close only when onTextSuccess sees success; a
                // type matching none of these branches saves nothing.
                if ("addNote".equals(type)) {
                    submitNote();
                }
                if ("editOnlineEvent".equals(type) || "editAddEvent".equals(type)) {
                    submitEvent();
                }
                break;
            case R.id.tv_work_type:
                showChooseType();
                break;
            case R.id.tv_person_liable:
                Intent intentResponse = new Intent(this, ApproveStaffChooseActivity.class);
                startActivityForResult(intentResponse, CHOOSE_RESPONSE_PERSON);
                break;
            case R.id.tv_start_time:
                // The tapped view is passed to the day picker, and whatever text that view then
                // holds is what the checks and the save read.
                chooseTimeUtils.showChooseDay(this, tv_start_time);
                break;
            case R.id.tv_end_time:
                chooseTimeUtils.showChooseDay(this, tv_end_time);
                break;
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
