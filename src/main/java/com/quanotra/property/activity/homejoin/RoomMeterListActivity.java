/*
 * Lists the energy meters of one room and lets the user add a meter or open one to enter its
 * initial reading. getHomeInfo posts the rhId extra to the server on start and on each
 * pull-to-refresh. onTextSuccess stores the returned MeterDetails and its meter list, which
 * MeterAdapter reads directly. The add-meter button is wired only after a successful load, because
 * it needs the room id from those details. Both child screens are started for a result, and a
 * RESULT_OK return from either triggers another load.
 */
package com.quanotra.property.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.MeterDetails;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class RoomMeterListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshScrollView pull_refresh_scroll;
	private TextView id_title_center;
	private ListView lv_problem;
	/**
	 * The two request codes let onTextSuccess tell a delete reply from a detail reply, since both
	 * share one TextHandler callback.
	 */
	private static final int DELETE_ROOM_PRO_CODE = 1;
	private static final int GET_ROOM_DETAILS_CODE = 2;
	/**
	 * Null until the first successful detail response; the add-meter click reads its room id.
	 */
	private MeterDetails meterDetails;
	private LinearLayout ll_main;
	/**
	 * Placeholder view, added to ll_main, that is shown in place of the list when the room has no
	 * meters.
	 */
	private View no_content;
	/**
	 * Shared with MeterAdapter, which reads it on every call; each successful load replaces it and
	 * then notifies the adapter.
	 */
	private List<MeterDetails.RoomMeter> wyRoomMeterList;
	private MeterAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_problem_list);
		initView();
	}


	private void initView() {
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText("选择表");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_title_ringht).setText("新增表");

		pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);
		no_content = View.inflate(RoomMeterListActivity.this, R.layout.no_content, null);
		((TextView)no_content.findViewById(R.id.tv_no_content)).setText("暂无能源表");
		ll_main = $LinearLayout(R.id.ll_main);
		ll_main.addView(no_content);
		// ll_main stays hidden until the first successful detail response makes it visible, so
		// nothing is shown during the first load.
		ll_main.setVisibility(View.GONE);
		pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getHomeInfo();
			}

		});
		lv_problem = $ListView(R.id.lv_problem);
		getHomeInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		// This listener is registered only in onTextSuccess after details load, so meterDetails is
		// already set when this branch runs.
		case R.id.id_title_ringht:
			Intent intent = new Intent(RoomMeterListActivity.this, AddMeterFormActivity.class);
			intent.putExtra("roomId", meterDetails.getRoomId());
			// Request code 11 is also used by the meter rows; onActivityResult ignores it and
			// reloads on any RESULT_OK.
			startActivityForResult(intent, 11);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch looks only at resultCode, so a successful return from either
		// AddMeterFormActivity or InputMeterActivity refreshes the list, and a cancelled return
		// does nothing.
		switch (resultCode) {
		case RESULT_OK:
			getHomeInfo();
			break;
		default:
			break;
		}
	}

	private void getHomeInfo() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		// The rhId from the launching intent and the fixed roomType value make up the JSON
		// simpleArgs sent with the user's token.
		jp.put("rhId", getIntent().getStringExtra("rhId"));
		jp.put("roomType", "meter");
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/rh/busiRh/getRhDetail", params, new TextHandler(GET_ROOM_DETAILS_CODE, this));
	}

	/**
	 * 删除报事
	 */
	public void delectItem(String problemId) {
		// Posts the given problemId with the user's token; the reply is handled under
		// DELETE_ROOM_PRO_CODE, where success reloads the meter list.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("problemId", problemId);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/rh/busiRh/delProblem", params, new TextHandler(DELETE_ROOM_PRO_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		// The dialog and the pull-to-refresh indicator are cleared before the switch, so they stop
		// for every request code and result.
		dismissProgressDialog();
		pull_refresh_scroll.onRefreshComplete();
		L.d("Tag",responseString);
		switch (requestCode) {

		case DELETE_ROOM_PRO_CODE:
			// Parsed as a plain ResultList, because only the code and message are read for a
			// delete.
			ResultList result1 = gson.fromJson(responseString, new TypeToken<ResultList>() {
			}.getType());
			if (result1.getResultCode() == 1) {
				showShortToast("删除成功");
				getHomeInfo();
			} else if(-3 == result1.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result1.getResultMsg());
			}
			break;
		case GET_ROOM_DETAILS_CODE:
			ResultList<MeterDetails> result = gson.fromJson(responseString, new TypeToken<ResultList<MeterDetails>>() {
			}.getType());
			if (result.getResultCode() == 1) {
				meterDetails = result.getResultEntity();
				// The add-meter title button becomes visible and clickable only here, once
				// meterDetails holds the room id it needs.
				$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
				$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
				
				$LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
				wyRoomMeterList = meterDetails.getWyRoomMeterList();

				// An empty list swaps the ListView for the placeholder: zero meters hides
				// lv_problem and shows no_content, and one or more does the reverse.
				if (wyRoomMeterList.size() == 0) {
					lv_problem.setVisibility(View.GONE);
					no_content.setVisibility(View.VISIBLE);
				}else {
					lv_problem.setVisibility(View.VISIBLE);
					no_content.setVisibility(View.GONE);
				}
				// The adapter is created and bound on the first load only; later loads just notify
				// it, since it reads the wyRoomMeterList field that was reassigned above.
				if (adapter == null) {
					adapter = new MeterAdapter();
					lv_problem.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			} else if(-3 == result.getResultCode()) {
				// Code -3 is handled as in InputMeterActivity: it broadcasts ACTION_LINKLIST with
				// tab set to close and finishes this screen.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// A failure also ends the pull-to-refresh animation, so the user can pull again to retry.
		pull_refresh_scroll.onRefreshComplete();
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	/**
	 * Reads wyRoomMeterList from the activity on every call, so it is attached only after
	 * onTextSuccess has set that list.
	 */
	class MeterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wyRoomMeterList.size();
		}

		@Override
		public Object getItem(int position) {
			return wyRoomMeterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, because the meters have no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder kept in the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RoomMeterListActivity.this, R.layout.item_room_meter, null);
				holder.iv_meter_type = (ImageView) convertView.findViewById(R.id.iv_meter_type);
				holder.tv_meter_name = (TextView) convertView.findViewById(R.id.tv_meter_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MeterDetails.RoomMeter roomMeter = wyRoomMeterList.get(position);
			// Same kind-to-icon mapping as InputMeterActivity; a kind outside these three sets no
			// image on this row.
			if ("water".equals(roomMeter.getMeterKind())){
				holder.iv_meter_type.setImageResource(R.drawable.icon_water_form);
			}else if ("electricity".equals(roomMeter.getMeterKind())){
				holder.iv_meter_type.setImageResource(R.drawable.icon_electric_form);
			}else if ("gas".equals(roomMeter.getMeterKind())){
				holder.iv_meter_type.setImageResource(R.drawable.icon_fire);
			}
			// The label is the meter type followed directly by its code, so type "A" and code "12"
			// show as "A12".
			holder.tv_meter_name.setText(roomMeter.getMeterType()+roomMeter.getMeterCode());


			// A new listener is set on each bind, so a recycled row opens the meter now at this
			// position. It passes every extra that InputMeterActivity reads.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RoomMeterListActivity.this, InputMeterActivity.class);
					intent.putExtra("meterId",roomMeter.getMeterId());
					intent.putExtra("meterKind",roomMeter.getMeterKind());
					intent.putExtra("meterType",roomMeter.getMeterType());
					intent.putExtra("meterCode",roomMeter.getMeterCode());
					intent.putExtra("countMultipl",roomMeter.getMeterCountMultiple());
					intent.putExtra("initNumber",roomMeter.getInitNumber());
					startActivityForResult(intent, 11);
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds the icon and name views of one row so getView can skip repeated findViewById calls
	 * when a row is recycled.
	 */
	class ViewHolder {
		private ImageView iv_meter_type;
		private TextView tv_meter_name;
	}
}
