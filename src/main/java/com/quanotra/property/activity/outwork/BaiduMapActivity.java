/*
 * Shows a Baidu map for out-of-office check-in in one of two modes, chosen by the "signCoordinate"
 * intent extra. With a coordinate, it marks that point and hides the check-in button. Without one,
 * LocationClient fixes feed the my-location layer and mLatitude/mLongtitude, and the button posts
 * those values through clock(). Location updates follow onStart and onStop, and onDestroy
 * unregisters the listener and destroys the map view. A reply of 1 returns RESULT_OK, and -3
 * broadcasts a close request.
 */
package com.quanotra.property.activity.outwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

public class BaiduMapActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the direction of every location fix; nothing here changes it from 0.
	 */
	private float mCurrentX = 0;
	private MyBDLocationListener mBDListener = null;
	private LocationClient mLocationClient = null;
	private MapView map_view;
	private BaiduMap mBaiduMap;
	/**
	 * Only the first fix centres the map, so later fixes, once per second, do not drag the view
	 * back.
	 */
	private boolean isFirstIn = true;
	/**
	 * Both stay 0 until the first fix, and onClick treats a zero latitude as no fix yet.
	 */
	private double mLatitude = 0D;
	private double mLongtitude = 0D;
	private MyLocationConfiguration.LocationMode mLocaitonMode = MyLocationConfiguration.LocationMode.NORMAL;
	private BitmapDescriptor mNaviIcon;

	private TextView iv_clock;
	private static final int WORK_CLOCK_CODE = 1;// 请求码

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map);
		initView();
	}

	/**
	 * Text in "longitude,latitude" order, the same order clock() sends.
	 */
	private String signCoordinate;

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("外出打卡");

		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		map_view = (MapView) findViewById(R.id.map_view);
		mBaiduMap = map_view.getMap();

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 设置地图放大级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		// Zoom level 16 is set before either mode adds a marker or recentres.
		mBaiduMap.setMapStatus(msu);
		mNaviIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

		iv_clock = (TextView) $TextView(R.id.iv_clock);
		signCoordinate = getIntent().getStringExtra("signCoordinate");

		// 已有签到坐标时只在地图上显示，否则定位后可打卡
		if (!TextUtils.isEmpty(signCoordinate)) {
			iv_clock.setVisibility(View.GONE);
			// For "120.1,30.2" the latitude is 30.2 and the longitude is 120.1, each parsed as
			// float rather than double.
			String[] split = signCoordinate.split(",");
			float lat = Float.parseFloat(split[1]);
			float lng = Float.parseFloat(split[0]);
			// 坐标在地图上显示
			LatLng latLng = new LatLng(lat, lng);
			MarkerOptions options = new MarkerOptions().position(latLng).icon(mNaviIcon).zIndex(5);
			Marker marker = (Marker) (mBaiduMap.addOverlay(options));
			Bundle bundle = new Bundle();
			marker.setExtraInfo(bundle);
			MapStatusUpdate msu1 = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.animateMapStatus(msu1);
		} else {
			initLocation();
			iv_clock.setVisibility(View.VISIBLE);
			iv_clock.setOnClickListener(this);
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// Created here but started in onStart; in display mode it stays null, so the start and
		// stop calls are skipped.
		mLocationClient = new LocationClient(this);
		mBDListener = new MyBDLocationListener();
		mLocationClient.registerLocationListener(mBDListener);

		LocationClientOption option = new LocationClientOption();
		// Requests bd09ll coordinates, an address and GPS, with a fix every 1000 ms.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The my-location layer is toggled together with the client, so it is on only while the
		// activity is visible.
		mBaiduMap.setMyLocationEnabled(true);
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBaiduMap.setMyLocationEnabled(false);
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * 打卡
	 */
	public void clock() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// The coordinate is sent as "longitude,latitude" inside simpleArgs, with wqId taken from
		// the "wyId" extra.
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("signCoordinate", mLongtitude + "," + mLatitude);
		jp.put("wqId", getIntent().getStringExtra("wyId"));
		params.put("simpleArgs", jp);
		L.d("Tag", params.toString());
		HttpClientUtils.newClient().post("https://api.propertyapp.example/rest/wy/clock/leave/waiChuSign", params,
				new TextHandler(WORK_CLOCK_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
		}.getType());
		// A reply of 1 returns RESULT_OK and closes; -3 broadcasts ACTION_LINKLIST with tab
		// "close" and finishes; any other code shows the server message.
		if (result.getResultCode() == 1) {
			showShortToast("签到成功");
			setResult(RESULT_OK);
			finish();
		} else if (result.getResultCode() == -3) {
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		} else {
			showShortToast(result.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Only a toast is shown, because this screen opens no progress dialog.
		showShortToast("签到失败");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs the activity's pause, resume and destroy events passed on to it.
		map_view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		map_view.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is unregistered before stopping, so no fix reaches the map while it is
		// destroyed.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mBDListener);
			mLocationClient.stop();
		}
		MapView.setMapCustomEnable(false);
		map_view.onDestroy();
	}

	class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix moves the my-location marker with its accuracy radius and stores the
			// coordinates that clock() will send.
			MyLocationData location2 = new MyLocationData.Builder().direction(mCurrentX)
					.accuracy(location.getRadius()).latitude(location.getLatitude()).longitude(location.getLongitude())
					.build();
			mBaiduMap.setMyLocationData(location2);

			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();

			// The configuration is re-applied on every fix with the marker icon.
			MyLocationConfiguration configuration = new MyLocationConfiguration(mLocaitonMode, true, mNaviIcon);
			mBaiduMap.setMyLocationConfigeration(configuration);

			if (isFirstIn) {
				LatLng lan = new LatLng(mLatitude, mLongtitude);
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(lan);
				mBaiduMap.animateMapStatus(msu);
				isFirstIn = false;
			}
		}

		@Override
		public void onConnectHotSpotMessage(String message, int state) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.iv_clock:
			// While mLatitude is still 0 the tap does nothing; otherwise the current fix is
			// posted.
			if (mLatitude == 0D || mLatitude == 0D) {
			} else {
				clock();
			}
			break;
		default:
			break;
		}
	}
}
