/*
 * Shows the punch-in and punch-out detail of one attendance day and offers follow-up actions.
 * onCreate takes the ClockResult passed under "clock", and initView wires the buttons and calls
 * refresh so the passed summary appears at once. initData then requests the full record by
 * attendId, and a successful response replaces clock, calls refresh again and fills the extra-info
 * text. The retroactive, leave and out-work buttons open other screens for a result, and any
 * RESULT_OK return reloads the record through initData.
 */
package com.quanotra.property.activity.clock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.leave.LeaveAddActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.outwork.AddOutWorkActivity;
import com.quanotra.property.entity.ClockResult;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ClockInfomationActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_attend_info;

    /**
     * Tags the detail request so onTextSuccess can route its response.
     */
    private static final int GET_CLOCK_HISTORY_CODE = 1;
    /**
     * Starts as the extra from the list screen and is replaced by the server's entity on success;
     * the current value is what gets passed on to AddRetroactiveActivity.
     */
    private ClockResult clock;

    private Button btn_out_work;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_infomation);
        // Requires the caller to supply extras containing a ClockResult under "clock"; getExtras()
        // on an intent without extras returns null.
        clock = (ClockResult) getIntent().getExtras().get("clock");

        // initView must run before initData, because refresh inside it needs both the views and
        // clock to exist.
        initView();
        initData();
    }

    /**
     * Sends tokenId and a JSON simpleArgs with the day's attendId. No progress dialog is shown, so
     * the passed summary stays on screen until the response arrives.
     */
    private void initData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam js = new JsonParam();
        js.put("attendId", clock.getAttendId());
        params.put("simpleArgs", js);
        System.out.println(params.toString());
        HttpClientUtils.newClient().post("https://wyapp.example/rest/wy/clock/getAttendStaffInfo", params, new TextHandler(GET_CLOCK_HISTORY_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();

        switch (requestCode) {
            case GET_CLOCK_HISTORY_CODE:
                ResultList<ClockResult> result = gson.fromJson(responseString, new TypeToken<ResultList<ClockResult>>() {
                }.getType());
                // Same result-code handling as the history screen: 1 is success, -3 broadcasts
                // ACTION_LINKLIST with tab=close and finishes, and anything else shows the
                // server's message.
                if (result.getResultCode() == 1) {
                    clock = result.getResultEntity();
                    refresh();
                    // The expand info must be non-null. Items are joined with a blank line between
                    // them and a single newline after the last, so ["a","b"] becomes "a\n\nb\n".
                    List<String> attendExpandInfo = result.getResultEntity().getAttendExpandInfo();
                    if (attendExpandInfo.size() > 0) {
                        tv_attend_info.setVisibility(View.VISIBLE);
                    }
                    String str = "";
                    for (int i = 0; i < attendExpandInfo.size(); i++) {
                        if (i < attendExpandInfo.size() - 1) {
                            str = str + attendExpandInfo.get(i) + "\n\n";
                        } else {
                            str = str + attendExpandInfo.get(i) + "\n";
                        }
                    }
                    tv_attend_info.setText(str);

                } else if (-3 == result.getResultCode()) {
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

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("打卡明细");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_attend_info = $TextView(R.id.tv_attend_info);
        btn_out_work = $Button(R.id.btn_out_work);
        btn_out_work.setOnClickListener(this);
        refresh();

    }

    public void refresh() {
        // Shows the retroactive button when either punch is status "3" and hides it otherwise, then
        // hides it again when both are "3". For example, in "3" with out "1" keeps it visible, while
        // in "3" with out "3" hides it.
        if ("3".equals(clock.getPunchinStatus()) || "3".equals(clock.getPunchoutStatus())) {
            $Button(R.id.btn_retroactive).setVisibility(View.VISIBLE);
            $Button(R.id.btn_retroactive).setOnClickListener(this);
        } else {
            $Button(R.id.btn_retroactive).setVisibility(View.GONE);
        }
        // The leave button appears only when attendStatus is "2" and attendType is "1".
        if ("2".equals(clock.getAttendStatus()) && "1".equals(clock.getAttendType())) {
            $Button(R.id.btn_leave).setVisibility(View.VISIBLE);
        } else {
            $Button(R.id.btn_leave).setVisibility(View.GONE);
        }
        if (("3".equals(clock.getPunchinStatus()) && "3".equals(clock.getPunchoutStatus()) || ("1".equals(clock.getPunchinStatus()) && "1".equals(clock.getPunchoutStatus())))) {
            $Button(R.id.btn_retroactive).setVisibility(View.GONE);
        }
        $TextView(R.id.tv_data).setText(clock.getAttendDate() + "(" + clock.getAttendWeekDay() + ")" + "考勤记录");
        if (!TextUtils.isEmpty(clock.getClassEndTime())) {
            $TextView(R.id.tv_time).setText("班次" + clock.getClassBeginTime() + "至" + clock.getClassEndTime());
        } else {
            $TextView(R.id.tv_time).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(clock.getPunchinTime())) {
            $TextView(R.id.tv_work_in_time).setText(clock.getPunchinTime());
        } else
            $TextView(R.id.tv_work_in_time).setText("无");
        if (!TextUtils.isEmpty(clock.getPunchoutTime())) {
            $TextView(R.id.tv_work_out_time).setText(clock.getPunchoutTime());
        } else
            $TextView(R.id.tv_work_out_time).setText("无");
        // The leave listener is attached on every refresh whether or not the button was made
        // visible above.
        $Button(R.id.btn_leave).setOnClickListener(this);
        clock.getAttendDesc();
        // Both statuses must be numeric strings; Integer.valueOf throws NumberFormatException on
        // null or non-numeric text.
        int inStatus = Integer.valueOf(clock.getPunchinStatus());
        int outStatus = Integer.valueOf(clock.getPunchoutStatus());
        // Values outside 1 to 4 leave the status button with whatever background and text it
        // already had.
        switch (inStatus) {
            case 1: //正常 
                $Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_nomal_shape);
                $Button(R.id.btn_in_type).setText("正常");
                break;
            case 2: //迟到
                $Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
                $Button(R.id.btn_in_type).setText("迟到");
                break;
            case 3: //缺卡
                $Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
                $Button(R.id.btn_in_type).setText("缺卡");
                break;
            case 4: //补签
                $Button(R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
                $Button(R.id.btn_in_type).setText("补签");
                break;
        }
        switch (outStatus) {
            case 1: //正常
                $Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_nomal_shape);
                $Button(R.id.btn_out_type).setText("正常");
                break;
            case 2: //早退
                $Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_leave_early_shape);
                $Button(R.id.btn_out_type).setText("早退");
                break;
            case 3: //缺卡
                $Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
                $Button(R.id.btn_out_type).setText("缺卡");
                break;
            case 4: //补签
                $Button(R.id.btn_out_type).setBackgroundResource(R.drawable.btn_late_shape);
                $Button(R.id.btn_out_type).setText("补签");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code reloads the record on RESULT_OK, so the out-work, retroactive and leave
        // returns are all treated alike.
        if (resultCode == RESULT_OK)
            initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_out_work:
                Intent intentWork = new Intent(this, AddOutWorkActivity.class);
                // Request code 222 is shared with the retroactive screen; onActivityResult never
                // checks which one returned.
                startActivityForResult(intentWork, 222);
                break;
            case R.id.btn_retroactive:
                Intent intent = new Intent(ClockInfomationActivity.this, AddRetroactiveActivity.class);
                Bundle mBundle = new Bundle();
                // Passes the current, possibly server-refreshed, record rather than the one
                // originally received from the list.
                mBundle.putSerializable("clock", clock);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 222);
                break;
            case R.id.btn_leave: //请假
                Intent intent1 = new Intent(ClockInfomationActivity.this, LeaveAddActivity.class);
                startActivityForResult(intent1, 111);
                break;
        }
    }
}
