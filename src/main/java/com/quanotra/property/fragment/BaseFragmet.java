/*
 * Base class for the fragments here: it gives empty HTTP callback handlers for subclasses to
 * override, checks server replies in httpRequest, shows toasts through one reused Toast object,
 * starts the camera and provides typed view lookups. httpRequest and takePhoto both report
 * problems through showShortToast. takePhoto sets currentPhotoPath so that the code handling the
 * camera result can find the image file.
 */
package com.quanotra.property.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.plus.HttpClientCallBack;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseFragmet extends Fragment implements HttpClientCallBack {

	/**
	 * Created on the first non-empty message while an activity is attached, then reused so that
	 * new text replaces the visible toast instead of queuing another one.
	 */
	private Toast toast = null;// toast消息
	private long oneTime = 0;
	private long twoTime = 0;
	private String oldMsg;

	@Override
	public void onTextFailure(int requestCode, Header[] header, String msg,
			Throwable arg3) {
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] header, String msg) {
	}

	/**
	 * Null or empty text is ignored, and the first call shows nothing if no activity is attached.
	 * A changed message updates the text, shows it at once and becomes oldMsg. A repeated message
	 * is shown again only when twoTime exceeds oneTime. The first message is never stored in
	 * oldMsg, so its next repeat counts as a change.
	 */
	protected void showShortToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (toast == null) {
				if (getActivity() != null) {
					toast = Toast.makeText(getActivity(), msg,
							Toast.LENGTH_SHORT);
					toast.show();
					oneTime = System.currentTimeMillis();
				}
			} else {
				twoTime = System.currentTimeMillis();
				if (msg.equals(oldMsg)) {
					if (twoTime - oneTime > 0) {
						toast.show();
					}
				} else {
					oldMsg = msg;
					toast.setText(msg);
					toast.show();
				}
			}
			oneTime = twoTime;
		}
	}

	/**
	 * 检查http返回的状态
	 * 
	 * @param gson
	 * @param msg
	 * @return true:http请求成功，false：请求失败
	 */
	public Boolean httpRequest(Gson gson, String msg) {
		// A parse exception returns false. Code -3 sends the ACTION_LINKLIST broadcast with
		// tab=close, which needs an attached fragment. Codes -2 and -1 toast the server's
		// resultMsg. All three return false, and every other code returns true.
		ResultList<?> index;
		try {
			index = gson.fromJson(msg, new TypeToken<ResultList<?>>() {
			}.getType());
		} catch (Exception e) {
			return false;
		}

		if (-3 == index.getResultCode()) {
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			getActivity().sendBroadcast(intent);
			return false;
		} else if (-2 == index.getResultCode() || -1 == index.getResultCode()) {
			showShortToast(index.getResultMsg());
			return false;
		}
		return true;
	}

	public final static int SELECT_IMAGE_RESULT_CODE = 222;
	public final static int REQUEST_CAMERA_CODE = 111;
	protected String currentPhotoPath;// 拍照图片的全路径

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// 检查是否存在外存
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The file goes in the app-specific external Pictures directory and is named by a
			// timestamp to the second, fourteen digits plus .jpg, so two captures in the same
			// second get the same name.
			String id_card_path = getActivity().getExternalFilesDir(
					Environment.DIRECTORY_PICTURES).getAbsolutePath();// 图片存放的地址
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.CHINA);// 时间格式
			String date = dateFormat.format(new Date());// 返回时间数据
			date = "/" + date + ".jpg";// 生成的图片名称
			File dir = new File(id_card_path, date);

			// The path is stored before the camera starts because EXTRA_OUTPUT only tells the
			// camera where to write. The result, with code 222, reaches the hosting activity,
			// which started the capture.
			currentPhotoPath = dir.getAbsolutePath();// 全路径
			Uri fileUri = Uri.fromFile(dir);
			Intent openCameraAction = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);// 启动相机
			openCameraAction.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			getActivity().startActivityForResult(openCameraAction,
					SELECT_IMAGE_RESULT_CODE);
		} else {
			showShortToast("内存卡不存在!");
		}
	}

	protected View $(View view, int resId) {
		return view.findViewById(resId);
	}

	/**
	 * Each typed lookup returns null both when the id is absent and when the view has another
	 * type; because Button and EditText extend TextView, $TextView also returns them.
	 */
	protected TextView $TextView(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof TextView) {
			v = (TextView) v;
		} else {
			v = null;
		}
		return (TextView) v;
	}

	protected EditText $EditText(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof EditText) {
			v = (EditText) v;
		} else {
			v = null;
		}
		return (EditText) v;
	}

	protected ImageView $ImageView(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof ImageView) {
			v = (ImageView) v;
		} else {
			v = null;
		}
		return (ImageView) v;
	}

	protected Button $Button(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof Button) {
			v = (Button) v;
		} else {
			v = null;
		}
		return (Button) v;
	}

	protected RelativeLayout $RelativeLayout(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof RelativeLayout) {
			v = (RelativeLayout) v;
		} else {
			v = null;
		}
		return (RelativeLayout) v;
	}

	protected LinearLayout $LinearLayout(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof LinearLayout) {
			v = (LinearLayout) v;
		} else {
			v = null;
		}
		return (LinearLayout) v;
	}

	protected GridView $GridView(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof GridView) {
			v = (GridView) v;
		} else {
			v = null;
		}
		return (GridView) v;
	}

	protected ViewPager $ViewPager(View view, int resId) {
		View v = view.findViewById(resId);
		if (v instanceof ViewPager) {
			v = (ViewPager) v;
		} else {
			v = null;
		}
		return (ViewPager) v;
	}
}
