/*
 * Runs the attendance clock-in screen: a live clock and date, the day's shift times, the user's
 * punch-in and punch-out times with their statuses, and whether the device is inside the chosen
 * clock point's range. Baidu location fixes arrive in mBDListener, which stores them in static
 * fields and calls getRange; getRange compares the distance with the point's range and posts a
 * message that mHandler turns into isRange and the range label. Four server calls (clock, shift
 * definition, attendance info, permission check) all report into onTextSuccess or onTextFailure,
 * keyed by request code; each is parsed with Gson, shift and clock results are cached in LitePal
 * with today's date, and the view is redrawn. The clock button runs a chain of guards before clock
 * posts, and the static location fields outlive any one fragment instance.
 */
package com.quanotra.property.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.property.R;
import com.quanotra.property.activity.clock.ClockHistoryActivity;
import com.quanotra.property.activity.clock.ClockLocationManageActivity;
import com.quanotra.property.activity.clock.ClockStaffCountActivity;
import com.quanotra.property.activity.leave.LeaveListMainActivity;
import com.quanotra.property.activity.leave.RetroactiveListMainActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.outwork.OutWorkMainActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.ClockResult;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.WorkTime;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.CircleImageView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.Distance;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.litepal.crud.DataSupport;

/**
 * Implements View.OnClickListener itself so one onClick serves both the main layout and the popup
 * menu; the $TextView-style lookups, showShortToast and the text callbacks it overrides are
 * inherited from BaseFragmet.
 */
public class ClockInMainFragment extends BaseFragmet implements View.OnClickListener{

    /**
     * Request codes given to each TextHandler and matched in onTextSuccess and onTextFailure to
     * tell the four calls apart, so they must stay distinct.
     */
    private static final int DO_CLOCK_CODE = 1;
    private static final int GET_CLASS_DEFINE_CODE = 2;
    private static final int GET_CLOCK_HISTORY_CODE = 3;
    private static final int CHECK_RIGHT_CODE = 4;
    private MainActivity mContext;
    private View mView;
    private TextView tv_clock,tv_work,tv_month;
    private ScrollView sc_main;
    /**
     * Request code for activities started through mContext, the hosting activity, so their results
     * go there and not to this fragment; the staff count screen reuses it.
     */
    public static final int CHOOSE_LOCATION = 444;
    /**
     * Created on the first view inflation and stopped in onDestroy; being static, it stays
     * referenced after the fragment is gone.
     */
    public static  LocationClient mLocationClient;
    /**
     * Set only by mHandler messages 1 and 2 from getRange; the clock button refuses to clock while
     * it is false.
     */
    private boolean isRange = false;
    /**
     * Today's date as yyyy-MM-dd, set once when the view is first built; it stamps cached rows as
     * updateTime and decides whether the cache is stale, and it does not roll over while the view
     * lives.
     */
    private String nowTime;
    private PopupWindow popuWindow;
    /**百度地图定位**/
    public static BDLocation mLocation;
    /**
     * Device position as "longitude,latitude", empty until the first GPS or network fix; it is
     * sent as pointCoordinate when clocking and is kept after later failures.
     */
    public static String locationInfo = "";
    /**
     * True until the first handled location callback, so the first result always shows a toast.
     */
    public static Boolean isFirst = true;
    /**
     * Whether the last handled callback succeeded; toasts are shown only when this state changes,
     * because with a scan span of 1000 ms the listener fires about once a second.
     */
    public static Boolean positionSuc = true;
    /**
     * Only GPS and network fixes count as success, and three error types count as failure; any
     * other location type leaves every field untouched.
     */
    public BDLocationListener mBDListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                // && binds tighter than ||, so the success toast shows on the first result, or
                // after a failure when no fix was ever obtained; a failure after an earlier fix is
                // followed by no toast.
                if ((!positionSuc && TextUtils.isEmpty(locationInfo) || isFirst))
                    Toast.makeText(mContext,"定位成功",0).show();
                mLocation = location;

                // Re-checks the range on every fix so the in-range label follows the user as they
                // move.
                getRange();

