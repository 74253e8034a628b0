/*
 * Collects an acceptance verdict, a remark and up to nine photos for the quality-check detail
 * whose detailId arrives in the launching Intent, then posts them to the qa/check/accept endpoint.
 * The photo grid is backed by the inherited dataList, which keeps a "000000" marker entry that the
 * click handler treats as the add-picture cell. Camera, album and preview results rewrite that
 * list and push it to imageAdapter. Pressing OK calls startUpImage, and submitInfo runs from the
 * endUpImg override, sending baseNetList as imgList when it has entries.
 */
package com.quanotra.property.activity.quality;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 质检验收界面
 */
public class QualityAcceptanceCheckActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{
	/**
	 * Request code handed to TextHandler in submitInfo; onTextSuccess matches it against its
	 * statusCode argument to recognise the accept reply.
	 */
	private final static int ACCAPT_QUALITY_CHECK_CODE = 1;

	/**
	 * uploadFileCount counts photo entries and gates the add cell in onItemClick at fewer than
	 * uploadMaxCount (9). A camera result adds one, a long-press deletion removes one, and an
	 * album result resets it to the returned list size.
	 */
	private int uploadFileCount =0,uploadMaxCount = 9;
	private EditText edt_remark;

	/**
	 * Verdict sent as ifPass: "3" while cb_pass is checked, "4" when unchecked. It starts as "3"
	 * because initView checks the box before attaching the listener, so no change event fires for
	 * the initial state.
	 */
	private String ifPass = "3";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_quality_input);
		initView();
	}
	
	private void initView() {
		((TextView)(findViewById(R.id.id_title_center))).setText("录入验收信息");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		GridViewViewForScrollView gv_imagelist=(GridViewViewForScrollView)findViewById(R.id.gv_imagelist);
		$Button(R.id.btn_ok).setOnClickListener(this);
		// Seeds the grid with the marker entry so the first cell is the add-picture cell; later
		// edits to dataList reach the grid through imageAdapter.update.
		dataList.add("000000");
		imageAdapter=new UploadImageAdapter(this,dataList);
		gv_imagelist.setAdapter(imageAdapter);
		gv_imagelist.setOnItemClickListener(this);
		gv_imagelist.setOnItemLongClickListener(this);
		edt_remark = $EditText(R.id.edt_remark);
		CheckBox cb_pass = (CheckBox) findViewById(R.id.cb_pass);
		cb_pass.setChecked(true);
		cb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					ifPass = "3";
				} else {
					ifPass = "4";
				}
			}
		});
	}
	
	public void submitInfo(){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("detailId",getIntent().getStringExtra("detailId"));
		jp.put("ifPass",ifPass);
		jp.put("remark",edt_remark.getText().toString().trim());
		params.put("simpleArgs",jp);
		// imgList is sent only when baseNetList holds entries, so a submission without photos
		// omits the key entirely.
		if (baseNetList != null && baseNetList.size() > 0) {
			params.put("imgList",JsonList.toJsonList(baseNetList));
		}
		HttpClientUtils.newClient().post(
				"https://property-app.example/rest/qa/check/accept",
				params,
				new TextHandler(ACCAPT_QUALITY_CHECK_CODE,this));
	}
	
	 @Override
	public void onTextSuccess(int statusCode,
			Header[] headers,
			String content) {
		super.onTextSuccess(statusCode,
							headers,
							content);
		dismissProgressDialog();
		// Restores the marker whatever the outcome so the grid keeps an add cell; the contains
		// check prevents a second marker.
		if(!dataList.contains("000000")){
			dataList.add("000000");
		}
		Type ty;
		Gson gson = new Gson();
		ResultList<?> result;
		// Parsed with a wildcard element type because only the result code and message are read
		// here.
		ty = new TypeToken<ResultList<?>>() {
		}.getType();
		result = gson.fromJson(content, ty);
		switch (statusCode) {
		case ACCAPT_QUALITY_CHECK_CODE:
			// Code 1 closes with RESULT_OK for the caller. Code -3 broadcasts ACTION_LINKLIST with
			// tab=close and finishes without a result. Any other code shows the server message and
			// keeps the screen open.
			if (result.getResultCode() == 1) {
				dismissProgressDialog();
				showShortToast("上传成功");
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
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int statusCode, Header[] headers, String content, Throwable error) {
		super.onTextFailure(statusCode, headers, content, error);
		dismissProgressDialog();
		showShortToast("提交失败");
		// Same marker restore as on success, so a failed post leaves the add cell available.
		if(!dataList.contains("000000")){
			dataList.add("000000");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			//提交部分信息
			baseImgList.clear();
			baseImgList.addAll(dataList);
			// submitInfo is not called here; it runs from the endUpImg override below.
			startUpImage();
		} break;
		case R.id.id_title_left: 
		{
			finish();
		} break;
		}
	}

	 @Override
	public void endUpImg() {
		super.endUpImg();
		// Posting the form here means it happens only once the inherited image step reaches
		// endUpImg.
		submitInfo();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String img = (String)parent.getItemAtPosition(position);
		// The marker opens the picture dialog only while fewer than nine photos are counted. At
		// the limit, or for any real photo, the preview screen opens at this position under
		// request code 1011, whose result rewrites dataList.
		if("000000".equals(img) && uploadFileCount < uploadMaxCount){
			showPictureDailog(this, true, dataList);
		}else{
			Intent intent = new Intent(this,UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1011);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera (200) and album (10) results are handled only on RESULT_OK; the 1011 preview
		// result below is read whatever the result code.
		if(resultCode == Activity.RESULT_OK){
			String tempMImagePath = "";
			//相机拍照回调
			if(requestCode == 200){
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					// With no cursor from the resolver, a fallback URI from APPUtils.getUri is
					// used; if no usable path results, the inherited mImagePath is taken instead.
					if (cursor == null) {
						uri = APPUtils.getUri(this, data);
					} else {
						cursor.close();
					}
					tempMImagePath = APPUtils.getFilePathByFileUri(this, uri);
					if(tempMImagePath == null || "".equals(tempMImagePath)){
						tempMImagePath = mImagePath;
					}
				}else{
					tempMImagePath = mImagePath;
				}
				// The marker is removed and re-added so it stays the last cell; e.g. [A, 000000]
				// becomes [A, B, 000000].
				uploadFileCount++;
				dataList.add(tempMImagePath);
				if (dataList.contains("000000")) {
					dataList.remove("000000");
				}
				dataList.add("000000");
				imageAdapter.update(dataList);
			}else if(requestCode == 10){
				if(data != null) {
					//添加相册回调
					ArrayList<String> tempList = data
							.getStringArrayListExtra("select_result");
					if (tempList != null && !tempList.isEmpty()) {
						loadAdpater(tempList);
					}
				}
			}
		}
		if(requestCode == 1011){
			if(data != null){
				// The preview's returned list replaces the grid contents, and a marker is appended
				// after it.
				dataList.clear();
				List<String> mList = data.getStringArrayListExtra("imgUrl");
				if(mList != null){
					dataList.addAll(mList);
				}
				dataList.add("000000");
				uploadFileCount = 0;
				for (String path : dataList) {
					if (!"000000".equals(path)) {
						uploadFileCount++;
					}
				}
				imageAdapter.update(dataList);
			}
		}
	}


	private void loadAdpater(ArrayList<String> paths) {
		// An album result replaces the grid rather than appending, and the count is the returned
		// size. For example, three paths give uploadFileCount 3 and the grid [p1, p2, p3, 000000].
		uploadFileCount = paths.size();//从拍照的节点删掉了
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		if (paths.contains("000000")) {
			paths.remove("000000");
		}
		paths.add("000000");
		dataList.addAll(paths);
		imageAdapter.update(dataList);
	}


	
	// 长按效果
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String img = (String)parent.getItemAtPosition(position);
		// The marker cell cannot be deleted; any other cell is removed by position and the count
		// drops by one. Returning true consumes the long press so onItemClick does not also fire.
		if(!"000000".equals(img)){
			//删除
			  dataList.remove(position);
			  uploadFileCount--;
			  imageAdapter.update(dataList);
		}
		return true;
	}
	
}
