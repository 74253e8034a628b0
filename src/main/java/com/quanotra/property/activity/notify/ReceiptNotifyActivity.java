/*
 * Collects a receipt notice (title, body, a comment-allowed flag and up to nine pictures), uploads
 * the pictures, then hands everything to NotifyPutRangeActivity for publishing. The picture grid
 * is backed by dataList, where the string "000000" marks the add-picture tile. Picker results,
 * long-press deletion and the preview screen all edit that list, keep uploadFileCount in step and
 * re-append the tile while under the limit. Submitting starts MyThread, which uploads off the main
 * thread, stores the returned URLs in netPaths and signals mHandler, which then reports failure or
 * calls nestPast.
 */
package com.quanotra.property.activity.notify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.OSSUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 回执通知
 */
public class ReceiptNotifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener,  OSSUitls.OSSUploadCallback {
	private static final int PUT_NOTIFY_CODE = 1;
	private static final int PUT_SUCCESS = 201;
	/**
	 * Remote URLs returned by the last upload; written on MyThread and read by nestPast only after
	 * the handler message arrives.
	 */
	private List<String> netPaths;
	private EditText edi_receipt_content;
	private CheckBox cb_yes_no_comment;
	private Intent intentResult;
	/**
	 * Number of real pictures held, not counting the add tile; compared with uploadMaxCount to
	 * decide whether the tile is shown, e.g. at 9 of 9 it is left off.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 9;
	private boolean canAdd = true;
	private EditText receipt_title;

	/**
	 * Runs on the main thread so the upload outcome can touch the dialog and views; what 1 means
	 * the upload came back short, any other value (MyThread sends 0) continues to nestPast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dismissProgressDialog();
				showShortToast("上传失败");
				return;
			}
			nestPast();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);
		initView();
	}

	/**
	 * @Description: 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("回执通知");
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_title_left).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_left).setText("取消");
		cb_yes_no_comment = (CheckBox) findViewById(R.id.cb_yes_no_comment);
		edi_receipt_content = $EditText(R.id.edi_receipt_content);
		receipt_title = $EditText(R.id.receipt_title);
		GridViewViewForScrollView gv_receipt_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_receipt_imagelist);
		$Button(R.id.btn_ok).setOnClickListener(this);
		// Seeds the grid with only the add tile, so an empty form shows a single tappable cell.
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(ReceiptNotifyActivity.this, dataList);
		gv_receipt_imagelist.setAdapter(imageAdapter);
		gv_receipt_imagelist.setOnItemClickListener(this);
		gv_receipt_imagelist.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			// 提交
			String noticeContext = edi_receipt_content.getText().toString().trim();
			// Title is checked before content, so only the first missing field is reported per
			// tap.
			if (TextUtils.isEmpty(receipt_title.getText().toString())) {
				showShortToast("请输入通知标题");
            } else if (TextUtils.isEmpty(noticeContext)) {
				showShortToast("请输入通知内容");
			} else {
				// The dialog is not cancelable and stays up until the handler either shows the
				// failure toast or nestPast has launched the next screen.
				showProgressDialog("", false);
				new MyThread().start();
			}
		}
			break;

			case R.id.id_title_left:
				finish();
				break;
		}
	}

	public void nestPast() {
		// Title and body are re-read and trimmed here, after the upload, and isComment is sent as
		// "1" or "0" from the checkbox.
		intentResult = new Intent(this, NotifyPutRangeActivity.class);
		intentResult.putExtra("tokenId", APPCache.user.getTokenId());
		intentResult.putExtra("notifyType", "Receipt");
		intentResult.putExtra("notifyTitle", receipt_title.getText().toString().trim());
		intentResult.putExtra("notifyText", edi_receipt_content.getText().toString().trim());
		// 全物业处理为ALLWY
		intentResult.putExtra("publishGroupId", "ALLWY");
		intentResult.putExtra("isComment", cb_yes_no_comment.isChecked() ? "1" : "0");
		// The URL extra is left out entirely when nothing was uploaded, so the receiver sees no
		// "netPaths" rather than an empty list.
		if (netPaths != null && netPaths.size() > 0) {
			intentResult.putStringArrayListExtra("netPaths", (ArrayList<String>) netPaths);
		}
		// PUT_SUCCESS is the request code onActivityResult watches to close this screen once
		// publishing succeeds.
		startActivityForResult(intentResult, PUT_SUCCESS);
		dismissProgressDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String str = (String) parent.getItemAtPosition(position);
		// Tapping the add tile opens the picture chooser only below the limit; any other cell
		// opens the preview with the whole list, tile included, plus the tapped index, under
		// request code 1011.
		if ("000000".equals(str) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(ReceiptNotifyActivity.this, true, dataList);
		} else if (!"000000".equals(str)) {
			Intent intent = new Intent(this, UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1011);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Results other than RESULT_OK are ignored; the first switch updates dataList by source,
		// the second handles the publish screen, and the grid is refreshed after every OK result.
		if (resultCode == Activity.RESULT_OK) {

			String path = null;
			switch (requestCode) {
			// Request 10 returns a multi-selection under "select_result" that replaces the current
			// pictures.
			case 10:
				if (intent != null) {
					ArrayList<String> fileList = intent.getStringArrayListExtra("select_result");
					if (fileList != null && !fileList.isEmpty()) {
						loadAdpater(fileList);
					}
				}
				break;
			// Request 200 returns one picture; the cursor only probes the Uri, and a null cursor
			// switches to APPUtils.getUri. With no data or no resolvable path, mImagePath is used
			// instead.
			case 200:
				Uri uri;
				if (intent != null && intent.getData() != null) {
					uri = intent.getData();
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor == null) {
						uri = APPUtils.getUri(this, intent);
					} else {
						cursor.close();
					}
					path = APPUtils.getFilePathByFileUri(this, uri);
					if (path == null || "".equals(path)) {
						path = mImagePath;
					}
				} else {
					path = mImagePath;
				}
				// Removing the tile after appending moves it to the end once re-added below: [a,
				// tile] becomes [a, tile, b], then [a, b], then [a, b, tile].
				uploadFileCount++;
				dataList.add(path);
				if (dataList.contains("000000"))
					dataList.remove("000000");
				break;

			// Request 1011 returns the list as edited in the preview screen, which replaces
			// dataList and resets the count to its size.
			case 1011:
				if (intent != null) {
					dataList.clear();
					List<String> mList = intent.getStringArrayListExtra("imgUrl");
					if (mList != null)
						dataList.addAll(mList);
					uploadFileCount = dataList.size();
					break;
				}
			}

			switch (requestCode) {
			// The publish screen reported success, so 211 is passed on to whoever started this
			// screen.
			case PUT_SUCCESS:
				setResult(211);
				finish();
				break;
			}

			// Re-appends the add tile only while fewer than uploadMaxCount pictures are held,
			// keeping at most one tile, at the end.
			if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
	}

	/**
	 * @Description: 图片数据适配
	 */
	private void loadAdpater(ArrayList<String> paths) {
		// The count is taken from the incoming list's size before any tile entry is stripped from
		// it.
		uploadFileCount = paths.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		if (paths.contains("000000")) {
			paths.remove("000000");
		}
		dataList.addAll(paths);
	}

