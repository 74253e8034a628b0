/*
 * Shows one staff member's monthly attendance summary and its list of irregular days. onCreate
 * works out the current and previous month strings, and getClockHistory posts the chosen month to
 * the server. onTextSuccess then fills the per-category counters and hands the day list to
 * MisingAdapter. The counters are reset by toBegin before every parse, so a category missing from
 * a response shows zero instead of the previous month's value. A radio button switches between the
 * two precomputed months, each switch sending a fresh request, and tapping a list row opens
 * ClockInfomationActivity with that day's ClockResult.
 */
package com.quanotra.property.activity.clock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ClockHistory;
import com.quanotra.property.entity.ClockResult;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the title bar's back area; the month label and list rows
 * have their own handling.
 */
public class ClockHistoryActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_month_clock;
    private ClockHistory history;
    /**
     * Tags the request in TextHandler so onTextSuccess can route the response; it is the only code
     * this activity handles.
     */
    private static final int GET_CLOCK_HOURS_HISTORY_CODE = 0;
    private ListView lv_missing_card_history;

    /**
     * Holds the entity of the last successful response; mMissingList is taken from it and read
     * live by MisingAdapter.
     */
    private ClockHistory clockHistory;
    private List<ClockResult> mMissingList;
    /**
     * Both month strings are computed once in onCreate, so an activity left open across a month
     * boundary keeps requesting the old months.
     */
    private String nowMouth;
    private String lastMouth;
    private String nowDay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_history_new);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the raw value already equals the previous month's
        // one-based number: in March it is 2, which builds "year-2", February.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        nowMouth = DateTimeHelper.getNowMonth();
        // In January the raw value is 0, which is not a valid month, so it rolls back to month 12
        // of the year before.
        if (month == 0) {
            year -= 1;
            month = 12;
        }

        // The concatenation gives an unpadded month such as "2", so the string is parsed and
        // reformatted through DateTimeHelper with the same yyyy-MM pattern.
        lastMouth = DateTimeHelper.formatDate(DateTimeHelper.formatString(year + "-" + month, "yyyy-MM"), "yyyy-MM");
        // Kept for MisingAdapter, which compares each row's attendance date against it to decide
        // colouring and whether the row can be opened.
        nowDay = DateTimeHelper.getNowDate();
        initView();
    }

    private void initView() {
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        lv_missing_card_history = $ListView(R.id.lv_missing_card_history);
        $TextView(R.id.tv_choose_month).setOnClickListener(this);

        tv_month_clock = $TextView(R.id.tv_month_clock);
        RadioButton rb_now_month = (RadioButton) findViewById(R.id.rb_now_month);
        // Checked loads the current month and unchecked loads the previous one, updating both
        // headings to match the month requested.
        rb_now_month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getClockHistory(nowMouth);
                    tv_month_clock.setText("本月考勤");
                    $TextView(R.id.tv_choose_month).setText("本月异常天数");
                } else {
                    getClockHistory(lastMouth);
                    tv_month_clock.setText("上月考勤");
                    $TextView(R.id.tv_choose_month).setText("上月异常天数");
                }
            }
        });
        // The checked-change listener fires only on a change, so the first load of the current
        // month is requested explicitly.
        getClockHistory(nowMouth);
    }

    /**
     * Shows a progress dialog that is dismissed in onTextSuccess or onTextFailure. It sends the
     * tokenId from APPCache.user, which must already be set, plus a JSON simpleArgs holding
     * queryMonth. The response comes back to this activity through TextHandler.
     */
    public void getClockHistory(String date) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("queryMonth", date);
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://wyapp.example/rest/wy/clock/getAttendStaffDetail", params, new TextHandler(GET_CLOCK_HOURS_HISTORY_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        System.out.println(responseString);
        switch (requestCode) {
            case GET_CLOCK_HOURS_HISTORY_CODE:

                // Zeroes every counter first, so keys absent from this response do not keep the
                // figures of the previously shown month.
                toBegin();
                ResultList<ClockHistory> result = gson.fromJson(responseString, new TypeToken<ResultList<ClockHistory>>() {
                }.getType());
                // Result code 1 is success; -3 sends the ACTION_LINKLIST broadcast with tab=close
                // and closes this screen; any other code shows the server's message.
                if (result.getResultCode() == 1) {
                    clockHistory = result.getResultEntity();
                    // Each recognised category key writes its value with a unit suffix, greyed
                    // when the value is exactly "0", otherwise in black_de. For example, QUEKA "2"
                    // shows "2次" in black. YICHANG is shown raw, with no suffix and no colour
                    // change, and keys that are not listed are ignored.
                    Map<String, String> mMap = result.getResultEntity().getAttendInfoMap();
                    if (mMap != null && mMap.size() > 0) {
                        for (String key : mMap.keySet()) {
                            if ("YICHANG".equals(key))
                                $TextView(R.id.tv_unusual).setText(mMap.get(key));
                            if ("QUEKA".equals(key)) {
                                $TextView(R.id.tv_queqin).setText(mMap.get(key) + "次");
                                if ("0".equals(mMap.get(key)))
                                    $TextView(R.id.tv_queqin).setTextColor(Color.parseColor("#B6B6B6"));
                                else
                                    $TextView(R.id.tv_queqin).setTextColor(getResources().getColor(R.color.black_de));
                            }
                            if ("ZHENGCHANG".equals(key)) {
                                $TextView(R.id.tv_zhengchang).setText(mMap.get(key) + "天");
                                if ("0".equals(mMap.get(key)))
                                    $TextView(R.id.tv_zhengchang).setTextColor(Color.parseColor("#B6B6B6"));
                                else
                                    $TextView(R.id.tv_zhengchang).setTextColor(getResources().getColor(R.color.black_de));
                            }
                            if ("CHIDAO".equals(key)) {
                                $TextView(R.id.tv_chidao).setText(mMap.get(key) + "次");
                                if ("0".equals(mMap.get(key)))
                                    $TextView(R.id.tv_chidao).setTextColor(Color.parseColor("#B6B6B6"));
                                else
                                    $TextView(R.id.tv_chidao).setTextColor(getResources().getColor(R.color.black_de));

                            }
                            if ("ZAOTUI".equals(key)) {
                                $TextView(R.id.tv_zaotui).setText(mMap.get(key) + "次");
                                if ("0".equals(mMap.get(key)))
                                    $TextView(R.id.tv_zaotui).setTextColor(Color.parseColor("#B6B6B6"));
                                else
                                    $TextView(R.id.tv_zaotui).setTextColor(getResources().getColor(R.color.black_de));

                            }
                            if ("QINGJIA".equals(key))
                                
                            {
                                $TextView(R.id.tv_qinjia).setText(mMap.get(key) + "次");
                                if ("0".equals(mMap.get(key)))
                                    $TextView(R.id.tv_qinjia).setTextColor(Color.parseColor("#B6B6B6"));
                                else
                                    $TextView(R.id.tv_qinjia).setTextColor(getResources().getColor(R.color.black_de));

                            }
                            if ("KUANGGONG".equals(key)) {
                                $TextView(R.id.tv_kuanggong).setText(mMap.get(key) + "天");
                                if ("0".equals(mMap.get(key)))
                                    $TextView(R.id.tv_kuanggong).setTextColor(Color.parseColor("#B6B6B6"));
                                else
                                    $TextView(R.id.tv_kuanggong).setTextColor(getResources().getColor(R.color.black_de));
                            }

                        }
                    } else {
                        toBegin();
                    }
                    // A new adapter is set on each success so the ListView redraws from the
                    // freshly assigned mMissingList. A null or empty list hides the whole section
                    // instead.
                    mMissingList = clockHistory.getAttendStaffList();
                    if (mMissingList != null && mMissingList.size() > 0) {
                        lv_missing_card_history.setAdapter(new MisingAdapter());
                        $LinearLayout(R.id.ll_missing_card).setVisibility(View.VISIBLE);
                    } else {
                        $LinearLayout(R.id.ll_missing_card).setVisibility(View.GONE);
                    }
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

    /**
     * Puts every counter into its zero state with the grey #B6B6B6 colour, the same styling
     * onTextSuccess gives a "0" value.
     */
    public void toBegin() {
        $TextView(R.id.tv_unusual).setText("0");
        $TextView(R.id.tv_queqin).setText("0次");
        $TextView(R.id.tv_queqin).setTextColor(Color.parseColor("#B6B6B6"));
        $TextView(R.id.tv_zhengchang).setText("0天");
        $TextView(R.id.tv_zhengchang).setTextColor(Color.parseColor("#B6B6B6"));
        $TextView(R.id.tv_chidao).setText("0次");
        $TextView(R.id.tv_chidao).setTextColor(Color.parseColor("#B6B6B6"));
        $TextView(R.id.tv_zaotui).setText("0次");
        $TextView(R.id.tv_zaotui).setTextColor(Color.parseColor("#B6B6B6"));
        $TextView(R.id.tv_qinjia).setText("0次");
        $TextView(R.id.tv_qinjia).setTextColor(Color.parseColor("#B6B6B6"));
        $TextView(R.id.tv_kuanggong).setText("0天");
        $TextView(R.id.tv_kuanggong).setTextColor(Color.parseColor("#B6B6B6"));
    }

    /**
     * Only a toast is shown; the counters and list keep whatever the last successful response put
     * there.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        showShortToast("加载失败");
        dismissProgressDialog();
    }

    /**
     * Reads the activity's mMissingList on every call instead of keeping a copy, and is only
     * attached when that list is non-empty.
     */
    class MisingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMissingList.size();
        }

        @Override
        public ClockResult getItem(int position) {
            return mMissingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated and its child views cached in a
            // ViewHolder tag only when no recycled view is supplied.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ClockHistoryActivity.this, R.layout.item_clock_missing_card, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_clock_time = (TextView) convertView.findViewById(R.id.tv_clock_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ClockResult clock = getItem(position);
            // Shows the month-day followed by the weekday in parentheses.
            holder.tv_time.setText(clock.getAttendMonthDay() + "(" + clock.getAttendWeekDay() + ")");
            // The shift line is shown only when an end time exists; otherwise it shows the
            // no-schedule text. Both branches force it visible because recycled rows may carry any
            // state.
            if (!TextUtils.isEmpty(clock.getClassEndTime())) {
                holder.tv_clock_time.setVisibility(View.VISIBLE);
                holder.tv_clock_time.setText("班次 " + clock.getClassBeginTime() + "至" + clock.getClassEndTime());
            } else {
                holder.tv_clock_time.setText("暂无排班");
                holder.tv_clock_time.setVisibility(View.VISIBLE);
            }
            // attendDesc must be non-null; it is a comma-separated list of category codes. For
            // example, "CHIDAO,ZAOTUI" becomes " 迟到 早退", each label prefixed with a space.
            String key = clock.getAttendDesc();
            holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
            String[] typeCode = key.split(",");
            String type = "";
            for (String str : typeCode) {
                type += " " + getType(str);
            }
            holder.tv_status.setText(type);
            // When DateTimeHelper.timeCompare returns true, the row is drawn in text_9 and taps
            // are ignored. When it returns false, it uses black_de and text_6 and a tap opens the
            // detail screen.
            final boolean timeCompare = DateTimeHelper.timeCompare(clock.getAttendDate(), nowDay, "yyyy-MM-dd");
            if (timeCompare) {
                holder.tv_time.setTextColor(getResources().getColor(R.color.text_9));
                holder.tv_clock_time.setTextColor(getResources().getColor(R.color.text_9));
            } else {
                holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
                holder.tv_clock_time.setTextColor(getResources().getColor(R.color.text_6));
            }

            // The listener is replaced on every bind so a recycled row never opens the ClockResult
            // it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!timeCompare) {
                        Intent intent = new Intent(ClockHistoryActivity.this, ClockInfomationActivity.class);
                        Bundle mBundle = new Bundle();
                        // ClockInfomationActivity reads this extra under the same "clock" key in
                        // its onCreate.
                        mBundle.putSerializable("clock", clock);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        private TextView tv_time;
        private TextView tv_status;
        private TextView tv_clock_time;
    }

    /**
     * Maps one category code to its label. Unknown codes give an empty string, and ZHENGCHANG
     * gives a single space, so a normal day contributes only blanks to the status text.
     */
    public String getType(String key) {
        String type = "";
        if ("QUEKA".equals(key))
            type = "缺卡";
        if ("CHIDAO".equals(key))
            type = "迟到";
        if ("ZAOTUI".equals(key))
            type = "早退";
        if ("QINGJIA".equals(key))
            type = "请假";
        if ("KUANGGONG".equals(key))
            type = "旷工";
        if ("ZHENGCHANG".equals(key))
            type = " ";
        return type;
    }

    /**
     * Only the title bar's back area is registered here, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
