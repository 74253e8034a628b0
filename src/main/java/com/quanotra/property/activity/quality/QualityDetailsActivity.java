/*
 * Loads one quality-check record, identified by the "detailId" extra, and shows its header fields,
 * photos and list of problem and rectification records. It can also open the acceptance screen.
 * onCreate calls initView, which binds views, hides the main layout and the button, reads the
 * "status" extra and then calls initData to post the request. The reply arrives in onTextSuccess,
 * which is matched by QUALITY_CHECK_DETAILS_CODE. It parses a ResultList<QualityDetails>, fills
 * the views and stores problemList, which ReformAdapter reads directly. The acceptance button
 * starts QualityAcceptanceCheckActivity for a result, and a RESULT_OK from it is passed back
 * before this screen finishes.
 */
package com.quanotra.property.activity.quality;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.adapter.PublicGridImageAdapter;
import com.quanotra.property.adapter.PublicImageListAdapter;
import com.quanotra.property.entity.QualityDetails;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DensityUtils;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 品质检查详情
 */
public class QualityDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code handed to TextHandler in initData and matched in onTextSuccess; it is the only
	 * request this screen issues.
	 */
	private static final int QUALITY_CHECK_DETAILS_CODE = 1;
	private GridView img_grid;
	private ListView lv_up_list;
	private LinearLayout ll_main;
	private Button btn_to_input;
	
	/**
	 * Holds the records from the latest successful response; ReformAdapter reads this field, which
	 * stays null until then, and getCount treats null as an empty list.
	 */
	private List<QualityDetails.QualityProblem> problemList;
	/**
	 * Caller-supplied status from the intent; it, not the status in the response, decides whether
	 * the acceptance button appears.
	 */
	private String status;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_details);
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.id_title_center)).setText("详情");
		ImageButton btn_title_left = (ImageButton)findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		img_grid = (GridView) findViewById(R.id.img_grid);
		lv_up_list = $ListView(R.id.lv_up_list);
		ll_main = $LinearLayout(R.id.ll_main);
		btn_to_input = $Button(R.id.btn_to_input);
		btn_to_input.setOnClickListener(this);
		
		// Both stay hidden until a response arrives, so no empty form or acceptance action shows
		// while loading.
		ll_main.setVisibility(View.GONE);
		btn_to_input.setVisibility(View.GONE);
		
		// Read before initData so the value is set when onTextSuccess checks it.
		status = getIntent().getStringExtra("status");
		
		initData();
	}

	private void initData() {
		// Dismissed in both onTextSuccess and onTextFailure.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		// Same id is forwarded to the acceptance screen in onClick; a missing extra sends null.
		jp.put("detailId", getIntent().getStringExtra("detailId"));
		params.put("simpleArgs", jp);
		
		HttpClientUtils.newClient().post("https://service.example/rest/qa/check/getDetail", params,new TextHandler(QUALITY_CHECK_DETAILS_CODE, this));
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		switch (requestCode) {
		case QUALITY_CHECK_DETAILS_CODE:
			Gson gson = new Gson();
			// The main layout becomes visible for any reply, including error result codes, before
			// parsing.
			ll_main.setVisibility(View.VISIBLE);
			// Only status "4" shows the button; for example a caller passing "1" leaves it hidden.
			if("4".equals(status)){
				//待验收可验收，否则是待检查，不显示验收点击按钮
				btn_to_input.setVisibility(View.VISIBLE);
			}
			ResultList<QualityDetails> result = gson.fromJson(responseString,new TypeToken<ResultList<QualityDetails>>() {}.getType());
			
			// 1 fills the screen, -3 sends a close broadcast, and any other code shows the server
			// message.
			if (1== result.getResultCode()) {
				QualityDetails details = result.getResultEntity();
				
				$TextView(R.id.tv_content).setText(details.getItemName());
				
				TextView tv_status = $TextView(R.id.tv_status);
				String s = details.getStatus();
				// Maps codes 1 to 5 to a label and color; an unrecognized code is shown as its raw
				// string in the layout's default color.
				if("1".equals(s)){
					s = "待检查";
					tv_status.setTextColor(Color.parseColor("#f9a678"));
				}else if("2".equals(s)){
					s = "未整改";
					tv_status.setTextColor(Color.parseColor("#38adff"));
				}else if("3".equals(s)){
					s = "检查合格";
					tv_status.setTextColor(Color.parseColor("#999999"));
				}else if("4".equals(s)){
					s = "待验收 ";
					tv_status.setTextColor(Color.parseColor("#f9a678"));
				}else if("5".equals(s)){
					s = "验收合格";
					tv_status.setTextColor(Color.parseColor("#999999"));
				}
				tv_status.setText(s);
				$TextView(R.id.tv_respon_person).setText(details.getCheckUser());
				$TextView(R.id.tv_time).setText(details.getCheckDate());
				
				// An empty or null score hides the row instead of showing "此项得分   分".
				if(!TextUtils.isEmpty(details.getScore())){
					$TextView(R.id.tv_score).setText("此项得分   "+details.getScore()+"分");
				}else{
					$TextView(R.id.tv_score).setVisibility(View.GONE);
				}
				
				String ifProblem = details.getIfProblem();
				// Anything other than "1", null included, shows "否" and hides the rectification
				// block.
				if("1".equals(ifProblem)){
					ifProblem = "是";
				}else{
					ifProblem = "否";
					$LinearLayout(R.id.ll_zg_content).setVisibility(View.GONE);
				}
				$TextView(R.id.tv_problem).setText(ifProblem);
				// Concatenation renders a null field as the text "null" after the label.
				$TextView(R.id.tv_check_details).setText("检查描述   "+details.getRemark());
				$TextView(R.id.tv_reform_time).setText("整改截止时间   "+details.getFinishDate());
				$TextView(R.id.tv_reform_details).setText("整改描述   "+details.getZgRemark());
				
				final List<String> imgList = details.getImgList();
				PublicGridImageAdapter publicGridImageAdapter = new PublicGridImageAdapter(this, imgList,54);
				img_grid.setAdapter(publicGridImageAdapter);
				img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						//查看大图
						Intent intent = new Intent(QualityDetailsActivity.this, ImageShowActivity.class);
						// The whole list goes to the viewer along with the tapped index, so it can
						// open at that image.
						intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) imgList);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
				
				// Assigned before setAdapter because ReformAdapter reads this field rather than a
				// copy.
				problemList = details.getProblemList();
				ReformAdapter adapter = new ReformAdapter();
				lv_up_list.setAdapter(adapter);
				// Hides the section title for a null or empty list; the list then shows no rows
				// since getCount returns 0.
				if(problemList == null || problemList.size() == 0){
					$TextView(R.id.tv_details_title).setVisibility(View.GONE);
				}
			}else if(-3 == result.getResultCode()){
				// On -3 the broadcast asks "ACTION_LINKLIST" receivers to close; this activity
				// itself stays open.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			}else{
				showShortToast(result.getResultMsg());
			}

			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is passed on to this screen's caller before closing, whatever the request
		// code; the acceptance screen (started with 111) is the only one launched for a result
		// here.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// After a failure ll_main stays hidden, so only the title bar remains.
		dismissProgressDialog();
		showShortToast("加载失败");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_to_input:
			// 跳转到验收检查报告
			Intent intent = new Intent(QualityDetailsActivity.this, QualityAcceptanceCheckActivity.class);
			intent.putExtra("detailId", getIntent().getStringExtra("detailId"));
			startActivityForResult(intent, 111);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		private TextView tv_name;//姓名
		private TextView tv_status;//状态
		private TextView tv_time;//时间
		
		private TextView tv_details_content;
		private GridView gv_image_list;//图片列表
		private ImageView iv_head_person;//头像
		
	}
	
	/**
	 * One row per entry of problemList; it reads the activity field each time, so the field must
	 * be set before setAdapter.
	 */
	class ReformAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return problemList == null ? 0 : problemList.size();
		}

		@Override
		public QualityDetails.QualityProblem getItem(int position) {
			// Assumes position is below getCount, which means problemList is non-null here.
			return problemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 对转化后的convertView进行对象的实例化操作
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(QualityDetailsActivity.this, R.layout.item_quality_details_process,null);
				holder.iv_head_person = (ImageView) convertView.findViewById(R.id.iv_head_person);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_details_content = (TextView) convertView.findViewById(R.id.tv_details_content);
				
				holder.gv_image_list = (GridView) convertView.findViewById(R.id.gv_image_list);

				// 将对象holder内容设置到转化后的convertView中去
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final QualityDetails.QualityProblem item = getItem(position);
			
			holder.tv_name.setText(item.getCheckUser());
			String s = item.getStatus();
			// Row status codes use their own labels: 1, 3 and 4 are mapped, and any other code is
			// shown raw.
			if("1".equals(s)){
				s = "整改完成";
			}else if("3".equals(s)){
				s = "验收通过";
			}else if("4".equals(s)){
				s = "验收不通过 ";
			}
			holder.tv_status.setText(s);
			holder.tv_time.setText(item.getCheckDate());
			ImageLoader.getInstance().displayImage(item.getUserIcon(), holder.iv_head_person);
			// Visibility is set in both branches because a recycled row keeps the previous item's
			// visibility.
			if(!TextUtils.isEmpty(item.getRemark())){
				holder.tv_details_content.setText(item.getRemark());
				holder.tv_details_content.setVisibility(View.VISIBLE);
			}else{
				holder.tv_details_content.setVisibility(View.GONE);
			}
			
			// Also set both ways for recycled rows; a null or empty image list hides the grid.
			if(item.getImgList() == null ||item.getImgList().size() == 0){
				holder.gv_image_list.setVisibility(View.GONE);
			}else{
				holder.gv_image_list.setVisibility(View.VISIBLE);
			}
			// A new adapter is built on every bind so a recycled row shows this item's images; the
			// size passed is 26 dp converted to pixels.
			PublicImageListAdapter imageAdapter = new PublicImageListAdapter(item.getImgList(),QualityDetailsActivity.this,DensityUtils.dip2px(QualityDetailsActivity.this, 26));
			holder.gv_image_list.setAdapter(imageAdapter);
			// The listener is replaced on each bind; item is final, so a tap opens this row's own
			// images at the tapped index.
			holder.gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//查看大图
					Intent intent = new Intent(QualityDetailsActivity.this, ImageShowActivity.class);
					intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) item.getImgList());
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			
			
			return convertView;
		}
		
		
	}
}
