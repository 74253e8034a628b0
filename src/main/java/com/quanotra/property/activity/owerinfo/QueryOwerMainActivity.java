/*
 * Lets the user pick an estate and a business kind (room, parking space or plate number), loads
 * that estate's entries from the server, and filters them locally as the user types. The chosen
 * estate comes from a stored AssestChoose record of type AppWyOwnerInfo, which is read at start
 * and again after the estate picker returns. initData posts the request, and onTextSuccess stores
 * the id-to-text map in mData and its texts in dataAll. The search watcher copies matching texts
 * from dataAll into the list the adapter reads. A row tap looks its id back up in mData before
 * opening QueryOwerResultActivity.
 */
package com.quanotra.property.activity.owerinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class QueryOwerMainActivity extends BaseActivity implements 
View.OnClickListener,
CompoundButton.OnCheckedChangeListener{

	private static final int GET_CURSTMER_INFO_LIST_CODE = 0;

	private TextView id_title_center;

	/**
	 * Selected estate. It stays null when no stored record exists; the request then goes out
	 * without xqId and busiType, and the title stays unset.
	 */
	private AssestChoose mAssest;

	private ListView lv_result_list;

	private EditText et_search;

	/**
	 * List the adapter reads. After the first non-empty search it is the same object as
	 * dataDispaly, so clearing either one empties the other.
	 */
	private List<String> data;

	/**
	 * Every text from the last successful response. The search always filters against this list,
	 * never against data.
	 */
	private List<String> dataAll = new ArrayList<String>();

	private InfoAdapter adapter;

	private ArrayList<String> dataDispaly;

	/**
	 * Server map from business id to display text, kept so a tapped row's text can be turned back
	 * into its id.
	 */
	private Map<String, String> mData;

	/**
	 * Business kind sent as busiType and forwarded to the result screen; the radio buttons set it
	 * before each reload.
	 */
	private String type="Room";
	
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		// The estate is read before setContentView and initView because initView writes its name
		// into the title.
		List<AssestChoose> assestData = DataSupport
				.where("type=?", "AppWyOwnerInfo").find(AssestChoose.class);
		if(assestData!=null&&assestData.size()!=0){
			mAssest=assestData.get(0);
		}
		setContentView(R.layout.activity_query_ower);
		initView();
		initData();
	}

	private void initData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		if(mAssest!=null){
			jp.put("xqId", mAssest.getXqId());
			jp.put("busiType", type);
		}
		params.put("simpleArgs", jp);
		// The reply comes back to onTextSuccess or onTextFailure tagged with
		// GET_CURSTMER_INFO_LIST_CODE, and both close the progress dialog shown above.
		HttpClientUtils.newClient().post("https://api.property.example/rest/cs/customer/info/getCustmerInfoList",params, new TextHandler(GET_CURSTMER_INFO_LIST_CODE, this));
	}

	private void initView() {
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		if(mAssest!=null){
			id_title_center.setText(mAssest.getXqName());
		}
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_ringht).setText("切换项目");
		$TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		final RadioGroup group = (RadioGroup) findViewById(R.id.rg_type);

		RadioButton rb_room = (RadioButton) findViewById(R.id.rb_room);
		rb_room.setOnCheckedChangeListener(this);

		RadioButton rb_cart_loc_id = (RadioButton) findViewById(R.id.rb_cart_loc_id);
		rb_cart_loc_id.setOnCheckedChangeListener(this);

		RadioButton rb_cart_id = (RadioButton) findViewById(R.id.rb_cart_id);
		rb_cart_id.setOnCheckedChangeListener(this);
		lv_result_list = $ListView(R.id.lv_result_list);
		et_search = $EditText(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
		data = new ArrayList<String>();
		adapter = new InfoAdapter();
		lv_result_list.setAdapter(adapter);
		dataDispaly = new ArrayList<String>();
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Clearing first also clears data once data points at dataDispaly, so matches from
				// the previous text never linger.
				dataDispaly.clear();
				// 输入对比内容
				if (str != null && str.length() > 0) {
					// Case-insensitive substring match: typing "b2" against "B201" and "A102"
					// keeps only "B201".
					for (int i = 0; i < dataAll.size(); i++) {
						String tempstr = dataAll.get(i);
						if (tempstr.toLowerCase().contains(
								str.toString().toLowerCase())) {
							dataDispaly.add(tempstr);
						}
					}
					data = dataDispaly;
					adapter = new InfoAdapter();
					lv_result_list.setAdapter(adapter);
				} else {
					// An empty box shows no rows, not the full list. After a new load, the list
					// stays empty until the user types.
					data.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		$Button(R.id.btn_to_null).setOnClickListener(this);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_CURSTMER_INFO_LIST_CODE:
			Type type = new TypeToken<ResultList<?>>() {}.getType();
			ResultList<?> result = gson.fromJson(responseString, type);
			// On code 1, dataAll is cleared before refilling, so a new estate or kind replaces the
			// old entries. A null entity returns early and leaves dataAll empty.
			if(result.getResultCode() == 1) {
				dataAll.clear();
				if(result.getResultEntity()!=null){
					// Gson reads the untyped entity as a map. Each value becomes one searchable
					// entry, and mData keeps its key for the row tap.
					mData = (Map) result.getResultEntity();
					if(!mData.isEmpty()){
						for(String key:mData.keySet()){
							dataAll.add(mData.get(key));
						}
					}
				}else{
					return;
				}
			}else if(-3 == result.getResultCode()) {
				// Ask listeners to close, then leave this screen
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				QueryOwerMainActivity.this.sendBroadcast(intent);
				finish();
			}else {
				Toast.makeText(QueryOwerMainActivity.this,result.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("请求失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11 is the request code used when the title's right button opens XqChooseActivity. The
		// new choice is read back from the stored AssestChoose record, not from the returned
		// Intent.
		if(resultCode==Activity.RESULT_OK&&requestCode==11){
			List<AssestChoose> assestData = DataSupport.where("type=?","AppWyOwnerInfo").find(AssestChoose.class);
			if(assestData!=null&&assestData.size()!=0){
				mAssest=assestData.get(0);
				id_title_center.setText(mAssest.getXqName());
				initData();
				et_search.setText("");
				this.data.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_to_null:
			et_search.setText("");
			break;
		case R.id.id_title_ringht:
			Intent intent=new Intent(this,XqChooseActivity.class);
			intent.putExtra("type","AppWyOwnerInfo");
			startActivityForResult(intent,11);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This listener also fires when a button is unchecked; only the button becoming checked
		// acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_room:
				// type must be set before initData, which reads it into busiType. The box and list
				// are then cleared so entries of the old kind don't stay visible.
				type="Room";
				initData();
				et_search.setText("");
				et_search.setHint("请输入房号");
				this.data.clear();
				adapter.notifyDataSetChanged();

				break;
			case R.id.rb_cart_loc_id:
				type="Carport";
				initData();
				et_search.setText("");
				et_search.setHint("请输入车位号");
				this.data.clear();
				adapter.notifyDataSetChanged();
				break;
			case R.id.rb_cart_id:
				type="Carnum";
				initData();
				et_search.setText("");
				et_search.setHint("请输入车牌号");
				this.data.clear();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Reads the activity's data field on every call, so pointing data at another list shows up
	 * once the adapter is re-created or refreshed.
	 */
	class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(QueryOwerMainActivity.this,
						R.layout.item_ower_info, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(getItem(position));

			// A fresh listener is bound on each getView so a recycled row opens the entry at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QueryOwerMainActivity.this,
							QueryOwerResultActivity.class);
					// Before any successful load, mData is null and the result screen opens with
					// no extras.
					if (mData != null) {
						// Find the id whose display text matches this row
						String busiId = "";
						// The loop does not stop at the first match: if two ids share the same
						// text, the last one in map order wins. busiId stays empty when nothing
						// matches.
						for (String key : mData.keySet()) {
							if (getItem(position).equals(mData.get(key))) {
								busiId = key;
							}
						}

						intent.putExtra("xqId", mAssest.getXqId());
						intent.putExtra("xqName", mAssest.getXqName());
						intent.putExtra("building", getItem(position));
						intent.putExtra("busiId", busiId);
						intent.putExtra("busiType", type);
					}
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView tv_name;
	}
}
