/*
 * Lets the user record progress on one work item. A seek bar picks the completion level in tenths,
 * a date picker fills the finish date, a text field takes the details, and a grid collects up to
 * nine images. The grid's list, dataList, holds image paths plus one "000000" placeholder entry
 * that acts as the add tile. The click, long-click and activity-result handlers keep that
 * placeholder present, and last, while fewer than nine images are held. Saving checks the three
 * fields, hands the image list to the base-class upload, and submit posts the item only when
 * endUpImg fires; an accepted reply sets RESULT_OK and closes the screen.
 */
package com.quanotra.property.activity.workplan;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * @Description: 编辑进度界面
 */
@SuppressWarnings("deprecation")
public class EditProgressActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private EditText edt_finish_details;
	private SeekBar seek_bar;
	private GridView gv_imagelist;
	private static final int FINISH_WORK_ITEM_CODE = 1;
	private TextView tv_finish_time, tv_progress;
	/**
	 * Number of real images in the grid, not counting the placeholder. It is compared with
	 * uploadMaxCount to decide whether the add tile is shown and whether tapping it opens the
	 * picture dialog.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 9;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_progress);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("编辑完成进度");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		seek_bar = (SeekBar) findViewById(R.id.seek_bar);
		tv_progress = $TextView(R.id.tv_progress);
		tv_finish_time = $TextView(R.id.tv_finish_time);
		tv_finish_time.setOnClickListener(this);
		edt_finish_details = $EditText(R.id.edt_finish_details);
		gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
		// Seeds the grid with the placeholder alone, so an empty selection still shows one add
		// tile.
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this, dataList);
		gv_imagelist.setAdapter(imageAdapter);
		gv_imagelist.setOnItemClickListener(this);
		gv_imagelist.setOnItemLongClickListener(this);
		$Button(R.id.btn_save).setOnClickListener(this);
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is counted in tenths of the work: a bar value of 7 reads as 已完成70%.
				tv_progress.setText("已完成" + (progress * 10) + "%");
			}
		});
		// The caller passes its current rate already scaled to tenths. With no extra the bar
		// starts at 0, which the save check rejects until the user moves it.
		int progress = getIntent().getIntExtra("progress", 0);
		seek_bar.setProgress(progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_save:
			// Checks run in order and stop at the first failure, so only one toast shows per tap;
			// a progress of zero counts as unset.
			if (seek_bar.getProgress() == 0) {
				showShortToast("请选择完成进度");
				return;
			}
			if (TextUtils.isEmpty(tv_finish_time.getText().toString().trim())) {
				showShortToast("请输入完成时间");
				return;
			}
			if (TextUtils.isEmpty(edt_finish_details.getText().toString().trim())) {
				showShortToast("请填写完成情况");
				return;
			}
			// The upload works from baseImgList, so each save refills it from the grid's current
			// list instead of appending to it.
			baseImgList.clear();
			baseImgList.addAll(dataList);
			startUpImage();
			break;
		case R.id.tv_finish_time:
			final Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, so one is added before formatting; the
					// fields are joined with dashes and are not zero-padded.
					tv_finish_time.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1)
							.append("-").append(dayOfMonth));
				}
			}, calendar.get(1), calendar.get(2), calendar.get(5)).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void endUpImg() {
		super.endUpImg();
		// Posting happens only here, after the base-class upload step ends, so submit reads
		// baseNetList as it stands at that moment.
		submit();
	}

	/**
	 * Builds the request from the base params, the optional token, a JsonParam of the item fields
	 * and a JSON array of the entries in baseNetList. It posts with FINISH_WORK_ITEM_CODE so
	 * onTextSuccess can tell this reply apart.
	 */
	public void submit() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		jp.put("itemId", getIntent().getStringExtra("itemId"));
		jp.put("finishDate", tv_finish_time.getText().toString().trim());
		jp.put("finishInfo", edt_finish_details.getText().toString().trim());
		// Converts tenths back to a fraction: a bar value of 7 is sent as 0.7.
		jp.put("executeRate", seek_bar.getProgress() / 10.0);
		params.put("simpleArgs", jp);
		JSONArray jsonArray = new JSONArray();
		for (String imgStr : baseNetList) {
			jsonArray.put(imgStr);
		}
		params.put("fjList", jsonArray);
		HttpClientUtils.newClient().post("https://app.property.example/rest/oa/workPlan/finishWorkItem", params,
				new TextHandler(FINISH_WORK_ITEM_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		// Only a response that httpRequest accepts closes the screen; RESULT_OK lets the opening
		// screen react to the save.
		if (httpRequest(gson, responseString)) {
			switch (requestCode) {
			case FINISH_WORK_ITEM_CODE:
				showShortToast("保存成功");
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String img = (String) parent.getItemAtPosition(position);
		// Tapping the placeholder opens the picture dialog only while fewer than nine images are
		// held. Tapping an image opens the viewer at that position, and its returned list is
		// handled under request code 1011.
		if ("000000".equals(img)) {
			if (uploadFileCount < uploadMaxCount) {
				showPictureDailog(this, true, dataList);
			}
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
		// A long press deletes a real image at once, without confirmation, and the placeholder
		// itself can't be removed. Removing one image from a full grid of nine brings the count to
		// eight, so the add tile is appended again.
		if (!"000000".equals(img)) {
			dataList.remove(position);
			uploadFileCount--;
			if (!dataList.contains("000000")) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Canceled results leave the grid untouched. Every accepted branch falls through to the
		// shared placeholder check and adapter refresh at the end.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				String imagePath;
				if ((intent != null) && (intent.getData() != null)) {
					Uri uri_photo = intent.getData();
					// The content query only tests whether the resolver knows the Uri; when no
					// cursor comes back, APPUtils.getUri derives another Uri from the intent. A
					// path that resolves to null or empty falls back to mImagePath.
					Cursor cursor = getContentResolver().query(uri_photo, new String[] { "_data" }, null, null, null);
					if (cursor == null) {
						uri_photo = APPUtils.getUri(this, intent);
					} else {
						cursor.close();
					}
					imagePath = APPUtils.getFilePathByFileUri(this, uri_photo);
					if (imagePath == null || "".equals(imagePath)) {
						imagePath = mImagePath;
					}
				} else {
					imagePath = mImagePath;
				}
				uploadFileCount++;
				dataList.add(imagePath);
				// The new image lands after the placeholder, so the placeholder is removed here
				// and re-added at the end. With a, b and the placeholder, adding c gives a, b, c
				// and then the placeholder again while the count is below nine.
				if (dataList.contains("000000")) {
					dataList.remove("000000");
				}
				break;
			case 10:
				if (intent != null) {
					ArrayList<String> list = intent.getStringArrayListExtra("select_result");
					if ((list != null) && (!list.isEmpty()))
						loadAdpater(list);
				}
				break;
			case 1011:
				if (intent != null) {
					dataList.clear();
					List<String> mList = intent.getStringArrayListExtra("imgUrl");
					if (mList != null) {
						dataList.addAll(mList);
					}
					// The count is reset to the size of the returned list, replacing the running
					// tally.
					uploadFileCount = dataList.size();
				}
				break;
			default:
				break;
			}
			// Keeps the add tile last and shows it only below the limit; at nine images no
			// placeholder is appended.
			if (!dataList.contains("000000") && (uploadFileCount < uploadMaxCount)) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
	}

	/**
	 * Replaces the grid contents with the selected paths and removes any placeholder from the
	 * passed list itself. The caller's final check in onActivityResult adds the placeholder back.
	 */
	private void loadAdpater(ArrayList<String> paths) {
		uploadFileCount = paths.size();
		if ((dataList != null) && (dataList.size() > 0)) {
			dataList.clear();
		}
		if (paths.contains("000000")) {
			paths.remove("000000");
		}
		dataList.addAll(paths);
	}
}