	/**
	 * @Description: 文件上传成功回调
	 */
	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		canAdd = true;
	}

	/**
	 * @Description: 文件上传失败回调
	 */
	@Override
	public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
		canAdd = true;
	}

	/**
	 * @Description: 控件长按点击事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String str = (String) parent.getItemAtPosition(position);
		// Long-pressing a picture deletes it by position and brings back the add tile;
		// long-pressing the tile does nothing. Returning true consumes the press so no click
		// follows.
		if (!"000000".equals(str)) {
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
	 * @Description: 上传线程
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
		@Override
		public void run() {
			super.run();
			// Uploads from a copy without the add tile, so the grid list itself is not changed by
			// this thread.
			ArrayList<String> uploadList = new ArrayList<String>(dataList);
			if (uploadList.contains("000000")) {
				uploadList.remove("000000");
			}
			// 异步上传获得路径集合
			netPaths = OSSUitls.asyncUploadFiles(this,uploadList, OSSUitls.addressArr[3]);
			// Any shortfall counts as failure: three files and two URLs sends what 1, and the form
			// stays open for another try.
			if (netPaths.size() < uploadList.size()) {
				mHandler.sendEmptyMessage(1);
				return;
			}
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientExcepion,
				ServiceException serviceException) {

		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

		}
	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}

}
