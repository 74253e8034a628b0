/*
 * Shows one month's out-of-office records in a list and lets the user change the month, add a
 * record or open a record's details. initView builds the screen and calls getData for the current
 * month, and pull-down refresh and a changed month call it again. The server's reply arrives in
 * onTextSuccess or onTextFailure, which replace outWorkList and redraw the list through MyAdapter.
 * The isRefresh flag stops a second pull-down from sending a request while one is in flight, and
 * chooseTime holds the "yyyy-MM" month string sent as both ends of the date range.
 */
package com.quanotra.property.activity.outwork;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.LeaveCollect;
import com.quanotra.property.entity.OutWork;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OutWorkMainActivity extends BaseActivity
  implements View.OnClickListener
{
  private static final int GET_OUT_WORK_LIST_CODE = 1;
  private static final int ADD_WORK_OUT_REQUST_CODE = 100;
  /**
   * Pull-down container around the list; it must be told onRefreshComplete after every reply, or
   * its spinner keeps showing.
   */
  private PullToRefreshScrollView pull_refresh_scroll;
  /**
   * True when no pull-down request is in flight: a pull-down clears it, and both reply callbacks
   * set it back.
   */
  private boolean isRefresh = true;
  private int page = 1;
  private boolean canDown = true;
  private LinearLayout ll_main;
  private ListView lv_list;
  /**
   * Replaced whole on each successful reply; MyAdapter reads it live, so it must be set before the
   * adapter is first attached.
   */
  private List<OutWork> outWorkList;
  private AsyncHttpClient newClient;
  private View no_content;
  private LinearLayout ll_start_end_time;
  private TextView tv_start_end_time;
  private Calendar calendar;
  /**
   * Month filter as "yyyy-MM", starting at the current month and changed only from the date
   * dialog.
   */
  private String chooseTime;
  /**
   * Created on the first successful reply and reused after that, so later replies only notify it
   * of changes.
   */
  private MyAdapter adapter;

  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_out_work_main);
    this.calendar = Calendar.getInstance();
    initView();
  }

  private void initView() {
    $RelativeLayout(R.id.rl_back).setOnClickListener(this);
    $TextView(R.id.tv_title).setText("外出");
    $ImageView(R.id.iv_add).setOnClickListener(this);
    // The empty-state view is added to ll_main here and stays there; onTextSuccess only switches
    // its visibility against the list's.
    this.no_content = View.inflate(this, R.layout.no_content, null);
    ((TextView)this.no_content.findViewById(R.id.tv_no_content)).setText("暂无外出记录");
    this.ll_main = $LinearLayout(R.id.ll_main);
    this.ll_main.addView(this.no_content);
    this.lv_list = $ListView(R.id.lv_list);
    this.ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
    this.ll_start_end_time.setOnClickListener(this);
    this.tv_start_end_time = $TextView(R.id.tv_start_end_time);
    this.chooseTime = new SimpleDateFormat("yyyy-MM").format(new Date());
    this.tv_start_end_time.setText(this.chooseTime);
    this.pull_refresh_scroll = ((PullToRefreshScrollView)findViewById(R.id.refresh_scoll));
    this.pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
    {
      public void onPullDownToRefresh(PullToRefreshBase refreshView)
      {
        // A pull-down made while a request is pending just closes the refresh spinner and sends
        // nothing.
        if (OutWorkMainActivity.this.isRefresh) {
          OutWorkMainActivity.this.page = 1;
          OutWorkMainActivity.this.getData(OutWorkMainActivity.this.page);
          OutWorkMainActivity.this.isRefresh = false;
        } else {
          OutWorkMainActivity.this.pull_refresh_scroll.onRefreshComplete();
        }
      }

      public void onPullUpToRefresh(PullToRefreshBase refreshView)
      {
      }
    });
    // First load, page 1, for the current month.
    getData(1);
  }

  /**
   * Posts a list request for the given page filtered to chooseTime; the handler is given this
   * activity and request code 1, which matches GET_OUT_WORK_LIST_CODE.
   */
  public void getData(int page) {
    showProgressDialog("");
    RequestParams params = HttpClientUtils.getBaseRequestParams(this);
    // The token is added only when a user is cached, so a request with no user still goes out
    // without it.
    if (APPCache.user != null) {
      params.put("tokenId", APPCache.user.getTokenId());
    }
    params.put("page", page);
    JsonParam jp = new JsonParam();
    // Begin and end date both take the same "yyyy-MM" string, so the query covers a single month.
    jp.put("wqBeginDate", this.chooseTime);
    jp.put("wqEndDate", this.chooseTime);
    params.put("simpleArgs", jp);
    // A new client is made for each call, and onDestroy cancels requests only on the latest one.
    this.newClient = HttpClientUtils.newClient();
    this.newClient.post("https://api.example/rest/wy/clock/leave/getWaichuList", params, new TextHandler(1, this));
  }

  protected void onDestroy()
  {
    super.onDestroy();
    this.newClient.cancelAllRequests(true);
  }

  public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable)
  {
    super.onTextFailure(requestCode, headers, responseString, throwable);
    dismissProgressDialog();
    // Resetting the flag and closing the spinner here lets the user pull down again after a
    // failure.
    this.isRefresh = true;
    this.pull_refresh_scroll.onRefreshComplete();
    showShortToast("加载失败");
  }

  public void onTextSuccess(int requestCode, Header[] headers, String responseString)
  {
    super.onTextSuccess(requestCode, headers, responseString);
    Gson gson = new Gson();
    dismissProgressDialog();
    this.isRefresh = true;
    this.pull_refresh_scroll.onRefreshComplete();
    ResultList result = (ResultList)gson.fromJson(responseString, new TypeToken<ResultList<LeaveCollect>>() {  } .getType());
    if (result.getResultCode() == 1) {
      // The records are the detail list inside the result entity, and their count fills the total
      // shown at the top.
      this.outWorkList = ((LeaveCollect)result.getResultEntity()).getWqDetailList();
      $TextView(R.id.tv_leave_nums).setText(String.valueOf(this.outWorkList.size()));
      if (this.outWorkList.size() == 0) {
        // 0 and 8 are View.VISIBLE and View.GONE: an empty month shows the placeholder, otherwise
        // the list.
        this.no_content.setVisibility(0);
        this.lv_list.setVisibility(8);
      } else {
        this.no_content.setVisibility(8);
        this.lv_list.setVisibility(0);
      }
      if (this.adapter == null) {
        this.adapter = new MyAdapter();
        this.lv_list.setAdapter(this.adapter);
      } else {
        this.adapter.notifyDataSetChanged();
      }
    } else if (result.getResultCode() == -3) {
      Intent intent = new Intent("ACTION_LINKLIST");
      intent.putExtra("tab", "close");
      sendBroadcast(intent);
      finish();
    } else {
      showShortToast(result.getResultMsg());
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.rl_back:
      finish();
      break;
    case R.id.ll_start_end_time:
      // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the dialog opens on the
      // last date picked, or today if none.
      DatePickerDialog dataDialog = new DatePickerDialog(this, null, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
      // -1 is the positive button; the dialog is built with a null date listener, so this button
      // alone applies the choice.
      dataDialog.setButton(-1, "确定", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          DatePicker datePicker = ((DatePickerDialog)dialog).getDatePicker();
          int year = datePicker.getYear();
          int monthOfYear = datePicker.getMonth();
          int dayOfMonth = datePicker.getDayOfMonth();
          // The picked date is saved to the calendar so the dialog reopens on it next time.
          OutWorkMainActivity.this.calendar.set(1, year);
          OutWorkMainActivity.this.calendar.set(2, monthOfYear);
          OutWorkMainActivity.this.calendar.set(5, dayOfMonth);
          // DatePicker months count from 0, so monthOfYear 2 gives month 3, padded to "03", and
          // the month string becomes the year followed by "-03".
          int month = monthOfYear + 1;
          String realMonth;
          if (month < 10)
            realMonth = "0" + month;
          else {
            realMonth = String.valueOf(month);
          }
          String realDay;
          if (dayOfMonth < 10)
            realDay = "0" + dayOfMonth;
          else {
            realDay = String.valueOf(dayOfMonth);
          }
          // Data is reloaded from page 1 only when the picked month differs from the current one;
          // picking another day in the same month changes nothing.
          if (!OutWorkMainActivity.this.chooseTime.equals(new StringBuilder(String.valueOf(year)).append("-").append(realMonth).toString()))
          {
            OutWorkMainActivity.this.tv_start_end_time.setText(new StringBuilder(String.valueOf(year)).append("-").append(realMonth).toString());

            OutWorkMainActivity.this.chooseTime = new StringBuilder(String.valueOf(year)).append("-").append(realMonth).toString();
            OutWorkMainActivity.this.getData(1);
          }
        }

      });
      DatePicker datePicker = dataDialog.getDatePicker();
      if (datePicker != null)
      {
        // Hide the day column so only year and month can be picked
        try
        {
          // Looks up the picker's own declared fields by name and hides any named mDayPicker or
          // mDaySpinner, so the result depends on the platform's DatePicker fields.
          Field[] f = datePicker.getClass().getDeclaredFields();

          for (Field field : f) {
            if ((field.getName().equals("mDayPicker")) || (field.getName().equals("mDaySpinner"))) {
              field.setAccessible(true);
              Object dayPicker = new Object();
              dayPicker = field.get(datePicker);
              ((View)dayPicker).setVisibility(8);
            }
          }
        }
        catch (SecurityException e) {
          Log.e("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
          Log.e("ERROR", e.getMessage());
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }

      dataDialog.setTitle(null);
      dataDialog.show();
      break;
    case R.id.iv_add:
      Intent intent = new Intent(this, AddOutWorkActivity.class);
      // 100 is ADD_WORK_OUT_REQUST_CODE; the reply is handled in onActivityResult.
      startActivityForResult(intent, 100);
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // -1 is RESULT_OK: any screen started for a result that returns OK, whatever the request code,
    // reloads page 1 of the chosen month.
    if (resultCode == -1)
      getData(1);
  }

  /**
   * Renders outWorkList rows, reading the activity's list on every call, so it shows whatever the
   * last successful reply stored.
   */
  class MyAdapter extends BaseAdapter
  {
    MyAdapter()
    {
    }

    public int getCount()
    {
      return OutWorkMainActivity.this.outWorkList.size();
    }

    public OutWork getItem(int position)
    {
      return (OutWork)OutWorkMainActivity.this.outWorkList.get(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      OutWorkMainActivity.ViewHolder holder;

      // Rows are recycled: a new view and holder are made only when there is no convertView, and
      // the holder is then kept as its tag.
      if (convertView == null) {
        holder = new OutWorkMainActivity.ViewHolder();
        convertView = View.inflate(OutWorkMainActivity.this, R.layout.item_leave_list_item, null);
        holder.tv_type = ((TextView)convertView.findViewById(R.id.tv_type));
        holder.tv_days = ((TextView)convertView.findViewById(R.id.tv_days));
        holder.tv_status = ((TextView)convertView.findViewById(R.id.tv_status));
        holder.tv_end_time = ((TextView)convertView.findViewById(R.id.tv_end_time));
        holder.tv_start_time = ((TextView)convertView.findViewById(R.id.tv_start_time));
        holder.ll_work_clock = ((LinearLayout)convertView.findViewById(R.id.ll_work_clock));
        convertView.setTag(holder);
      } else {
        holder = (OutWorkMainActivity.ViewHolder)convertView.getTag();
      }
      final OutWork info = getItem(position);
      holder.tv_type.setText("申请外出");
      // The days field is cleared on each bind so a recycled row keeps no old text.
      holder.tv_days.setText("");
      holder.tv_status.setText(info.getWqStatusName());
      holder.tv_start_time.setText("开始时间 " + info.getWqBeginTime());
      holder.tv_end_time.setText("结束时间 " + info.getWqEndTime());
      // The clock-in area shows only when the sign flag is "0" and the status name equals the
      // in-approval label; otherwise it is hidden.
      if (("0".equals(info.getSignFlag())) && ("审批中".equals(info.getWqStatusName())))
      {
        holder.ll_work_clock.setVisibility(0);
      } else {
        holder.ll_work_clock.setVisibility(8);
      }
      // Listeners are set again on each bind so a recycled row acts on its current record, not the
      // one it showed before.
      holder.ll_work_clock.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          Intent intent = new Intent(OutWorkMainActivity.this, BaiduMapActivity.class);
          intent.putExtra("wyId", info.getWqId());
          OutWorkMainActivity.this.startActivityForResult(intent, 111);
        }
      });
      // Status "3" turns the status text green; any other status turns it amber.
      if ("3".equals(info.getStatus())) {
        holder.tv_status.setTextColor(Color.parseColor("#85e094"));
      }
      else {
        holder.tv_status.setTextColor(Color.parseColor("#F5B62F"));
      }
      convertView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          Intent intent = new Intent(OutWorkMainActivity.this, ApproveDetailsActivity.class);
          intent.putExtra("taskId", info.getTaskId());
          OutWorkMainActivity.this.startActivityForResult(intent, 111);
        }
      });
      return convertView;
    }
  }
  /**
   * Holds one row's views so getView looks them up only once per inflated row.
   */
  class ViewHolder {
    private TextView tv_type;
    private TextView tv_days;
    private TextView tv_status;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private LinearLayout ll_work_clock;

    ViewHolder() { }
  }
}