                //获取经度位置信息
                positionSuc = true;
                isFirst = false;
                // Longitude comes first, the same order getRange expects from the point's stored
                // coordinate.
                locationInfo = location.getLongitude()+","+location.getLatitude();
            }else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                if ((!positionSuc && TextUtils.isEmpty(locationInfo) || isFirst))
                    Toast.makeText(mContext,"定位成功",0).show();
                mLocation = location;
                getRange();
                //获取经度位置信息
                positionSuc = true;
                isFirst = false;
                locationInfo = location.getLongitude()+","+location.getLatitude();
            }else if (location.getLocType() == BDLocation.TypeServerError){
                if ((positionSuc || isFirst))
                    Toast.makeText(mContext,"定位失败，请检查定位权限",0).show();
                positionSuc = false;
                isFirst = false;
            }else if (location.getLocType() == BDLocation.TypeNetWorkException){
                if ((positionSuc || isFirst))
                    Toast.makeText(mContext,"请检查网络是否通畅",0).show();
                positionSuc = false;
                isFirst = false;
            }else if (location.getLocType() == BDLocation.TypeCriteriaException){
                if ((positionSuc || isFirst))
                    showShortToast("无法获取定位,检查GPS是否开启");
                positionSuc = false;
                isFirst = false;
            }

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };
    boolean currentGPSState = false;
    /**
     * Runs on the main thread; message 0 is the once-a-second clock tick, and messages 1 and 2
     * carry getRange's in-range and out-of-range results.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                // Uses the default time zone, while getTime pins GMT+8, so the two can differ on a
                // device set elsewhere.
                SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm:ss");
                Date curDate = new Date();
                String str = formatter.format(curDate);
                String[] times = str.split(":");
                // For "14:05:09" the large clock shows "14:05" and the seconds view shows "09".
                tv_clock.setText(times[0]+":"+times[1]);
                $TextView(mView,R.id.tv_clock_second).setText(times[2]);
                // Reposting itself keeps the tick going until onDestroy clears the queue; sending
                // message 0 a second time would start a second tick chain.
                mHandler.sendEmptyMessageDelayed(0,1000);
            }else if (msg.what == 1){
                isRange = true;
                $TextView(mView,R.id.tv_rang_true).setText("您已在打卡范围内");
            }else if (msg.what == 2){
                isRange = false;
                $TextView(mView,R.id.tv_rang_true).setText("您未在打卡范围内");
            }
        }
    };
    /**
     * False while a doClock request is in flight; success and any failure set it back to true, so
     * repeat taps are ignored meanwhile.
     */
    private boolean canClick = true;
    /**
     * True once shift times are known, from the cache or from the server; until then the clock
     * button only reports that no shift was found.
     */
    private boolean canClock = false;


    /**
     * First saved clock point; getRange reads its "longitude,latitude" coordinate and its range,
     * and clock sends its point id.
     */
    public static ClockPostion clockPostion;
    private User user;
    private String tokenId = "";
    /**
     * 记录用户考勤查看权限
     */
    private Boolean staffAssest = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clockPostion = DataSupport.findFirst(ClockPostion.class);
        user = DataSupport.findLast(User.class);
        mContext = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mBDListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_clock_in, null);
            initView();
            // The client must exist before initLocation, which sets its options, and both must
            // come before start so the first fix already uses those options.
            mLocationClient = new LocationClient(mContext);     //声明LocationClient类
            initLocation();
            mLocationClient.registerLocationListener(mBDListener);
            mLocationClient.start();
            $TextView(mView,R.id.tv_refresh).setOnClickListener(this);
            if (user != null) {
                tokenId = user.getTokenId();
            }
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd");
            nowTime = formatter.format(date);

            //设置打卡时间，本地缓存不是当天的或已过下班日期时重新请求
            locWorkTime = DataSupport.findLast(WorkTime.class);
            // A missing row, or a row stamped with a date other than today, forces a fresh shift
            // request; a row with an empty updateTime counts as current.
            if (locWorkTime == null || (!TextUtils.isEmpty(locWorkTime.getUpdateTime()) && !locWorkTime.getUpdateTime().equals(nowTime))){
                getWorkTime();
            }else if (locWorkTime != null && !TextUtils.isEmpty(locWorkTime.getEndTime()) && DateTimeHelper.timeCompare(nowTime, locWorkTime.getEndTime(), "yyyy-MM-dd")){
                    getWorkTime();
            }else {
                // The cached path restores the settings icon from the stored assest flag and
                // enables clocking without any network call.
                if (locWorkTime != null) {
                    String msgAssest = locWorkTime.getAssest();
                    if ("true".equals(msgAssest)) {
                        $ImageView(mView, R.id.iv_setting).setVisibility(View.VISIBLE);
                    }
                    $TextView(mView, R.id.tv_begin_time).setText(locWorkTime.getBeginTime());
                    $TextView(mView, R.id.tv_end_time).setText(locWorkTime.getEndTime());
                    canClock = true;
                    $ImageView(mView, R.id.btn_clock_in).setImageResource(R.drawable.icon_clock_in_btn);
                }
            }
            locLockHis = DataSupport.findLast(ClockResult.class);

            // The same freshness rule applies to the cached clock result; the final else branch
            // only runs when locLockHis is non-null, since a null row takes the first branch.
            if (locLockHis == null || (!TextUtils.isEmpty(locLockHis.getUpdateTime()) && !locLockHis.getUpdateTime().equals(nowTime)))
               getClockHistory();
            else if (locWorkTime != null && !TextUtils.isEmpty(locWorkTime.getEndTime()) && DateTimeHelper.timeCompare(nowTime, locWorkTime.getEndTime(), "yyyy-MM-dd"))
                getClockHistory();
            else
                setWorkTime(locLockHis.getPunchinTime(),locLockHis.getPunchinStatus(),locLockHis.getPunchoutTime(),locLockHis.getPunchoutStatus());
            // The permission check runs on every first view build, whatever the cache state.
            getCheckRight();
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }
    //判断是否在打卡范围内
    public void getRange(){
        // Returns quietly, leaving isRange unchanged, until both a point and a fix exist.
        if (clockPostion == null || mLocation == null || TextUtils.isEmpty(clockPostion.getPointCoordinate()))
            return;

        String[] cordinates = clockPostion.getPointCoordinate().split("\\,");
        // The point coordinate splits on commas into longitude then latitude; a missing part skips
        // the check, and a non-numeric part throws NumberFormatException.
        if (cordinates.length >= 2 && !TextUtils.isEmpty(cordinates[0]) && !TextUtils.isEmpty(cordinates[1])){
            Double lon2 = Double.parseDouble(cordinates[0]);
            Double lat2 = Double.parseDouble(cordinates[1]);
            if (!TextUtils.isEmpty(clockPostion.getPointRange())){
                Double pointRange = Double.parseDouble(clockPostion.getPointRange());
                Double nowDistance = Distance.getDistance(mLocation.getLongitude(),mLocation.getLatitude(),lon2,lat2);
                // Strict less-than: with a range of "200", a distance of 150 posts message 1,
                // while exactly 200 posts message 2; a missing range string posts nothing.
                if (nowDistance < pointRange){
                    mHandler.sendEmptyMessageDelayed(1,0);
                }else {
                    mHandler.sendEmptyMessageDelayed(2,0);
                }
            }
        }
    }

    /**
     *  设置定位参数
     */
    private void initLocation() {
        // The fix is requested as bd09ll, and getRange compares it with the point's raw
        // coordinates, so the stored point has to be in the same system for the distance to make
        // sense.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        /**
         * 可选，设置定位模式，默认高精度
         * LocationMode.Hight_Accuracy：高精度；
         * LocationMode. Battery_Saving：低功耗；
         * LocationMode. Device_Sensors：仅使用设备；
         */
        option.setCoorType("bd09ll");
        /**
         * 可选，设置返回经纬度坐标类型，默认gcj02
         * gcj02：国测局坐标；
         * bd09ll：百度经纬度坐标；
         * bd09：百度墨卡托坐标；
         * 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
         */
        option.setScanSpan(1000);
        /**
         * 可选，设置发起定位请求的间隔，int类型，单位ms
         * 如果设置为0，则代表单次定位，即仅定位一次，默认为0
         * 如果设置非0，需设置1000ms以上才有效
         */
        option.setIsNeedAddress(true);
        /**
         * 可选，设置是否使用gps，默认false
         * 使用高精度和仅用设备两种定位模式的，参数必须设置为true
         */
        option.setOpenGps(true);
        /**
         * 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
         */
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Uses the token of APPCache.user when it has one, otherwise the token read from the local
     * User row; with neither, the request goes out without a tokenId.
     */
    private void getCheckRight() {

        //获取网络请求的基本参数
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId()))
            baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        else if (!TextUtils.isEmpty(tokenId))
            baseRequestParams.put("tokenId", tokenId);

        // Names the permission being asked about; the server answers with a boolean in
        // resultEntity, which becomes staffAssest.
        baseRequestParams.put("simpleParam", "APP.OA.CLOCK.ATTEND.VIEW");
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/pub/checkRight", baseRequestParams, new TextHandler(CHECK_RIGHT_CODE, this));

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        canClick = true;
        mContext.dismissProgressDialog();
        $ImageView(mView, R.id.btn_clock_in).setClickable(true);
        if (requestCode == DO_CLOCK_CODE) {
            showShortToast("打卡失败");
        }
    }

    /**
     * Must run before the first tick, because the tick writes to tv_clock, which is only looked up
     * here; the tick starts with an immediate message 0.
     */
    private void initView() {
        Toast.makeText(mContext,"正在获取定位请稍等...",0).show();
        sc_main = (ScrollView) mView.findViewById(R.id.sc_main);
        tv_rang_true = $TextView(mView, R.id.tv_rang_true);
        sc_main.setVisibility(View.VISIBLE);
        $LinearLayout(mView, R.id.ll_main1).setVisibility(View.VISIBLE);
        $RelativeLayout(mView, R.id.rl_back).setOnClickListener(this);

        // The point name shows only when a point was cached at onCreate.
        if (clockPostion != null) {
            $TextView(mView, R.id.tv_address).setText(clockPostion.getPointName());
            $TextView(mView,R.id.tv_address).setTextColor(getResources().getColor(R.color.black_de));
        }
        tv_clock = $TextView(mView, R.id.tv_clock);
        tv_work = $TextView(mView, R.id.tv_work);
        tv_month = $TextView(mView, R.id.tv_month);
        $LinearLayout(mView, R.id.ll_location).setOnClickListener(this);
        mHandler.sendEmptyMessageDelayed(0,0);
        $ImageView(mView,R.id.iv_setting).setOnClickListener(this);
        $ImageView(mView,R.id.iv_history).setOnClickListener(this);

        CircleImageView btn_clock_in = (CircleImageView) mView.findViewById(R.id.btn_clock_in);
        btn_clock_in.setOnClickListener(this);
        getTime();
    }

    /**
     * 获取时间
     */
    public void getTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // 获取4位年
        String mYear = String.valueOf(c.get(Calendar.YEAR));
        // 获取月份，0表示1月份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        // 获取当前天数
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // 获取一周中的第几天，以周日为第1天
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK 1 is Sunday; for example, Wednesday's 4 maps to the character for three,
        // giving the weekday label.
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        tv_work.setText("星期" + mWay);
        tv_month.setText(mYear + "年" + mMonth + "月" + mDay + "日");
    }
    /**
     * Disables the button before posting so a double tap cannot send twice; it relies on
     * APPCache.user being set, with none of the tokenId fallback used by the other requests.
     */
    public void clock() {
        canClick = false;
        $ImageView(mView, R.id.btn_clock_in).setClickable(false);
        //获取网络请求的基本参数
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(mContext);
        baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("pointId", clockPostion.getPointId());
        // Sends the device's current position, not the point's coordinate, so the server can check
        // it against the point.
        jp.put("pointCoordinate", locationInfo);
        baseRequestParams.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/clock/doClock", baseRequestParams, new TextHandler(DO_CLOCK_CODE, this));
    }

    /**
     * Fetches the shift definition; onTextSuccess stores it, shows begin and end times and enables
     * clocking.
     */
    public void getWorkTime() {
        //获取网络请求的基本参数
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId()))
            baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        else if (!TextUtils.isEmpty(tokenId))
            baseRequestParams.put("tokenId", tokenId);
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/clock/getClassDefine", baseRequestParams, new TextHandler(GET_CLASS_DEFINE_CODE, this));

    }

    /**
     * Fetches today's punch-in and punch-out record, which onTextSuccess caches and passes to
     * setWorkTime.
     */
    public void getClockHistory() {
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId()))
            baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        else if (!TextUtils.isEmpty(tokenId))
            baseRequestParams.put("tokenId", tokenId);
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/clock/getAttendStaffInfo", baseRequestParams, new TextHandler(GET_CLOCK_HISTORY_CODE, this));

    }
    /**
     * Rows read from LitePal in onCreateView; when one exists, a new server result overwrites it
     * by its id, and otherwise a new row is saved.
     */
    private ClockResult locLockHis ;
    private WorkTime locWorkTime;
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        L.d("TAG", responseString);
        switch (requestCode) {
            case DO_CLOCK_CODE:
                // The button is re-enabled before parsing, so it comes back whatever the result
                // code.
                canClick = true;
                $ImageView(mView, R.id.btn_clock_in).setClickable(true);
                ResultList<ClockResult> resultList = gson.fromJson(responseString, new TypeToken<ResultList<ClockResult>>(){
                }.getType());
                if (resultList.getResultCode() == 1){
                    Toast.makeText(mContext,"打卡成功",0).show();
                    ClockResult clockResult = resultList.getResultEntity();
                    //保存打卡
                    clockResult.setUpdateTime(nowTime);
                    if (locLockHis == null ){
                        clockResult.save();
                    }else {
                        int id = locLockHis.getId();
                        locLockHis = clockResult;
                        locLockHis.update(id);
                    }
                    $TextView(mView, R.id.tv_clock_in_time).setText(clockResult.getPunchinTime());
                    $TextView(mView,R.id.tv_clock_out_time).setText(clockResult.getPunchoutTime());
                    setWorkTime(clockResult.getPunchinTime(),clockResult.getPunchinStatus(),clockResult.getPunchoutTime(),clockResult.getPunchoutStatus());
                }else if (-3 ==  resultList.getResultCode()){
                    Intent mIntent = new Intent("ACTION_LINKLIST");
                    mIntent.putExtra("tab", "close");
                    mContext.sendBroadcast(mIntent);
                    mContext.finish();
                }else {
                    Toast.makeText(mContext,resultList.getResultMsg()+"",0).show();
                }
                break;
            case GET_CLASS_DEFINE_CODE:
                // Dismisses the dialog opened by the refresh button; the history reply leaves it
                // to this call.
                mContext.dismissProgressDialog();
                ResultList<WorkTime> resultList1 = gson.fromJson(responseString, new TypeToken<ResultList<WorkTime>>(){
                }.getType());
                if (resultList1.getResultCode() == 1){
                    canClock = true;
                    WorkTime clockTime = resultList1.getResultEntity();
                    // otherMsg is saved as assest so the cached path in onCreateView can restore
                    // the settings icon offline.
                    clockTime.setAssest(resultList1.getOtherMsg());
                    String msgAssest = resultList1.getOtherMsg();

                    if ("true".equals(msgAssest))
                        $ImageView(mView,R.id.iv_setting).setVisibility(View.VISIBLE);
                    //保存班次信息
                    clockTime.setUpdateTime(nowTime);
                    if (locWorkTime == null){
                        clockTime.save();
                    }else{
                        int id = locWorkTime.getId();
                        locWorkTime = clockTime;
                        locWorkTime.update(id);
                    }
                    $TextView(mView,R.id.tv_begin_time).setText(clockTime.getBeginTime());
                    $TextView(mView,R.id.tv_end_time).setText(clockTime.getEndTime());
                    $ImageView(mView,R.id.btn_clock_in).setImageResource(R.drawable.icon_clock_in_btn);
                    // Re-enables the button in case an earlier step made it unclickable.
                    $ImageView(mView, R.id.btn_clock_in).setClickable(true);
                }else  if (-3 ==   resultList1.getResultCode()){
                    Intent mIntent = new Intent("ACTION_LINKLIST");
                    mIntent.putExtra("tab", "close");
                    mContext.sendBroadcast(mIntent);
                    mContext.finish();
                }else {
                    Toast.makeText(mContext,resultList1.getResultMsg(),0).show();
                }
                break;
            case GET_CLOCK_HISTORY_CODE:
                ResultList<ClockResult> resultList2 = gson.fromJson(responseString, new TypeToken<ResultList<ClockResult>>(){
                }.getType());
                if (resultList2.getResultCode() == 1){
                    ClockResult clockResult = resultList2.getResultEntity();
                    clockResult.setUpdateTime(nowTime);
                    if (locLockHis == null ){
                        clockResult.save();
                    }else {
                        int id = locLockHis.getId();
                        locLockHis = clockResult;
                        locLockHis.update(id);
                    }
                    setWorkTime(clockResult.getPunchinTime(),clockResult.getPunchinStatus(),clockResult.getPunchoutTime(),clockResult.getPunchoutStatus());
                }else if (-3 ==  resultList2.getResultCode()){
                    Intent mIntent = new Intent("ACTION_LINKLIST");
                    mIntent.putExtra("tab", "close");
                    mContext.sendBroadcast(mIntent);
                    mContext.finish();
                }else {
                    Toast.makeText(mContext,resultList2.getResultMsg(),0).show();
                }
                break;
            case CHECK_RIGHT_CODE:
                // Read as ResultList<?> so Gson produces a Boolean for a JSON true or false; the
                // cast expects exactly that type.
                ResultList<?> resultList4 = gson.fromJson(responseString,new TypeToken<ResultList<?>>(){}.getType());
                if (resultList4.getResultCode() == 1){
                    staffAssest = (Boolean) resultList4.getResultEntity();
                }else if (-3 ==  resultList4.getResultCode()){
                    Intent mIntent = new Intent("ACTION_LINKLIST");
                    mIntent.putExtra("tab", "close");
                    mContext.sendBroadcast(mIntent);
                    mContext.finish();
                }else {
                    Toast.makeText(mContext,resultList4.getResultMsg(),0).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears both times and hides both status buttons first, so a side with no time is shown blank
     * instead of stale.
     */
    public void setWorkTime(String inWorkTime,String intType,String outWorkTime,String outType){
        //设置上班时间
        $TextView(mView,R.id.tv_clock_in_time).setText("")   ;
        $TextView(mView,R.id.tv_clock_out_time).setText("");
        $Button(mView,R.id.btn_in_type).setVisibility(View.GONE);
        $Button(mView,R.id.btn_out_type).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(inWorkTime)){
            $TextView(mView,R.id.tv_clock_in_time).setVisibility(View.VISIBLE);
            $TextView(mView,R.id.tv_clock_in_time).setText(inWorkTime);
            // A non-empty time needs a numeric status, or Integer.valueOf throws
            // NumberFormatException.
            int inStatus = Integer.valueOf(intType);
            $Button(mView,R.id.btn_in_type).setVisibility(View.VISIBLE);
            // 1 is normal, 2 late, 3 missed punch, 4 retroactive sign; any other value leaves the
            // button visible with its previous look.
            switch (inStatus){
                case 1:
                    $Button(mView,R.id.btn_in_type).setBackgroundResource(R.drawable.btn_nomal_shape);
                    $Button(mView,R.id.btn_in_type).setText("正常");
                    break;
                case 2:
                    $Button(mView,R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
                    $Button(mView,R.id.btn_in_type).setText("迟到");
                    break;
                case 3:
                    $Button(mView,R.id.btn_in_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
                    $Button(mView,R.id.btn_in_type).setText("缺卡");
                    break;
                case 4:
                    $Button(mView,R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
                    $Button(mView,R.id.btn_in_type).setText("补签");
                    break;
            }
        }
        if (!TextUtils.isEmpty(outWorkTime)){
            $TextView(mView,R.id.tv_clock_out_time).setVisibility(View.VISIBLE);
            $TextView(mView,R.id.tv_clock_out_time).setText(outWorkTime);
            $Button(mView,R.id.btn_out_type).setVisibility(View.VISIBLE);
            // Same codes as punch-in except that 2 means leaving early; for example, out time
            // "18:00" with status "2" shows the early-leave button.
            int outStatus = Integer.valueOf(outType);
            switch (outStatus){
                case 1:
                    $Button(mView,R.id.btn_out_type).setBackgroundResource(R.drawable.btn_nomal_shape);
                    $Button(mView,R.id.btn_out_type).setText("正常");
                    break;
                case 2:
                    $Button(mView,R.id.btn_out_type).setBackgroundResource(R.drawable.btn_leave_early_shape);
                    $Button(mView,R.id.btn_out_type).setText("早退");
                    break;
                case 3:
                    $Button(mView,R.id.btn_out_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
                    $Button(mView,R.id.btn_out_type).setText("缺卡");
                    break;
                case 4:
                    $Button(mView,R.id.btn_out_type).setBackgroundResource(R.drawable.btn_late_shape);
                    $Button(mView,R.id.btn_out_type).setText("补签");
                    break;
            }

        }
    }
    private TextView tv_rang_true;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_setting:
                Intent mIntetn = new Intent(mContext, ClockLocationManageActivity.class);
                // Type 0 opens the point manager for settings, while the location row uses type 1
                // to pick a point for a result.
                mIntetn.putExtra("type",0);
                mContext.startActivity(mIntetn);
                break;
            case R.id.iv_history:
                View mPopView = View.inflate(mContext, R.layout.popuwindow_clock, null);
                // A screen-sized, focusable popup that also closes on outside touch; its entries
                // are wired to this same handler.
                popuWindow = new PopupWindow(mPopView, APPUtils.getWidth(mContext), APPUtils.getHeight(mContext), true);
                $LinearLayout(mPopView,R.id.ll_history_clock).setOnClickListener(this);
                $LinearLayout(mPopView,R.id.ll_leave_clock).setOnClickListener(this);
                $LinearLayout(mPopView,R.id.ll_rep_clock).setOnClickListener(this);
                $LinearLayout(mPopView,R.id.ll_staff_clock).setOnClickListener(this);
                $LinearLayout(mPopView,R.id.ll_out_work).setOnClickListener(this);
                LinearLayout ll_clock = $LinearLayout(mPopView, R.id.ll_clock);
                ll_clock.setOnClickListener(this);
                mPopView.findViewById(R.id.iv_dissmiss).setOnClickListener(this);
                popuWindow.setFocusable(true);
                popuWindow.setOutsideTouchable(true);
                popuWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80065e8d")));
                popuWindow.showAsDropDown(mPopView,0, 0);
                break;
            case R.id.ll_location:
                Intent mIntetn1 = new Intent(mContext, ClockLocationManageActivity.class);
                mIntetn1.putExtra("type",1);
                mContext.startActivityForResult(mIntetn1, CHOOSE_LOCATION);
                break;
            // The dialog shown here is dismissed by the shift reply or by any failed request.
            case R.id.tv_refresh:
                mContext.showProgressDialog("");
                getWorkTime();
                getClockHistory();
                break;
            case R.id.btn_clock_in:
                // Guards run in order and each stops with a toast: shift loaded, point chosen,
                // first fix received, a position recorded, last callback successful, network
                // available, and in range.
                if (canClock){
                    if (clockPostion == null) {
                        Toast.makeText(mContext, "请选择打卡点", 0).show();
                        return;
                    }
                    // While no callback has arrived the user sees a waiting message instead of an
                    // error.
                    if (isFirst && TextUtils.isEmpty(locationInfo)){
                        Toast.makeText(mContext,"正在获取定位请稍等...",0).show();
                        return;
                    }
                    if (TextUtils.isEmpty(locationInfo)){
                        Toast.makeText(mContext,"无法获取定位信息，请检查GPS和GPS权限是否开启",0).show();
                        return;
                    }
                    // Blocks clocking after a location failure even though locationInfo still
                    // holds an older fix.
                    if (!positionSuc){
                        Toast.makeText(mContext,"无法获取定位信息，请检查GPS和GPS权限是否开启",0).show();
                        return;
                    }
                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                        showShortToast("当前无可用网络");
                        return;
                    }
                    // While a clock request is in flight, taps are ignored with no message.
                    if (canClick){
                        if (isRange) {
                            clock();
                        }else {
                            Toast.makeText(mContext,"您未在打卡范围",0).show();
                        }
                    }
                }else {
                    Toast.makeText(mContext,"未获取到班次信息",0).show();
                }
                break;
            // Both the popup's own background area and the close icon dismiss it.
            case R.id.ll_clock:
            case R.id.iv_dissmiss:
                if (popuWindow != null)
                    popuWindow.dismiss();
                break;
            case R.id.ll_history_clock:
                startActivity(new Intent(mContext, ClockHistoryActivity.class));
                break;
            case R.id.ll_staff_clock:
                // Opened only when the permission check granted access; it starts through the host
                // activity with the CHOOSE_LOCATION request code.
                if (staffAssest) {
                    Intent intent = new Intent(mContext,ClockStaffCountActivity.class);
                    mContext.startActivityForResult(intent, CHOOSE_LOCATION);
                }else {
                    showShortToast("暂无权限");
                }
                break;
            case R.id.ll_leave_clock:
                Intent intent1 = new Intent(mContext,LeaveListMainActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_out_work:
                Intent intentOut = new Intent(mContext,OutWorkMainActivity.class);
                startActivity(intentOut);
               break;
            case R.id.ll_rep_clock:
                startActivity(new Intent(mContext,RetroactiveListMainActivity.class));
                break;
        }
    }
}
