/*
 * Collects an out-of-office request with start and end times, a reason and up to nine pictures.
 * The pictures are uploaded through OSSUitls on a worker thread, and then the form is posted with
 * the returned picture URLs. The picture grid is driven by dataList, in which the "000000" entry
 * is the tile that opens the picture dialog. uploadFileCount counts the real pictures, so that
 * tile is re-added only while fewer than uploadMaxCount are held. A server reply of -1 with other
 * message "10001" opens the approver chooser, and its result re-sends the form with the chosen
 * staff.
 */
package com.quanotra.property.activity.outwork;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.DateTimePickDialogUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AddOutWorkActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Tags responses from submit() as they pass through TextHandler to onTextSuccess and
	 * onTextFailure.
	 */
	private static final int SUBMIT_OUT_WORK_CODE = 0;// 请求码
	private LinearLayout ll_start_time, ll_end_time;
	private TextView tv_start_time, tv_end_time;
	private EditText et_reason;
	private Staff chooseStaff;

	/**
	 * Remote URLs returned by the upload, set on the worker thread and read by mHandler and
	 * submit(); while null, submit() leaves out picUrlList.
	 */
	private List<String> netPaths;
	/**
	 * Number of real pictures in dataList, excluding the "000000" tile; at uploadMaxCount (9) the
	 * tile is not re-added, so no more pictures can be picked.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 9;
	/**
	 * Each holds the second string from the time picker, fed back as the picker's initial value;
	 * the request itself uses the label text instead.
	 */
	private String startTime = "", endtime = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_work_add);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("申请外出");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		ll_start_time = $LinearLayout(R.id.ll_start_time);
		ll_start_time.setOnClickListener(this);
		tv_start_time = $TextView(R.id.tv_start_time);
		ll_end_time = $LinearLayout(R.id.ll_end_time);
		ll_end_time.setOnClickListener(this);
		tv_end_time = $TextView(R.id.tv_end_time);

		et_reason = $EditText(R.id.et_reason);
		GridView gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
		$Button(R.id.btn_ok).setOnClickListener(this);

		// The grid starts with only the "000000" tile, so the first tap opens the picture dialog.
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this, dataList);
		gv_imagelist.setAdapter(imageAdapter);
		gv_imagelist.setOnItemClickListener(this);
		gv_imagelist.setOnItemLongClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result except RESULT_OK is ignored; after any accepted result the tile is restored
		// and the adapter refreshed at the end.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				if (intent != null) {
					// Request code 10 returns a whole selection under "select_result", which
					// replaces dataList through loadAdpater.
					ArrayList<String> list = intent.getStringArrayListExtra("select_result");
					if (list != null && !list.isEmpty()) {
						loadAdpater(list);
					}
				}
				break;
			case 200:
				String imagePath;
				// Request code 200 appends one picture; its path is resolved from the returned Uri
				// and falls back to mImagePath when there is no data or the resolved path is
				// empty.
				if (intent != null && intent.getData() != null) {
					Uri uri = intent.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					// A null cursor makes APPUtils.getUri rebuild the Uri; otherwise the cursor is
					// only a probe and is closed at once.
					if (cursor == null) {
						uri = APPUtils.getUri(AddOutWorkActivity.this, intent);
					} else {
						cursor.close();
					}
					imagePath = APPUtils.getFilePathByFileUri(AddOutWorkActivity.this, uri);
					if (null == imagePath || "".equals(imagePath)) {
						imagePath = mImagePath;
					}
				} else {
					imagePath = mImagePath;
				}
				uploadFileCount++;
				dataList.add(imagePath);
				// The tile is taken out after appending so that the re-add below puts it back in
				// last position, after the new picture.
				if (dataList.contains("000000")) {
					dataList.remove("000000");
				}
				break;
			case 1011:
				if (intent != null) {
					// Request code 1011 returns the preview screen's list, which fully replaces
					// dataList and resets the count to its size.
					dataList.clear();
					List<String> mList = intent.getStringArrayListExtra("imgUrl");
					if (mList != null)
						dataList.addAll(mList);
					uploadFileCount = dataList.size();
				}
				break;
			default:
				break;
			}
			// Handled apart from the picture codes: 5000 stores the approver picked in
			// ApproveStaffChooseActivity and re-sends the form with it.
			switch (requestCode) {
			case 5000:
				if (intent != null) {
					chooseStaff = (Staff) intent.getExtras().getSerializable("choose_staff");
					showProgressDialog("");
					submit();
				}
				break;
			default:
				break;
			}

			// Keeps the tile at the end of the grid whenever there is still room for another
			// picture.
			if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
	}

	/**
	 * 加载adpater
	 */
	private void loadAdpater(ArrayList<String> paths) {
		// dataList is rebuilt from paths, and the count is taken from paths.
		uploadFileCount = paths.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		if (paths.contains("000000")) {
			paths.remove("000000");
		}
		dataList.addAll(paths);

		List<String> img1 = new ArrayList<>();
		List<String> img2 = new ArrayList<>();
		for (String url : dataList) {
			if (url.startsWith("http")) {
				img1.add(url);
			} else {
				img2.add(url);
			}
		}
		dataList.clear();
		dataList.addAll(img2);
		dataList.addAll(img1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String img = (String) parent.getItemAtPosition(position);
		// The tile opens the picture dialog only below the limit; any other tile opens the preview
		// with the full list and the tapped position, answered under 1011.
		if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(this, true, dataList);
		} else {
			Intent intent = new Intent(this, UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1011);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String img = (String) parent.getItemAtPosition(position);
		// A long press removes a real picture by position and restores the tile; on the tile
		// itself nothing changes. Returning true consumes the press, so no click follows.
		if (!"000000".equals(img)) {
			dataList.remove(position);
			uploadFileCount--;
			if (!dataList.contains("000000")) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
		return true;
	}

	/**
	 * Called by mHandler after the upload, and again after an approver is chosen; that second call
	 * reuses the netPaths from the earlier upload.
	 */
	private void submit() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if (chooseStaff != null) {
			params.put("approveUser", chooseStaff.getStaffId());
			params.put("approveUserName", chooseStaff.getStaffName());
		}
		if (null != APPCache.user)
			params.put("tokenId", APPCache.user.getTokenId());
		// Times come from the label text (the picker's first string), not from startTime/endtime.
		params.put("beginTime", tv_start_time.getText().toString().trim());
		params.put("endTime", tv_end_time.getText().toString().trim());
		params.put("reason", et_reason.getText().toString().trim());
		if (netPaths != null)
			params.put("picUrlList", JsonList.toJsonList(netPaths));
		L.d("TAG", params.toString());
		HttpClientUtils.newClient().post("https://api.propertyapp.example/rest/wy/clock/leave/waiChu", params,
				new TextHandler(SUBMIT_OUT_WORK_CODE, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		// Dismisses the non-cancelable dialog shown before the upload, so the screen is usable
		// again.
		super.onTextFailure(requestCode, headers, responseString, throwable);
		showShortToast("加载失败");
		dismissProgressDialog();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		// The dialog is dismissed before parsing, so it closes whatever the result code is.
		dismissProgressDialog();
		ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
		}.getType());
		// A reply of 1 returns RESULT_OK to the caller; -3 broadcasts ACTION_LINKLIST with tab
		// "close" and finishes; any other code shows the server message.
		if (result.getResultCode() == 1) {
			showShortToast("提交成功");
			setResult(RESULT_OK);
			finish();
		} else if (result.getResultCode() == -3) {
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		} else if (-1 == result.getResultCode()) {
			if ("10001".equals(result.getOtherMsg())) {
				Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
				startActivityForResult(intent, 5000);
				showShortToast(result.getResultMsg());
			} else {
				showShortToast(result.getResultMsg());
			}
		} else {
			showShortToast(result.getResultMsg());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.ll_start_time:
			DateTimePickDialogUtils startDialog = new DateTimePickDialogUtils(this, startTime);
			startDialog.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
				@Override
				public void getTime(String time1, String time2) {
					// The callback gives two strings: time1 is shown and later validated and
					// submitted, while time2 only seeds the next dialog.
					startTime = time2;
					tv_start_time.setText(time1);
					tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
				}
			});
			break;
		case R.id.ll_end_time:
			DateTimePickDialogUtils endDialog = new DateTimePickDialogUtils(this, endtime);
			endDialog.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
				@Override
				public void getTime(String time1, String time2) {
					endtime = time2;
					tv_end_time.setText(time1);
					tv_end_time.setTextColor(getResources().getColor(R.color.black_de));
				}
			});
			break;
		case R.id.btn_ok:
			// An unset time is detected by the label still showing its prompt text; then a true
			// timeCompare result over "yyyy-MM-dd HH:mm", or identical texts, rejects the range
			// before the reason is checked.
			if ("选择开始时间".equals(tv_start_time.getText().toString().trim())) {
				showShortToast("请选择开始时间");
			} else if ("选择结束时间".equals(tv_end_time.getText().toString().trim())) {
				showShortToast("请选择结束时间");
			} else {
				boolean resultTime = DateTimeHelper.timeCompare(tv_start_time.getText().toString().trim(),
						tv_end_time.getText().toString().trim(), "yyyy-MM-dd HH:mm");
				if (resultTime || tv_start_time.getText().toString().trim()
						.equals(tv_end_time.getText().toString().trim())) {
					showShortToast("结束时间需大于开始时间");
				} else if (TextUtils.isEmpty(et_reason.getText().toString().trim())) {
					showShortToast("请输入申请理由");
				} else {
					// The dialog cannot be cancelled; it closes only in mHandler on a short upload
					// or in the response callbacks.
					showProgressDialog("", false);
					MyThread thread = new MyThread();
					thread.start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the upload off the main thread and passes itself as the OSS callback, whose three
	 * methods do nothing; only the returned list is used.
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
		@Override
		public void run() {
			super.run();
			// The tile is removed so that only real picture paths are uploaded; mHandler puts it
			// back on failure.
			if (dataList.contains("000000")) {
				dataList.remove("000000");
			}
			netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
			// Signals the main thread only after netPaths is assigned, so the handler sees the
			// upload's result.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientException,
				ServiceException serviceException) {
		}
	}

	/**
	 * 处理handler
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fewer URLs than pictures stops the request, e.g. 3 pictures and 2 URLs gives 2 < 3;
			// with no pictures both sizes are 0 and submit() runs.
			if (netPaths.size() < dataList.size()) {
				showShortToast("上传失败");
				dismissProgressDialog();
				if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
					dataList.add("000000");
				}
				imageAdapter.update(dataList);
				return;
			}
			submit();
		}
	};
}
